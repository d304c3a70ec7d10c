/*
 * Callback that receives one BBApiResponse.
 */
package com.dw.btime.config.music;

public interface OnBBApiResponseListener {
    public void onResponse(BBApiResponse response);
}
