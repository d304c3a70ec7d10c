/*
 * Welcome screen view that inflates its layout, sets up a guide video player and routes its three
 * buttons to an OnWelcomeClickListener. At construction the engine's config decides which buttons
 * appear: on first start login and register are shown and enter is hidden, otherwise the reverse.
 * Each handled click is passed to the listener, and then the config gets guide page version 4 and
 * the first-start flag is cleared. The host calls pause, resume and destroy so the video player
 * follows the screen's lifecycle.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.login.utils.GuideVideoPlayUtils;
import com.dw.btime.util.BTViewUtils;

public class Welcome extends LinearLayout implements View.OnClickListener{
    private Button loginBtn;
    private Button registerBtn;
    private int mode;
    private OnWelcomeClickListener clickListener;
    private int preIndex = -1;
    private View loginLayout;

    private AutoFixedTextureView guideVideo;
    private ImageView guideThumb;
    private GuideVideoPlayUtils guideVideoPlayUtils;

    public Welcome(Context context, int mode, OnWelcomeClickListener listener){
        super(context);
        this.mode = mode;
        clickListener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so view.findViewById and the
        // plain findViewById calls below search the same tree.
        final View view = inflater.inflate(R.layout.welcome, this, true);
        loginBtn = (Button)view.findViewById(R.id.btn_login);
        registerBtn = (Button)view.findViewById(R.id.btn_reg);
        loginLayout = view.findViewById(R.id.ll_login);
        final Button enterBtn = (Button)view.findViewById(R.id.enter_btn);

        guideVideo = findViewById(R.id.guide_video);
        guideThumb = findViewById(R.id.guide_thumb);

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        enterBtn.setOnClickListener(this);
        // Must run after loginBtn, registerBtn and loginLayout are assigned, since it restyles
        // both buttons and changes loginLayout's margin.
        setupGuideVideo();

        // The hidden states differ: enter becomes GONE and frees its space, while login and
        // register become INVISIBLE and keep theirs.
        if(BTEngine.singleton().getConfigHandler().isFirstStart()) {
            BTViewUtils.setViewGone(enterBtn);
            BTViewUtils.setViewVisible(registerBtn);
            BTViewUtils.setViewVisible(loginBtn);
        }else{
            BTViewUtils.setViewVisible(enterBtn);
            BTViewUtils.setViewInVisible(registerBtn);
            BTViewUtils.setViewInVisible(loginBtn);
        }
    }

    @Override
    public void onClick(View v) {
        // Login logs the enter event first, then asks for sign-in or starts, depending on whether
        // the engine already has a logged-in user; each callback is skipped when no listener is
        // set.
        if(v.getId() == R.id.btn_login){
            if(clickListener != null) {
                clickListener.onAddEnterLog();
            }
            if(!BTEngine.singleton().isLogin()){
                if(clickListener != null){
                    clickListener.onShowSigin();
                }
            }else {
                if(clickListener != null){
                    clickListener.onStart();
                }
            }
        }else if(v.getId() == R.id.btn_reg){
            if(clickListener != null){
                clickListener.onRegister();
            }
        }else if(v.getId() == R.id.enter_btn){
            if(clickListener != null) {
                clickListener.onAddEnterLog();
            }
            if(clickListener != null){
                clickListener.onStart();
            }
        }
        // Runs for all three buttons, register included, so after any click the next Welcome built
        // shows the enter button instead of login and register.
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setGuidePageVersion(4);
        ch.setFirstStart(false);
    }

    public void destroy(){
        if(guideVideoPlayUtils != null){
            guideVideoPlayUtils.destroy();
        }
    }

    public void pause(){
        if(guideVideoPlayUtils != null){
            guideVideoPlayUtils.pauseVideo();
        }
    }

    public void resume(){
        if(guideVideoPlayUtils != null){
            guideVideoPlayUtils.play();
        }
    }

    private String getPageNameWithId(){
        // For mode 2 this gives "Login##2".
        return "Login##" + mode;
    }

    public interface OnWelcomeClickListener{

        public void onShowSigin();
        public void onStart();
        public void onRegister();
        public void onAddEnterLog();
    }

    public int getPreIndex(){
        return preIndex;
    }

    private void setupGuideVideo(){
        // The cast requires loginLayout's parent to be a RelativeLayout. The bottom margin is 48
        // dp in pixels, for example 144 px at density 3.0, and it is reapplied through
        // setLayoutParams so the layout updates.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
        loginBtn.setBackground(getResources().getDrawable(R.drawable.bg_welcome_login_btn_video_b));
        registerBtn.setBackground(getResources().getDrawable(R.drawable.bg_welcome_register_btn_video_b));
        if(lp != null){
            lp.bottomMargin = BTScreenUtils.dp2px(getContext(), 48);
            loginLayout.setLayoutParams(lp);
        }

        guideVideoPlayUtils = new GuideVideoPlayUtils(guideVideo, guideThumb);
        guideVideoPlayUtils.initVideoPlay(getContext());
    }

}
