package com.wellavan.dhcloud.qguard.license;

/** A refused or failed licence request: the message to show, the HTTP status (0 without one), and whether another route may be tried. */
public class LicenseException extends Exception {
    public final int statusCode;
    public final boolean retryable;

    public LicenseException(String message, int statusCode, boolean retryable) {
        super(message);
        this.statusCode = statusCode;
        this.retryable = retryable;
    }
}
