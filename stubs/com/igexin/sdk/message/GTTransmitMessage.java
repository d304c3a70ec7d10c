// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the app calls; no push connection is made.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }
}
