package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;

/**
 * The interaction messages page of the message tab: hosts InterActionListFragment for the group
 * given by the extras "id" and "type", under a title bar with the title given by "title" and back.
 */
public class InterActionMsgListActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "InterActionListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_action_msg);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(v -> finish());

        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.inter_action_content, InterActionListFragment.newInstance(id, type), FRAGMENT_TAG)
                    .commit();
        }
    }
}
