/*
 * Lays out an upload-photo prompt with a title bar, an avatar image, an upload button and a
 * description text. Once inflated, it sends the title bar's left click and the upload button click
 * to one OnUpLoadListener and logs an analytics event for each. loadAvatar looks up the baby by id
 * and loads its avatar into the image in the background. The avatar block is shown only when a
 * drawable arrives. loadAvatar needs onFinishInflate to have run first, so the views and the
 * avatar size are already set.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class BabyUploadPictureView extends LinearLayout {
    private ImageView avatarImage;
    private TextView uploadBtn;
    private TextView uploadDesc;
    private View avatarLayout;
    /**
     * Avatar size in whole pixels, read from dimension resources by loadDimens and passed to the
     * image request as its display size.
     */
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Receives both cancel and upload clicks; stays null until setUpLoadListener is called.
     */
    private OnUpLoadListener upLoadListener;

    public BabyUploadPictureView(Context context) {
        super(context);
    }

    public BabyUploadPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabyUploadPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only after inflation, so every lookup and listener setup happens here, not
     * in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.baby_upload_title_bar);
        titleBar.setTitleText(R.string.str_babyinfo_upload_picture);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Cancel reaches the listener only when one is set; the analytics event is logged
                // either way.
                if (upLoadListener != null) {
                    upLoadListener.onCancel();
                }
                AliAnalytics.logTimeLineV3("Upload_Photo", "Click_Cancel", null, null);
            }
        });

        avatarImage = (ImageView) findViewById(R.id.img_upload_baby_avatar);
        uploadBtn = (TextView)findViewById(R.id.tv_upload_btn);
        uploadDesc = (TextView)findViewById(R.id.tv_upload_desc1);
        avatarLayout = findViewById(R.id.layout_avatar);
        // Runs before any loadAvatar call can use the size, so the request gets real pixel sizes
        // rather than zero.
        loadDimens();
        uploadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setUpLoadListener must run
                // before the user can tap the button.
                upLoadListener.onUpLoad();
                AliAnalytics.logTimeLineV3("Upload_Photo", "Click_Upload", null, null);
            }
        });
    }

    private void loadDimens(){
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.baby_info_upload_picture_avatar_weight);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.baby_info_upload_picture_avatar_height);
    }

    public void setUpLoadListener(OnUpLoadListener upLoadListener) {
        this.upLoadListener = upLoadListener;
    }

    /**
     * With an unknown baby or an empty avatar string, the avatar block is hidden at once;
     * otherwise the loader callback decides visibility.
     */
    public void loadAvatar(long bid) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        if (baby != null && !TextUtils.isEmpty(baby.getAvatar())) {
            FileItem fileItem = new FileItem(0, 0, 2, "BabyUploadPictureView");
            fileItem.setData(baby.getAvatar());
            fileItem.displayWidth = avatarWidth;
            fileItem.displayHeight = avatarHeight;
            // The loaded resource is cast to Drawable; a null result hides the block instead of
            // leaving an earlier image showing.
            ImageLoaderUtil.loadImage(avatarImage, fileItem, new SimpleITarget(){
                @Override
                public void loadResult(Object resource, int index) {
                    showAvatar((Drawable) resource, index);
                }

                public void showAvatar(Drawable drawable, int index) {
                    if (drawable == null) {
                        BTViewUtils.setViewInVisible(avatarLayout);
                    } else {
                        avatarImage.setImageDrawable(drawable);
                        BTViewUtils.setViewVisible(avatarLayout);
                    }
                }
            });
        } else {
            BTViewUtils.setViewInVisible(avatarLayout);
        }
    }

    public void setUploadDesc(String content){
        // The null check lets this be called before inflation; the text is then dropped rather
        // than stored.
        if (uploadDesc != null){
            uploadDesc.setText(content);
        }
    }

    public interface OnUpLoadListener {
        void onUpLoad();
        void onCancel();
    }
}
