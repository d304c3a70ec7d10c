/*
 * Receives a delivered BTMessage and returns a boolean result.
 */
package com.dw.btime.engine.handler;

public interface HandlerCallback {

    boolean handleCallback(BTMessage btMessage);
}
