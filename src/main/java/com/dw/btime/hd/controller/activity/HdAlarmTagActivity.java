/*
 * Lets the user edit an alarm's text tag and returns it to the caller. The tag comes in through
 * the "alarm_tag" extra, is shown in the edit field with the cursor at its end, and is kept in the
 * tag field as the user types. A clear button is shown only while the tag is non-empty. Pressing
 * back sends the current tag back under the same key.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.hd.R;
import com.dw.core.utils.ViewUtils;

public class HdAlarmTagActivity extends HdBaseActivity{

    private String tag;
    private MonitorEditText tagEditText;
    private ImageView cleanButton;

    public static void startActivity(Activity activity, String _tag, int requestCode){
        Intent intent = new Intent(activity, HdAlarmTagActivity.class);
        intent.putExtra("alarm_tag", _tag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_tag;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // May be null when the caller passed no tag; setText(null) then shows an empty field.
        tag = intent.getStringExtra("alarm_tag");
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_hd_alarm_tag);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        tagEditText = findViewById(R.id.tag_et);
        cleanButton = findViewById(R.id.clean_iv);

        // The text is set before the watcher is attached, so this initial text does not pass
        // through afterTextChanged. It stays untrimmed unless the user edits it, and the clear
        // button's first visibility is set in initDataV1 instead.
        tagEditText.setText(tag);
        tagEditText.setSelection(tagEditText.getText().toString().length());
        tagEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable ed) {
                // Stores the trimmed text, so an entry of only spaces becomes empty and hides the
                // clear button. The field itself still shows the spaces.
                tag = ed.toString().trim();
                if (TextUtils.isEmpty(tag)){
                    ViewUtils.setViewGone(cleanButton);
                }else {
                    ViewUtils.setViewVisible(cleanButton);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged, which empties tag and hides this
                // button.
                tagEditText.setText(null);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        if (TextUtils.isEmpty(tag)){
            ViewUtils.setViewGone(cleanButton);
        }else {
            ViewUtils.setViewVisible(cleanButton);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("alarm_tag", tag);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
