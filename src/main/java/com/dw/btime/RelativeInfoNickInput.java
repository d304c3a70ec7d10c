/*
 * Lets the user edit a relative's nickname of at most 10 characters and returns it to the calling
 * screen. onCreate takes an optional starting value from the "title" extra, sets up cancel and
 * confirm on the title bar, and attaches a text watcher that cuts the input back once it passes 10
 * characters. Confirm validates the trimmed text and hands it back through setResult under the
 * same "title" key before finishing.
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

public class RelativeInfoNickInput  extends BaseActivity {

    /**
     * Used by the title bar callbacks and the text watcher; assigned in onCreate after the layout
     * is set, so it is only valid from then on.
     */
    private EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The same "title" key is used for the value coming in and the one sent back; a null or
        // empty value leaves the field blank.
        String relativeTitle = intent.getStringExtra("title");
        setContentView(R.layout.relative_info_input);
        inputView = (EditText) findViewById(R.id.relative_input);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        String title = getResources().getString(R.string.str_relative_info_nick);
        titleBar.setTitleText(title);
        titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_assist));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(inputView);
                // Finishing without setResult gives the caller the default canceled result and no
                // nickname.
                finish();
            }
        });

        titleBar.addRightButton(R.string.str_ok);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Trimming first means spaces alone count as empty, and "  abc " is sent back as
                // "abc".
                final String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_relative_input_null);
                } else if (content.length() > 10) {
                    CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_person_info_too_long);
                } else {
                    hideKeyboard(inputView);

                    Intent intent = new Intent();
                    intent.putExtra("title", content);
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
                // Measures untrimmed text, so leading or trailing spaces count toward the 10.
                if (s.length() > 10) {
                    int start = inputView.getSelectionStart();
                    // The helper receives the cursor position and the limit of 10 and its result
                    // replaces the text; setText fires this watcher again, so the new text is
                    // checked once more.
                    String content = Utils.afterBeyondMaxText(start, 10, s.toString());
                    inputView.setText(content);
                    try {
                        // Puts the cursor at the end of the replaced text; any exception is only
                        // logged.
                        inputView.setSelection(content.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showFastTipInfo(RelativeInfoNickInput.this, R.string.str_person_info_too_long);
                }
            }
        });

        // The watcher is attached before this, so a starting value longer than 10 is cut too; the
        // catch covers the original length lying past the end of the shortened text.
        if(!TextUtils.isEmpty(relativeTitle)){
            inputView.setText(relativeTitle);
            try{
                inputView.setSelection(relativeTitle.length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        TextView personTip = (TextView) findViewById(R.id.person_tip);
        // Built with the limit of 10, then hidden right away.
        personTip.setText(getResources().getString(R.string.str_person_info_edit_name_tip, 10));
        personTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the soft keyboard before either title bar action finishes the screen.
     */
    private void hideKeyboard(EditText inputView) {
        KeyBoardUtils.hideSoftKeyBoard(RelativeInfoNickInput.this, inputView);
    }
}
