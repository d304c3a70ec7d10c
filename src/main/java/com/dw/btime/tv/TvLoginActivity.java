/*
 * Confirmation screen for logging in on a TV. It reads a TV code from the launching intent, and
 * its close and cancel controls both act as the back action. Confirming routes to the baby
 * selection page with the same code and then finishes this screen.
 */
package com.dw.btime.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

public class TvLoginActivity extends BaseActivity {

    private String tvCode;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            // The field stays null if the extra is absent, and that null is then passed on
            // unchanged in the route.
            tvCode = intent.getStringExtra("tv_code");
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        ImageView ivClose = findViewById(R.id.iv_close);
        TextView tvLogin = findViewById(R.id.tv_login);
        TextView tvCancel = findViewById(R.id.tv_cancel_login);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or following the route is printed and the screen
                // stays open, because finish runs only after go returns.
                try {
                    RouteUrl url = new RouteUrl.Builder("qbb6url://activity/tv/baby/select")
                            .withString("tv_code", tvCode)
                            .build();
                    QbbRouter.with(TvLoginActivity.this).build(url).go();
                    TvLoginActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_tv_login;
    }
}
