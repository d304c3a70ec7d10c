/*
 * Renders one record of an after-sale application: a description, a formatted time, a user name
 * and an avatar. Child views are found in onFinishInflate, so the row is meant to be inflated from
 * layout XML. The image loader drives setAvatar through the ITarget callbacks, and a missing image
 * falls back to a gender-based default.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallApplySaleActivity;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.text.SimpleDateFormat;

public class MallApplySaleListItemView extends RelativeLayout implements ITarget<Drawable> {

    private ImageView avatarView;
    private TextView localTimeView;
    private TextView serverTimeView;

    private TextView meView;

    public MallApplySaleListItemView(Context context) {
        super(context);

    }

    public MallApplySaleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.avatar);
        localTimeView = findViewById(R.id.local_time);
        serverTimeView = findViewById(R.id.server_time);
        meView = findViewById(R.id.tv_me);
    }

    public void setInfo(MallApplySaleActivity.InfoItem info){
        if(info == null)
            return;

        DWViewUtils.setTextView(serverTimeView, info.recordDes);
        if(info.recordTime != null){
            // A new formatter is built on each call from a pattern kept in string resources, using
            // the default locale; a null time clears the text instead.
            SimpleDateFormat format = new SimpleDateFormat(
                    getResources().getString(R.string.data_format_3));
            localTimeView.setText(format.format(info.recordTime));
        }else{
            localTimeView.setText("");
        }
        DWViewUtils.setTextView(meView, info.userName);
    }

    public void setAvatar(Drawable drawable){
        if(avatarView == null){
            return;
        }
        // A null drawable means no image, so the default avatar follows the gender of the user
        // returned by UserDataMgr, not of the record's user.
        if(drawable == null){
            if(isMaleUser()){
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            }else{
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        }else{
            avatarView.setImageDrawable(drawable);
        }
    }

    private boolean isMaleUser(){
        UserData userData = UserDataMgr.getInstance().getUser();
        // With no user data, the male default is shown.
        if(userData == null)
            return true;
        return ConfigUtils.isMan(userData.getGender());
    }

    /**
     * Placeholder and error both pass null to loadResult, so the gender default is shown while
     * loading and on failure instead of the loader's drawables.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable o, int requestTag) {
        setAvatar(o);
    }
}
