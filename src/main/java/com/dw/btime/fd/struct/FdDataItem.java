/*
 * Pairs a file path with an Android Uri and uses the private writeObject and readObject
 * serialization hooks so that the Uri is stored as a string.
 */
package com.dw.btime.fd.struct;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FdDataItem implements Serializable {
    public String path;
    // Uri is not Serializable: it is written as its string and parsed back.
    public transient Uri uri;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // This must be read after defaultReadObject, in the same order writeObject wrote it; a
        // null string restores a null uri.
        String uriString = (String) in.readObject();
        uri = uriString == null ? null : Uri.parse(uriString);
    }
}
