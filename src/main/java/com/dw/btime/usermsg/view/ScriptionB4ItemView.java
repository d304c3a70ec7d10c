/*
 * Binds a ScriptionItem to a card made of an author header, a thumbnail, a title and a detail
 * block, and routes taps on them to an OnB4ClickListener. onFinishInflate looks up the child views
 * and fixes the thumbnail box from the screen width, so it has to run before setInfo. setInfo
 * fills the views from the item's title info and decides whether the follow area opens a popup of
 * button items, reports a target url, or only shows a label. Avatar images come back through
 * avatarTarget to setAvatar, while thumbnail images reach setThumb through the target handed out
 * by getThumb.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgTitleButton;
import com.dw.btime.dto.msg.MsgTitleButtonItem;
import com.dw.btime.dto.msg.MsgTitleInfo;
import com.dw.btime.dto.msg.MsgTitleUser;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

public class ScriptionB4ItemView extends RelativeLayout implements View.OnClickListener{

	private ImageView avatarView;
	private MonitorTextView nameView;
	private TextView followTextView;
	private View followView;
	private View arrowView;
	private ImageView thumbView;
	private TextView descView;
	private TextView titleView;
	private ImageView labelView;
	private View detailView;
	private ImageView dividerView;
	private View headerView;
	private View avatarContainer;
	/**
	 * Content url from the last bound item, passed to onB4ContentClick when any registered view
	 * other than the avatar is tapped.
	 */
	private String url;
	/**
	 * Author uid from the last bound title user, used to open MyCommunityActivity on an avatar
	 * tap; it is only overwritten when the bound item has a title user.
	 */
	private long userId;
	private OnB4ClickListener b4ClickListener;
	/**
	 * Created on the first popup toggle and reused for every later one.
	 */
	private B4PopWindow popWindow;
	private boolean popWindowShowing = false;
	/**
	 * Filled from the title button when the follow area is tapped, not when the item is bound.
	 */
	private MsgTitleButtonItem[] buttonItems;
	private int contentWidth;
	private int contentHeight;
	private int avatarSize;

	public void setB4ClickListener(OnB4ClickListener listener){
		this.b4ClickListener = listener;
	}

	public ScriptionB4ItemView(Context context) {
		super(context);
	}

	public ScriptionB4ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScriptionB4ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// The thumbnail spans the screen width minus the margin on both sides, and its height is
		// contentWidth * 177 / 317. For example, 1080 px wide with a 30 px margin gives 1020 by
		// 180540 / 317 = 569 after integer division.
		contentWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.scription_b4_margin) * 2;
		contentHeight = contentWidth * 177 / 317;
		avatarSize = getResources().getDimensionPixelSize(R.dimen.scription_b4_avatar_size);
	}

	/**
	 * setInfo uses these fields without null checks, so every id looked up here has to exist in
	 * the inflated layout.
	 */
	private void initViews(){
		avatarView = findViewById(R.id.iv_head_avatar);
		nameView = findViewById(R.id.tv_name);
		followTextView = findViewById(R.id.tv_follow);
		thumbView = findViewById(R.id.thumb);
		descView = findViewById(R.id.tv_desc);
		titleView = findViewById(R.id.tv_title);
		labelView = findViewById(R.id.iv_label);
		detailView = findViewById(R.id.detailView);
		dividerView = findViewById(R.id.iv_divider);
		followView = findViewById(R.id.follow_view);
		headerView = findViewById(R.id.header);
		avatarContainer = findViewById(R.id.avatarContainer);
		arrowView = findViewById(R.id.iv_arrow);
	}

	/**
	 * Lets the owner keep the flag in step with the popup, because toggleOperationPopWindow uses
	 * it alone to choose between dismiss and show.
	 */
	public void setPopWindowShowing(boolean isShowing){
		this.popWindowShowing = isShowing;
	}

	public boolean isPopWindowShowing(){
		return popWindowShowing;
	}

	public void setInfo(ScriptionItem info){
		// A null item leaves the views showing whatever the previous binding set.
		if(info == null){
			return;
		}
		url = info.url;

		MsgTitleInfo titleInfo = info.titleInfo;
		// type stays NORMAL and isFollowed stays false when there is no title user, and both steer
		// the follow-button branch below.
		int type = IMsg.MSG_TITLE_USER_IDENTITY.NORMAL;
		boolean isFollowed = false;
		// Without title info none of the header views or their click listeners are touched.
		if(titleInfo != null){
			MsgTitleUser titleUser = titleInfo.getTitleUser();
			if(titleUser != null) {
				int userRelation = V.ti(titleUser.getUserRelation(), IMsg.MSG_USER_FOLLOW_RELATION.UNFOLLOW);
				isFollowed = (userRelation == IMsg.MSG_USER_FOLLOW_RELATION.FOLLOWED);
				userId = V.tl(titleUser.getUid(), -1);
				String name = titleUser.getName();
				DWViewUtils.setTextView(nameView, name);
				// Only the first file item is given the thumbnail box size; any others keep their
				// own display sizes.
				if(info.fileItemList != null && !info.fileItemList.isEmpty()) {
					FileItem fileItem = info.fileItemList.get(0);
					if(fileItem != null) {
						fileItem.displayWidth = contentWidth;
						fileItem.displayHeight = contentHeight;
					}
				}
				updateThumbLayout();

				String avatarUrl = titleUser.getAvatar();
				// An avatar FileItem is built even when the url is empty, so a load request is
				// always made and its result, possibly null, reaches setAvatar through
				// avatarTarget.
				FileItem fileItem = new FileItem(0, 0);
				if(!TextUtils.isEmpty(avatarUrl)) {
					fileItem.setData(avatarUrl);
				}
				fileItem.displayWidth = avatarSize;
				fileItem.displayHeight = avatarSize;
				BTImageLoader.loadImage(getContext(),fileItem, avatarTarget);
				type = V.ti(titleUser.getUserIdentity(), IMsg.MSG_TITLE_USER_IDENTITY.NORMAL);
				// NORMAL hides the identity label, and the two known identities pick an icon. Any
				// other non-normal value shows the label with the image it last held.
				if(type == IMsg. MSG_TITLE_USER_IDENTITY.NORMAL){
					BTViewUtils.setViewGone(labelView);
				}else{
					BTViewUtils.setViewVisible(labelView);
					if(type == IMsg. MSG_TITLE_USER_IDENTITY.COMMUNITY_EXPRT){
						labelView.setImageResource(R.drawable.ic_community_video_daren);
					}else if(type == IMsg.MSG_TITLE_USER_IDENTITY.PRINCIPAL_BRAND){
						labelView.setImageResource(R.drawable.ic_brand_label);
					}
				}
			}

			MsgTitleButton titleButton = titleInfo.getTitleButton();
			if(titleButton != null){
				String followBtnText = titleButton.getTitle();
				// There are three outcomes. Followed with button text turns the follow area into a
				// dropdown with an arrow and clears the header click. Followed without text shows
				// a plain followed label and lets the header open the content. Not followed hides
				// the follow area.
				if(isFollowed){
					if(!TextUtils.isEmpty(followBtnText)){
						headerView.setOnClickListener(null);
						BTViewUtils.setViewVisible(followView);
						BTViewUtils.setViewVisible(arrowView);
						followTextView.setText(followBtnText);
						followView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Items are read at tap time: with items the popup toggles, and
								// without them the button's target url goes to the listener if one
								// is set.
								buttonItems = titleButton.getItems();
								String targetUrl = titleButton.getTargetQbb6url();
								if(buttonItems != null && buttonItems.length > 0){
									toggleOperationPopWindow();
								}else if(b4ClickListener != null){
									b4ClickListener.onB4OperationViewClick(targetUrl);
								}
							}
						});
					}else{
						headerView.setOnClickListener(this);
						followView.setOnClickListener(null);
						BTViewUtils.setViewVisible(followView);
						BTViewUtils.setViewGone(arrowView);
						// Brand accounts get their own followed wording, and every other identity
						// gets the normal one.
						if(type == IMsg. MSG_TITLE_USER_IDENTITY.PRINCIPAL_BRAND){
							if(getContext() != null){
								followTextView.setText(getContext().getString(R.string.str_community_followed_brand));
							}
						}else{
							if(getContext() != null){
								followTextView.setText(getContext().getString(R.string.str_community_followed_normal));
							}
						}
					}
				}else{
					BTViewUtils.setViewGone(followView);
					headerView.setOnClickListener(this);
				}
			}else{
				headerView.setOnClickListener(this);
				BTViewUtils.setViewGone(followView);
			}
		}

		// Title and detail are each hidden when empty, and the divider is shown or hidden together
		// with the detail block.
		String title = info.content;
		if(!TextUtils.isEmpty(title)){
			BTViewUtils.setViewVisible(titleView);
			titleView.setText(title);
		}else{
			BTViewUtils.setViewGone(titleView);
		}

		String desc = info.detail;
		if(!TextUtils.isEmpty(desc)){
			BTViewUtils.setViewVisible(detailView);
			BTViewUtils.setViewVisible(dividerView);
			descView.setText(desc);
		}else{
			BTViewUtils.setViewGone(detailView);
			BTViewUtils.setViewGone(dividerView);
		}

		// These listeners are set on every bind, so these four views always reach onClick whether
		// or not title info is present.
		thumbView.setOnClickListener(this);
		detailView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		avatarContainer.setOnClickListener(this);
	}

	/**
	 * Opens or closes the operation popup and flips the arrow. popWindowShowing is the only record
	 * of the popup's state. initData runs each time the popup is opened, so a row rebound to
	 * another item offers that item's buttonItems.
	 */
	private void toggleOperationPopWindow(){
		// With no items there is nothing to show, and the flag is left as it was.
		if(buttonItems == null || buttonItems.length <= 0){
			return;
		}
		if(popWindow == null){
			popWindow = new B4PopWindow(getContext());
			popWindow.setFocusable(false);
			popWindow.setB4MenuItemClickListener(b4ClickListener);
			// The dismiss listener rotates the arrow back on every dismissal, including ones not
			// made through this method.
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.rotate_top_bottom_100);
					anim.setFillAfter(true);
					arrowView.startAnimation(anim);

				}
			});
		}
		if(popWindowShowing){
			popWindow.dismiss();
			popWindowShowing = false;
		}else{
			// Items are reloaded before each show. The popup sits at the top end of the window, 15
			// dp from the end edge and 4 dp below the follow view's bottom on screen. For example,
			// a follow view at y 400 px with height 60 px at 3 px per dp lands at 400 + 60 + 12 =
			// 472 px.
			popWindow.initData(buttonItems);
			int[] location = new int[2];
			followView.getLocationOnScreen(location);
			popWindow.showAtLocation(followView, Gravity.TOP | Gravity.END, ScreenUtils.dp2px(getContext(), 15f), location[1] +  followView.getHeight() + ScreenUtils.dp2px(getContext(),4f));
			Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.rotate_bottom_top_100);
			anim.setFillAfter(true);
			arrowView.startAnimation(anim);
			popWindowShowing = true;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == avatarContainer && getContext() != null){
			getContext().startActivity(MyCommunityActivity.buildIntent(getContext(),userId));
		}else{
			if(b4ClickListener != null){
				b4ClickListener.onB4ContentClick(url);
			}
		}
		setPopWindowShowing(false);
	}

	/**
	 * Loader callback for the target returned by getThumb; it passes the result on to setThumb.
	 */
	private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
		@Override
		public void loadResult(Drawable result, int state) {
			this.onThumbLoaded(result, state);
		}
		public void onThumbLoaded(Drawable drawable, int state) {
			setThumb(drawable);
		}
	};

	/**
	 * Applies the box computed in onFinishInflate, creating layout params if the view has none
	 * yet.
	 */
	private void updateThumbLayout() {
		if(thumbView == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) thumbView.getLayoutParams();
		if(layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		} else {
			layoutParams.width = contentWidth;
			layoutParams.height = contentHeight;
		}
		thumbView.setLayoutParams(layoutParams);
	}

	/**
	 * A null drawable shows the thumb_color placeholder rather than keeping the previous image.
	 */
	public void setThumb(Drawable drawable) {
		if(thumbView == null) {
			return;
		}
		if(drawable == null) {
			thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
		} else {
			thumbView.setImageDrawable(drawable);
		}
	}

	public ITarget<Drawable> getThumb() {
		return thumbTarget;
	}

	/**
	 * Receives the avatar load started in setInfo.
	 */
	private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
		@Override
		public void loadResult(Drawable result, int state) {
			this.onAvatarLoaded(result, state);
		}
		public void onAvatarLoaded(Drawable drawable, int state) {
			setAvatar(drawable);
		}
	};

	public void setAvatar(Drawable drawable) {
		if (avatarView == null) {
			return;
		}
		if (drawable == null) {
			avatarView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
		} else {
			avatarView.setImageDrawable(drawable);
		}
	}

	/**
	 * onB4OperationViewClick is called from the follow area when the title button has no items.
	 * This listener is also passed to the popup through setB4MenuItemClickListener.
	 */
	public interface OnB4ClickListener{
		void onB4ContentClick(String schemeUrl);
		void onB4OperationViewClick(String schemeUrl);
		void onB4OperationItemViewClick(String schemeUrl);
	}
}
