/*
 * Stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link.exception)
 * TCLinkException: not the real SDK, only what this project calls.
 */
package com.tencent.iot.explorer.link.core.link.exception;

/** A failed setup, with the SDK's error code and message. */
public class TCLinkException extends Exception {
    private final String mErrorCode;
    private final String mErrorMessage;

    public TCLinkException(String errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
