/*
 * Supplies a page path string; BTFloatingWindowHelper passes listeners to
 * TranslucentWindowFragment.
 */
package com.dw.btime.base_library.view.floatingwindow;

public interface IFloatingWindowPathListener {

    String getPageWithIdPath();

}
