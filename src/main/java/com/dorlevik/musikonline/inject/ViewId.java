/*
 * Runtime field annotation holding a layout view id, read when VideoMusicActivity calls
 * ViewInjector.inject.
 */
package com.dorlevik.musikonline.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewId {
    int value();
}
