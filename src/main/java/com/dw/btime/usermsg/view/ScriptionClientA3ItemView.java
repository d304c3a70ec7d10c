/*
 * Shows an image chat bubble for a ScriptionItem on top of IMBaseImageItemView. setInfo lays out
 * the first file item as the photo, or sets a placeholder. It then shows either a failed icon or
 * an upload mask with a percentage, based on the item's local value and progress.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.im.view.IMBaseImageItemView;

public class ScriptionClientA3ItemView extends IMBaseImageItemView{

	public ScriptionClientA3ItemView(Context context) {
		super(context);
	}

	public ScriptionClientA3ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScriptionClientA3ItemView(Context context, AttributeSet attrs, int type) {
		super(context, attrs, type);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setInfo(ScriptionItem info){
		// Reset before the null check, so a null item still clears it.
		mIsLongImage = false;
		if(info == null){
			return;
		}
		mLogTrackInfo = info.logTrackInfoV2;
		setAvatar(null);
		mMsgId = info.mid;
		mLocaId = (int)info.mid;
		if(info.fileItemList != null && !info.fileItemList.isEmpty()){
			FileItem item = info.fileItemList.get(0);
			layoutPhotoView(item);
		}else{
			setThumb(null);
		}
		// local 3 shows only the failed icon, other positive values show the mask, percentage and
		// bar, and zero or below hides all of them.
		if(info.local > 0){
			if(info.local == 3){
				mFailed_iv.setVisibility(View.VISIBLE);
				mUploading_mask.setVisibility(View.GONE);
				mProTv.setVisibility(View.GONE);
				mProgress_bar.setVisibility(View.GONE);
			}else{
				mFailed_iv.setVisibility(View.GONE);
				mUploading_mask.setVisibility(View.VISIBLE);
				mProTv.setVisibility(View.VISIBLE);
				// Progress is clamped to 0..100, so 150 shows "100%" and -5 shows "0%".
				int pro = Math.min(Math.max(0, info.progress), 100);
				String proText = String.valueOf(pro) + "%";
				mProTv.setText(proText);
				mProgress_bar.setVisibility(View.VISIBLE);
			}
		}else{
			mFailed_iv.setVisibility(View.GONE);
			mUploading_mask.setVisibility(View.GONE);
			mProTv.setVisibility(View.GONE);
			mProgress_bar.setVisibility(View.GONE);
		}
	}
}
