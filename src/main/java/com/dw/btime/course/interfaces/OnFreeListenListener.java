/*
 * Reports a free-listen action with a name and a qbb6URL string.
 */
package com.dw.btime.course.interfaces;

public interface OnFreeListenListener {
    void onfreeListen(String name, String qbb6URL);
}
