/*
 * Declares an interface with no methods, usable only as a type marker.
 */
package com.dw.btime.config.webview;

public interface ITouchListener {
}
