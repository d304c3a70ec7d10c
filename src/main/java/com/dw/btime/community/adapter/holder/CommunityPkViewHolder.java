/*
 * Shows a two-sided vote card: a title, two arguments with indicators and support counts, and a
 * progress bar of the positive share. setInfo fills the views, checks a side whose getSupport() is
 * 0, draws the bar without a count change, and installs one click listener on both side
 * containers. A tap on the unchecked side needs network, flips the checkboxes, adjusts counts
 * through updateCounts, then plays a rise-and-fade animation on that side's add view; only when
 * the hide animation ends is the vote sent through CommunityMgr and the onPkParticipateListener
 * told. positiveCount, negativeCount and checkAnimation are shared by setInfo, the click handler
 * and updateCounts.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPkDataItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.BtPkDataHelper;
import com.dw.btime.community.view.PkProgressView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.PkArgument;

public class CommunityPkViewHolder extends BaseRecyclerImgHolder {

    /**
     * Called when a vote's animations end, with the item's tag and tid and the chosen argument.
     */
    public interface onPkParticipateListener {
        void onPkParticipate(String tag, Long tid, PkArgument pkArgument);
    }

    private onPkParticipateListener participateListener;

    private TextView titleView;
    private TextView positiveIdeaView;
    private TextView negativeIdeaView;
    private TextView positiveAmountView;
    private TextView negativeAmountView;
    private TextView addPositiveView;
    private TextView addNegativeView;

    private CheckBox positiveCheckBox;
    private CheckBox negativeCheckBox;

    private PkProgressView progressView;

    private RelativeLayout positiveContainer;
    private RelativeLayout negativeContainer;

    /**
     * Arguments from binding; the hide animation reads them to send the chosen side's type. Each
     * is replaced only when the item has that side, so a bind without it keeps the earlier value.
     */
    private PkArgument positiveArgument;
    private PkArgument negativeArgument;

    /**
     * Displayed support counts. setInfo overwrites them only when getSupportCount() is non-null;
     * taps change them locally through updateCounts.
     */
    private int positiveCount = 0;
    private int negativeCount = 0;

    /**
     * True while no side was checked at bind time, which means the next vote only adds a count and
     * takes nothing from the other side.
     */
    private boolean checkAnimation = false;

    public CommunityPkViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) findViewById(R.id.tv_community_pk_title);
        positiveIdeaView = (TextView) findViewById(R.id.tv_positive_idea);
        negativeIdeaView = (TextView) findViewById(R.id.tv_negative_idea);
        positiveAmountView = (TextView) findViewById(R.id.tv_positive_amount);
        negativeAmountView = (TextView) findViewById(R.id.tv_negative_amount);
        addPositiveView = (TextView) findViewById(R.id.tv_add_positive);
        addNegativeView = (TextView) findViewById(R.id.tv_add_negative);
        positiveCheckBox = (CheckBox) findViewById(R.id.cb_pk_positive);
        negativeCheckBox = (CheckBox) findViewById(R.id.cb_pk_negative);
        progressView = (PkProgressView) findViewById(R.id.pk_progress);
        positiveContainer = (RelativeLayout) findViewById(R.id.rl_cb_positive);
        negativeContainer = (RelativeLayout) findViewById(R.id.rl_cb_negative);
        // Both boxes start unchecked and both add views start hidden; the add views show only
        // during the vote animation.
        positiveCheckBox.setChecked(false);
        negativeCheckBox.setChecked(false);
        DWViewUtils.setViewGone(addNegativeView);
        DWViewUtils.setViewGone(addPositiveView);
    }

    public void setInfo(final CommunityPkDataItem pkItem) {
        //解析数据，填充view数据
        if (pkItem != null) {
            titleView.setText(pkItem.title);
            BtPkDataHelper.setPicWidth(getContext());
            // Reset both boxes first, since a recycled holder may still show the previous item's
            // choice.
            positiveCheckBox.setChecked(false);
            negativeCheckBox.setChecked(false);
            if (pkItem.argumentLeft != null) {
                positiveArgument = pkItem.argumentLeft;
                positiveIdeaView.setText(positiveArgument.getArgument() != null ? positiveArgument.getArgument() : "");
                positiveCheckBox.setText(positiveArgument.getIndicator() != null ? positiveArgument.getIndicator() : "");
                if (positiveArgument.getSupportCount() != null){
                    positiveCount = positiveArgument.getSupportCount();
                    positiveAmountView.setText(getContext().getString(R.string.str_post_tag_pk_amount, String.valueOf(positiveCount)));
                }
                // getSupport() equal to 0 marks the side already backed; if both sides report 0,
                // the right side's block runs last and only negative stays checked.
                if (positiveArgument.getSupport() != null && positiveArgument.getSupport() == 0){
                    positiveCheckBox.setChecked(true);
                    negativeCheckBox.setChecked(false);
                }
                if (positiveArgument.getPostPic() != null){
                    BtPkDataHelper.preloadIcon(positiveArgument.getPostPic());
                }

            }
            if (pkItem.argumentRight != null) {
                negativeArgument = pkItem.argumentRight;
                negativeIdeaView.setText(negativeArgument.getArgument() != null ? negativeArgument.getArgument() : "");
                negativeCheckBox.setText(negativeArgument.getIndicator() != null ? negativeArgument.getIndicator() : "");
                if (negativeArgument.getSupportCount() != null) {
                    negativeCount = negativeArgument.getSupportCount();
                    negativeAmountView.setText(getContext().getString(R.string.str_post_tag_pk_amount, String.valueOf(negativeCount)));
                }
                if (negativeArgument.getSupport() != null && negativeArgument.getSupport() == 0){
                    negativeCheckBox.setChecked(true);
                    positiveCheckBox.setChecked(false);
                }
                if (negativeArgument.getPostPic() != null){
                    BtPkDataHelper.preloadIcon(negativeArgument.getPostPic());
                }
            }

            // Set from the bound state here; updateCounts sets it back to false after the first vote.
            checkAnimation = !positiveCheckBox.isChecked() && !negativeCheckBox.isChecked();

            // Draws the bar from the bound counts with changed false, so no count is altered.
            updateCounts(false, false);
            // One listener serves both containers and tells them apart by view id.
            View.OnClickListener l = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without network nothing changes; only a tip is shown.
                    if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                        int id = view.getId();
                        if (id == R.id.rl_cb_positive) {
                            // Tapping the side already chosen shows a tip and leaves counts and
                            // checkboxes as they are.
                            if (positiveCheckBox.isChecked()){
                                ConfigCommonUtils.showTipInfo(getContext(),getContext().getString(R.string.str_post_tag_pk_have_participated));
                                return;
                            } else {
                                // Checkboxes and counts change before the animation starts, so the
                                // new numbers show at once while the request waits for both
                                // animations to finish.
                                positiveCheckBox.setChecked(true);
                                negativeCheckBox.setChecked(false);
                                updateCounts(true, true);
                                animateAndParticipate(addPositiveView, pkItem, true);
                            }

                        } else if (id == R.id.rl_cb_negative) {
                            if (negativeCheckBox.isChecked()) {
                                ConfigCommonUtils.showTipInfo(getContext(),getContext().getString(R.string.str_post_tag_pk_have_participated));
                                return;
                            } else {
                                positiveCheckBox.setChecked(false);
                                negativeCheckBox.setChecked(true);
                                updateCounts(false, true);
                                animateAndParticipate(addNegativeView, pkItem, false);
                            }
                        }
                        //上传选项
                    } else {
                        // 网络不可用
                        ConfigCommonUtils.showTipInfo(getContext(),getContext().getString(R.string.str_net_not_avaliable));
                    }
                }
            });
            positiveContainer.setOnClickListener(l);
            negativeContainer.setOnClickListener(l);
        }
    }

    /**
     * With changed false only the bar is redrawn. With changed true the chosen side gains one and,
     * unless this is the first vote since binding, the other side loses one, never below zero.
     * Example: counts 3 and 1 with a positive vote at bind; tapping negative gives 2 and 2, bar
     * 0.5. On a first vote from 3 and 1, tapping negative gives 3 and 2, bar 0.6.
     */
    private void updateCounts(boolean selectPositive, boolean changed) {
        if (changed) {
            if (selectPositive) {
                positiveCount++;
                // The first vote only adds; clearing the flag makes every later switch move one
                // vote from the other side.
                if (checkAnimation) {
                    checkAnimation = false;
                } else {
                    // A zero count stays at zero instead of going negative.
                    if (negativeCount == 0) {
                    } else {
                        negativeCount--;
                    }
                }
            } else {
                negativeCount++;
                if (checkAnimation) {
                    checkAnimation = false;
                } else {
                    if (positiveCount == 0) {
                    } else {
                        positiveCount--;
                    }
                }
            }

            positiveAmountView.setText(getContext().getString(R.string.str_post_tag_pk_amount, String.valueOf(positiveCount)));
            negativeAmountView.setText(getContext().getString(R.string.str_post_tag_pk_amount, String.valueOf(negativeCount)));

            // Both counts zero would divide by zero, so 0f is passed with the third argument true;
            // otherwise the bar gets the positive share, for example 3 of 4 gives 0.75.
            if (negativeCount == 0 && positiveCount == 0) {
                progressView.setProgress(0f, true, true);
            } else {
                progressView.setProgress((float) positiveCount / (float) (positiveCount + negativeCount), true, false);
            }
        } else {

            // Same ratio with no count change; the second argument is false here and true in the
            // changed branch above.
            if (negativeCount == 0 && positiveCount == 0) {
                progressView.setProgress(0f, false, true);
            } else {
                progressView.setProgress((float) positiveCount / (float) (positiveCount + negativeCount), false, false);
            }

        }
    }

    /**
     * Shows the given add view and chains two animations: the end of the show animation starts the
     * hide animation, and the end of the hide animation hides the view again, sends the
     * participate request with the chosen argument's type and notifies the listener.
     */
    private void animateAndParticipate(final View view, final CommunityPkDataItem item, final boolean isPositive) {
        //show & fade away
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_show_from_bottom_to_top_with_alpha);
        final Animation animHide = AnimationUtils.loadAnimation(getContext(), R.anim.animation_show_from_bottom_to_top_with_alpha_hide);
        DWViewUtils.setViewVisible(view);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(animHide);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DWViewUtils.setViewGone(view);

                // isPositive comes from the tapped side and picks which bound argument's type and
                // object are sent.
                if (isPositive) {
                    CommunityMgr.getInstance().requestPkParticipate(item.tid, positiveArgument.getType());
                    participateListener.onPkParticipate(item.tag, item.tid, positiveArgument);
                } else {
                    CommunityMgr.getInstance().requestPkParticipate(item.tid, negativeArgument.getType());
                    participateListener.onPkParticipate(item.tag, item.tid, negativeArgument);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Must be set before any vote finishes animating, since the hide callback calls
     * participateListener directly.
     */
    public void setOnPkParticipateListener(onPkParticipateListener listener) {
        participateListener = listener;
    }
}
