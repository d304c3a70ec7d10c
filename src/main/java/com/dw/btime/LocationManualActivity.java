/*
 * Screen where the user types an address by hand. The text box is prefilled from the "title"
 * extra. The title bar's right item returns the trimmed text to the caller, while the left item
 * closes the screen without a result, and both paths hide the soft keyboard.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.core.utils.KeyBoardUtils;

/**
 * 地址位置手动创建界面
 */
public class LocationManualActivity extends BaseActivity {

    private String title;

    private EditText manualEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationmanual);
        manualEdit = findViewById(R.id.manual_edit);
        manualEdit.clearFocus();
        // Must follow the findViewById above, because it writes into manualEdit.
        initTitleFromIntent();
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_location_manually_create);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
               exitPage();
            }
        });

        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if (manualEdit != null){
                    String address = manualEdit.getText().toString().trim();
                    Intent intent = new Intent();
                    // Blank or whitespace-only input shows a tip and keeps the page open without
                    // setting a result.
                    if (TextUtils.isEmpty(address)){
                        CommonUI.showTipInfo(LocationManualActivity.this,
                                R.string.str_location_manuak_empty_tip);
                        return;
                    }
                    // The caller receives RESULT_OK with manual set to true and the trimmed text
                    // under address.
                    intent.putExtra("manual", true);
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                    hideKeyboard(manualEdit);
                }
            }
        });
    }

    private void initTitleFromIntent() {
       Intent intent = getIntent();
       if (intent != null){
           title = intent.getStringExtra("title");
           // A missing or empty extra leaves the box as the layout defines it.
           if (!TextUtils.isEmpty(title)){
               manualEdit.setText(title);
           }
       }
    }
    /**
     * No result is set here, so the caller gets the default cancelled outcome.
     */
    private void exitPage() {
        hideKeyboard(manualEdit);
        finish();
    }



    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

}
