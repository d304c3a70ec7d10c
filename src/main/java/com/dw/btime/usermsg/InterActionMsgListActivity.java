package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.config.life.BaseActivity;

/**
 * The interaction messages page of the message tab: hosts InterActionListFragment for the group
 * given by the extras "id" and "type", under the title given by "title".
 */
public class InterActionMsgListActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "InterActionListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), InterActionListFragment.newInstance(id, type), FRAGMENT_TAG)
                    .commit();
        }
    }
}
