/*
 * Declares an encode and decode pair, each mapping one string to another.
 */
package com.dw.btime.module.baopai.mgr;

public interface IPWDMaker {
    String encode(String content);

    String decode(String content);
}
