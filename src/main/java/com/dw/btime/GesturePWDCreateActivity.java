/*
 * Creates a gesture (lock pattern) password in two entries on a 3×3 LockPatternView. The first
 * valid pattern is kept as a string in firstPattern. A second pattern that matches it is saved
 * through GesturePWDUtils, the lock is turned on, and the activity finishes with RESULT_OK. A
 * mismatch clears firstPattern, so the user starts over from the first entry. After each attempt,
 * nine small tip images mirror the cells of the pattern just drawn, and tipText shows a hint or
 * error.
 */
package com.dw.btime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.LockPatternView;

import java.util.List;

public class GesturePWDCreateActivity extends BaseActivity {
    private LockPatternView patternView;
    /**
     * Null until a first pattern is accepted, and null again after a mismatch. Whether it is empty
     * decides whether the next pattern is a first or a confirming entry.
     */
    private String firstPattern;
    /**
     * tipView0..tipView8 are the nine tip images, laid out in grid order. showPattern picks one by
     * row*3+column.
     */
    private ImageView tipView0;
    private ImageView tipView1;
    private ImageView tipView2;
    private ImageView tipView3;
    private ImageView tipView4;
    private ImageView tipView5;
    private ImageView tipView6;
    private ImageView tipView7;
    private ImageView tipView8;
    private TextView tipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_pwd_create);
        TitleBarV1 titleV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleV1.setTitleText(R.string.str_lock_pwd_title);
        titleV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        tipView0 = (ImageView) findViewById(R.id.iv_lock_tip_0);
        tipView1 = (ImageView) findViewById(R.id.iv_lock_tip_1);
        tipView2 = (ImageView) findViewById(R.id.iv_lock_tip_2);
        tipView3 = (ImageView) findViewById(R.id.iv_lock_tip_3);
        tipView4 = (ImageView) findViewById(R.id.iv_lock_tip_4);
        tipView5 = (ImageView) findViewById(R.id.iv_lock_tip_5);
        tipView6 = (ImageView) findViewById(R.id.iv_lock_tip_6);
        tipView7 = (ImageView) findViewById(R.id.iv_lock_tip_7);
        tipView8 = (ImageView) findViewById(R.id.iv_lock_tip_8);
        tipText = (TextView) findViewById(R.id.tv_tip);

        patternView = (LockPatternView) findViewById(R.id.lock_view);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A null pattern just resets the drawing board without changing any state.
                if (pattern == null) {
                    patternView.clearPattern();
                    return;
                }
                // The minimum length is checked only on the first entry: 2 or fewer cells is
                // rejected and the short pattern is still shown in the tips. A confirming entry is
                // not length-checked here, because it is compared with firstPattern.
                if(TextUtils.isEmpty(firstPattern) && pattern.size() <= 2){
                    showPattern(pattern);
                    tipText.setText(R.string.str_lock_pwd_too_short);
                    tipText.setTextColor(getResources().getColor(R.color.text_notice));
                    patternView.clearPattern();
                    return;
                }
                String tmp = GesturePWDUtils.patternToString(pattern);
                // If the pattern string is empty, nothing happens at all, not even clearing the
                // board.
                if (!TextUtils.isEmpty(tmp)) {
                    if (TextUtils.isEmpty(firstPattern)) {
                        firstPattern = tmp;
                        showPattern(pattern);
                        tipText.setText(R.string.str_lock_pwd_unlock_tip);
                        tipText.setTextColor(getResources().getColor(R.color.text_assist));
                        // The board is cleared so the user can draw the confirming pattern. The
                        // tips still show the first one.
                        patternView.clearPattern();
                    } else if (firstPattern.equals(tmp)){
                        // On a match, the password is saved, the lock is marked open, the unlock
                        // screen is flagged to show, and the unlock state is set to 1, before
                        // RESULT_OK is returned to the caller.
                        GesturePWDUtils.setGesturePWD(tmp);
                        GesturePWDUtils.setGesturePWDOpen(true);
                        GesturePWDUtils.setGesturePWDUnlockShow(true);
                        GesturePWDUtils.setGesturePWDUnlockState(1);
                        CommonUI.showTipInfo(GesturePWDCreateActivity.this, R.string.str_lock_pwd_succeed);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showPattern(pattern);
                        // On a mismatch, the whole entry restarts from the first pattern. The
                        // wrong pattern stays lit in the tips beside the error text.
                        firstPattern = null;
                        patternView.clearPattern();
                        tipText.setText(R.string.str_lock_pwd_inconformity);
                        tipText.setTextColor(getResources().getColor(R.color.text_notice));
                    }
                }
            }
        });
    }


    /**
     * Tips are reset first, so only the cells of this pattern end up highlighted. Null cells are
     * skipped.
     */
    private void showPattern(List<LockPatternView.Cell> pattern){
        if (pattern == null) {
            return;
        }
        resetTipViews();
        for(int i=0; i<pattern.size(); i++){
            LockPatternView.Cell cell = pattern.get(i);
            if(cell == null){
                continue;
            }
            // Maps a grid cell to tip index 0–8. For example, row 1, column 2 gives 1*3+2 = 5,
            // which lights tipView5. An index outside 0–8 matches no branch and is ignored.
            int index = cell.getRow()*3+cell.getColumn();
            if(index == 0){
                BTViewUtils.setImageResToView(tipView0, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 1){
                BTViewUtils.setImageResToView(tipView1, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 2){
                BTViewUtils.setImageResToView(tipView2, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 3){
                BTViewUtils.setImageResToView(tipView3, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 4){
                BTViewUtils.setImageResToView(tipView4, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 5){
                BTViewUtils.setImageResToView(tipView5, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 6){
                BTViewUtils.setImageResToView(tipView6, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 7){
                BTViewUtils.setImageResToView(tipView7, R.drawable.ic_lock_pwd_top_tip_2);
            } else if(index == 8){
                BTViewUtils.setImageResToView(tipView8, R.drawable.ic_lock_pwd_top_tip_2);
            }
        }
    }


    // Resets all tip indicators to the unselected image
    private void resetTipViews() {
        BTViewUtils.setImageResToView(tipView0, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView1, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView2, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView3, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView4, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView5, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView6, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView7, R.drawable.ic_lock_pwd_top_tip_1);
        BTViewUtils.setImageResToView(tipView8, R.drawable.ic_lock_pwd_top_tip_1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
