package com.ixneren.common.android.obfuscation;

/**
 * An exception to represent the case when a string cannot be unobfuscated.
 */
public class ValidationException extends Exception {
    /**
     * Exception is Serializable, so the id is fixed.
     */
    private static final long serialVersionUID = 1L;

    public ValidationException() {
    }

    public ValidationException(String s) {
        super(s);
    }
}
