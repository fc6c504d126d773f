// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces the Ad interface. Here it is the plain marker type handed to AdListener; no network is used.
package com.facebook.ads;

public interface Ad {
}
