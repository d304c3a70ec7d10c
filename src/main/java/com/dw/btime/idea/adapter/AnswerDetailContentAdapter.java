/*
 * Builds the rows of an answer detail list: the answer content, hot and all comments with their
 * section titles, an empty placeholder, a loading row, a divider and a deleted-answer notice, each
 * chosen by a view type constant. onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder fills the holder, sizes and loads avatar and photo images, and routes
 * content-row clicks to abstract methods that a subclass implements. Comment rows share the one
 * listener given to setListener, which is read at bind time. The screen width captured in the
 * constructor sets the width of the answer photo.
 */
package com.dw.btime.idea.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.idea.adapter.holder.AnswerDetailContentHolder;
import com.dw.btime.idea.adapter.holder.CommentHolder;
import com.dw.btime.idea.adapter.holder.CommentTitleHolder;
import com.dw.btime.idea.item.AnswerDetailContentItem;
import com.dw.btime.idea.item.CommentItem;
import com.dw.btime.idea.item.CommentTitleItem;
import com.dw.btime.idea.view.IdeaCommentItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.List;

public abstract class AnswerDetailContentAdapter extends BaseRecyclerAdapter {
    /**
     * View type codes matched in both create and bind; the hot and all comment types share one
     * layout and holder, as do the two title types, so each pair differs only in the bound item.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_COMMENT_HOT = 2;
    public static final int TYPE_COMMENT_ALL = 3;
    public static final int TYPE_COMMENT_TITLE_HOT = 4;
    public static final int TYPE_COMMENT_TITLE_ALL = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_MORE = 7;
    public static final int TYPE_DIV = 8;
    public static final int TYPE_ANSWER_DELETED = 9;
    private Context context;
    /**
     * Screen width in pixels, read once at construction and used only to size the answer photo.
     */
    private int screenWidth;

