/*
 * Builds the chat input bar, which switches between typed text with the soft keyboard, the emoji
 * panel, a record button for voice and a grid of extra send types in the imSendBar panel.
 * initCommentBarView inflates the layout and builds the grid. initCommentBarListener must run
 * after it, because each listener it attaches uses the views found there. Each click handler
 * changes view visibility and then updates the audioShown and addViewShown flags and the inherited
 * mIsEmojiShow, which checkCurIsEmoji reads together. The voice mode is also saved through the IM
 * manager. Sent text, the recording check and grid picks go out through OnCommentBarClickCallback.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.view.BaseEmojiSoftKeyBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its own mode flags next to the base class's mIsEmojiShow and mIsKeyBoardShow. Voice mode
 * and the extra panel are read from the visibility of btnAudioRecord and imSendBar, not from these
 * flags.
 */
public class ImChatEmojiKeyBar extends BaseEmojiSoftKeyBar {
    private MonitorTextView sendTv;
    private ImageView addIv;
    private GridView sendGrid;
    private ImageView voiceIv;
    private MonitorEditText contentEt;
    private Button btnAudioRecord;
    private OnCommentBarClickCallback callback;
    private View imSendBar;

    /**
     * Read only by checkCurIsEmoji. isAudioShown reads the record button's visibility instead.
     */
    private boolean audioShown = false;
    private boolean addViewShown = false;

    /**
     * While checkAudioRecordState returns true, the voice toggle and both base-class click checks
     * stop, so no mode switch happens during that time.
     */
    public interface OnCommentBarClickCallback {
        void onClickSend(String content);
        boolean checkAudioRecordState();
        void onGridItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public ImChatEmojiKeyBar(Context context) {
        super(context);
    }

