/*
 * Exposes a page's name, its id-suffixed name, and its origin.
 */
package com.dw.btime.config.life;

public interface IPage {
    String getPageName();

    String getPageNameWithId();

    void setPageFrom(String from);
}
