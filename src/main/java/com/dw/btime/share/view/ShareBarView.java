/*
 * Builds a bottom share panel. Callers pick a ShareStyle and a listener, then build() inflates a
 * BtShareView and a ShareConfigItem whose primary share types and second action row depend on that
 * style. Clicks from the view are routed to the OnShareItemClick listener. After build, the
 * setters change the live view: they show, hide or relabel entries of the second action row by
 * numeric id, set the font scale and show a download size. Until build has run, shareView and
 * config are null, so these setters do nothing.
 */
package com.dw.btime.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dw.btime.share.IShareConst;
import com.dw.btime.share.OnShareClickListener;
import com.dw.btime.share.R;
import com.dw.btime.share.ShareConfigItem;

public class ShareBarView implements View.OnClickListener {
    /**
     * Defaults to true. setStyleView overwrites it, and createView copies it into the config only
     * when build runs.
     */
    private boolean canCancel = true;
    /**
     * Set only by createView and null until build, which is why every view setter checks it before
     * use.
     */
    private BtShareView shareView;
    private Context context;
    private int style;
    /**
     * Built fresh on each build, then changed in place by setShowCancel, setSecondActionTypes and
     * setTextSize.
     */
    private ShareConfigItem config;
    private OnShareItemClick itemListener;

    public ShareBarView(Context context) {
        this.context = context;
    }

    /**
     * Shorthand that keeps the cancel entry enabled. Both overloads return this for chaining and
     * only take effect on the next build.
     */
    public ShareBarView setStyleView(int style) {
        return setStyleView(style, true);
    }

    public ShareBarView setStyleView(int style, boolean canCancel) {
        this.style = style;
        this.canCancel = canCancel;
        return this;
    }

    /**
     * Writes the flag to the config and to the view separately. Before build both are null and the
     * call is lost, so the canCancel argument of setStyleView is the way to set it earlier.
     */
    public void setShowCancel(boolean show) {
        if (config != null) {
            config.setCanCancel(show);
        }
        if (shareView != null) {
            shareView.setCancelVisible(show);
        }
    }

    /**
     * Ignored before build because config is null. Afterwards it rebuilds the action row from the
     * config and passes the config's current primary types unchanged.
     */
    public void setSecondActionTypes(int[] types) {
        if (config != null) {
            config.setSecondActionTypes(types);
            if (shareView != null) {
                shareView.setActionRowViewInfo(config, config.getPrimaryShareTypes());
            }
        }
    }


    /**
     * Records the scale in the config and pushes it to the view; each step is skipped on its own
     * when its target is null.
     */
    public void setTextSize(int textScale) {
        if (config != null) {
            config.setFontScale(textScale);
        }
        if (shareView != null) {
            shareView.setFontScaleSize(textScale);
        }
    }

