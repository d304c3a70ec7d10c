package com.dranoria.upload;

/**
 * Thrown when a bitmap cannot be decoded for lack of memory (an OutOfMemoryError turned into a
 * checked exception, so that the caller can fall back).
 */
public class OutOfMemoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public OutOfMemoryException(String message) {
        super(message);
    }
}
