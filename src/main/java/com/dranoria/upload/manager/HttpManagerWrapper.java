/*
 * Process-wide holder for the single IHttpClient that HttpManager reads. It stays null until
 * setClient is called.
 */
package com.dranoria.upload.manager;

import com.dranoria.upload.uploadInterface.IHttpClient;

public class HttpManagerWrapper {
    private static IHttpClient client;



    public static IHttpClient getClient() {
        return client;
    }

    public static void setClient(IHttpClient client) {
        HttpManagerWrapper.client = client;
    }
}
