/*
 * Declares the setup and teardown hooks a screen implements; LifeProcessorActivity calls them in a
 * fixed order from onCreate and from onDestroy.
 */
package com.dw.btime.config.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface ILifeProcessor {

    View generateViewLayout();

    int generateIdLayout();

    void initHelper();

    void initIntent(Intent intent);

    void initSavedBundle(Bundle savedInstanceState);

    void initUIParams();

    void initViewsV1();

    void initDataV1();

    void onRegisterMessageReceiver();

    void onUnregisterMessageReceiver();

    void releaseCache();
}
