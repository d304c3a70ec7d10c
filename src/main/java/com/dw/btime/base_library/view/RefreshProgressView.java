/*
 * Progress area holding three images that are found by id after inflation: an animated progress
 * image, a down-progress image driven by drawable level, and a slogan image. Callers switch each
 * image on or off, start or stop the animation, and set the level from 0 to MAX_LEVEL. Every
 * method does nothing while its image or drawable is missing. Calls made before inflation, or in a
 * layout without that id, are therefore ignored.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.R;
import com.dw.core.utils.ViewUtils;

public class RefreshProgressView extends LinearLayout {
    private ImageView mProgressIv;
    private ImageView mDownProgressIv;
    private ImageView mSloganIv;
    /**
     * Upper bound that setLevel clamps to before handing the level to the down-progress drawable.
     */
    public static final int MAX_LEVEL= 20;
    public RefreshProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressIv = (ImageView)findViewById(R.id.iv_update_bar_progress);
        mDownProgressIv = (ImageView)findViewById(R.id.update_bar_down);
        mSloganIv = (ImageView)findViewById(R.id.iv_slogan);
    }

    public void setSloganVisible(boolean visible) {
        if(mSloganIv != null) {
            if (visible) {
                // Hiding uses GONE, so the image also gives up its layout space. An image already
                // in the wanted state is left untouched.
                if (mSloganIv.getVisibility() == View.INVISIBLE
                        || mSloganIv.getVisibility() == View.GONE) {
                    mSloganIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mSloganIv.getVisibility() == View.VISIBLE) {
                    mSloganIv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setDownProgressVisible(boolean visible) {
        if(mDownProgressIv != null) {
            if (visible) {
                if (mDownProgressIv.getVisibility() == View.INVISIBLE
                        || mDownProgressIv.getVisibility() == View.GONE) {
                    mDownProgressIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (mDownProgressIv.getVisibility() == View.VISIBLE) {
                    mDownProgressIv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setProgressVisible(boolean visible)
    {
        if(mProgressIv != null) {
            if (visible) {
                ViewUtils.setViewVisible(mProgressIv);
            } else {
                ViewUtils.setViewGone(mProgressIv);
            }
        }
    }

    public void startProgress()
    {
        if(mProgressIv != null && mProgressIv.getDrawable() != null) {
            // The cast needs the progress image to hold an AnimationDrawable, and any other
            // drawable throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) mProgressIv.getDrawable();
            animationDrawable.start();
        }
    }

    public void stopProgress()
    {
        if(mProgressIv != null && mProgressIv.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) mProgressIv.getDrawable();
            animationDrawable.stop();
        }
    }

    public void setLevel(int level) {
        if(mDownProgressIv != null && mDownProgressIv.getDrawable() != null) {
            // Clamping example: -3 becomes 0, 25 becomes 20, and 12 passes through unchanged.
            if(level < 0)
            {
                level = 0;
            }
            else if(level > MAX_LEVEL)
            {
                level = MAX_LEVEL;
            }
            // The level is set on the drawable itself, so what it shows depends on how that
            // drawable reacts to levels.
            mDownProgressIv.getDrawable().setLevel(level);
        }
    }
}
