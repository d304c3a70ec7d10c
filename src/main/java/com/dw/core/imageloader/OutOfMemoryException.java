/*
 * Checked exception that carries only a message; no cause is attached here.
 */
package com.dw.core.imageloader;

/**
 * 内存不足：把 OutOfMemoryError 包成受检异常，调用方必须处理
 */
public class OutOfMemoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public OutOfMemoryException(String message) {
        super(message);
    }
}
