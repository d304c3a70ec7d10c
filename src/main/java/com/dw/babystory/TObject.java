package com.dw.babystory;

/**
 * VEdit object base
 */
public class TObject {

    /**
     * Package-private so TPlayer and TProducer can pass media.mNativeHandle; 0 means not
     * initialized.
     */
    long mNativeHandle;
}
