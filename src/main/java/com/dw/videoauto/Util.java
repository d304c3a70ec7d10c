/*
 * Static helpers that let the auto-play code reach the views of a PlayItem and judge whether it
 * should play. Each lookup starts from the item's weakly held view and reads the texture view
 * stored under tag_video_texture_view. From that texture view it reads the thumbnail, play button
 * and progress bar tags, so those tags must be set before anything is found. Visibility is
 * measured on screen, scroll state comes from a parent RecyclerView, and captured frames go to the
 * VideoMonitor cache keyed by video URL.
 */
package com.dw.videoauto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.AutoFixedTextureView;

public class Util {
    /**
     * VideoLogger checks this on every call, so setting it false silences its output.
     */
    public static boolean DEBUG = true;
    public static final long DEFAULT_HASH = 9223372036854775807L;
    public static final String TAG = "videoauto";


    /**
     * Uses getRealMetrics, so the width is the full physical display width in pixels; returns 0
     * when the window service is missing or any exception is thrown.
     */
    static int getScreenWidth(View v) {
        int screenWidth = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
            if (dm != null) {
                screenWidth = dm.widthPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }


    /**
     * The item counts as visible when either its texture view or its thumbnail shows more than a
     * ratio of its height. The ratio is 0.5 by default, is replaced by overHeight when that is
     * positive, and is capped at 1. Example: overHeight 0.8 on a 400 px tall view needs more than
     * 320 px on screen.
     */
    static boolean isItemVisible(PlayItem item) {
        float ratio = 0.5f;
        if (item != null) {
            if (item.overHeight > 0) {
                ratio = item.overHeight;
            }
        }
        ratio = Math.min(ratio, 1.0f);
        return isViewVisibleRatio(getTextureView(item), ratio) || isViewVisibleRatio(getThumbnailView(item), ratio);
    }

    public static boolean isItemViewDetached(PlayItem item) {
        return false;
    }

    /**
     * A window without input focus, for instance one behind a dialog, reports nothing visible. The
     * threshold is truncated to int and the comparison is strict: with height 401 and ratio 0.5
     * the limit is 200, so 201 visible pixels pass.
     */
    private static boolean isViewVisibleRatio(View v, float ratio) {
        boolean result = false;
        if (v != null) {
            if (v.hasWindowFocus()) {
                Rect rect = new Rect();
                boolean localVisible = v.getGlobalVisibleRect(rect);
                if (localVisible) {
                    int height = v.getHeight();
                    if (rect.bottom - rect.top > (int) (height * ratio)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only a RecyclerView that is the direct parent of the item view is consulted; any other
     * parent, or a cleared weak reference, reports not scrolling.
     */
    static boolean isItemScrolling(PlayItem item) {
        boolean result = false;
        if (item != null && item.weakV != null) {
            View v = item.weakV.get();
            if (v != null) {
                ViewParent parent = v.getParent();
                if (parent instanceof RecyclerView) {
                    result = ((RecyclerView) parent).getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
                }
            }
        }
        return result;
    }

    static void showView(View view) {
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GONE also gives up the view's layout space; null is ignored.
     */
    static void hideView(View view) {
        if (view != null) {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    static boolean isViewShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }


    /**
     * Fades from full opacity to 0.2 alpha over duration milliseconds; the caller must start it on
     * a view.
     */
    static AlphaAnimation createAlphaAnimation(long duration) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(duration);
        return animation;
    }

    static AutoFixedTextureView getTextureView(PlayItem item) {
        if (item != null && item.weakV != null) {
            View v = item.weakV.get();
            if (v != null) {
                Object view = v.getTag(R.id.tag_video_texture_view);
                if (view instanceof AutoFixedTextureView) {
                    return (AutoFixedTextureView) view;
                }
            }
        }
        return null;
    }

    /**
     * Without a texture view there is never a thumbnail, because the thumbnail is read from the
     * texture view's tag.
     */
    static ThumbnailView getThumbnailView(PlayItem item) {
        AutoFixedTextureView textureView = getTextureView(item);
        if (textureView == null) {
            return null;
        }
        Object thumbnailView = textureView.getTag(R.id.tag_video_thumbnail_view);
        if (thumbnailView instanceof ThumbnailView) {
            return (ThumbnailView) thumbnailView;
        }
        return null;
    }

    /**
     * An item without a texture view, or a tag value that is not a View, leaves everything
     * unchanged.
     */
    static void setPlayBtnVisible(PlayItem item, boolean visible) {
        AutoFixedTextureView textureView = getTextureView(item);
        if (textureView == null) {
            return;
        }
        Object playBtnView = textureView.getTag(R.id.tag_video_play_btn_view);
        if (playBtnView instanceof View) {
            View playBtnV = (View) playBtnView;
            if (visible) {
                showView(playBtnV);
            } else {
                hideView(playBtnV);
            }
        }
    }

    static void setProgressBarVisible(PlayItem item, boolean visible) {
        AutoFixedTextureView textureView = getTextureView(item);
        if (textureView == null) {
            return;
        }

        Object progressBarView = textureView.getTag(R.id.tag_video_progressbar_view);
        if (progressBarView instanceof View) {
            View progressBarV = (View) progressBarView;
            if (visible) {
                showView(progressBarV);
            } else {
                hideView(progressBarV);
            }
        }
    }

    /**
     * Copies the texture view's current frame with getBitmap and stores it under item.videoUrl. An
     * OutOfMemoryError during the copy leaves bitmap null, so nothing is cached; other exceptions
     * are printed and swallowed.
     */
    static void cacheVideoFrame(PlayItem item) {
        if (item == null) {
            return;
        }
        try {
            AutoFixedTextureView textureView = getTextureView(item);
            if (textureView != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = textureView.getBitmap();
                } catch (OutOfMemoryError error) {
                }
                if (bitmap != null) {
                    VideoMonitor.getInstance().cacheVideoFrameBitmap(item.videoUrl, bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
