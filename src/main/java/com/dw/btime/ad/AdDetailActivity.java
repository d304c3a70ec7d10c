/*
 * Plays an ad landing page video with the player that AdDetailPlayer prepared in advance, rather
 * than building a new one. onCreate takes the shared player, params, landing data and thumbnail
 * from the singleton. onDestroy releases the singleton, so the next preCache starts fresh.
 */
package com.dw.btime.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dw.btime.R;

public class AdDetailActivity extends AdVideoBaseActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires it
     * when starting an activity from such a context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AdDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayer();
    }

    private void initPlayer() {
        info = AdDetailPlayer.getInstance().getInfo();
        // setOnPlayStatusCallback uses mBTVideoPlayer directly, so AdDetailPlayer.preCache must
        // already have built a player.
        mBTVideoPlayer = AdDetailPlayer.getInstance().getBTVideoPlayer();
        params = AdDetailPlayer.getInstance().getPlayerParams();
        if (info != null) {
            mLogTrack = info.getLogTrackInfo();
        }
        initVideoView();
        setOnPlayStatusCallback();
        mPlayerImp.setInfo(info, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, which has already told the view implementation that the
        // activity is ending.
        AdDetailPlayer.getInstance().release();
        mBTVideoPlayer = null;
    }

    @Override
    public Bitmap getVideoThumb() {
        return AdDetailPlayer.getInstance().getVideoThumb();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_ad_detail;
    }

    @Override
    public String getPageName() {
        return "Ad_Protogenesis_Page";
    }
}
