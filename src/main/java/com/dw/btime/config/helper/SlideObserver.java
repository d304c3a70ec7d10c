/*
 * Relays an int value to a single static listener; notifyChanged does nothing while no listener is
 * set.
 */
package com.dw.btime.config.helper;

public class SlideObserver {

    /**
     * Only one listener is held, so assigning a new one replaces the previous one.
     */
    public static OnSlideObserver observer;

    public interface OnSlideObserver {

        /**
         * 通知监听者改变了
         *
         * @param value
         */
        void notifyObservable(int value);
    }

    public static void notifyChanged(int value) {
        if (observer != null) {
            observer.notifyObservable(value);
        }
    }
}
