/*
 * Receives one operation's outcome through onFailure or onSuccess, then onFinish. onFinish does
 * nothing unless overridden.
 */
package com.dorlevik.musikonline.callback;

public abstract class ResultCallback<T> {
    public void onFinish() {
    }

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(T t);
}
