package com.dw.btime.config.overlay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the pages of a guide for one activity (BTOverlay.with) and makes its Controller.
 */
public class Builder {
    final Activity activity;
    final List<BTOverlayPage> pages = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder addGuidePage(BTOverlayPage page) {
        if (page != null) {
            pages.add(page);
        }
        return this;
    }

    public Builder clearGuidePage() {
        pages.clear();
        return this;
    }

    /** The controller of the pages, not shown yet (BTFloatingWindowHelper or show() shows it). */
    public Controller prepareController() {
        return new Controller(this);
    }

    /** Makes the controller and shows the first page at once. */
    public Controller show() {
        Controller controller = prepareController();
        controller.show();
        return controller;
    }
}
