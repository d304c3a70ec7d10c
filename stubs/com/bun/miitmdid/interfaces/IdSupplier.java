// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: only the members the app calls; this JVM has no device identifier service.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
