/*
 * Lets the user type a custom relative title of at most 6 characters and returns it to the calling
 * screen. onCreate reads an optional starting value from the intent, wires the title bar's cancel
 * and confirm actions, and attaches a text watcher that cuts the input back once it passes 6
 * characters. Confirm validates the trimmed text and hands it back through setResult before
 * finishing.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.util.Utils;
import com.dw.core.utils.KeyBoardUtils;

public class RelativeInfoInput extends BaseActivity {

    /**
     * Shared by both title bar callbacks and the text watcher; it is assigned in onCreate after
     * setContentView, so it is only usable from then on.
     */
    private EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Optional starting value; when it is null or empty the field stays blank.
        String relativeTitle = intent.getStringExtra("relative_code_rsname");
        setContentView(R.layout.relative_info_input);
        inputView = (EditText) findViewById(R.id.relative_input);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        String title = getResources().getString(R.string.str_relative_info_custom_title);
        titleBar.setTitleText(title);
        titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Cancel finishes without calling setResult, so the caller gets the activity's
                // default canceled result and no extra.
                hideKeyboard(inputView);
                finish();
            }
        });

        titleBar.addRightText(R.string.str_ok, getResources().getColor(R.color.text_Y1));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Checks run on the trimmed text, so input of only spaces counts as empty; for
                // example "  ab " is returned as "ab".
                final String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CommonUI.showFastTipInfo(RelativeInfoInput.this, R.string.str_relative_input_null);
                } else if (content.length() > 6) {
                    CommonUI.showFastTipInfo(RelativeInfoInput.this, R.string.str_person_info_too_long);
                } else {
                    hideKeyboard(inputView);

                    Intent intent = new Intent();
                    intent.putExtra("select_custom_relative_title", content);
                    // The caller reads the chosen title from the "select_custom_relative_title"
                    // extra of this result.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text, spaces included, so "  abcde" (7 chars) is cut even though
                // it trims to 5.
                if (s.length() > 6) {
                    int start = inputView.getSelectionStart();
                    // The cursor position and the limit of 6 go to the shared helper, whose result
                    // replaces the whole text; setText fires this watcher again, so the length
                    // check above runs on the new text too.
                    String content = Utils.afterBeyondMaxText(start, 6, s.toString());
                    inputView.setText(content);
                    try {
                        // Moves the cursor to the end of the replaced text; a failure here is only
                        // logged.
                        inputView.setSelection(content.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showFastTipInfo(RelativeInfoInput.this, R.string.str_person_info_too_long);
                }
            }
        });

        // The watcher is already attached, so a starting value longer than 6 is cut as well; the
        // catch covers setSelection being given the original length when that lies past the end of
        // the shortened text.
        if(!TextUtils.isEmpty(relativeTitle)){
            inputView.setText(relativeTitle);
            try{
                inputView.setSelection(relativeTitle.length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        TextView personTip = (TextView) findViewById(R.id.person_tip);
        // The tip is filled with the same limit of 6 but then hidden.
        personTip.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 6));
        personTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both title bar actions call this before finish so the soft keyboard is closed along with the
     * screen.
     */
    private void hideKeyboard(EditText inputView) {
        KeyBoardUtils.hideSoftKeyBoard(RelativeInfoInput.this, inputView);
    }
}
