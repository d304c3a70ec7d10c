/*
 * Upload row for up to five return photos: slots 1 to n show the chosen photos, slot n+1 shows an
 * add icon while maxPhotoCount allows more, and the rest are gone. setFiles resets the old add
 * slot, records the new count, starts the base class loaders and updates visibility. onClick sends
 * a tap on a photo to onBrowser and a tap past the last photo to onPhotoAdd. The slot size is
 * computed from the screen width in the constructor and applied to the views in onFinishInflate.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.mall.R;

import java.util.List;

public class MallReturnUploadItemView extends MallReturnPhtotBaseView {

    /**
     * Number of photo slots in use, from 0 to 5; the next setFiles also uses it to find the slot
     * that showed the add icon.
     */
    private int fileCount;
    /**
     * Stays 0 until set; with 0, only an empty list shows an add slot.
     */
    private int maxPhotoCount;

    public MallReturnUploadItemView(Context context) {
        super(context);
        initScreenWidth();
    }

    public MallReturnUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    /**
     * Runs after the base constructor has set mScreenWidth, which the formula needs.
     */
    private void initScreenWidth() {
        final int padding = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_margin);
        final int margin = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_item_margin);
        // Five equal squares share the width less two outer paddings and four gaps, for example
        // (1080 - 2*30 - 4*15) / 5 = 192 pixels.
        mThumbWidth = mThumbHeight = (mScreenWidth - padding * 2 - margin * 4) / 5;
    }

    public void setMaxPhotoCount(int maxPhotoCount){
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setFiles(List<String> filePaths){
        // Uses the old count, which is the zero-based index of the slot that showed the add icon;
        // giving it the plain colour keeps the icon from lingering if that slot now takes a photo,
        // for example going from 2 to 3 files resets mThumb3.
        resetThumb(fileCount);
        if (filePaths != null) {
            // Only the first five paths count toward slots; the loaders still get the whole list,
            // and setThumb ignores indexes past 4.
            fileCount = Math.min(filePaths.size(), 5);
        } else {
            fileCount = 0;
        }
        // Loading is asynchronous, so visibility is set at once and the photos appear later.
        loadThumb(filePaths, mThumbWidth, mThumbHeight);
        setThumbState(fileCount);
    }

    public void setFiles(List<FileItem> fileItems, List<String> filePaths){
        resetThumb(fileCount);
        if (filePaths != null) {
            fileCount = Math.min(filePaths.size(), 5);
        } else {
            fileCount = 0;
        }
        loadThumb(filePaths, fileItems, mThumbWidth, mThumbHeight);
        setThumbState(fileCount);
    }

    /**
     * For n files, slots 1 to n are shown, slot n+1 shows the add icon only when maxPhotoCount is
     * greater than n, and later slots are gone; with 0 files slot 1 shows the add icon whatever
     * maxPhotoCount is.
     */
    private void setThumbState(int fileCount) {
        switch (fileCount) {
            case 0:
                mThumb1.setVisibility(VISIBLE);
                mThumb2.setVisibility(GONE);
                mThumb3.setVisibility(GONE);
                mThumb4.setVisibility(GONE);
                mThumb5.setVisibility(GONE);
                mThumb1.setImageResource(R.drawable.bg_mall_return_goods_upload);
                break;
            case 1:
                mThumb1.setVisibility(VISIBLE);
                mThumb3.setVisibility(GONE);
                mThumb4.setVisibility(GONE);
                mThumb5.setVisibility(GONE);
                if (maxPhotoCount > fileCount) {
                    mThumb2.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb2.setVisibility(VISIBLE);
                } else {
                    mThumb2.setVisibility(GONE);
                }
                break;
            case 2:
                mThumb1.setVisibility(VISIBLE);
                mThumb2.setVisibility(VISIBLE);
                mThumb3.setVisibility(VISIBLE);
                mThumb4.setVisibility(GONE);
                mThumb5.setVisibility(GONE);
                if (maxPhotoCount > fileCount) {
                    mThumb3.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb3.setVisibility(VISIBLE);
                } else {
                    mThumb3.setVisibility(GONE);
                }
                break;
            case 3:
                mThumb1.setVisibility(VISIBLE);
                mThumb2.setVisibility(VISIBLE);
                mThumb3.setVisibility(VISIBLE);
                mThumb4.setVisibility(VISIBLE);
                mThumb5.setVisibility(GONE);
                if (maxPhotoCount > fileCount) {
                    mThumb4.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb4.setVisibility(VISIBLE);
                } else {
                    mThumb4.setVisibility(GONE);
                }
                break;
            case 4:
                mThumb1.setVisibility(VISIBLE);
                mThumb2.setVisibility(VISIBLE);
                mThumb3.setVisibility(VISIBLE);
                mThumb4.setVisibility(VISIBLE);
                mThumb5.setVisibility(VISIBLE);
                if (maxPhotoCount > fileCount) {
                    mThumb5.setImageResource(R.drawable.bg_mall_return_goods_upload);
                    mThumb5.setVisibility(VISIBLE);
                } else {
                    mThumb5.setVisibility(GONE);
                }
                break;
            // All five slots hold photos, so there is no add slot.
            case 5:
                mThumb1.setVisibility(VISIBLE);
                mThumb2.setVisibility(VISIBLE);
                mThumb3.setVisibility(VISIBLE);
                mThumb4.setVisibility(VISIBLE);
                mThumb5.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Resets the slot at zero-based index fileCount, the one after the last photo; a count of 5
     * resets nothing.
     */
    private void resetThumb(int fileCount) {
        if (fileCount == 0) {
            if (mThumb1 != null) {
                mThumb1.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (fileCount == 1) {
            if (mThumb2 != null) {
                mThumb2.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (fileCount == 2) {
            if (mThumb3 != null) {
                mThumb3.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (fileCount == 3) {
            if (mThumb4 != null) {
                mThumb4.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (fileCount == 4) {
            if (mThumb5 != null) {
                mThumb5.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs the views from the base onFinishInflate and the size computed in the constructor.
        setThumbParams();
    }

    @Override
    protected void setThumbParams(ImageView imageView, boolean isMargin) {
        if (imageView != null) {
            final int margin = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_upload_item_margin);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The cast needs the slots' layout params to be LinearLayout.LayoutParams; when a view
            // has none, new ones are created with the slot size.
            if (params == null) {
                params = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
            } else {
                params.width = mThumbWidth;
                params.height = mThumbHeight;
            }
            params.leftMargin = isMargin ? margin : 0;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        int position = 0;
        int id = view.getId();
        if (id == R.id.thumb1) {
            position = 1;
        } else if (id == R.id.thumb2) {
            position = 2;
        } else if (id == R.id.thumb3) {
            position = 3;
        } else if (id == R.id.thumb4) {
            position = 4;
        } else if (id == R.id.thumb5) {
            position = 5;
        }
        // Positions are one-based: with fileCount 2, tapping thumb3 gives 3 > 2 and calls
        // onPhotoAdd, while tapping thumb2 calls onBrowser(1, 0).
        if (position > fileCount) {
            if (mOnThumbClickListener != null) {
                mOnThumbClickListener.onPhotoAdd();
            }
        } else {
            if (mOnThumbClickListener != null) {
                // The record id passed here is always 0.
                mOnThumbClickListener.onBrowser(position - 1, 0);
            }
        }
    }
}
