package com.dw.btime;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindow;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.engine.BTEngine;

import java.lang.ref.WeakReference;

/**
 * Process-wide helper for the baby-list guide that offers to merge two babies found to be the
 * same (Config's repeated babies). The guide is a floating window of its own over the activity's
 * content, built in code: the two babies (iv_mid1, iv_mid2) and the buttons btn_merge and
 * btn_not_merge. Every tap goes to the MergeBabyCallback; callNext removes the guide.
 */
public class BabyListOverlayHelper {
    private static BabyListOverlayHelper instance = null;
    private MergeBabyWindow window;

    protected BabyListOverlayHelper() {
    }

    public static BabyListOverlayHelper getInstance() {
        if (instance == null)
            instance = new BabyListOverlayHelper();
        return instance;
    }

    private boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Shows the merge guide over the activity, unless it is already up or another floating window
     * is showing there. The window is registered with BTFloatingWindowHelper like the other
     * guides, with the activity's page path.
     */
    public void setupMergeBabyGuide(FragmentActivity activity, MergeBabyCallback callback,
                                    IFloatingWindowPathListener pathListener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (window != null && window.isShown() && window.getActivity() == activity) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        if (window != null) {
            window.dismiss();
        }
        window = new MergeBabyWindow(activity, callback);
        String path = pathListener != null ? pathListener.getPageWithIdPath() : null;
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, window, pathListener, path);
    }

    /**
     * The merge guide has a single page, so the next step removes it. Returns false, as there is
     * no further page to show.
     */
    public boolean callNext() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
        return false;
    }

    public interface MergeBabyCallback {
        void onMergeBabyBtnClick(View view);
    }

    /**
     * The guide as a floating window (type 2, an overlay): showWindow adds the view to the
     * activity's decor view, dismiss removes it and frees the activity's window slot.
     */
    private static class MergeBabyWindow implements IFloatingWindow {
        private final WeakReference<FragmentActivity> activityRef;
        private final MergeBabyCallback callback;
        private View guideView;
        private int hashCode;
        private boolean shown;

        MergeBabyWindow(FragmentActivity activity, MergeBabyCallback callback) {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        FragmentActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void showWindow() {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (guideView == null) {
                guideView = buildGuideView(activity);
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            shown = true;
        }

        void dismiss() {
            if (guideView != null && guideView.getParent() instanceof ViewGroup) {
                ((ViewGroup) guideView.getParent()).removeView(guideView);
            }
            guideView = null;
            shown = false;
            BTFloatingWindowHelper.singleton().dismissFloatingWindow(this);
        }

        private View buildGuideView(FragmentActivity activity) {
            FrameLayout root = new FrameLayout(activity);
            root.setBackgroundColor(0xB2000000);
            // The dimmed layer takes the touches, so the list below can't be used meanwhile.
            root.setClickable(true);

            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = dp(activity, 20);
            card.setPadding(padding, padding, padding, padding);
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(Color.WHITE);
            cardBg.setCornerRadius(dp(activity, 8));
            card.setBackground(cardBg);

            TextView title = new TextView(activity);
            title.setText(R.string.str_merge_baby_space);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setGravity(Gravity.CENTER);
            card.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            long[] bids = getRepeatedBabyIds();
            LinearLayout babies = new LinearLayout(activity);
            babies.setOrientation(LinearLayout.HORIZONTAL);
            babies.setGravity(Gravity.CENTER);
            babies.addView(buildBabyView(activity, R.id.iv_mid1, bids != null ? bids[0] : 0));
            babies.addView(buildBabyView(activity, R.id.iv_mid2, bids != null && bids.length > 1 ? bids[1] : 0));
            LinearLayout.LayoutParams babiesLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            babiesLp.topMargin = dp(activity, 16);
            card.addView(babies, babiesLp);

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.addView(buildButton(activity, R.id.btn_not_merge, "不合并"));
            buttons.addView(buildButton(activity, R.id.btn_merge, "合并"));
            LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonsLp.topMargin = dp(activity, 20);
            card.addView(buttons, buttonsLp);

            FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            cardLp.leftMargin = cardLp.rightMargin = dp(activity, 30);
            root.addView(card, cardLp);
            return root;
        }

        /**
         * Config keeps the pair as a merge key; BabyMgr turns it into the two ids.
         */
        private long[] getRepeatedBabyIds() {
            try {
                String mergeKey = BTEngine.singleton().getConfig().getRepeatedBabysNeed2Merge();
                long[] bids = BTEngine.singleton().getBabyMgr().makeBids(mergeKey);
                if (bids != null && bids.length > 0) {
                    return bids;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private View buildBabyView(FragmentActivity activity, int avatarId, long bid) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = dp(activity, 60);

            ImageView avatar = new ImageView(activity);
            avatar.setId(avatarId);
            avatar.setImageResource(R.drawable.ic_default_avatar);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setOnClickListener(clickListener);
            column.addView(avatar, new LinearLayout.LayoutParams(size, size));

            TextView name = new TextView(activity);
            BabyData baby = bid > 0 ? BabyDataMgr.getInstance().getBaby(bid) : null;
            if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                name.setText(baby.getNickName());
            }
            name.setTextColor(Color.DKGRAY);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            name.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            nameLp.topMargin = dp(activity, 6);
            column.addView(name, nameLp);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = lp.rightMargin = dp(activity, 12);
            column.setLayoutParams(lp);
            return column;
        }

        private View buildButton(FragmentActivity activity, int id, String text) {
            TextView button = new TextView(activity);
            button.setId(id);
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(id == R.id.btn_merge ? Color.WHITE : Color.DKGRAY);
            button.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(activity, 20));
            if (id == R.id.btn_merge) {
                bg.setColor(0xFFFFA32E);
            } else {
                bg.setColor(Color.WHITE);
                bg.setStroke(dp(activity, 1), Color.LTGRAY);
            }
            button.setBackground(bg);
            button.setOnClickListener(clickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(activity, 40), 1);
            lp.leftMargin = lp.rightMargin = dp(activity, 8);
            button.setLayoutParams(lp);
            return button;
        }

        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMergeBabyBtnClick(v);
                }
            }
        };

        private static int dp(FragmentActivity activity, float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    activity.getResources().getDisplayMetrics());
        }

        @Override
        public int getHashCode() {
            return hashCode;
        }

        @Override
        public void setHashCode(int hashCode) {
            this.hashCode = hashCode;
        }

        @Override
        public boolean isShown() {
            return shown;
        }

        @Override
        public void setShow(boolean show) {
            shown = show;
        }

        @Override
        public int getWindowType() {
            return 2;
        }
    }
}
