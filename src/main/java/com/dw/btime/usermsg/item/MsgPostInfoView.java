/*
 * Fills a compact preview card from one of several message item types, with one setInfo overload
 * per type. The card has a title line, a content line and an optional thumbnail with a video
 * marker. The child views are found once in onFinishInflate, and every overload writes straight
 * into them. Each overload records in showDefaultPic which fallback the thumbnail uses, sizes the
 * chosen FileItem to the card's thumbnail dimensions and shows or hides the thumbnail area, but
 * loads no image. The picture arrives later through the target returned by getPostThumbTarget,
 * which passes it to setPostThumb, so setInfo must run before that result for the right fallback
 * to apply.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.im.view.LibArtItem;
import com.dw.btime.im.view.MsgParentTaskCommentItem;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

public class MsgPostInfoView extends RelativeLayout{
	/**
	 * These view references are null until onFinishInflate runs, and setInfo uses them without
	 * null checks, so it must only be called on an inflated view.
	 */
	private MonitorTextView titleView;
	private MonitorTextView contentView;
	private View thumbLayout;
	private ImageView postPic;
	private ImageView videoFlag;
	/**
	 * Chooses the fallback when setPostThumb gets a null drawable: true uses the default idea
	 * picture, false uses the plain thumb colour. The question, answer and comment overloads set
	 * it to true; the post, brand post, task comment and article overloads set it to false.
	 */
	private boolean showDefaultPic = false;

	public MsgPostInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = findViewById(R.id.post_display_name);
		contentView = findViewById(R.id.content_tv);
		thumbLayout = findViewById(R.id.thumb_ll);
		postPic = findViewById(R.id.post_pic);
		videoFlag = findViewById(R.id.video_flag);
	}

	/**
	 * The flag is written before the null check, so a null item leaves the old texts in place but
	 * still changes the thumbnail fallback.
	 */
	public void setInfo(MsgIdeaReply2ReplyItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			// Clears any compound drawables left on the title by an earlier binding of this reused
			// view, such as a level label.
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			
			// A deleted answer hides the whole content line instead of showing an empty one.
			if (IDeaMgr.isDeleted(item.answerStatus)) {
				contentView.setText("");
				BTViewUtils.setViewGone(contentView);
			} else {
				BTViewUtils.setViewVisible(contentView);
				StringBuilder sb = new StringBuilder();
				// The content reads name, separator string, answer text; for name "Ann" and text
				// "hi" that is "Ann", then the separator, then "hi". The separator is added only
				// when a name is present, so a null or empty name gives just the answer text, and
				// trim removes outer spaces.
				sb.append(item.answerUserName != null? item.answerUserName : "");
				if (!TextUtils.isEmpty(sb)) {
					sb.append(getContext().getResources().getString(R.string.str_community_maohao));
				}
				if (!TextUtils.isEmpty(item.answerContent)) {
					sb.append(item.answerContent);
				}
				contentView.setBTTextSmaller(sb.toString().trim());
			}

			// Only the display size is written into the caller's FileItem, which is changed in
			// place. The image itself comes later through postThumbTarget.
			if(item.answerPhoto != null) {
				FileItem fileItem = item.answerPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				// Resetting the picture here stops a reused view from keeping the previous item's
				// image, even though the thumbnail area is hidden.
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			// Idea items never show the video marker.
			videoFlag.setVisibility(GONE);
		}
	}

	/**
	 * Binds a reply to a comment with the same rules as the reply-to-reply overload: question
	 * title, then name plus answer text unless the answer is deleted.
	 */
	public void setInfo(MsgIdeaReply2CommentItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			
			if (IDeaMgr.isDeleted(item.answerStatus)) {
				contentView.setText("");
				BTViewUtils.setViewGone(contentView);
			} else {
				BTViewUtils.setViewVisible(contentView);
				StringBuilder sb = new StringBuilder();
				sb.append(item.answerUserName != null? item.answerUserName : "");
				if (!TextUtils.isEmpty(sb)) {
					sb.append(getContext().getResources().getString(R.string.str_community_maohao));
				}
				if (!TextUtils.isEmpty(item.answerContent)) {
					sb.append(item.answerContent);
				}
				contentView.setBTTextSmaller(sb.toString().trim());
			}
			
			if(item.answerPhoto != null) {
				FileItem fileItem = item.answerPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}
	
	/**
	 * Binds a liked answer with the same title, content and thumbnail rules as the reply
	 * overloads.
	 */
	public void setInfo(MsgIdeaLikeAnswerItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			
			if (IDeaMgr.isDeleted(item.answerStatus)) {
				contentView.setText("");
				BTViewUtils.setViewGone(contentView);
			} else {
				BTViewUtils.setViewVisible(contentView);
				StringBuilder sb = new StringBuilder();
				sb.append(item.answerUserName != null? item.answerUserName : "");
				if (!TextUtils.isEmpty(sb)) {
					sb.append(getContext().getResources().getString(R.string.str_community_maohao));
				}
				if (!TextUtils.isEmpty(item.answerContent)) {
					sb.append(item.answerContent);
				}
				contentView.setBTTextSmaller(sb.toString().trim());
			}
			
			if(item.answerPhoto != null) {
				FileItem fileItem = item.answerPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}
	
	/**
	 * Binds a liked comment with the same title, content and thumbnail rules as the reply
	 * overloads.
	 */
	public void setInfo(MsgIdeaLikeCommentItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			
			if (IDeaMgr.isDeleted(item.answerStatus)) {
				contentView.setText("");
				BTViewUtils.setViewGone(contentView);
			} else {
				BTViewUtils.setViewVisible(contentView);
				StringBuilder sb = new StringBuilder();
				sb.append(item.answerUserName != null? item.answerUserName : "");
				if (!TextUtils.isEmpty(sb)) {
					sb.append(getContext().getResources().getString(R.string.str_community_maohao));
				}
				if (!TextUtils.isEmpty(item.answerContent)) {
					sb.append(item.answerContent);
				}
				contentView.setBTTextSmaller(sb.toString().trim());
			}
			
			if(item.answerPhoto != null) {
				FileItem fileItem = item.answerPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}
	
	/**
	 * For task comments, the title is the commenter's screen name with a level label, and the
	 * content is the comment text. These overloads turn showDefaultPic off.
	 */
	public void setInfo(MsgParentTaskCommentItem item) {
		showDefaultPic = false;
		if(item != null) {
			String screenName = null;
			// -1 is passed on to setLevelLabel when the item has no user.
			long level = -1;
			if (item.libUserItem != null) {
				screenName = item.libUserItem.screenName;
				level = item.libUserItem.level;
			}
			if (!TextUtils.isEmpty(screenName)) {
				titleView.setBTTextSmall(screenName);
			} else {
				titleView.setText("");
			}
			ProviderCommunityUtils.setLevelLabel(titleView, level);
			StringBuilder sb = new StringBuilder();
			// Content pieces are joined with no separator; for ["a", "b"] the text is "ab". A null
			// list or only empty pieces clears the content line.
			if (item.contents != null) {
				for (String content : item.contents) {
					sb.append(content);
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				contentView.setBTTextSmaller(sb.toString().trim());
			} else {
				contentView.setText("");
			}
			
			boolean isVideo = false;
			// Only the first file counts. If that entry is null, the thumbnail area is still
			// shown, its size is left alone, and isVideo stays false.
			if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
				FileItem fileItem = item.fileItemList.get(0);
				if (fileItem != null) {
					isVideo = fileItem.isVideo;
					fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
					fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				}
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(isVideo? VISIBLE : GONE);
		}
	}
	
	/**
	 * Same as the reply overloads, except the builder takes the name before the deleted check.
	 * That name is only used when the answer is not deleted.
	 */
	public void setInfo(MsgIdeaCommentItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			StringBuilder sb = new StringBuilder();
			sb.append(item.answerUserName != null ? item.answerUserName : "");
			
			if (IDeaMgr.isDeleted(item.answerStatus)) {
				contentView.setText("");
				BTViewUtils.setViewGone(contentView);
			} else {
				BTViewUtils.setViewVisible(contentView);
				if (!TextUtils.isEmpty(sb)) {
					sb.append(getContext().getResources().getString(R.string.str_community_maohao));
				}
				if (!TextUtils.isEmpty(item.answerContent)) {
					sb.append(item.answerContent);
				}
				contentView.setBTTextSmaller(sb.toString().trim());
			}
			
			if(item.answerPhoto != null) {
				FileItem fileItem = item.answerPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}
	
	/**
	 * A new answer is shown by its question: the question title, the question description as
	 * content and the question photo as thumbnail.
	 */
	public void setInfo(MsgIdeaAnswerItem item) {
		showDefaultPic = true;
		if(item != null) {
			if (!TextUtils.isEmpty(item.questionTitle)) {
				titleView.setBTTextSmall(item.questionTitle);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			StringBuilder sb = new StringBuilder();
			sb.append(item.questionDes != null ? item.questionDes : "");
			
			// An empty description hides the content line. A description of only spaces stays
			// visible, but trim leaves its text empty.
			if (!TextUtils.isEmpty(sb)) {
				BTViewUtils.setViewVisible(contentView);
				contentView.setBTTextSmaller(sb.toString().trim());
			} else {
				BTViewUtils.setViewGone(contentView);
				contentView.setText("");
			}
			
			if(item.questionPhoto != null) {
				FileItem fileItem = item.questionPhoto;
				fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
				fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}
	
	/**
	 * Articles show title and description. The description uses setBTTextSmall, not the smaller
	 * style used by the other overloads.
	 */
	public void setInfo(LibArtItem item) {
		showDefaultPic = false;
		if (item != null) {
			if (!TextUtils.isEmpty(item.title)) {
				titleView.setBTTextSmall(item.title);
			} else {
				titleView.setText("");
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			if (!TextUtils.isEmpty(item.des)) {
				contentView.setBTTextSmall(item.des);
			} else {
				contentView.setText("");
			}
			// As in the post overloads, only the first file is sized. The video marker is always
			// hidden here.
			if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
				FileItem fileItem = item.fileItemList.get(0);
				if (fileItem != null) {
					fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
					fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				}
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(GONE);
		}
	}

	/**
	 * Binds a community post the same way as a task comment, but takes the name from
	 * userItem.displayName.
	 */
	public void setInfo(MsgPostItem item) {
		showDefaultPic = false;
		if (item != null) {
			String screenName = null;
			long level = -1;
			if (item.userItem != null) {
				screenName = item.userItem.displayName;
				level = item.userItem.level;
			}
			if (!TextUtils.isEmpty(screenName)) {
				titleView.setBTTextSmall(screenName);
			} else {
				titleView.setText("");
			}
			ProviderCommunityUtils.setLevelLabel(titleView, level);
			StringBuilder sb = new StringBuilder();
			// ArrayUtils.isNotEmpty also skips empty lists, which would add nothing to the builder
			// anyway.
			if (ArrayUtils.isNotEmpty(item.contents)) {
				for (String content : item.contents) {
					sb.append(content);
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				contentView.setBTTextSmaller(sb.toString().trim());
			} else {
				contentView.setText("");
			}
			
			boolean isVideo = false;
			if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
				FileItem fileItem = item.fileItemList.get(0);
				if (fileItem != null) {
					isVideo = fileItem.isVideo;
					fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
					fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				}
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(isVideo ? VISIBLE : GONE);
		}
	}
	
	/**
	 * Binds a brand post with the same name, level, content and first-file rules as a community
	 * post.
	 */
	public void setInfo(MsgCommunityBrandPostItem item) {
		showDefaultPic = false;
		if (item != null) {
			String screenName = null;
			long level = -1;
			if (item.userItem != null) {
				screenName = item.userItem.displayName;
				level = item.userItem.level;
			}
			if (!TextUtils.isEmpty(screenName)) {
				titleView.setBTTextSmall(screenName);
			} else {
				titleView.setText("");
			}
			ProviderCommunityUtils.setLevelLabel(titleView, level);
			StringBuilder sb = new StringBuilder();
			if (item.contents != null) {
				for (String content : item.contents) {
					sb.append(content);
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				contentView.setBTTextSmaller(sb.toString().trim());
			} else {
				contentView.setText("");
			}
			
			boolean isVideo = false;
			if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
				FileItem fileItem = item.fileItemList.get(0);
				if (fileItem != null) {
					isVideo = fileItem.isVideo;
					fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
					fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
				}
				BTViewUtils.setViewVisible(thumbLayout);
			} else {
				BTViewUtils.setViewGone(thumbLayout);
			}
			videoFlag.setVisibility(isVideo ? VISIBLE : GONE);
		}
	}

	/**
	 * Always returns the same target instance. Every image it receives goes to setPostThumb and
	 * uses the showDefaultPic set by the latest setInfo call.
	 */
	public ITarget<Drawable> getPostThumbTarget() {
		return postThumbTarget;
	}

	private SimpleITarget<Drawable> postThumbTarget = new SimpleITarget<Drawable>() {
		@Override
		public void loadResult(Drawable drawable, int flag) {
			setThumb(drawable, flag);
		}

		public void setThumb(Drawable d, int flag) {
			setPostThumb(d);
		}
	};


	/**
	 * Shows a loaded drawable, or a fallback picked by showDefaultPic when the drawable is null.
	 * For example, after a setInfo(MsgPostItem) call, a null drawable gives the thumb colour
	 * instead of the default idea picture.
	 */
	public void setPostThumb(Drawable drawable) {
		// Returns early when called before onFinishInflate has found the image view.
		if (postPic == null) {
			return;
		}
		if (drawable == null) {
			if (showDefaultPic) {
				postPic.setImageResource(R.drawable.ic_idea_msg_default_pic);
			} else {
				postPic.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
			}
		} else {
			postPic.setImageDrawable(drawable);
		}
	}


	/**
	 * Callback taking the clicked LibArtItem.
	 */
	public interface OnArtDetailClickListener {
		void onArtDetailClick(LibArtItem item);
	}

	/**
	 * Callbacks for opening a post by id with its log track string, or an answer by topic and idea
	 * id.
	 */
	public interface OnPostDetailClickListener {
		void onPostDetailClick(long postId, String logTrack);

		void onAnswerDetailClick(long topicId, long ideaId);
	}

	/**
	 * Callback taking the topic id of the clicked question.
	 */
	public interface OnQuestionDetailClickListener {
		void onQuestionDetailClick(long topicId);
	}

	/**
	 * Callback taking the clicked LibBaseItemData.
	 */
	public interface OnQbbClickListener {
		void onQbbClick(LibBaseItemData libBaseItemData);
	}
}
