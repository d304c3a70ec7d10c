/*
 * Builds a share panel from a ShareConfigItem. After inflation it looks up its child views by id,
 * and setInfo then applies a color style, fills the primary share row and the secondary action
 * row, and shows or hides the font scale bar and the cancel text. Clicks on either row or on the
 * cancel text, and font scale changes, all go to one OnShareClickListener, which is read when each
 * event fires. The style stored by setInfo is reused by later row updates. layoutIfNeed makes the
 * action row reuse the layout values the primary row computed.
 */
package com.dw.btime.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.share.OnShareClickListener;
import com.dw.btime.share.R;
import com.dw.btime.share.ShareConfigItem;
import com.dw.btime.share.holder.BtBaseShareViewHolder;
import com.dw.btime.share.holder.BtShareActionViewHolder;
import com.dw.btime.share.webview.WebViewFontScaleBar;
import com.dw.core.utils.ViewUtils;

public class BtShareView extends LinearLayout {
    private View shareView;
    private TextView titleTv;
    private BtShareRowView shareRowView;
    private BtShareActionRowView shareActionRowView;
    private WebViewFontScaleBar fontScaleBar;
    private View dividerView;
    private TextView cancelTv;

    /**
     * Style from the last setInfo, 0 until one is set. Values 0 and 1 pick the color sets in
     * setInfo, and any other value keeps the layout's colors. It is passed to both rows in setInfo
     * and again in updateShareRowView.
     */
    private int style;
    private OnShareClickListener shareClickListener;

    public BtShareView(Context context) {
        super(context);
    }

