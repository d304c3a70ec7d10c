/*
 * Exposes one native method, doinit, whose body comes from native code.
 */
package com.dranoria.media;

public class QMVEContext {

    public native void doinit();
}
