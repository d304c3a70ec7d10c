/*
 * Drives the RecyclerView of MallCommentListActivity, showing one editable comment card per goods
 * item with 9 dp spacer rows between cards. On binding, a MallCommentItem is copied into a
 * CommentItemHolder. The holder writes the user's text, rating and attached photos straight back
 * into that item, so the edits survive the row being recycled. The product picture is either a
 * MallImgPageView, reused through PageViewCacheHelper by order and goods id, or a plain thumbnail
 * that the image loader delivers to the holder as an ITarget. Photo adds and thumbnail clicks go
 * out through OnAddPhotoListener with the row's goods id, and the results come back in through
 * uploadImgDone and updateAddedFiles.
 */
package com.dw.btime.mall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallCommentListActivity;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallCommentItem;
import com.dw.btime.mall.view.AutoFixedMallCommentThumbView;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.SimpleRatingBar;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MallCommentAdapter extends BaseRecyclerAdapter {

    private MallCommentListActivity activity;
    private OnAddPhotoListener addPhotoListener;
    /**
     * Set from the parent in every onCreateViewHolder call and used only to build spacer rows;
     * comment holders keep their own context.
     */
    private Context context;

    /**
     * Thumbnail size in pixels, read once from dimension resources and passed to every page view
     * created during binding.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Screen density of the activity's default display, handed to MallImgPageView.init.
     */
    private float density;

    /**
     * Items must use one of these two types; any other type makes onCreateViewHolder return null.
     */
    public static final int TYPE_MALL_COMMENT = 1; // 商品评论
    public static final int TYPE_DIV = 2; //间隔区域

    /**
     * The activity is kept for its resources, its Handler for page views and its soft-keyboard
     * helpers used by holders.
     */
    public MallCommentAdapter(MallCommentListActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
        thumbWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_width);
        thumbHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_height);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        density = dm.density;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_MALL_COMMENT) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_comment_view, parent, false);
            return new CommentItemHolder(root);
        } else if (viewType == TYPE_DIV) {
            // The spacer is built in code instead of inflated, with a fixed height of 9 dp
            // converted to pixels.
            View root = new View(context);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    BTScreenUtils.dp2px(context, 9.0F));
            root.setLayoutParams(layoutParams);
            return new BaseRecyclerHolder(root);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The position is checked against items directly, so an out-of-range position binds
        // nothing beyond the base class's work.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem baseItem = items.get(position);
            if (holder instanceof CommentItemHolder && baseItem instanceof MallCommentItem) {
                CommentItemHolder commentItemHolder = (CommentItemHolder) holder;
                MallCommentItem commentItem = (MallCommentItem) baseItem;
                // setInfo runs before the image work because it replaces fileItems, which
                // loadResult later searches by request tag.
                commentItemHolder.setInfo(commentItem);
                commentItemHolder.setKey(commentItem.key);
                // Items with an image page set show a page view; all others fall back to a plain
                // thumbnail that loads asynchronously.
                if (commentItem.imgPageSet != null) {
                    //使用缓存
                    MallImgPageView pageView = PageViewCacheHelper.getInstance().getPageViewFromCache(commentItem.oid, commentItem.goodsId);
                    if (pageView != null) {
                        commentItemHolder.addPageView(pageView);
                    } else {
                        // createPageView returns null when the set has no pages; in that case
                        // nothing is added or cached.
                        pageView = commentItemHolder.createPageView(commentItem.imgPageSet, thumbWidth,
                                thumbHeight, density, activity.getHandler());
                        if (pageView != null) {
                            commentItemHolder.addPageView(pageView);
                            PageViewCacheHelper.getInstance().addPageViewToCache(commentItem.oid, commentItem.goodsId, pageView);
                        }
                    }
                } else {
                    if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                        // Only the first file gets the thumbnail display size before loading.
                        FileItem fileItem = commentItem.fileItemList.get(0);
                        if (fileItem != null) {
                            fileItem.displayWidth = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_width);
                            fileItem.displayHeight = activity.getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_height);
                        }
                    }
                    // setImg(null) shows the placeholder colour and hides the page container,
                    // replacing whatever a recycled row showed before.
                    commentItemHolder.setImg(null);
                    // The holder is the load target; results arrive in loadResult and are matched
                    // to a file by request tag.
                    ImageLoaderUtil.loadImages(activity, commentItem.getAllFileList(), commentItemHolder);
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof CommentItemHolder) {
            // Exposure is tracked only for comment rows, under the page name Mall_Comment with the
            // holder's logTrackInfo.
            AliAnalytics.instance.monitorMallView(holder.itemView, "Mall_Comment", holder.logTrackInfo);
        }
    }

    public void setAddPhotoListener(OnAddPhotoListener addPhotoListener) {
        this.addPhotoListener = addPhotoListener;
    }

    /**
     * Callbacks raised by holders; each passes the row's goods id so the receiver knows which
     * comment item to update.
     */
    public interface OnAddPhotoListener {
        void onAddPhoto(long gid);

        void onThumbClick(LargeViewParams fixedFiles, int position, long gid);
    }

    /**
     * Non-static, so it can use the adapter's activity and addPhotoListener. It listens to its own
     * edit box, rating bar and photo zone and copies each change into the bound commentItem.
     */
    public class CommentItemHolder extends BaseRecyclerImgHolder implements View.OnTouchListener, AutoFixedThumbBaseView.OnThumbClickListener, AutoFixedThumbBaseView.OnThumbDelListener, ITarget<Drawable> {

        /**
         * Set when the edit box is pressed and cleared when the photo zone is pressed; while it is
         * set, pressing the goods view only hides the keyboard.
         */
        private boolean editTextFocused = false; //输入框是否获取到焦点

        private long gid;

        /**
         * Photos attached to this row; after each change the list is copied into commentItem.imgs
         * and shown by the photo zone.
         */
        private List<AutoFixedImgItem> addFiles;

        private MallCommentItem commentItem;
        /**
         * All files of the bound item; loadResult searches them to route each image-load result by
         * request tag.
         */
        private List<FileItem> fileItems;

        private EditText commentEdit; //评论输入框

        private SimpleRatingBar ratingBar; //评论分数

        private FrameLayout pageContainer;

        private AutoFixedMallCommentThumbView photoZone;

        private int photoZoneWidth;
        private int photoZoneHeight;

        /**
         * The holder's own context, shadowing the adapter field of the same name.
         */
        private Context context;

        /**
         * Caps the comment at 800 characters and keeps commentItem.commentText equal to the box's
         * contents.
         */
        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == s) {
                    return;
                }
                String text = s.toString();
                // Over the limit, the text is cut relative to the cursor and written back. That
                // setText runs this watcher again with the shorter text, which passes the check
                // and is stored.
                if (s.length() > 800) {
                    if (commentEdit != null) {
                        text = DWUtils.afterBeyondMaxText(commentEdit.getSelectionStart(), 800, s.toString());
                        commentEdit.setText(text);
                        commentEdit.setSelection(text.length());
                    }
                    DWCommonUtils.showTipInfo(context, R.string.str_comment_text_count_limit);
                }

                // The text is stored on every change, so it is still there when the row is
                // recycled and bound again.
                if (commentItem != null) {
                    commentItem.commentText = text;
                }
            }
        };

        /**
         * Listeners are wired once per holder and always act on whichever commentItem is bound at
         * that moment.
         */
        public CommentItemHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            itemView.setBackgroundResource(R.color.bg_card_item);
            ratingBar = itemView.findViewById(R.id.rating_bar_new);
            ratingBar.setIndicator(false);
            // Rating changes are written to the bound item's score.
            ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
                    if (commentItem != null) {
                        commentItem.score = rating;
                    }
                }
            });
            commentEdit = itemView.findViewById(R.id.et_evaluation);
            // One touch listener serves the edit box, the photo zone and the goods view; onTouch
            // tells them apart by view.
            commentEdit.setOnTouchListener(this);
            commentEdit.addTextChangedListener(textWatcher);
            img = itemView.findViewById(R.id.iv_thumb); //商品正常模式的图片

            pageContainer = itemView.findViewById(R.id.page);

            photoZone = itemView.findViewById(R.id.photo_zone);
            photoZone.setOnTouchListener(this);
            photoZone.setOnThumbDelListener(this);
            // At most four photos per comment.
            photoZone.setMaxPhotoCount(4);
            photoZone.setListener(this);
            // Starts with no photos until setInfo supplies them.
            photoZone.setImgFiles(null);

            View goodView = itemView.findViewById(R.id.good_view);
            goodView.setOnTouchListener(this);

            int[] photoZoneSize = photoZone.getSize();
            photoZoneWidth = photoZoneSize[0];
            photoZoneHeight = photoZoneSize[1];
        }

        public long getCurGid() {
            return gid;
        }

        /**
         * Returns the trimmed current text, or an empty string only when there is no edit box.
         */
        public String getCurCommentData() {
            if (commentEdit != null) {
                return commentEdit.getText().toString().trim();
            }
            return "";
        }

        /**
         * Returns 0 when the rating bar is missing.
         */
        public float getCurHeartCount() {
            if (ratingBar != null) {
                return ratingBar.getRating();
            }
            return 0;
        }

        /**
         * Returns the live list, which stays null until a photo is first set.
         */
        public List<AutoFixedImgItem> getAddFiles() {
            return addFiles;
        }

        /**
         * Refreshes every view from the item, because a recycled holder still shows the previous
         * row's text, rating and photos. A null item clears commentItem but leaves the views
         * untouched.
         */
        public void setInfo(MallCommentItem info) {
            commentItem = info;
            if (info != null) {
                fileItems = info.getAllFileList();
                gid = info.goodsId;
                setRatingScore(info.score);
                String commentText;
                if (commentEdit != null) {
                    // setText fires the watcher, which writes the same text back into commentItem;
                    // that works only because commentItem was already replaced above.
                    if (!TextUtils.isEmpty(info.commentText)) {
                        commentText = info.commentText;
                        commentEdit.setText(commentText);
                        commentEdit.setSelection(commentText.length());
                    } else {
                        commentEdit.setText("");
                        commentEdit.setSelection(0);
                    }
                }
                // addFiles is refilled with copies of the references rather than aliasing
                // info.imgs, so later changes are copied back explicitly.
                if (info.imgs != null && !info.imgs.isEmpty()) {
                    if (addFiles == null) {
                        addFiles = new ArrayList<>();
                    } else {
                        addFiles.clear();
                    }
                    addFiles.addAll(info.imgs);
                    updateFixedThumbView();
                } else {
                    if (addFiles != null) {
                        addFiles.clear();
                    }
                    // Clears the photo zone so no thumbnails from a previous row remain.
                    photoZone.setImgFiles(null);
                }
            }
        }

        private void setRatingScore(float score) {
            if (ratingBar != null) {
                ratingBar.setRating(score);
            }
        }

        /**
         * Shows the plain thumbnail and hides the page container; a null drawable, also used for
         * failed loads, shows the thumb_color resource instead.
         */
        @Override
        public void setImg(Drawable drawable) {
            pageContainer.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            if (drawable == null) {
                img.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                img.setImageDrawable(drawable);
            }
        }

        /**
         * Only the first page goes to init, together with the total page count. Returns null when
         * the set is null or its page list is empty.
         */
        private MallImgPageView createPageView(ImgPageSet pageSet, int localThumbWidth, int localThumbHeight,
                float density, Handler handler) {
            if (pageSet != null) {
                ArrayList<ImgPage> imgPageArrayList = pageSet.getRetPageList();
                if (imgPageArrayList != null && imgPageArrayList.size() > 0) {
                    MallImgPageView pageView = new MallImgPageView(context);
                    pageView.init(context, imgPageArrayList.get(0), localThumbWidth, localThumbHeight,
                            density, 0, imgPageArrayList.size(), -100, handler,
                            1.0f, false, false);
                    return pageView;
                }
            }
            return null;
        }

        /**
         * Removes any previous child so the container holds exactly one page view, and hides the
         * plain image. A cached view still attached to another container is detached from it
         * first. If addView throws, the exception is logged and the container stays empty.
         */
        public void addPageView(MallImgPageView newPageView) {
            if (newPageView != null && pageContainer != null) {
                pageContainer.removeAllViews();
                try {
                    if (newPageView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) newPageView.getParent()).removeView(newPageView);
                    }
                    pageContainer.addView(newPageView);
                    pageContainer.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Manages the soft keyboard and parent scroll interception for the three views that share
         * this listener. Returns true only when the goods view is pressed while the edit box is
         * focused, so that press just dismisses the keyboard.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            // Any release on the edit box hands scrolling back to its ancestors, undoing the block
            // set on press for long text.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.et_evaluation) {
                    //还原父控件的滑动
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.et_evaluation) {
                    activity.showSoftKeyBoard(commentEdit);
                    editTextFocused = true;
                    // Beyond six lines the box scrolls its own text, so ancestors must stop
                    // intercepting the drag; with shorter text the list scrolls as usual.
                    if (commentEdit.getLineCount() > 6) {
                        //禁止父控件滑动，说白了就是父控件不要拦截事件，让子控件自己处理
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    if (v.equals(photoZone)) {
                        //点到图片区域了，hide 键盘 editText.
                        activity.hideSoftKeyBoard(commentEdit);
                        editTextFocused = false;
                    } else {
                        if (editTextFocused) {
                            activity.hideSoftKeyBoard(commentEdit);
                            // Consumes the press; editTextFocused is left true, so the next
                            // goods-view press is consumed as well.
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * 添加图片
         */
        @Override
        public void onAdd() {
            // Passes the row's goods id so the picked photos can be routed back to this item.
            if (addPhotoListener != null) {
                addPhotoListener.onAddPhoto(gid);
            }
        }

        @Override
        public void onThumbClick(int position) {
            // Every non-null photo becomes a LargeViewParam with mineType 0 and its path and URI;
            // the clicked position and goods id are passed on with the list.
            if (addFiles != null && addFiles.size() > 0) {
                Gson gson = GsonUtil.createGson();
                ArrayList<LargeViewParam> largeViewParams = new ArrayList<>();
                for (int i = 0; i < addFiles.size(); i++) {
                    AutoFixedImgItem item = addFiles.get(i);
                    if (item != null) {
                        LargeViewParam param = new LargeViewParam();
                        param.mineType = 0;
                        // FileData is stored as JSON so updateAddedFiles can rebuild it with
                        // FileDataUtils.createFileData.
                        param.gsonData = gson.toJson(item.fileData);
                        param.filePath = item.path;
                        param.fileUri = item.fileUri;
                        largeViewParams.add(param);
                    }
                }
                LargeViewParams params = new LargeViewParams(largeViewParams);
                if (addPhotoListener != null) {
                    addPhotoListener.onThumbClick(params, position, gid);
                }
            }
        }

        /**
         * 图片上传成功
         *
         * @param param    原始参数
         * @param fileData 上传后的图片数据
         */
        public void uploadImgDone(MediaParam param, FileData fileData) {
            // Appends one uploaded photo, then replaces commentItem.imgs with the whole list so
            // the item holds the same photos. A null param changes nothing but still redraws the
            // thumbnails.
            if (param != null) {
                if (addFiles == null) {
                    addFiles = new ArrayList<>();
                }
                AutoFixedImgItem addPhotoItem = new AutoFixedImgItem();
                addPhotoItem.path = param.getFilePath();
                addPhotoItem.fileData = fileData;
                // The URI is stored as a string so onDel can compare it.
                if (param.getFileUri() != null) {
                    addPhotoItem.fileUri = param.getFileUri().toString();
                }
                addFiles.add(addPhotoItem);
                if (commentItem != null && !addFiles.isEmpty()) {
                    if (commentItem.imgs == null) {
                        commentItem.imgs = new ArrayList<>();
                    } else {
                        commentItem.imgs.clear();
                    }
                    commentItem.imgs.addAll(addFiles);
                }
            }
            updateFixedThumbView();
        }

        /**
         * Passes the live list to the photo zone for redrawing.
         */
        public void updateFixedThumbView() {
            if (null == photoZone) {
                return;
            }
            photoZone.setImgFiles(addFiles);
        }

        /**
         * Replaces the attachments with the entries of a LargeViewParams set, the same shape
         * onThumbClick builds. A null or empty set clears both lists. It does not call
         * updateFixedThumbView.
         */
        public void updateAddedFiles(LargeViewParams params) {
            if (params != null && params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
                if (addFiles == null) {
                    addFiles = new ArrayList<>();
                } else {
                    addFiles.clear();
                }
                for (LargeViewParam largeViewParam : params.mLargeViewParams) {
                    AutoFixedImgItem item = new AutoFixedImgItem();
                    item.path = largeViewParam.filePath;
                    item.fileUri = largeViewParam.fileUri;
                    // Rebuilds the FileData from the JSON written in onThumbClick.
                    item.fileData = FileDataUtils.createFileData(largeViewParam.gsonData);
                    addFiles.add(item);
                }
                if (commentItem != null) {
                    if (commentItem.imgs == null) {
                        commentItem.imgs = new ArrayList<>();
                    } else {
                        commentItem.imgs.clear();
                    }
                    if (!addFiles.isEmpty()) {
                        commentItem.imgs.addAll(addFiles);
                    }
                }
            } else {
                // commentItem.imgs is cleared here only when addFiles already exists.
                if (addFiles != null) {
                    addFiles.clear();
                    if (commentItem != null && commentItem.imgs != null) {
                        commentItem.imgs.clear();
                    }
                }
            }
        }

        @Override
        public void onDel(AutoFixedItem fixedFile) {
            if (fixedFile == null) return;
            String fileName = fixedFile.filename;
            String fileUri = null;
            if (fixedFile.uri != null) {
                fileUri = fixedFile.uri.toString();
            }
            if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(fileUri)) {
                return;
            }
            if (addFiles != null) {
                for (int i = 0; i < addFiles.size(); i++) {
                    AutoFixedImgItem item = addFiles.get(i);
                    if (item != null) {
                        // Empty paths or URIs never count as a match, so two blank values are not
                        // treated as equal.
                        boolean fileNameTrue = !TextUtils.isEmpty(item.path) && item.path.equals(fileName);
                        boolean fileUriTrue = !TextUtils.isEmpty(item.fileUri) && item.fileUri.equals(fileUri);
                        if (fileUriTrue || fileNameTrue) {
                            addFiles.remove(i);
                            break;
                        }
                    }
                }
                // commentItem.imgs is then rebuilt from the photos that remain.
                if (commentItem != null) {
                    if (commentItem.imgs == null) {
                        commentItem.imgs = new ArrayList<>();
                    } else {
                        commentItem.imgs.clear();
                    }
                    if (!addFiles.isEmpty()) {
                        commentItem.imgs.addAll(addFiles);
                    }
                }
            }
            // Redraws even when nothing was removed.
            updateFixedThumbView();
        }

        @Override
        public boolean onAddTouch() {
            return false;
        }

        @Override
        public void loadError(Drawable drawable, int requestTag) {
            loadResult(null, requestTag);
        }

        /**
         * Finds the file whose requestTag matches and routes the drawable to the avatar or the
         * thumbnail; a tag not found in fileItems is ignored.
         */
        @Override
        public void loadResult(Drawable drawable, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        if (item.isAvatar) {
                            setAvatar(drawable);
                        } else {
                            setImg(drawable);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Placeholders are ignored because binding already shows one through setImg(null).
         */
        @Override
        public void loadPlaceholder(Drawable drawable, int loadTag) {
        }
    }

}
