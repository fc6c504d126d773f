// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no package registry
// serves. Replaces AdError. Here it only carries an error code and message; the stand-in never fails a load itself.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