    public AnswerDetailContentAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
        screenWidth = BTScreenUtils.getScreenWidth(context);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the constants leaves holder null, and that null is returned.
        BaseRecyclerHolder holder = null;
        if (TYPE_CONTENT == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_content_item
                    , parent, false);
            holder = new AnswerDetailContentHolder(view);
        } else if (TYPE_COMMENT_HOT == viewType || TYPE_COMMENT_ALL == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_comment_view, parent, false);
            holder = new CommentHolder(view);
        } else if (TYPE_COMMENT_TITLE_ALL == viewType || TYPE_COMMENT_TITLE_HOT == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_comment_title, parent, false);
            holder = new CommentTitleHolder(view);
        } else if (TYPE_EMPTY == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_comment_empty, parent, false);
            holder = new BaseRecyclerHolder(view);
        } else if (TYPE_MORE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        } else if (TYPE_DIV == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_div, parent, false);
            holder = new BaseRecyclerHolder(view);
        } else if (TYPE_ANSWER_DELETED == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_answer_detail_has_been_deleted, parent, false);
            holder = new BaseRecyclerHolder(view);
        }
        return holder;
    }

    /**
     * One listener shared by all comment rows; it is handed to each CommentHolder on bind, so a
     * listener set later reaches rows only as they are rebound.
     */
    private IdeaCommentItemView.OnCommentOperListener commentOperListener;

    public void setListener(IdeaCommentItemView.OnCommentOperListener listener) {
        this.commentOperListener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        // The base class binds first; the type and item are then read for the same position so the
        // casts below match the holder created for that type.
        super.onBindViewHolder(holder, position);
        final int itemViewType = getItemViewType(position);
        BaseItem item = getItem(position);
        if (itemViewType == TYPE_CONTENT) {
            FileItem avatarItem = null;
            FileItem photoItem;
            AnswerDetailContentHolder answerHolder = (AnswerDetailContentHolder) holder;
            AnswerDetailContentItem contentItem = (AnswerDetailContentItem) item;
            answerHolder.setInfo(contentItem);
            // A fresh listener is set on each bind so a recycled holder forwards its clicks to
            // this adapter's abstract handlers rather than to a stale one.
            answerHolder.setListener(new AnswerDetailContentHolder.OnClickListener() {

                @Override
                public void onPhotoClick(List<FileItem> fileItems) {
                    AnswerDetailContentAdapter.this.onPhotoClick(fileItems);
                }

                @Override
                public void onVideoClick(FileItem fileItem) {
                    AnswerDetailContentAdapter.this.onVideoClick(fileItem);
                }

                @Override
                public void onAvatarClick(long userId) {
                    AnswerDetailContentAdapter.this.onAvatarClick(userId);
                }

                @Override
                public void onArticleClick(String url) {
                    AnswerDetailContentAdapter.this.onArticleClick(url);
                }

                @Override
                public void onAnswerContentLongClick(String content) {
                    AnswerDetailContentAdapter.this.onAnswerContentLongClick(content);
                }

                @Override
                public void onAnswerContentClick(Answer answer) {
                    AnswerDetailContentAdapter.this.onAnswerContentClick(answer);
                }
            });
            // The avatar is marked square and given the same dimension for width and height, so
            // the loader requests a square image.
            if (contentItem.avatarItem != null) {
                avatarItem = contentItem.avatarItem;
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
                avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);

            }
            // The avatar view is reset before loading, and the load call runs even when avatarItem
            // stays null.
            answerHolder.setAvatar(null);
            ImageLoaderUtil.loadImage(context, avatarItem, answerHolder.getAvatarIv());

            photoItem = contentItem.answerPhoto;
            if (photoItem != null) {
                // Photo width is the screen width minus 14dp on each side, e.g. a 1080px screen at
                // density 3 gives 1080 - 42 * 2 = 996px.
                int imgWidth = screenWidth - BTScreenUtils.dp2px(context, 14.f) * 2;//图片
                photoItem.displayWidth = imgWidth;
                float itemHeight = 0;
                try {
                    if (!TextUtils.isEmpty(photoItem.gsonData)) {
                        FileData fileData = FileDataUtils.createFileData(photoItem.gsonData);
                        if (fileData != null) {
                            // Width and height come from the photo's JSON data as numbers; a value
                            // that fails to convert is not positive and skips the ratio below.
                            float photoWidth = V.toInt(fileData.getWidth());
                            float photoHeight = V.toInt(fileData.getHeight());
                            if (photoHeight > 0 && photoWidth > 0) {
                                // The height-to-width ratio is clamped into the range 3/8 to 3/4,
                                // e.g. a 1000x200 photo gives 0.2, raised to 0.375, and a
                                // 1000x1500 photo gives 1.5, cut to 0.75.
                                itemHeight = photoHeight / photoWidth;
                                if (itemHeight < 3.f / 8) {//高度太矮，使用8:3
                                    itemHeight = 3.f / 8;
                                } else if (itemHeight > 3.f / 4) {//高度太瘦，使用3:4
                                    itemHeight = 3.f / 4;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With width 996, a clamped ratio of 0.75 gives a display height of 747; without a
                // usable ratio the 3/8 default gives 373.
                if (itemHeight > 0) {
                    photoItem.displayHeight = (int) (imgWidth * itemHeight);
                } else {
                    photoItem.displayHeight = (int) (imgWidth * 3.f / 8);
                }

                // The photo view is resized to the computed display size before the image is
                // loaded into it.
                FileDataUtils.adjustViewSizeWithFileItem(answerHolder.getPhotoImageView(), photoItem);
            }
            // The load runs even when the answer has no photo, with a null item.
            ImageLoaderUtil.loadImage(context, photoItem, answerHolder.getPhotoIv());
        } else if (itemViewType == TYPE_COMMENT_ALL
                || itemViewType == TYPE_COMMENT_HOT) {
            CommentItem commentItem = (CommentItem) item;
            CommentHolder commentHolder = (CommentHolder) holder;
            commentHolder.setInfo(commentItem);
            commentHolder.setListener(commentOperListener);
            FileItem avatarItem = null;
            FileItem photoItem = null;
            // A comment without user info keeps avatarItem null, and the load below still runs
            // with it.
            if (commentItem.libUserItem != null) {
                avatarItem = commentItem.libUserItem.avatarItem;
            }
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }

            ImageLoaderUtil.loadImage(context, avatarItem, commentHolder.getAvatar());
            // Only the first attached file is shown, as the comment's thumbnail.
            if (ArrayUtils.isNotEmpty(commentItem.fileItemList)) {
                photoItem = commentItem.fileItemList.get(0);
            }

            ImageLoaderUtil.loadImage(context, photoItem, commentHolder.getThumb());
        } else if (itemViewType == TYPE_COMMENT_TITLE_HOT
                || itemViewType == TYPE_COMMENT_TITLE_ALL) {
            CommentTitleHolder commentHolder = (CommentTitleHolder) holder;
            CommentTitleItem titleItem = (CommentTitleItem) item;
            commentHolder.setInfo(titleItem);
        } else if (itemViewType == TYPE_MORE) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            // A "more" row is put into its loading state each time it is bound.
            moreHolder.setLoading(true);
        }
    }

    /**
     * Click handlers reached from content rows; the subclass decides what each does.
     */
    public abstract void onAvatarClick(long userId);

    public abstract void onPhotoClick(List<FileItem> photoItemList);

    public abstract void onArticleClick(String url);

    public abstract void onVideoClick(FileItem item);

    public abstract void onAnswerContentLongClick(String content);

    public abstract void onAnswerContentClick(Answer answer);
}
