package com.dw.bcap.base;

/**
 * Argument checks shared by the engine wrappers.
 */
public final class TParamChecker
{
    private TParamChecker()
    {
    }

    /**
     * True for a null or zero-length string.
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
