/*
 * Process-wide singleton holding one int type, -1 until set; the nested holder creates it on first
 * getInstance.
 */
package com.dw.btime.media.clipper;

public class MovieControllerConfig {

    public static MovieControllerConfig getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final MovieControllerConfig instance = new MovieControllerConfig();
    }

    private MovieControllerConfig() {

    }

    private int type = -1;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
