// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces AdError. The stand-in never fails a load, so it carries nothing.
package com.facebook.ads;

public class AdError {
}
