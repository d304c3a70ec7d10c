/*
 * Feeds a RecyclerView for a question page: a question header, answer rows, an empty placeholder,
 * a load-more footer and dividers, chosen by view type from the items held by the base adapter.
 * onCreateViewHolder builds a view for each type, and onBindViewHolder fills it and routes clicks
 * either to the abstract hooks a subclass supplies (comment, avatar, answer) or to the optional
 * video callback. The header holder writes its measured height into shared state, and that value
 * later sizes the empty placeholder. The context seen during holder creation is kept for image
 * loading and for opening the large-image viewer.
 */
package com.dw.btime.idea.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.idea.item.QuestionAnswerItem;
import com.dw.btime.idea.item.QuestionHeaderItem;
import com.dw.btime.idea.view.IdeaAnswerMultiImgView;
import com.dw.btime.idea.view.QuestionAnswerItemView;
import com.dw.btime.idea.view.QuestionHeaderView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

//提问详情页 （问题，回答，加载更多）
public abstract class QuestionDetailAdapter extends BaseRecyclerAdapter {
    /**
     * View type codes matched against getItemViewType in both create and bind, so each value has
     * to stay distinct.
     */
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ANSWER = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_MORE = 4;
    public static final int TYPE_UNFOLD_MORE = 5;
    public static final int TYPE_DIV = 6;
    private String pageName;
    private Context context;
    /**
     * Last height reported by the header view's size listener; it is read when an empty holder is
     * created so the placeholder can fill the rest of the list.
     */
    private int headerHeight = 0;
    /**
     * Visible list height supplied by the host through setListViewHeight; if it is left at 0, the
     * empty placeholder falls back to its minimum height.
     */
    private int listViewHeight = 0;
    private OnVideoClickCallback onVideoClickCallback;

