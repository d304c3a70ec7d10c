/*
 * A composer bar that extends the base emoji soft-key bar with add-photo, add-video, tag,
 * watermark and character-count controls, plus a horizontal list of post tags. The base class
 * calls initCommentBarView to inflate and look up the views, initCommentBarListener to wire
 * clicks, and setEmojiKeyIv to refresh the toggle icon. Each click is forwarded to the single
 * OnCommentBarClickCallback if one has been set. updatePostList turns a PostTagListRes into
 * TopicPostItem rows and pushes them into an adapter that is created on first use and refreshed
 * afterwards.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.PostTagListAdapter;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.config.view.BaseEmojiSoftKeyBar;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagListRes;

import java.util.ArrayList;
import java.util.List;

public class CommunityEmojiKeyBar extends BaseEmojiSoftKeyBar {

    /**
     * Created lazily by refreshPostTagAdapter; it stays null until the first updatePostList call
     * with a non-null response.
     */
    private PostTagListAdapter postTagAdapter;
    /**
     * One list instance that is cleared and refilled on each update, so the adapter keeps holding
     * the same list object.
     */
    private List<BaseItem> items;
    private ImageView addPhotoIv;
    private ImageView addMvIv;
    private RecyclerListView topicPostList;
    private LinearLayoutManager layoutManager;
    private ImageView specialSymbolIv;
    private OnCommentBarClickCallback callback;

    private MonitorTextView tvCount;
    private MonitorTextView tvWatermark;

    public CommunityEmojiKeyBar(Context context) {
        super(context);
    }

    public CommunityEmojiKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityEmojiKeyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(OnCommentBarClickCallback callback) {
        this.callback = callback;
    }


    @Override
    public void initCommentBarView() {
        // The inflated bar is stored in the base-class field mCommentBar, and every lookup below
        // searches inside it.
        mCommentBar = LayoutInflater.from(getContext()).inflate(R.layout.community_topic_comment_bar, null);
        topicPostList = mCommentBar.findViewById(R.id.topic_post_list);
        mEmojiKeyIv = mCommentBar.findViewById(R.id.key_board);
        addPhotoIv = mCommentBar.findViewById(R.id.add_photo);
        addMvIv = mCommentBar.findViewById(R.id.add_mv);
        specialSymbolIv = mCommentBar.findViewById(R.id.special_symbol);
        tvCount = mCommentBar.findViewById(R.id.tv_count);
        tvWatermark = mCommentBar.findViewById(R.id.tv_watermark);
        initTopicPostList();
    }

    private void initTopicPostList() {
        // Each tapped tag is reported to the callback first and then scrolled into view. The
        // listener reads layoutManager only when a tap happens, so creating the manager after this
        // line is fine.
        topicPostList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (callback != null) {
                    callback.onListItemClick(holder, position);
                }
                layoutManager.scrollToPosition(position);
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicPostList.setLayoutManager(layoutManager);
    }

    /**
     * Each visibility setter returns early while its view is null, which is the case until
     * initCommentBarView has run. Hidden views use GONE, so they take no space in the bar.
     */
    public void setTopicPostListVisible(boolean visible) {
        if (topicPostList == null) {
            return;
        }

        if (visible) {
            DWViewUtils.setViewVisible(topicPostList);
        } else {
            DWViewUtils.setViewGone(topicPostList);
        }
    }

    public void setAddPhotoIvVisible(boolean visible) {
        if (addPhotoIv == null) {
            return;
        }
        if (visible) {
            DWViewUtils.setViewVisible(addPhotoIv);
        } else {
            DWViewUtils.setViewGone(addPhotoIv);
        }
    }

    public void setAddMvIvVisisble(boolean visible) {
        if (addMvIv == null) {
            return;
        }
        if (visible) {
            DWViewUtils.setViewVisible(addMvIv);
        } else {
            DWViewUtils.setViewGone(addMvIv);
        }
    }

    public void setSpecialSymbolIvVisible(boolean visible) {
        if (specialSymbolIv == null) {
            return;
        }
        if (visible) {
            DWViewUtils.setViewVisible(specialSymbolIv);
        } else {
            DWViewUtils.setViewGone(specialSymbolIv);
        }
    }

    /**
     * Counts as shown only when the watermark view exists and is exactly VISIBLE. INVISIBLE and
     * GONE both return false.
     */
    public boolean isWatermarkIvShown() {
        return tvWatermark != null && tvWatermark.getVisibility() == View.VISIBLE;
    }

    public void setWatermarkIvVisible(boolean visible) {
        if (tvWatermark == null) {
            return;
        }
        if (visible) {
            DWViewUtils.setViewVisible(tvWatermark);
        } else {
            DWViewUtils.setViewGone(tvWatermark);
        }
    }

    public void setWatermarkIvDrawable(Drawable drawable) {
        if (tvWatermark == null) {
            return;
        }
        // Puts the drawable on the left of the watermark text. Passing null clears the icon.
        tvWatermark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTvCountVisible(boolean visible) {
        if (tvCount == null) {
            return;
        }
        if (visible) {
            DWViewUtils.setViewVisible(tvCount);
        } else {
            DWViewUtils.setViewGone(tvCount);
        }
    }

    public void setTvCountText(String text) {
        if (tvCount == null) {
            return;
        }
        tvCount.setText(text);
    }

    /**
     * Does nothing while the soft keyboard is up. Otherwise it sets the emoji flag and then
     * simulates a tap on the toggle icon, so whatever handler the base class attached to it runs
     * with the flag already true.
     */
    public void onTouchShowSoft() {
        if (mEmojiKeyIv == null || mIsKeyBoardShow) {
            return;
        }
        mIsEmojiShow = true;
        mEmojiKeyIv.callOnClick();
    }

    @Override
    public void initCommentBarListener() {
        addPhotoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickAddPhoto();
                }
            }
        });

        addMvIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickAddMv();
                }
            }
        });

        specialSymbolIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickAddTag();
                }
            }
        });

        tvWatermark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onUpdateWatermark();
                }
            }
        });
    }

    @Override
    public void setEmojiKeyIv() {
        // When the emoji panel is showing, the toggle shows a keyboard icon so the user can switch
        // back; otherwise it shows the emoji icon. The cast requires the key view in the layout to
        // be an ImageView.
        if (mEmojiKeyIv != null) {
            if (mIsEmojiShow) {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_community_key_board);
            } else {
                ((ImageView) mEmojiKeyIv).setImageResource(R.drawable.ic_community_emoji);
            }
        }
    }

    private void refreshPostTagAdapter() {
        if (postTagAdapter == null) {
            // The context is cast to CommunityNewTopicActivity, so building the adapter fails with
            // a ClassCastException if the bar is hosted in any other context.
            postTagAdapter = new PostTagListAdapter(topicPostList, (CommunityNewTopicActivity) getContext());
            postTagAdapter.setItems(items);
            topicPostList.setAdapter(postTagAdapter);
        } else {
            postTagAdapter.setItems(items);
            postTagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null response returns early and leaves the current rows in place. A response with a null
     * or empty list clears all rows and still refreshes the adapter.
     */
    public void updatePostList(PostTagListRes postList) {
        if (postList == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        List<PostTag> postTagList = postList.getList();
        if (postTagList != null && !postTagList.isEmpty()) {
            for (PostTag postTag : postTagList) {
                // Tags with an empty title are skipped. For example, three tags where one has an
                // empty title produce two rows, each titled through the str_community_share_tag1
                // format and carrying that tag's tracking data.
                if (!TextUtils.isEmpty(postTag.getTitle())) {
                    TopicPostItem item = new TopicPostItem(0);
                    item.title = getResources().getString(R.string.str_community_share_tag1, postTag.getTitle());
                    item.adTrackApiListV2 = postTag.getTrackApiList();
                    item.logTrackInfoV2 = postTag.getLogTrackInfo();
                    items.add(item);
                }
            }
        }
        refreshPostTagAdapter();
    }


    public interface OnCommentBarClickCallback {
        /**
         * item点击
         *
         * @param holder
         * @param position
         */
        void onListItemClick(BaseRecyclerHolder holder, int position);

        /**
         * 添加图片
         */
        void onClickAddPhoto();

        /**
         * 添加视频
         */
        void onClickAddMv();

        /**
         * marker
         */
        void onClickAddTag();


        /**
         * 修改水印
         */
        void onUpdateWatermark();
    }
}
