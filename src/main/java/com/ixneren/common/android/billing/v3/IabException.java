package com.ixneren.common.android.billing.v3;

/**
 * Carries the IabResult that caused it. The exception message is taken from that result.
 */
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Constructor
     *
     * @param r IabResult which triggered this exception.
     */
    public IabException(IabResult r) {
        // Delegates with a null cause.
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult which triggered this exception. */
    public IabResult getResult() { return mResult; }
}
