/*
 * Shows a two-button dialog, with title, message and button labels taken from string resources,
 * and passes the user's positive choice to a callback. Only the positive button does anything: it
 * asks the listener to start playback and then passes true to the 4G-playback setting, while
 * cancel leaves both untouched.
 */
package com.dranoria.bbstory.themestore;

import android.app.Activity;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dranoria.bbstory.R;

public class DialogManager {
    public interface OnCheckVideoPlayListener {
        void goPlayVideo();
    }
    public static void showPlayVideoNotInWifiDlg(Activity activity, final OnCheckVideoPlayListener playListener){
        DWDialog.showCommonDialog(activity, R.string.str_flow_prompt,R.string.str_play_video_in_not_wifi_tip
                , R.layout.bt_custom_hdialog, true, R.string.str_continue_play,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (playListener != null){
                            playListener.goPlayVideo();
                        }
                        // This runs after the callback, so code in goPlayVideo that reads this
                        // setting synchronously still sees its earlier value.
                        ProviderConfig.setAllowPlayVideoIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
}
