package com.dw.btime.config.utils.bturl;

/**
 * One image of the gallery a link opens; read from the link's JSON by Gson.
 */
public class ImageSource {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
