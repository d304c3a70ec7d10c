/*
 * Shows one labelled row of after-sale photos: a key label followed by up to five square
 * thumbnails built from a JSON list of files. setInfo sets the label, sizes the thumbnails from
 * the label's measured width, then parses the list, shows that many thumbnail slots and hands each
 * file to loadonlineFileData with its slot index. The thumbnail views, their size fields, the
 * screen width and the click listener are inherited; this class adds the sizing rule, the layout
 * params and the mapping from a tapped thumbnail to its index.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MallApplySalePhotoItemView extends MallReturnPhtotBaseView {
    /**
     * Label at the start of the row; its text width reduces the room left for thumbnails.
     */
    private TextView keyView;
    /**
     * Passed back unchanged with every thumbnail tap.
     */
    private long sourceId;

    public MallApplySalePhotoItemView(Context context) {
        super(context);
    }

    public MallApplySalePhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = findViewById(R.id.key);
    }


    /**
     * The label text must be set before initScreenWidth, because the thumbnail size is computed
     * from the width of that text.
     */
    public void setInfo(String key, String photos, long sourceId){
        keyView.setText(key);
        initScreenWidth();
        loadPhotos(photos);
        this.sourceId = sourceId;
    }

    private void loadPhotos(String photoList){
        // An empty list hides every thumbnail before returning. Parse
        // errors are also swallowed below.
        if(TextUtils.isEmpty(photoList)) {
            setImgState(0);
            return;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<FileData>>() {
        }.getType();
        try{
            // Each non-null entry is loaded into the slot matching its list index, while a null
            // entry is skipped and its shown slot gets no request; any parse or load exception
            // ends the work silently.
            List<FileData> fileDataList = gson.fromJson(photoList, type);
            if (fileDataList == null)
                return;
            int count = fileDataList.size();
            setImgState(count);
            FileData fileData;
            for(int i = 0; i < count; i++) {
                fileData = fileDataList.get(i);
                if (fileData == null) {
                    continue;
                }
                loadonlineFileData(fileData, mThumbWidth, mThumbHeight, i);
            }
        }catch (Exception e){
        }
    }

    private void setImgState(int count) {
        // Shows the first count thumbnails and hides the rest, for counts from 0 to 5.
        switch (count) {
            case 0:
                mThumb1.setVisibility(View.GONE);
                mThumb2.setVisibility(View.GONE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 1:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.GONE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 2:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 3:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 4:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 5:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initScreenWidth(){
        computeThumbSize();
        setThumbParams();
    }

    /**
     * Five thumbnails share what is left after six photo margins, the label width and the label
     * padding; for example a 1080 px screen, 10 px margins, a 200 px label and 30 px padding give
     * (1080 - 60 - 200 - 30) / 5 = 158 px. Integer division drops any remainder, and the height
     * copies the width so thumbnails stay square.
     */
    private void computeThumbSize(){
        // Without the label view, the current thumbnail size is kept.
        if(keyView != null){
            String key = keyView.getText().toString().trim();
            TextPaint paint = new TextPaint();
            paint.setTextSize(keyView.getTextSize());
            int keyWidth = (int)paint.measureText(key);
            int padding = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_photo_item_text_padding);
            int photoMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
            mThumbWidth = (mScreenWidth - photoMargin*6 - keyWidth - padding) / 5;
            mThumbHeight = mThumbWidth;
        }
    }

    @Override
    protected void setThumbParams(ImageView thumb, boolean hasMargin) {
        if (thumb == null) {
            return;
        }
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
        // The cast requires LinearLayout params; existing ones are reused with only their size
        // overwritten, and new ones are created when there are none.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumb.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
        } else {
            params.width = mThumbWidth;
            params.height = mThumbHeight;
        }
        // The margin dimension read into rightMargin is applied as a left margin, and only to
        // thumbnails flagged to have one.
        params.leftMargin = (hasMargin ? rightMargin : 0);
        thumb.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (mOnThumbClickListener == null) {
            return;
        }
        int id = v.getId();
        // Thumbnail ids map to zero-based indices 0 to 4, matching the list positions used when
        // loading; other ids are ignored.
        if (id == R.id.thumb1) {
            mOnThumbClickListener.onBrowser(0, sourceId);
        } else if (id == R.id.thumb2) {
            mOnThumbClickListener.onBrowser(1, sourceId);
        } else if (id == R.id.thumb3) {
            mOnThumbClickListener.onBrowser(2, sourceId);
        } else if (id == R.id.thumb4) {
            mOnThumbClickListener.onBrowser(3, sourceId);
        } else if (id == R.id.thumb5) {
            mOnThumbClickListener.onBrowser(4, sourceId);
        }
    }
}