    public ImChatEmojiKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImChatEmojiKeyBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setCallback(OnCommentBarClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initCommentBarView() {
        // Inflated with no parent, so layout attributes on the XML root are not applied at this
        // point.
        mCommentBar = LayoutInflater.from(getContext()).inflate(R.layout.chat_im_comment_bar, null);
        mEmojiKeyIv = mCommentBar.findViewById(R.id.expression_iv);
        voiceIv = (ImageView) mCommentBar.findViewById(R.id.iv_voice);
        contentEt = (MonitorEditText) mCommentBar.findViewById(R.id.content_et);
        btnAudioRecord = (Button) mCommentBar.findViewById(R.id.btn_audio_record);
        sendTv = (MonitorTextView) mCommentBar.findViewById(R.id.send);
        addIv = (ImageView) mCommentBar.findViewById(R.id.add_iv);
        sendGrid = (GridView) mCommentBar.findViewById(R.id.gv_send);
        imSendBar = mCommentBar.findViewById(R.id.im_send_bar);
        // The grid is built only after sendGrid has been looked up, because initSendTypeGrid skips
        // the adapter when sendGrid is null.
        initSendTypeGrid();
    }

    @Override
    public void initCommentBarListener() {
        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the callback reports an active recording, the tap is ignored entirely.
                if (callback != null && callback.checkAudioRecordState()) {
                    return;
                }
                // changeAudioState flips the record button's visibility first. isAudioShown
                // therefore returns the new mode, which is saved and then drawn on the voice icon.
                changeAudioState();
                BTEngine.singleton().getImMgr().setIMAudioState(isAudioShown());
                setAudioState();
                // Entering or leaving voice mode turns emoji mode off, so the emoji key goes back
                // to its expression icon.
                mIsEmojiShow = false;
                setEmojiKeyIv();
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString();
                // Whitespace-only input is not sent. A non-blank message is passed untrimmed, so "
                // hi " goes out with its spaces.
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                if (callback != null) {
                    callback.onClickSend(content);
                }
                // Cleared only after a real send. A blank tap leaves the typed text in place.
                if (contentEt != null) {
                    contentEt.setText("");
                }
            }
        });
        // If the extra panel is already open, a tap takes the emoji path through
        // onClickEmojiKeyIcon with mIsEmojiShow forced true. Otherwise it restores the text
        // widgets, sizes and shows imSendBar, and marks the add panel as the current mode.
        addIv.setOnClickListener(BTViewUtils.createInternalClickListener(
                new OnOtherIconClickListener(new OnClickIconCallback() {
                    @Override
                    public void onClick(View v) {
                        if (isOtherBottomViewShow()) {
                            mIsEmojiShow = true;
                            onClickEmojiKeyIcon();
                            addViewShown = false;
                            audioShown = false;
                        } else {
                            BTViewUtils.setViewVisible(mEmojiKeyIv);
                            BTViewUtils.setViewVisible(contentEt);
                            BTViewUtils.setViewGone(btnAudioRecord);
                            // The record button is hidden before setAudioState runs, so
                            // setAudioState sees voice mode off and shows the voice icon.
                            setBottomBarHeight();
                            setAudioState();
                            mIsEmojiShow = false;
                            setEmojiKeyIv();
                            audioShown = false;
                            addViewShown = true;
                        }
                    }
                }), 400L));
        contentEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On the first touch of the text field, the send/add pair follows the current
                    // text and onClickEmojiKeyIcon runs with mIsEmojiShow true. Returning false
                    // leaves the touch to the EditText's own handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.content_et) {
                        updateSendAddVisible(false);
                        mIsEmojiShow = true;
                        onClickEmojiKeyIcon();
                    }
                    return false;
                }
        });
    }

    @Override
    public boolean checkClickChangeBefore() {
        if (callback != null && callback.checkAudioRecordState()) {
            return true;
        }
        return super.checkClickChangeBefore();
    }

    @Override
    public boolean checkClickOtherBefore() {
        if (callback != null && callback.checkAudioRecordState()) {
            return true;
        }
        return super.checkClickOtherBefore();
    }

    /**
     * Clears all three mode flags and closes the emoji panel, the keyboard and the extra panel.
     * The voice/text widgets stay as they are.
     */
    public void resetInputState() {
        audioShown = false;
        addViewShown = false;
        mIsEmojiShow = false;
        setExpressionVisible(false);
        KeyBoardUtils.hideSoftKeyBoard(contentEt);
        setBottomAddViewVisible(false);
        setEmojiKeyIv();
    }

    public void bindEt(int mode) {
        bindEt(contentEt, mode);
    }

    /**
     * Height is the larger of the stored keyboard height and the default emoji bar height. For
     * example, a stored height of 0 and a 250 px default give 250 px.
     */
    private void setBottomBarHeight() {
        if (imSendBar == null) return;
        int keyboardHeight = ConfigSp.getInstance().getKeyBoardHeight();
        int expressionHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_default_height);
        int height = Math.max(keyboardHeight, expressionHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imSendBar.getLayoutParams();
        // New params are built only when the view has none. setLayoutParams applies the height in
        // either case.
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.im_soft_input_padding);
        imSendBar.setPadding(0, paddingTop, 0, 0);
        imSendBar.setLayoutParams(params);
        imSendBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeShowEmoji() {
        // Focus moves to the text field and the extra panel closes before the base class switches
        // to emoji.
        if (contentEt != null) {
            contentEt.requestFocus();
        }
        audioShown = false;
        addViewShown = false;
        setBottomAddViewVisible(false);
        super.onChangeShowEmoji();
    }

    @Override
    public void onChangeShowSoftKey() {
        if (contentEt != null) {
            contentEt.requestFocus();
        }
        audioShown = false;
        addViewShown = false;
        // Unlike the emoji path, the keyboard path also re-picks send or add from the current
        // text.
        updateSendAddVisible(false);
        setBottomAddViewVisible(false);
        super.onChangeShowSoftKey();
    }

    private void setBottomAddViewVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(imSendBar);
        } else {
            BTViewUtils.setViewGone(imSendBar);
        }
    }

    @Override
    public boolean isOtherBottomViewShow() {
        // The visibility of imSendBar decides this. The base answer is used only if the view was
        // not found.
        if (imSendBar != null) {
            return imSendBar.getVisibility() == View.VISIBLE;
        }
        return super.isOtherBottomViewShow();
    }

    public void setAudioState() {
        // Shows the text icon while the record button is visible, and the voice icon otherwise.
        if (isAudioShown()) {
            voiceIv.setImageResource(R.drawable.ic_im_text);
        } else {
            voiceIv.setImageResource(R.drawable.ic_im_voice);
        }
    }

    /**
     * The parameter, not the field, picks the layout. It sets the widgets for the given mode and
     * closes both panels, without touching the flags or the keyboard.
     */
    public void initAudioState(boolean audioShown) {
        if (audioShown) {
            BTViewUtils.setViewGone(mEmojiKeyIv);
            BTViewUtils.setViewGone(contentEt);
            BTViewUtils.setViewVisible(btnAudioRecord);
        } else {
            BTViewUtils.setViewVisible(mEmojiKeyIv);
            BTViewUtils.setViewVisible(contentEt);
            BTViewUtils.setViewGone(btnAudioRecord);
        }
        setExpressionVisible(false);
        setBottomAddViewVisible(false);
    }

    // 语音模式下固定显示添加按钮，否则按输入内容切换发送/添加按钮
    private void updateSendAddVisible(boolean showDefault) {
        if (contentEt == null) return;
        if (showDefault) {
            setSendVisible(false);
            setAddVisible(true);
        } else {
            String content = contentEt.getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                setSendVisible(false);
                setAddVisible(true);
            } else {
                setSendVisible(true);
                setAddVisible(false);
            }
        }
    }

    private boolean isAudioShown() {
        // Voice mode is read from the record button's visibility, not from audioShown.
        return btnAudioRecord != null && btnAudioRecord.getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles on the record button's current visibility. Entering voice mode hides text input,
     * both panels and the keyboard, and pins the add button. Leaving it restores text input,
     * re-picks send or add from the text and reopens the keyboard.
     */
    public void changeAudioState() {
        addViewShown = false;
        mIsEmojiShow = false;
        if (!isAudioShown()) {
            audioShown = true;
            BTViewUtils.setViewGone(mEmojiKeyIv);
            BTViewUtils.setViewGone(contentEt);
            BTViewUtils.setViewVisible(btnAudioRecord);
            updateSendAddVisible(true);
            setExpressionVisible(false);
            setBottomAddViewVisible(false);
            KeyBoardUtils.hideSoftKeyBoard(contentEt);
        } else {
            audioShown = false;
            setSendVisible(true);
            setAddVisible(false);
            BTViewUtils.setViewVisible(mEmojiKeyIv);
            BTViewUtils.setViewVisible(contentEt);
            BTViewUtils.setViewGone(btnAudioRecord);
            updateSendAddVisible(false);
            if (contentEt != null) {
                // Focus is requested before the keyboard is shown, so the keyboard opens for this
                // field.
                contentEt.requestFocus();
            }
            KeyBoardUtils.showSoftKeyBoard(contentEt);
        }
    }

    public void setSendVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(sendTv);
        } else {
            BTViewUtils.setViewGone(sendTv);
        }
    }

    public void setAddVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(addIv);
        } else {
            BTViewUtils.setViewGone(addIv);
        }
    }

    @Override
    public void setEmojiKeyIv() {
        if (mEmojiKeyIv != null) {
            // Text icon while emoji mode is on, expression icon otherwise. The cast requires the
            // expression_iv view to be an ImageView.
            if(mIsEmojiShow) {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_im_text);
            } else {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_im_expression);
            }
        }
    }

    private void initSendTypeGrid() {
        // Labels and icons are paired by index, and the loop bound of 4 must match both arrays.
        // Adding a send type means extending both arrays and the bound.
        String sendTypes[] = new String[] {
                getResources().getString(R.string.str_im_send_type1),
                getResources().getString(R.string.str_im_send_type2),
                getResources().getString(R.string.str_im_send_type3),
                getResources().getString(R.string.str_im_send_type5)
        };
        int imageItem[] = {
                R.drawable.ic_im_send_type1,
                R.drawable.ic_im_send_type2,
                R.drawable.ic_im_send_type3,
                R.drawable.ic_im_send_type5
        };
        List<Map<String, Object>> grid = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("imageItem", imageItem[i]);
            item.put("textItem", sendTypes[i]);
            grid.add(item);
        }
        // Each map's imageItem key binds to image_item and textItem binds to text_item, so grid
        // position 0 shows the first label and icon.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), grid, R.layout.im_grid_item,
                new String[]{"imageItem", "textItem"},
                new int[]{R.id.image_item, R.id.text_item});
        if (sendGrid != null) {
            sendGrid.setAdapter(adapter);
            sendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item clicks are passed on unchanged. With no callback set, they do nothing.
                    if (callback != null) {
                        callback.onGridItemClick(parent, view, position, id);
                    }
                }
            });
        }
    }

    public MonitorEditText getContentEt() {
        return contentEt;
    }

    public Button getBtnAudioRecord() {
        return btnAudioRecord;
    }

    public void setVoiceIvVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(voiceIv);
        } else {
            BTViewUtils.setViewGone(voiceIv);
        }
    }

    public boolean isBottomHaveShown() {
        return mIsKeyBoardShow || isOtherBottomViewShow() || DWViewUtils.isViewVisible(mExpression);
    }

    @Override
    public boolean checkCurIsEmoji() {
        // Emoji mode counts only when no other mode flag is set and the keyboard is down, so a
        // leftover mIsEmojiShow after switching to voice or the add panel is not reported.
        return !audioShown && !addViewShown && !mIsKeyBoardShow && mIsEmojiShow;
    }
}