    /**
     * Inflates a new BtShareView with no parent, so each call replaces shareView and config rather
     * than updating them.
     */
    private void createView() {
        shareView = (BtShareView)
                LayoutInflater.from(context).inflate(BtShareView.getLayoutId(), null);
        ShareConfigItem.Builder builder = new ShareConfigItem.Builder()
                .withCanCancel(canCancel);
        // Every ShareStyle constant has a case here. Each case picks the primary share group, and
        // the two large-view cases, the web font case and the community detail case also set extra
        // builder options. A style value outside these cases leaves the builder without primary
        // types.
        switch (style) {
            case ShareStyle.NORMAL:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_NORMAL);
                break;
            case ShareStyle.COMMUNITY:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_COMMUNITY);
                break;
            case ShareStyle.IM:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_IM);
                break;
            case ShareStyle.IM_COMMUNITY:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_IM_COMMUNITY);
                break;
            case ShareStyle.RECOMMEND:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_RECOMMEND);
                break;
            case ShareStyle.LITNEWS:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_LITNEWS);
                break;
            case ShareStyle.QBB_TIMELINE:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_TIMELINE);
                break;
            case ShareStyle.QBB_COMMITITY_TAG:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_TAG);
                break;
            case ShareStyle.QBB_WEB:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_WEB);
                break;
            case ShareStyle.QBB_WEB_WITH_FONT_CHANGE:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_WEB);
                builder.withShowFontScaleBar(true);
                break;
            // The two large-view styles are the only ones that set builder style 1; getStyle later
            // reads that value back from the config.
            case ShareStyle.QBB_TIMELINT_LARGE_VIEW:
                builder.withStyle(1);
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_LARGE);
                builder.withSecondActionTypes(IShareConst.S_SHARE_ACTION_TYPE_GROUP_ALL);
                break;
            case ShareStyle.QBB_TIMELINT_LARGE_VIEW_NORMAL:
                builder.withStyle(1);
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_NORMAL);
                builder.withSecondActionTypes(IShareConst.S_SHARE_ACTION_TYPE_GROUP_ALL);
                break;
            case ShareStyle.MALL_DETAIL:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_MALL);
                break;
            case ShareStyle.MALL_DETAIL_2:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_MALL_2);
                break;
            case ShareStyle.COMMUNITY_DETAIL:
                builder.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_IM);
                builder.withSecondActionTypes(IShareConst.S_SHARE_TYPE_COMMUNITY_GROUP);
                break;
        }
        // The config has to exist before setInfo, and before any setter that depends on it can
        // take effect.
        config = builder.build();
        shareView.setInfo(config);
        // The callbacks read itemListener at click time, so setOnShareItemClickListener works
        // whether it is called before or after build.
        shareView.setOnShareClickListener(new OnShareClickListener() {
            @Override
            public void onShareClick(View view, int type) {
                if (itemListener != null) {
                    itemListener.onShare(type);
                }
            }

            @Override
            public void onCancelClick(View view) {
                if (itemListener != null) {
                    itemListener.onCancel();
                }
            }

            @Override
            public void onFontScaleClick(View v, int scale) {
                if (itemListener != null) {
                    itemListener.onFontChange(v, scale);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each call inflates and returns a new view, and the setters act only on the most recent one.
     */
    public View build() {
        createView();
        return shareView;
    }

    public ShareBarView setOnShareItemClickListener(OnShareItemClick itemListener) {
        this.itemListener = itemListener;
        return this;
    }


    /**
     * Passes action id 104 to the view. Like the other visibility setters, this does nothing
     * before build.
     */
    public void setEditImageTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(104,
                    visible);
        }
    }

    public void setEditContentTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(107,
                    visible);
        }
    }

    /**
     * Keeps at most one of actions 105 and 106 showing. When collect is true it uses 106,
     * otherwise 105, and it always hides the other one first. Example: visible true with collect
     * false hides 106 and shows 105.
     */
    public void setOriginalTvVisible(boolean visible, boolean collect) {
        if (shareView != null) {
            if (collect) {
                shareView.updateSecondShareActionViewVisible(105,
                        false);
                shareView.updateSecondShareActionViewVisible(106,
                        visible);
            } else {
                shareView.updateSecondShareActionViewVisible(106,
                        false);
                shareView.updateSecondShareActionViewVisible(105,
                        visible);
            }
        }
    }

    /**
     * When fav is true, action 101 gets the collected icon and the cancel-collect title. Otherwise
     * it gets the collect title, with the black icon when getStyle() equals ShareStyle.NORMAL (0)
     * and the plain collect icon in every other case.
     */
    public void setFavorBtnState(boolean fav) {
        final int iconRes;
        final String title;
        if (shareView != null) {
            if (fav) {
                iconRes = R.drawable.ic_share_v2_action_collected;
                title = context.getString(R.string.str_share_v2_action_cancel_collect);
                shareView.updateSecondShareActionView(101, iconRes, title);
            } else {
                if (getStyle() == ShareStyle.NORMAL) {
                    iconRes = R.drawable.ic_share_v2_action_collect_black;
                } else {
                    iconRes = R.drawable.ic_share_v2_action_collect;
                }
                title = context.getString(R.string.str_share_v2_action_collect);
                shareView.updateSecondShareActionView(101, iconRes, title);
            }
        }
    }

    /**
     * Reads the config's builder style, not the style field; createView sets it to 1 only for the
     * two large-view cases. Returns NORMAL before build.
     */
    private int getStyle() {
        if (config != null) {
            return config.getStyle();
        } else {
            return ShareStyle.NORMAL;
        }
    }

    /**
     * Relabels action 109, the same id that setFollowTvVisible shows and hides, with the followed
     * or the unfollow icon and text.
     */
    public void setFollowBtnState(boolean follow) {
        final int iconRes;
        final String title;
        if (shareView != null) {
            if (follow) {
                iconRes = R.drawable.ic_share_v2_action_followed_black;
                title = context.getString(R.string.str_share_v2_action_followed);
                shareView.updateSecondShareActionView(109, iconRes, title);
            } else {
                iconRes = R.drawable.ic_share_v2_action_un_follow_black;
                title = context.getString(R.string.str_share_v2_action_un_follow);
                shareView.updateSecondShareActionView(109, iconRes, title);
            }
        }
    }

    public void setDeleteTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(103,
                    visible);
        }
    }

    public void setReportTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(108,
                    visible);
        }
    }

    public void setFollowTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(109,
                    visible);
        }
    }

    /**
     * Uses id 102, the same action that showFileSize relabels.
     */
    public void setDownloadTvVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(102,
                    visible);
        }
    }

    public void setFavorBtnVisible(boolean visible) {
        if (shareView != null) {
            shareView.updateSecondShareActionViewVisible(101,
                    visible);
        }
    }

    /**
     * When show is true, the title is the download_size string with the formatted size. It falls
     * back to the plain download string when formatFileSize returns null, for example at 500,000
     * bytes. When show is false, the title resets to the share download text. The icon is the same
     * in all cases.
     */
    public void showFileSize(boolean show, long fileSize) {
        if (shareView != null) {
            final int iconRes;
            final String title;
            if (show) {
                String file = formatFileSize(context, fileSize);
                if (!TextUtils.isEmpty(file)) {
                    title = context.getResources().getString(R.string.download_size, file);
                } else {
                    title = context.getResources().getString(R.string.download);
                }
                iconRes = R.drawable.ic_share_v2_action_download;
                shareView.updateSecondShareActionView(102, iconRes, title);
            } else {
                iconRes = R.drawable.ic_share_v2_action_download;
                title = context.getString(R.string.str_share_v2_action_download);
                shareView.updateSecondShareActionView(102, iconRes, title);
            }
        }
    }

    // Sizes below 1 MB yield null
    private String formatFileSize(Context context, long size) {
        if (size < 1024 * 1024) {
            return null;
        }
        // Example: 3,500,000 bytes gives size_big 3 (3 × 1,048,576 = 3,145,728), a remainder of
        // 354,272, and res 354,272 × 10 / 1,048,576 = 3. Both are passed as the whole and fractional
        // parts of the MB string.
        long size_big = size / (1024 * 1024);
        // Integer division truncates rather than rounds, so res always falls between 0 and 9. For
        // example, 2,097,151 bytes gives 1 and 9, not 2 and 0.
        long res = (size - (size_big * 1024 * 1024)) * 10 / (1024 * 1024);
        String result = context.getResources().getString(R.string.str_file_size_unit_mb,
                String.valueOf(size_big), String.valueOf(res));
        return result;
    }

    /**
     * Forwards to the view and has no effect before build.
     */
    public void layoutIfNeed() {
        if (shareView != null) {
            shareView.layoutIfNeed();
        }
    }

    /**
     * Style ids for setStyleView. The values run from 0 to 14 and each is used once.
     */
    public static class ShareStyle {
        public static final int COMMUNITY = 1;
        public static final int IM_COMMUNITY = 3;
        public static final int NORMAL = 0;
        public static final int QBB_TIMELINE = 6;
        public static final int QBB_COMMITITY_TAG = 7;
        public static final int QBB_WEB = 8;
        public static final int QBB_TIMELINT_LARGE_VIEW = 10;
        public static final int QBB_TIMELINT_LARGE_VIEW_NORMAL = 11;
        public static final int LITNEWS = 5;
        public static final int RECOMMEND = 4;
        public static final int IM = 2;
        public static final int QBB_WEB_WITH_FONT_CHANGE = 9;
        public static final int MALL_DETAIL = 12;
        public static final int MALL_DETAIL_2 = 13;
        public static final int COMMUNITY_DETAIL = 14;
    }

    /**
     * Callbacks forwarded from BtShareView. None of them runs while no listener is set.
     */
    public interface OnShareItemClick {
         void onShare(int type);
         void onCancel();
         void onFontChange(View v, int scale);
    }

}