    public QuestionDetailAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        this.pageName = pageName;
    }

    /**
     * Call this before the empty row is created; a value set later does not resize an empty view
     * that already exists.
     */
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public void setOnVideoClickCallback(OnVideoClickCallback callback) {
        onVideoClickCallback = callback;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    //根据viewType创建holder
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached on every creation so that bind-time image loading, the operation-bar helper and
        // openFileAt have a context; openFileAt does nothing while this is still null.
        context = parent.getContext();
        if (viewType == TYPE_QUESTION) {
            QuestionHeaderView headView = new QuestionHeaderView(parent.getContext());
            headView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new QuestionHeaderHolder(headView);
        } else if (viewType == TYPE_ANSWER) {
            QuestionAnswerItemView answerView = new QuestionAnswerItemView(parent.getContext());
            return new AnswerHolder(answerView);
        } else if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idea_question_detail_empty, parent, false);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // The placeholder height is the list height minus the header height, floored at 130dp.
            // With a 1000px list, a 600px header and 130dp equal to 390px, the height is 400px;
            // with a 700px header the 300px result is raised to 390px; a header as tall as the
            // list gives 390px directly.
            int minHeight = BTScreenUtils.dp2px(parent.getContext(), 130);
            if (headerHeight < listViewHeight) {
                layoutParams.height = listViewHeight - headerHeight;
                if (layoutParams.height < minHeight) {
                    layoutParams.height = minHeight;
                }
            } else {
                layoutParams.height = minHeight;
            }
            view.setLayoutParams(layoutParams);
            return new EmptyHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false);
            return new RecyclerDivHolder(view);
        }
        // Other view types get no holder here.
        return null;
    }

    //绑定数据
    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if (viewType == TYPE_QUESTION) {
            if (holder instanceof QuestionHeaderHolder) {
                if (baseItem instanceof QuestionHeaderItem) {
                    ((QuestionHeaderHolder) holder).headerView.setQuestionDetail((QuestionHeaderItem) baseItem);
                }
            }
        } else if (viewType == TYPE_ANSWER) {
            if (holder instanceof AnswerHolder) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    final AnswerHolder answerHolder = (AnswerHolder) holder;
                    // A fresh image listener is set on every bind, so a recycled view only reacts
                    // for the answer it currently shows. A tapped image goes through openFileAt,
                    // which receives the callback's second value as the file index; a video tap
                    // forwards the answer's own video item.
                    answerHolder.answerView.setMultImagesListener(new IdeaAnswerMultiImgView.MultImgListener() {
                        @Override
                        public void clickImgToGallery(int imgWidth, int viewWidth) {
                            if (answerItem != null) {
                                openFileAt(viewWidth, answerItem.fileItemList);
                            }
                        }

                        @Override
                        public void clickImaToVideoPlay() {
                            if (onVideoClickCallback != null && answerItem != null) {
                                onVideoClickCallback.videoClick(answerItem.videoItem);
                            }
                        }
                    });
                    answerHolder.answerView.setAnswer(answerItem);
                    // Tracking data is copied onto the holder on each bind so that it follows the
                    // answer now shown.
                    answerHolder.logTrackInfo = answerItem.logTrackInfoV2;
                    answerHolder.adTrackApiList = answerItem.adTrackApiListV2;
                    answerHolder.answerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than captured at bind, so
                            // it follows moves; it can be RecyclerView.NO_POSITION while the row
                            // is being removed.
                            onAnswerClick(holder.getAdapterPosition());
                        }
                    });
                    answerHolder.answerView.setListener(new QuestionAnswerItemView.OnClickListener() {
                        @Override
                        public void onAvatarClick(long uid) {
                            QuestionDetailAdapter.this.onHeadPicClick(uid);
                        }

                        @Override
                        public void onCommentClick(long aid, long cid, long replyUid, int replyCount) {
                            QuestionDetailAdapter.this.onCommentClick(aid, cid, replyUid, replyCount);
                        }
                    });
                    // Helper built with the context cached in onCreateViewHolder.
                    answerHolder.answerView.setOnAnswerOperationBarClick(new QuestionAnswerItemView.OnAnswerOperationBarClickHelper(context));
                    FileItem avatarItem = answerItem.avatarItem;
                    if (avatarItem != null) {
                        // Marks the avatar request as square before it is handed to the loader.
                        avatarItem.isSquare = true;
                    }
                    // Clearing first stops a recycled row from showing the previous answer's
                    // avatar while the new one loads; the result arrives through the holder's
                    // avatar target.
                    answerHolder.answerView.setAvatar(null);
                    ImageLoaderUtil.loadImage(context, avatarItem, answerHolder.getAvatarTarget());
                    List<FileItem> fileItemList = new ArrayList<>();
                    if (answerItem != null) {
                        fileItemList = answerItem.fileItemList;
                    }
                    if (fileItemList != null) {
                        for (int j = 0; j < fileItemList.size(); j++) {
                            FileItem item = fileItemList.get(j);
                            if (item != null) {
                                // Each file records its list index and its thumbnail slot is
                                // blanked, so the loader can place each result by index and stale
                                // thumbnails from a recycled row disappear. Null entries are
                                // skipped and keep their slot as it was.
                                item.index = j;
                                answerHolder.setImgWithIndex(null, j);
                            }
                        }
                    }
                    // Loads the thumbnails with the answer view as the target; a null list is
                    // passed on unchanged.
                    ImageLoaderUtil.loadImages(context, fileItemList, answerHolder.getAnswerView());
                }
            }
        } else if (viewType == TYPE_EMPTY) {
            if (holder instanceof EmptyHolder) {

            }
        } else if (viewType == TYPE_DIV) {
            if (holder instanceof RecyclerDivHolder) {
                if (baseItem instanceof DivItem) {
                    ((RecyclerDivHolder) holder).setDivStyle((DivItem) baseItem);
                }
            }
        }
        // Every non-null item, whatever its type, registers its view for exposure monitoring with
        // this page name, its log track info and its ad track list.
        if (baseItem != null) {
            String buttonName = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> monitorUrl = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorParentView(holder.itemView, pageName, buttonName, monitorUrl);
        }
    }

    /**
     * Shows one file of an answer: a video goes to the video callback, and anything else opens the
     * large-view screen over the whole list, starting at position. A null or empty list, a null
     * context, an out-of-range position or a null entry ends the call with no effect; for three
     * files only positions 0 to 2 pass.
     */
    private void openFileAt(int position, List<FileItem> fileItemList) {
        if (fileItemList == null || fileItemList.isEmpty() || context == null) {
            return;
        }
        if (position < 0 || position > fileItemList.size() - 1) {
            return;
        }
        FileItem fileItem = fileItemList.get(position);
        if (fileItem == null) {
            return;
        }
        if (fileItem.isVideo) {
            if (onVideoClickCallback != null) {
                onVideoClickCallback.videoClick(fileItem);
            }
        } else {
            // Building the route or starting the activity may throw; the error is printed and the
            // tap is dropped.
            try {
                Intent intent = QbbRouter.with(context).build("qbb6url://app/largeView/base").forIntent();
                if (intent == null) {
                    return;
                }
                // The full list is passed so the viewer can page across all files; position
                // selects the starting one and can_save allows saving.
                LargeViewParams largeViewParams = LargeViewParam.makeParams(fileItemList);
                intent.putExtra("can_save", true);
                intent.putExtra("extra_large_view_params", largeViewParams);
                intent.putExtra("position", position);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hooks the concrete page implements; this class only forwards ids and positions to them.
     */
    protected abstract void onCommentClick(long aid, long cid, long replyUid, int replyCount);

    public abstract void onHeadPicClick(long uid);

    public abstract void onAnswerClick(int position);

    /**
     * Set by the host to handle video taps from both the thumbnail strip and openFileAt; with no
     * callback set, video taps are ignored.
     */
    public interface OnVideoClickCallback {
        void videoClick(FileItem fileItem);
    }

    //问题头部holder
    class QuestionHeaderHolder extends BaseRecyclerHolder {
        QuestionHeaderView headerView;

        QuestionHeaderHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionHeaderView) {
                headerView = (QuestionHeaderView) itemView;
                headerView.setSizeChangeListener(new QuestionHeaderView.SizeChangeListener() {
                    @Override
                    public void onSizeChange(int height) {
                        headerHeight = height;
                    }
                });
            }
        }
    }

    //回答listItemHolder
    class AnswerHolder extends BaseRecyclerImgHolder {
        /**
         * Assigned only when the item view is a QuestionAnswerItemView; otherwise it stays null,
         * and the avatar target and thumb setter here then do nothing.
         */
        QuestionAnswerItemView answerView;
        public List<AdTrackApi> adTrackApiList;

        AnswerHolder(View itemView) {
            super(itemView);
            if (itemView instanceof QuestionAnswerItemView) {
                answerView = (QuestionAnswerItemView) itemView;
            }
        }

        /**
         * Receives the avatar load started in onBindViewHolder. The placeholder is ignored because
         * bind has already cleared the avatar, and a failed load clears it again.
         */
        private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
            @Override
            public void loadPlaceholder(Drawable placeholder, int stateId) {

            }

            @Override
            public void loadResult(Drawable data, int stateId) {
                applyLoaded(data, stateId);
            }

            @Override
            public void loadError(Drawable error, int stateId) {
                if (answerView != null) {
                    answerView.setAvatar(null);
                }
            }

            public void applyLoaded(Drawable data, int stateId) {
                if (answerView != null) {
                    answerView.setAvatar(data);
                }
            }
        };

        public ITarget<Drawable> getAvatarTarget() {
            return avatarTarget;
        }

        @Override
        public void setImgWithIndex(Drawable drawable, int index) {
            if (answerView != null) {
                answerView.setThumb(drawable, index);
            }
        }

        @Override
        public boolean isMultImgs() {
            return true;
        }

        public QuestionAnswerItemView getAnswerView() {
            return answerView;
        }
    }

    //空列表holder
    class EmptyHolder extends BaseRecyclerHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
