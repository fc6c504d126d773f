// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces AdSize. Here it only names the banner size the app asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
