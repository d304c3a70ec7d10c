/*
 * Row of up to four avatar slots plus a "more" indicator, filled from a list of baby ids.
 * onFinishInflate collects the four slot views in layout order, and setInfo must come after it.
 * setInfo maps each id through the baby data manager to an avatar file item, then fills slots from
 * the right end of the row. Each loaded image is cut into a circle, and the default avatar is used
 * whenever an item, a load or that crop gives nothing.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BTAvatarGroupView extends LinearLayout {
    private List<ImageView> avatarViews;
    private ImageView moreImageView;

    public BTAvatarGroupView(Context context) {
        super(context);
    }

    public BTAvatarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTAvatarGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list is cleared rather than recreated if it already exists, so a second inflation does
     * not append four more slots.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(HORIZONTAL);

        moreImageView = (ImageView) findViewById(R.id.group_more_iv);

        ImageView avatarIv1 = (ImageView) findViewById(R.id.avatar_iv_1);
        ImageView avatarIv2 = (ImageView) findViewById(R.id.avatar_iv_2);
        ImageView avatarIv3 = (ImageView) findViewById(R.id.avatar_iv_3);
        ImageView avatarIv4 = (ImageView) findViewById(R.id.avatar_iv_4);
        if (avatarViews == null) {
            avatarViews = new ArrayList<>();
        } else {
            avatarViews.clear();
        }
        avatarViews.add(avatarIv1);
        avatarViews.add(avatarIv2);
        avatarViews.add(avatarIv3);
        avatarViews.add(avatarIv4);
    }

    /**
     * Builds one entry per id in the same order, so positions match the id list. The entry can be
     * null when the baby has no avatar item. A null or empty list yields an empty list.
     */
    private List<FileItem> buildAvatarItems(List<Long> uidList) {
        List<FileItem> fileItems = new ArrayList<>();
        if (uidList != null && uidList.size() > 0) {
            for (int i = 0; i < uidList.size(); i++) {
                long uid = uidList.get(i);
                BabyData babyData = BabyDataMgr.getInstance().getBaby(uid);
                BabyItem babyItem = new BabyItem(babyData, 0, 0, false);
                FileItem avatarItem = babyItem.getAvatarItem();
                fileItems.add(avatarItem);
            }
        }
        return fileItems;
    }

    /**
     * The "more" indicator appears only when there are more ids than slots; with 5 ids and 4 slots
     * it is visible and only the first four avatars are drawn.
     */
    public void setInfo(List<Long> uidList) {
        boolean isShowMore = false;
        if (uidList != null && uidList.size() > avatarViews.size()) {
            isShowMore = true;
        }
        // The items are built from the whole id list, not just the first four, so their count is
        // what decides how many slots are used.
        List<FileItem> avatarItems = buildAvatarItems(uidList);
        if (moreImageView != null) {
            if (isShowMore) {
                BTViewUtils.setViewVisible(moreImageView);
            } else {
                BTViewUtils.setViewInVisible(moreImageView);
            }
        }
        if (avatarViews != null) {
            if (ArrayUtils.isNotEmpty(avatarItems)) {
                setVisibility(View.VISIBLE);
                // Slots are filled from the right: with 2 items and 4 slots showStart is 2, so
                // slots 0 and 1 become invisible and slots 2 and 3 show items 0 and 1. With 6
                // items showStart is 0, every slot is used and items 4 and 5 are not shown.
                int showStart = Math.max(avatarViews.size() - avatarItems.size(), 0);
                for (int i = 0; i < avatarViews.size(); i++) {
                    ImageView avatarView = avatarViews.get(i);
                    if (avatarView != null) {
                        if (i < showStart) {
                            BTViewUtils.setViewInVisible(avatarView);
                        } else {
                            BTViewUtils.setViewVisible(avatarView);
                            int avatarIndex = i - showStart;
                            // This guard always passes, since the index never exceeds items minus
                            // one once showStart has been subtracted.
                            if (avatarIndex < avatarItems.size()) {
                                FileItem avatarItem = avatarItems.get(avatarIndex);
                                if (avatarItem == null) {
                                    avatarView.setImageResource(R.drawable.ic_default_avatar);
                                } else {
                                    // The decode size is fixed at 36 dp per side, whatever size
                                    // the slot view has.
                                    avatarItem.displayWidth = BTScreenUtils.dp2px(getContext(), 36f);
                                    avatarItem.displayHeight = BTScreenUtils.dp2px(getContext(), 36f);
                                    BTImageLoader.loadImage(getContext(), avatarItem, new SimpleITarget() {
                                        /**
                                         * The image load result.
                                         *
                                         * @param object The image object.
                                         * @param loadFrom The load source.
                                         */
                                        @Override
                                        public void loadResult(Object object, int loadFrom) {
                                            setResultDrawable((Drawable) object, loadFrom);
                                        }

                                        // Only bitmap drawables can be cropped; any other drawable
                                        // type, or an OutOfMemoryError during the crop, leaves
                                        // circleBitmap null and falls back to the default avatar.
                                        public void setResultDrawable(Drawable drawable, int loadFrom) {
                                            Bitmap circleBitmap = null;
                                            try {
                                                if (drawable instanceof BitmapDrawable) {
                                                    circleBitmap = BitmapUtils.getCircleBitmapFitOut(((BitmapDrawable) drawable).getBitmap(), 0);
                                                }
                                            } catch (OutOfMemoryError e) {
                                                e.printStackTrace();
                                            }
                                            if (circleBitmap == null) {
                                                avatarView.setImageResource(R.drawable.ic_default_avatar);
                                            } else {
                                                avatarView.setImageBitmap(circleBitmap);
                                            }
                                        }

                                        /**
                                         * The image placeholder.
                                         *
                                         * @param placeholder The placeholder drawable.
                                         * @param loadFrom The load source.
                                         */
                                        @Override
                                        public void loadPlaceholder(Drawable placeholder, int loadFrom) {
                                            // The loader's placeholder is replaced by the default
                                            // avatar, so a pending load never shows an uncropped
                                            // square image.
                                            super.loadPlaceholder(placeholder, loadFrom);
                                            avatarView.setImageResource(R.drawable.ic_default_avatar);
                                        }

                                        /**
                                         * The image error drawable.
                                         *
                                         * @param error The error placeholder.
                                         * @param loadFrom The load source.
                                         */
                                        @Override
                                        public void loadError(Drawable error, int loadFrom) {
                                            super.loadError(error, loadFrom);
                                            avatarView.setImageResource(R.drawable.ic_default_avatar);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else {
                // INVISIBLE rather than GONE, so the row keeps its space in the layout when there
                // are no avatars to show.
                setVisibility(View.INVISIBLE);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }
}
