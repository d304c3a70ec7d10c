/*
 * Runs one call against an IFileTaskInterface and returns its result of type R.
 */
package com.dranoria.upload.service;

import android.os.RemoteException;

import com.dranoria.upload.IFileTaskInterface;

interface ActionA<R> {

    public R run(IFileTaskInterface ifti) throws RemoteException;
}
