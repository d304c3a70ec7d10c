/*
 * Shows up to three recommended users side by side, each with an avatar, a nickname, a fans count
 * and a selection flag. onFinishInflate gathers each slot's child views into parallel lists
 * indexed 0 to 2, decodes the default avatars and attaches click listeners. setInfo fills the
 * slots and keeps the item's file list. The view is also the image loader target, and loadResult
 * routes an image to a slot by matching the requestTag with a file item, whose index names the
 * slot. Tapping a slot passes the slot view, whose tag is the CommunityUserItem, to the listener
 * and toggles the slot's flag.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityRecommThreeItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommThreeItemView extends RelativeLayout implements
        ITarget<Drawable>{

    /**
     * The lists are built in onFinishInflate with three entries each, and the same index always
     * means the same slot.
     */
    private List<View> itemViews;
    private List<ImageView> avatarViews;
    private List<MonitorTextView> nicknameViews;
    private List<MonitorTextView> expertiseViews;
    /**
     * Taken from the item in setInfo. Each entry's requestTag and index let loadResult find the
     * slot that an image belongs to.
     */
    private List<FileItem> fileList;
    private List<ImageView> selectedFlagViews;

    /**
     * Decoded once in onFinishInflate and shared by every setInfo call.
     */
    private Bitmap maleDefaultAvatar;
    private Bitmap femaleDefaultAvatar;
    private OnSelectUserListener selectUserListener;

    public CommunityRecommThreeItemView(Context context) {
        super(context);
    }

    public CommunityRecommThreeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityRecommThreeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View item1;
    public View item2;
    public View item3;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemViews = new ArrayList<>();
        avatarViews = new ArrayList<>();
        selectedFlagViews = new ArrayList<>();
        nicknameViews = new ArrayList<>();
        expertiseViews = new ArrayList<>();

        item1 = this.findViewById(R.id.item1);
        item2 = this.findViewById(R.id.item2);
        item3 = this.findViewById(R.id.item3);

        itemViews.add(item1);
        itemViews.add(item2);
        itemViews.add(item3);

        avatarViews.add((ImageView) this.findViewById(R.id.avatar1));
        avatarViews.add((ImageView) this.findViewById(R.id.avatar2));
        avatarViews.add((ImageView) this.findViewById(R.id.avatar3));

        selectedFlagViews.add((ImageView) this.findViewById(R.id.iv_selected_flag1));
        selectedFlagViews.add((ImageView) this.findViewById(R.id.iv_selected_flag2));
        selectedFlagViews.add((ImageView) this.findViewById(R.id.iv_selected_flag3));

        nicknameViews.add((MonitorTextView) this.findViewById(R.id.nickname1));
        nicknameViews.add((MonitorTextView) this.findViewById(R.id.nickname2));
        nicknameViews.add((MonitorTextView) this.findViewById(R.id.nickname3));

        expertiseViews.add((MonitorTextView) this.findViewById(R.id.expertise1));
        expertiseViews.add((MonitorTextView) this.findViewById(R.id.expertise2));
        expertiseViews.add((MonitorTextView) this.findViewById(R.id.expertise3));

        maleDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m1);
        femaleDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f1);

        // The loop runs three times, over all three slots. The final copy of i lets each listener
        // reach its own flag view.
        for (int i = 0; i < expertiseViews.size(); i++){
            View view = itemViews.get(i);
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectUserListener != null) {
                        selectUserListener.onSelectUser(v);
                    }
                    ImageView imageView = selectedFlagViews.get(index);
                    // The flag toggles between VISIBLE and INVISIBLE. setInfo hides unselected
                    // flags with GONE, and GONE is not VISIBLE, so the first tap on an unselected
                    // slot shows its flag. The user item's isSelected is not changed here.
                    imageView.setVisibility(imageView.getVisibility() == VISIBLE? INVISIBLE: VISIBLE);
                }
            });
        }

    }

    public void setOnSelectUserListener(OnSelectUserListener selectUserListener) {
        this.selectUserListener = selectUserListener;
    }

    public void setInfo(CommunityRecommThreeItem item) {
        // A null item, or a call made before inflation built the lists, makes the whole view
        // INVISIBLE.
        if (item == null ||
                expertiseViews == null ||
                nicknameViews == null ||
                avatarViews == null ||
                selectedFlagViews == null ||
                itemViews == null) {
            setVisibility(INVISIBLE);
            return;
        }

        fileList = item.getAllFileList();

        setVisibility(VISIBLE);
        List<CommunityUserItem> userItemList = item.getUserItemList();
        if (userItemList != null) {
            // Fills min(user count, 3) slots. With two users, slot 3 keeps whatever it showed
            // before.
            for (int i = 0; i < userItemList.size() && i < itemViews.size(); i++) {
                CommunityUserItem userItem = userItemList.get(i);
                itemViews.get(i).setTag(userItem);
                // A null user entry gets an empty nickname, an invisible avatar and a GONE flag,
                // and its fans text is left unchanged.
                nicknameViews.get(i).setBTText(userItem == null ? "" : userItem.displayName);
                setDefaultAvatar(avatarViews.get(i), userItem);
                if (userItem != null) {
                    // A positive count is formatted by getCommunityFormatNum. Zero or a negative
                    // count shows "0".
                    if (userItem.fansNum > 0) {
                        expertiseViews.get(i).setBTText(getResources().getString(
                                R.string.str_community_fans,
                                ConfigUtils.getCommunityFormatNum(getContext(), userItem.fansNum)
                        ));
                    } else {
                        expertiseViews.get(i).setBTText(getResources().getString(
                                R.string.str_community_fans,
                                "0"
                        ));
                    }
                }
                selectedFlagViews.get(i).setVisibility(userItem != null && userItem.isSelected ? VISIBLE : GONE);
            }
        }
    }

    /**
     * A null user hides the avatar. A gender equal to the male code string gets the male default,
     * and any other value, including null, gets the female default.
     */
    public void setDefaultAvatar(ImageView iv, CommunityUserItem info){
        if(info == null){
            iv.setVisibility(INVISIBLE);
            return;
        }
        iv.setVisibility(VISIBLE);
        if(getResources().getString(R.string.str_babyinfo_copy_relative_code_male).equals(info.gender)) {
            iv.setImageBitmap(maleDefaultAvatar);
        }else{
            iv.setImageBitmap(femaleDefaultAvatar);
        }
    }

    /**
     * Only a BitmapDrawable is applied, after getCircleCornerBitmap turns it into a circle. A null
     * resource or an index outside the three slots is ignored.
     */
    public void setAvatar(Drawable resource, int index) {
        if(resource != null && avatarViews != null) {
            if (index < avatarViews.size()) {
                try {
                    if (resource instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) resource).getBitmap();
                        b = DWBitmapUtils.getCircleCornerBitmap(b, 0);
                        avatarViews.get(index).setImageBitmap(b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // Passing null means setAvatar ignores it, so the default avatar from setInfo stays
        // visible.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * The first file item whose requestTag matches gets the image, at its index slot. Before
     * setInfo has run, fileList is null and the result is dropped.
     */
    @Override
    public void loadResult(Drawable resource, int requestTag) {
        if(fileList != null){
            for(FileItem fileItem : fileList){
                if(fileItem != null && fileItem.requestTag == requestTag){
                    setAvatar(resource, fileItem.index);
                    break;
                }
            }
        }

    }

    /**
     * Receives the tapped slot view. Its tag holds the CommunityUserItem set in setInfo, and it
     * may be null.
     */
    public interface OnSelectUserListener {
        void onSelectUser(View view);
    }

}
