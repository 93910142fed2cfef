package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error, with the codes that the stand-in reports.
 */
public class IronSourceError {

    public static final int ERROR_PLACEMENT_CAPPED = 524;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