    public BtShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id is looked up once, and a missing id leaves its field null. Most methods check
        // for null, but setInfo's style branches and updateCancelAndDiv use shareView, titleTv and
        // dividerView directly, so the layout must contain them.
        shareView = findViewById(R.id.share_view);
        titleTv = (TextView) findViewById(R.id.title_tv);
        shareRowView = (BtShareRowView) findViewById(R.id.share_row_view);
        shareActionRowView = (BtShareActionRowView) findViewById(R.id.share_action_row_view);
        fontScaleBar = (WebViewFontScaleBar) findViewById(R.id.font_scale_bar);
        dividerView = findViewById(R.id.divider_view);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
    }

    private boolean showFontScaleBar;

    public void layoutIfNeed() {
        // The primary row lays out first. If it returns values, the action row copies them instead
        // of computing its own; if the primary row is absent or returns null, the action row lays
        // itself out.
        int[] layoutParams = null;
        if (shareRowView != null) {
            layoutParams = shareRowView.layoutChildView();
        }

        if (shareActionRowView != null) {
            if (layoutParams == null) {
                shareActionRowView.layoutChildView();
            } else {
                shareActionRowView.copyLayoutChildView(layoutParams);
            }
        } 
    }

    public static int getLayoutId() {
        return R.layout.view_share;
    }

    public void setInfo(final ShareConfigItem item) {
        // A null item changes nothing and keeps any earlier configuration.
        if (item == null) {
            return;
        }
        style = item.getStyle();
        // Style 0 uses the normal dialog colors and style 1 the dark color resources. The title
        // color set here can be overridden just below.
        if (style == 0) {
            shareView.setBackgroundColor(getResources().getColor(R.color.bg_dialog));
            titleTv.setTextColor(getResources().getColor(R.color.text_normal));
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider));
        } else if (style == 1) {
            shareView.setBackgroundColor(getResources().getColor(R.color.share_view_dark_bg));
            titleTv.setTextColor(getResources().getColor(R.color.text_white));
            dividerView.setBackgroundColor(getResources().getColor(R.color.share_view_dark_divider_bg));
        }

        int textColor = item.getTitleTextColor();
        // Zero means no custom title color, so the style's color stays. For example, 0xFF000000 is
        // non-zero and is applied.
        if (textColor != 0) {
            titleTv.setTextColor(textColor);
        }

        int[] primaryActions = item.getPrimaryShareTypes();
        // When there are no primary types the row is hidden, but it still gets setInfo and a
        // listener, so a later updateShareRowView or setShareRowViewVisible can show it.
        if (primaryActions == null || primaryActions.length == 0) {
            ViewUtils.setViewGone(shareRowView);
        } else {
            ViewUtils.setViewVisible(shareRowView);
        }
        if (shareRowView != null) {
            shareRowView.setInfo(style, primaryActions);
            // Each setInfo replaces the row's listener, and the new one reads shareClickListener
            // only at click time.
            shareRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override
                public void onShareItemClick(View v, int channelType) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(v, channelType);
                    }
                }
            });
        }
        // This runs after the primary row has been made visible or gone, because
        // setActionRowViewInfo checks that visibility before copying the divider width.
        setActionRowViewInfo(item, primaryActions);

        showFontScaleBar = item.isShowFontScaleBar();
        // Besides toggling the bar, this adjusts the divider's top margin through
        // updateCancelAndDiv.
        setFontScalebarVisible(showFontScaleBar);
        if (fontScaleBar != null) {
            // The bar starts at the item's stored scale. Each change is written back into the same
            // item before the listener hears it, so reusing the item in a later setInfo keeps the
            // chosen scale.
            fontScaleBar.setTextScale(item.getFontScale());
            fontScaleBar.setListener(new WebViewFontScaleBar.WebViewFontScaleChangedListener() {
                @Override
                public void onFontScaleChanged(int currentFontScale) {
                    if (item != null) {
                        item.setFontScale(currentFontScale);
                    }
                    if (shareClickListener != null) {
                        shareClickListener.onFontScaleClick(fontScaleBar, currentFontScale);
                    }
                }
            });
        }

        if (item.isCanCancel()) {
            ViewUtils.setViewVisible(dividerView);
            ViewUtils.setViewVisible(cancelTv);
            int cancelTextColor = item.getCancelTextColor();
            if (cancelTv != null) {
                // The cancel color is applied only when it is non-zero; zero keeps the layout
                // color.
                if (cancelTextColor != 0) {
                    cancelTv.setTextColor(cancelTextColor);
                }
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareClickListener != null) {
                            shareClickListener.onCancelClick(v);
                        }
                    }
                });
            }
        } else {
            ViewUtils.setViewGone(dividerView);
            ViewUtils.setViewGone(cancelTv);
        }

    }

    public void setActionRowViewInfo(ShareConfigItem item, int[] primaryActions) {
        // Visibility follows the primary types, not these second types. With primary types
        // present, the action row shows even if actions is null or empty.
        int[] actions = item.getSecondActionTypes();
        if (primaryActions == null || primaryActions.length == 0) {
            ViewUtils.setViewGone(shareActionRowView);
        } else {
            ViewUtils.setViewVisible(shareActionRowView);
        }
        if (shareActionRowView != null
                && shareRowView != null) {

            // The minimum divider width is copied only when the primary row is visible and reports
            // a positive divider width. A hidden row or a zero width leaves the action row's own
            // minimum.
            if (shareRowView.getVisibility() == VISIBLE) {
                if (shareRowView.getDividerWidth() > 0) {
                    shareActionRowView.setMinDividerWidth(shareRowView.getMinDividerWidth());
                }
            }

            shareActionRowView.setInfo(style, actions);
            // Layout values come from the primary row's padding params here; a later layoutIfNeed
            // can replace them with the values from the primary row's layoutChildView.
            shareActionRowView.copyLayoutChildView(shareRowView.getMainViewPaddingLayoutParams());
            shareActionRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override
                public void onShareItemClick(View v, int channelType) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(v, channelType);
                    }
                }
            });
        }
    }

    public void updateSecondShareActionView(int channelType, int imageResId, String channelText) {
        if (shareActionRowView != null) {
            BtBaseShareViewHolder holder = shareActionRowView.getHolder(channelType);
            // Only holders of the action holder type can take a new image and text; other holders
            // and unknown channels are ignored.
            if (holder != null && holder instanceof BtShareActionViewHolder) {
                ((BtShareActionViewHolder) holder).update(imageResId, channelText);
            }
        }
    }

    public void updateSecondShareActionViewVisible(int channelType, boolean bVisible) {
        if (shareActionRowView != null) {
            BtBaseShareViewHolder holder = shareActionRowView.getHolder(channelType);
            // A channel with no holder is ignored.
            if (holder != null) {
                if (bVisible) {
                    ViewUtils.setViewVisible(holder.rootView);
                } else {
                    ViewUtils.setViewGone(holder.rootView);
                }
            }
        }
    }

    public void setTitleBarVisible(boolean bVisible) {
        if (titleTv != null) {
            if (bVisible) {
                ViewUtils.setViewVisible(titleTv);
            } else {
                ViewUtils.setViewGone(titleTv);
            }
        }
    }

    public void setCancelVisible(boolean bVisible) {
        // This is keyed on cancelTv alone, and the divider is toggled with it, so here both share
        // one visibility.
        if (cancelTv != null) {
            if (bVisible) {
                ViewUtils.setViewVisible(dividerView);
                ViewUtils.setViewVisible(cancelTv);
            } else {
                ViewUtils.setViewGone(dividerView);
                ViewUtils.setViewGone(cancelTv);
            }
        }
    }

    public void setShareRowViewVisible(boolean bVisible) {
        if (shareRowView != null) {
            if (bVisible) {
                ViewUtils.setViewVisible(shareRowView);
            } else {
                ViewUtils.setViewGone(shareRowView);
            }
        }
    }

    public void updateShareRowView(int... channelType) {
        if (shareRowView != null) {
            // The row is forced visible even when called with no channels, then rebuilt with the
            // style from the last setInfo, or 0 if none was set.
            shareRowView.setVisibility(VISIBLE);
            shareRowView.setInfo(style, channelType);
        }
    }

    public void setFontScalebarVisible(boolean bVisible) {
        if (fontScaleBar != null) {
            if (bVisible) {
                ViewUtils.setViewVisible(fontScaleBar);
            } else {
                ViewUtils.setViewGone(fontScaleBar);
            }
        }
        // Called after every visibility change so that the divider margin follows the bar.
        updateCancelAndDiv();
    }

    public void updateCancelAndDiv() {
        // When the bar is visible, the divider's top margin is set to 0. When the bar is hidden,
        // the margin is left unchanged.
        boolean isVis = fontScaleBar != null && fontScaleBar.getVisibility() == VISIBLE;
        if (isVis) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            params1.topMargin = 0;
            dividerView.setLayoutParams(params1);
        }
    }

    public void setFontScaleSize(int size){
        // Sets the bar's scale directly, without writing it into the ShareConfigItem.
        if(fontScaleBar != null){
            fontScaleBar.setTextScale(size);
        }
    }

    public void setOnShareClickListener(OnShareClickListener shareClickListener) {
        // Can be set before or after setInfo, because every click handler reads this field when it
        // fires.
        this.shareClickListener = shareClickListener;
    }
}
