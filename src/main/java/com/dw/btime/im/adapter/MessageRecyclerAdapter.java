/*
 * Backs a chat message list in a RecyclerView: each BaseItem in mItems carries an itemType code
 * that picks both the inflated layout and the branch that binds it. The same list is read and
 * changed in place by later calls (deletes, revokes, progress and state updates, appended sends),
 * and each change is followed by the matching notify call so adapter positions stay in step with
 * the list. Taps and long taps come back from the item views through OnMessageOpListener and the
 * BTMovementMethod link callback. They are mapped to rows by message id, local id or card type,
 * and turned into dialogs, activity launches or ImMgr requests. curRoomType, roomId and uid, set
 * through setCurRoomType and 0 until then, choose the message store, the dialog options and the
 * request codes used.
 */
package com.dw.btime.im.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.im.UserDetailActivity;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.view.IMBaseImageItemView;
import com.dw.btime.im.view.IMBaseShareItemView;
import com.dw.btime.im.view.IMBaseTextItemView;
import com.dw.btime.im.view.IMBaseVideoItemView;
import com.dw.btime.im.view.IMBaseVoiceItemView;
import com.dw.btime.im.view.IMPreSaleItemView;
import com.dw.btime.im.view.IMTipItemView;
import com.dw.btime.im.view.ImAnswerItemView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.im.view.ImUserItem;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ClipboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the link-click listener registered on the shared BTMovementMethod and as the
 * operation listener handed to every bound message view.
 */
public class MessageRecyclerAdapter extends BaseRecyclerAdapter implements 
        BTMovementMethod.OnBTMovementListener, OnMessageOpListener {

    /**文本消息对方类型*/
    public static final int TYPE_TEXT_OTHER = 0x04;
    /**图片消息对方类型*/
    public static final int TYPE_IMG_OTHER = 0x05;
    /**音频消息对方类型*/
    public static final int TYPE_VOICE_OTHER = 0x06;
    /**视频消息对方类型*/
    public static final int TYPE_VIDEO_OTHER = 0x07;
    /**向上加载更多*/
    public static final int TYPE_MORE_UP = 0x08;
    /**时间提示*/
    public static final int TYPE_TIP_TIME = 0x09;
    /**
     * Share-card rows sent by this user and by others; each side inflates its own layout but both
     * bind through IMBaseShareItemView.
     */
    public static final int TYPE_SHARE_ME= 0x0a;
    public static final int TYPE_SHARE_OTHER = 0x0b; 
    /**
     * Room rename notice; it uses the shared tip layout and binds through IMTipItemView like the
     * other notice types.
     */
    public static final int TYPE_UPDATE_ROOM_NAME = 0x0c;
    /**
     * Join notice; it is rendered with the tip layout and still counts as a message row in
     * isMessageType searches.
     */
    public static final int TYPE_JOIN_ROOM = 0x0d;
    /**用户被踢出消息*/
    public static final int TYPE_KICK_OUT_ROOM = 0x0e;
    /**非联系人*/
    public static final int TYPE_NOT_CONTACT = 0x0f;

    /**消息未识别*/
    public static final int TYPE_UNIDENTI = 0x10;
    /**
     * Marker row added by addLastestItem as a plain BaseItem with its own layout; bind has no case
     * for it, so nothing is set on it after inflation.
     */
    public static final int TYPE_LASTEST = 0x11;
    /**向下加载更多*/
    public static final int TYPE_MORE_DOWN = 0x19;
    
    /**转移群主*/
    public static final int TYPE_TRANSFER_HOST = 0x12;
    /**受限访问*/
    public static final int TYPE_LIMIT_ACESS = 0x13;
    /**撤回消息*/
    public static final int TYPE_REVOKE_MSG = 0x14;
    /**
     * Notice row whose text is always replaced with the unrecognised-message string in bind;
     * isMessageType leaves it out, so mid searches skip it.
     */
    public static final int TYPE_POST_PROC_TIP = 0x15;
    /**
     * Tip-style row that bind fills through IMTipItemView; it is also one of the types
     * isMessageType accepts.
     */
    public static final int TYPE_YOU_PIN_TIP = 0x16;
    /**售前名片*/
    public static final int TYPE_PRE_SALE_CARD = 0x17;
    /**
     * Answer rows from the other side, with their own layout; in service rooms they are tracked as
     * links when attached and only offer revoke and delete when long-pressed.
     */
    public static final int TYPE_QA_OTHER = 0x18;
    /**
     * 文本消息自己类型
     *
     */
    public final static int TYPE_TEXT_ME = 0x00;
    /**
     * 图片消息自己类型
     *
     */
    public final static int TYPE_IMG_ME = 0x01;
    /**
     * 音频消息自己类型
     *
     */
    public final static int TYPE_VOICE_ME = 0x02;
    /**
     * 视频消息自己类型
     */
    public final static int TYPE_VIDEO_ME = 0x03;

    /**
     * Cast from the RecyclerView's context in the constructor, so the list must sit inside a
     * ChatActivity or construction fails with a ClassCastException; it provides the audio player,
     * the busy-state check and the media actions.
     */
    private ChatActivity activity;
    /**
     * Bottom margin given only to the last row in bind, keeping the newest message clear of the
     * footer area.
     */
    private int footViewHeight;
    /**
     * Holds the caller's list by reference; this adapter inserts and removes entries in it
     * directly, so any other owner sees the same changes.
     */
    protected List<BaseItem> mItems;
    /**
     * Hides the birth info on message rows only when both this field and curRoomType equal 1.
     */
    private int roomType;
    /**
     * 0, 1 and 2 select user, room and service message lookups in onResend; 2 also switches the
     * long-press options, avatar clicks and analytics to their service variants.
     */
    private int curRoomType;
    /**
     * Group room id, used by long-press on group rows, by the large-view launch, by the
     * user-detail launch and by deleteMsg.
     */
    private long roomId;
    /**
     * Peer uid passed along with revoke requests, large-view launches and delete bookkeeping;
     * long-press in group and service rooms sends 0 instead.
     */
    private long uid;
    /**
     * Video picked from the long-press Save option, kept so saveVideoAfterPermissionGranted can
     * finish the save after a storage permission prompt.
     */
    private ImMessageItem pendingVideoItem;
    /**
     * Page name attached to every analytics event and view-tracking call.
     */
    private String pageName;

    /**
     * The footer margin is read once here from the dimension resource; it is not updated later.
     */
    public MessageRecyclerAdapter(RecyclerView recyclerView, List<BaseItem> items, String pageName) {
        super(recyclerView);
        activity = (ChatActivity) recyclerView.getContext();
        mItems = items;
        footViewHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_footview_height);
        this.pageName = pageName;
    }

    /**
     * Returns the item's own itemType, so the same codes drive onCreateViewHolder, bind and every
     * search in this class.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType;
    }

    /**
     * Returns null for a null list or an index outside 0 to size - 1 instead of throwing.
     */
    @Override
    public BaseItem getItem(int position) {
        if(mItems != null && position >= 0 && position < mItems.size()){
            return mItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates the layout for a view type; every branch passes attachToRoot false, so RecyclerView
     * attaches the view itself.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        // Unrecognised messages reuse the incoming text layout because bind drives them through
        // IMBaseTextItemView with a fixed text.
        if (viewType == TYPE_TEXT_OTHER || viewType == TYPE_UNIDENTI) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_text, parent, false);
        } else if(viewType == TYPE_QA_OTHER) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_answer_item, parent, false);
        }else if(viewType == TYPE_IMG_OTHER) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_image, parent, false);
        }else if(viewType == TYPE_VOICE_OTHER) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_voice, parent, false);
        }else if(viewType == TYPE_VIDEO_OTHER) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_video, parent, false);
        }else if(viewType == TYPE_TEXT_ME){
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_text_to, parent, false);
        }else if(viewType == TYPE_IMG_ME){
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_image_to, parent, false);
        }else if(viewType == TYPE_VOICE_ME) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_voice_to, parent, false);
        }else if(viewType == TYPE_VIDEO_ME) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_video_to, parent, false);
        }else if(viewType == TYPE_TIP_TIME || viewType == TYPE_UPDATE_ROOM_NAME || 
                viewType == TYPE_JOIN_ROOM || viewType == TYPE_KICK_OUT_ROOM ||
                viewType == TYPE_NOT_CONTACT || viewType == TYPE_LIMIT_ACESS ||
                viewType == TYPE_TRANSFER_HOST || viewType == TYPE_REVOKE_MSG ||
                viewType == TYPE_POST_PROC_TIP || viewType == TYPE_YOU_PIN_TIP) {
            // All notice types share one tip layout; bind then fills it through IMTipItemView.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_chat_item_tip_time, parent, false);
        }else if(viewType == TYPE_SHARE_ME) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_share_to_item_view, parent, false);
        }else if(viewType == TYPE_SHARE_OTHER) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_share_com_item_view, parent, false);
        }else if(viewType == TYPE_LASTEST) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_lastest_item, parent, false);
        }else if(viewType == TYPE_PRE_SALE_CARD) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.im_pre_sale_item_view, parent, false);
        }else if(viewType == TYPE_MORE_UP || viewType == TYPE_MORE_DOWN){
            // Load-more rows get a fixed 42 dp full-width layout and a RecyclerMoreHolder, which
            // is returned straight away, so they never become a MessageViewHolder and
            // onBindViewHolder skips them.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            convertView.setBackgroundResource(R.color.bg_page);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 42));
            convertView.setLayoutParams(layoutParams);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(convertView);
            // Only the upper loader is flagged; TYPE_MORE_DOWN keeps the holder's default flag.
            if(viewType == TYPE_MORE_UP){
                holder.isUploadMore = true;
            }
            return holder;
        } else {
            // Any type not listed above gets a null view here.
            convertView = null;
        }
        return new MessageViewHolder(convertView, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Only MessageViewHolder rows are bound here; the bounds check guards against a stale
        // position after the list has changed.
        if(holder instanceof MessageViewHolder){
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            if(mItems != null && position >= 0 && position < mItems.size()){
                messageViewHolder.bind(mItems.get(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Binds one message row; the view type is also recorded at creation, but bind switches on the
     * item's current itemType, which revokeItem can change in place.
     */
    class MessageViewHolder extends BaseRecyclerHolder{
        private int viewType;

        public MessageViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
        }

        /**
         * Every branch casts itemView to the view class that matches the layout inflated for that
         * type, so a type's layout and its case here must change together.
         */
        public void bind(final BaseItem item, int position){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            // Margins are written on every bind because holders are recycled: a row that was last
            // and later moves up must lose the footer gap again.
            if(position == getItemCount() - 1){
                layoutParams.setMargins(0, 0, 0, footViewHeight);
            }else{
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // One shared movement method; text, answer and unrecognised rows register this adapter
            // on it so link taps reach onLinkClicked.
            BTMovementMethod movementMethod = BTMovementMethod.getInstance();
            switch (item.itemType){
                case TYPE_TEXT_OTHER:
                case TYPE_TEXT_ME:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    // Birth info is hidden only when both room type fields equal 1; this branch
                    // never sets the flag back to false.
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseTextItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseTextItemView)itemView).setInfo(imItem, item.itemType == TYPE_TEXT_ME);
                    // Registration happens on each text-row bind, before the view gets its other
                    // listener.
                    movementMethod.addOnBTMovementListener(MessageRecyclerAdapter.this);
                    ((IMBaseTextItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    // Default avatar bitmap is shown first and the real avatar is loaded over it,
                    // so a recycled view never keeps the previous sender's picture.
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((IMBaseTextItemView)itemView).setAvatar(defaultBitmap);
                    // The text view itself is the load target here, while image, voice, video and
                    // share rows pass their inner avatar view.
                    BTImageLoader.loadImage(activity, avatar, (IMBaseTextItemView)itemView);
                }
                    break;
                case TYPE_IMG_ME:
                case TYPE_IMG_OTHER:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseImageItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseImageItemView)itemView).setInfo(imItem);
                    ((IMBaseImageItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((IMBaseImageItemView)itemView).setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(activity, avatar, ((IMBaseImageItemView) itemView).getAvatar());
                    FileItem thumbItem = null;
                    // Only the first file of the message is used as its thumbnail; index is reset
                    // to 0 on it before loading.
                    if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
                        thumbItem = imItem.fileItemList.get(0);
                        if(thumbItem != null){
                            thumbItem.index = 0;
                        }
                    }
                    ((IMBaseImageItemView)itemView).setThumb(null);
                    // The thumb is cleared first so a recycled row shows nothing until this load
                    // finishes; a null thumbItem leaves it empty.
                    BTImageLoader.loadImage(activity, thumbItem, ((IMBaseImageItemView) itemView).getThumb());
                }
                    break;
                case TYPE_VOICE_ME:
                case TYPE_VOICE_OTHER:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseVoiceItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseVoiceItemView)itemView).setInfo(imItem);
                    // The player's tag names the audio now loaded; only the row whose mid equals
                    // that audioId shows the live play state, and every other voice row is drawn
                    // with state 0.
                    AudioHolder audioHolder = (AudioHolder) activity.getAudioPlayer().getTag();
                    if(audioHolder != null && audioHolder.audioId == imItem.mid){
                        ((IMBaseVoiceItemView)itemView).stateChanged(activity.getAudioPlayer().getPlayState(), imItem.itemType, imItem.audioPlayState);
                    }else{
                        ((IMBaseVoiceItemView)itemView).stateChanged(0, imItem.itemType, imItem.audioPlayState);
                    }
                    ((IMBaseVoiceItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((IMBaseVoiceItemView)itemView).setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(activity, avatar, ((IMBaseVoiceItemView) itemView).getAvatar());
                }
                    break;
                case TYPE_VIDEO_ME:
                case TYPE_VIDEO_OTHER:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseVideoItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseVideoItemView)itemView).setInfo(imItem);
                    ((IMBaseVideoItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((IMBaseVideoItemView)itemView).setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(activity, avatar, ((IMBaseVideoItemView) itemView).getAvatar());
                    FileItem thumbItem = null;
                    if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
                        thumbItem = imItem.fileItemList.get(0);
                        if(thumbItem != null){
                            thumbItem.index = 0;
                        }
                    }
                    ((IMBaseVideoItemView)itemView).setThumb(null);
                    BTImageLoader.loadImage(activity, thumbItem, ((IMBaseVideoItemView) itemView).getThumb());
                }
                    break;
                case TYPE_SHARE_ME:
                case TYPE_SHARE_OTHER:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseShareItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseShareItemView)itemView).setInfo(imItem);
                    ((IMBaseShareItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        // Share rows size the avatar request from dimension resources before
                        // loading, unlike the other message rows.
                        avatar.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        avatar.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                        avatar.isAvatar = true;
                    }
                    ((IMBaseShareItemView)itemView).setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(activity, avatar, ((IMBaseShareItemView) itemView).getAvatar());
                    FileItem thumbItem = null;
                    if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
                        thumbItem = imItem.fileItemList.get(0);
                        if(thumbItem != null){
                            // Share thumbnails also get fixed display sizes; setThumb is given the
                            // share data along with the null bitmap.
                            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_width);
                            thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_height);
                            thumbItem.index = 0;
                        }
                    }
                    ((IMBaseShareItemView)itemView).setThumb(null, imItem.shareData);
                    BTImageLoader.loadImage(activity, thumbItem, ((IMBaseShareItemView) itemView).getThumb());
                }
                    break;
                case TYPE_QA_OTHER:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((ImAnswerItemView)itemView).setNeedHideBirth(true);
                    }
                    // Answer rows get the movement method itself in setInfo, after this adapter
                    // has been registered on it.
                    movementMethod.addOnBTMovementListener(MessageRecyclerAdapter.this);
                    ((ImAnswerItemView)itemView).setInfo(imItem, movementMethod);
                    ((ImAnswerItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((ImAnswerItemView)itemView).setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(activity, avatar, ((ImAnswerItemView) itemView));
                }
                    break;
                case TYPE_TIP_TIME:{
                    // Time tips are the only rows bound from an ImTimeTipItem rather than an
                    // ImMessageItem.
                    ImTimeTipItem timeTipItem = (ImTimeTipItem) item;
                    ((IMTipItemView)itemView).setInfo(timeTipItem);
                }
                    break;
                case TYPE_UPDATE_ROOM_NAME:
                case TYPE_JOIN_ROOM:
                case TYPE_NOT_CONTACT:
                case TYPE_TRANSFER_HOST:
                case TYPE_LIMIT_ACESS:
                case TYPE_REVOKE_MSG:
                case TYPE_KICK_OUT_ROOM:
                case TYPE_YOU_PIN_TIP:{
                    // These notices show the message's own content through the tip view.
                    ImMessageItem imItem = (ImMessageItem) item;
                    ((IMTipItemView)itemView).setInfo(imItem);
                }
                    break;
                case TYPE_POST_PROC_TIP:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    ((IMTipItemView)itemView).setInfo(imItem);
                    ((IMTipItemView) itemView).setContent(getResources().getString(R.string.str_im_unident_message_content));
                }
                    break;
                case TYPE_UNIDENTI:{
                    ImMessageItem imItem = (ImMessageItem) item;
                    if(curRoomType == 1 && roomType == 1){
                        ((IMBaseTextItemView)itemView).setNeedHideBirth(true);
                    }
                    ((IMBaseTextItemView)itemView).setInfo(imItem, false);
                    movementMethod.addOnBTMovementListener(MessageRecyclerAdapter.this);
                    ((IMBaseTextItemView)itemView).setContent(getResources().getString(R.string.str_im_unident_message_content));
                    ((IMBaseTextItemView)itemView).setListener(MessageRecyclerAdapter.this);

                    FileItem avatar = null;
                    if(imItem.userItem != null){
                        avatar = imItem.userItem.avatarItem;
                    }
                    if(avatar != null){
                        avatar.isAvatar = true;
                    }
                    ((IMBaseTextItemView)itemView).setAvatar(null);
                    BTImageLoader.loadImage(activity, avatar, (IMBaseTextItemView)itemView);
                }
                    break;
                // The pre-sale card has no avatar; only its first file is loaded as a thumbnail
                // with fixed display sizes.
                case TYPE_PRE_SALE_CARD:{
                    final ImMessageItem imItem = (ImMessageItem) item;
                    final IMPreSaleItemView preSaleItemView = (IMPreSaleItemView) itemView;
                    preSaleItemView.setListener(MessageRecyclerAdapter.this);
                    preSaleItemView.setInfo(imItem);
                    FileItem thumbItem = null;
                    if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
                        thumbItem = imItem.fileItemList.get(0);
                        if(thumbItem != null){
                            thumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_pre_sale_thumb_width);
                            thumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_pre_sale_thumb_height);
                            thumbItem.index = 0;
                        }
                    }
                    preSaleItemView.setThumb(null);
                    BTImageLoader.loadImage(activity, thumbItem, preSaleItemView.getThumb());
                }
                default:
                    break;
            }
        }
    }

    /**
     * Paired with curRoomType in bind: rows hide birth info only when both values are 1.
     */
    public void setRoomType(int type) {
        roomType = type;
    }

    /**
     * Sets the three values that steer lookups, long-press options and activity extras; they
     * should be set before the user can interact with rows.
     */
    public void setCurRoomType(int type, long roomId, long uid) {
        curRoomType = type;
        this.roomId = roomId;
        this.uid = uid;
    }

    /**
     * Returns a male default bitmap only when ImMgr has a detail for the uid and its gender counts
     * as male; otherwise null, leaving the view's own default. The bitmap is decoded again on
     * every bind.
     */
    private Bitmap getAvatarBitmap(ImUserItem imUserItem){
        if(imUserItem != null){
            IMUserDetail imUserDetail = BTEngine.singleton().getImMgr().getIMUserDetail(imUserItem.uid);
            if(imUserDetail != null && ConfigUtils.isMan(imUserDetail.getGender())){
                return BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_relative_default_m);
            }
        }
        return null;
    }

    /**
     * Handles a tapped link from a message text; analytics are logged at the end whichever path
     * runs.
     */
    @Override
    public void onLinkClicked(String type, BTMovementMethod.LinkType linkType, String link, long mid, String content) {
        // A link that BTUrl can parse opens inside the app with title type 0; any other non-empty
        // link opens the Help web view with that URL.
        if(!TextUtils.isEmpty(link)){
            BTUrl btUrl = BTUrl.parser(link);
            if(btUrl != null){
                activity.loadBTUrl(btUrl, null, 0, activity.getPageName());
            }else{
                Intent intent = new Intent(activity, Help.class);
                intent.putExtra("webview_url", link);
                intent.putExtra("webview_title_type", 0);
                activity.startActivity(intent);
            }
        }else{
            // With no link text, IMUtils decides what to do from the span type and link type.
            IMUtils.operLink(activity, type, linkType);
        }
        logLinkClick(content , link, mid);
    }

    @Override
    public void onResend(int localId, boolean isDialog) {
        if (isDialog) {
            showResendDialog();
        } else {
            // findItemByLocalId skips rows with status 2, so a resend request for such a row stops
            // here.
            final ImMessageItem imItem = findItemByLocalId(localId);
            if (imItem == null) return;

            ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMBaseMsgV1 msg = null;
            // The store is chosen by room type: 1 room, 0 user, 2 service; any other value leaves
            // msg null and resendMsg returns without a dialog.
            if (curRoomType == 1) {
                msg = imMgr.getRoomMsgById(localId);
            } else if (curRoomType == 0) {
                msg = imMgr.getUserMsgById(localId);
            } else if (curRoomType == 2) {
                msg = imMgr.getServiceMsgById(localId);
            }

            resendMsg(msg, imItem.itemType);
        }
    }

    @Override
    public void onContentClick(int type, long mid, String key, boolean isPreSale) {
        if (activity.getCurState() != 0) return;
        ImMessageItem imItem;
        if(isPreSale){
            // Pre-sale taps always resolve to the first pre-sale card in the list, whatever mid
            // was passed.
            imItem = findPreSaleItem();
        }else{
            imItem = findItemByMid(mid);
        }
        if(imItem == null){
            return;
        }
        // 2: image, 6: video, 3: voice, 7: share link
        if(type == 2){
            showLargeViewByKey(imItem.key);
        }else if(type == 6){
            activity.playVideo(imItem);
            logVideoClick(imItem);
        }else if(type == 3){
            activity.clickVoice(imItem);
        }else if(type == 7){
            openShareLink(imItem);
        }
    }

    @Override
    public void onContentLongClick(long mid, long roomId) {
        if (activity.getCurState() != 0) return;
        // Group rooms use this adapter's roomId field and uid 0; one-on-one uses the passed roomId
        // with the stored uid; service uses the passed roomId with uid 0. Other room types show
        // nothing.
        if(curRoomType == 1){
            showOperDialog(mid, this.roomId, 0);
        }else if(curRoomType == 0){
            showOperDialog(mid, roomId, uid);
        }else if(curRoomType == 2){
            showOperDialog(mid, roomId, 0);
        }
    }

    @Override
    public void onAvatarClick(long uid) {
        if (activity.getCurState() != 0) return;
        // In service rooms only the current user's own avatar opens the detail page; taps on any
        // other avatar are dropped.
        if(curRoomType == 2 && uid != BTEngine.singleton().getUserMgr().getUID()){
            return;
        }

        openUserDetail(uid);
    }

    @Override
    public void onAvatarLongClick(long uid) {
        activity.longClickAvatar(uid);
    }

    @Override
    public void onSendLink() {
        ImMessageItem imItem = findPreSaleItem();
        activity.sendLink(imItem);
    }
    /**
     * Confirm dialog used when onResend is called with isDialog true; pressing confirm runs
     * onSendLink.
     */
    private void showResendDialog() {
        BTDialog.showCommonDialog(activity, R.string.str_prompt, R.string.str_resend_msg_title, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        onSendLink();
                    }

                    @Override
                    public void onNegativeClick() {
                        //do nothing
                    }
                });
    }
    /**
     * Nothing happens for a null message; the choice of resend path is made only when the user
     * confirms.
     */
    private void resendMsg(final IMBaseMsgV1 msg, final int itemType) {
        if(msg == null){
            return;
        }
        final ImMgr imMgr =  BTEngine.singleton().getImMgr();
        BTDialog.showCommonDialog(activity, R.string.str_prompt, R.string.str_resend_msg_title, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Service messages flagged fake go through resendYouPinMsg; every other
                        // message is uploaded again with reUploadMsg.
                        if(msg instanceof IMServiceMessageV1 && ((IMServiceMessageV1) msg).isFakeMsg()){
                            imMgr.resendYouPinMsg((IMServiceMessageV1) msg);
                        }else{
                            imMgr.reUploadMsg(msg);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        //do nothing
                    }
                });
    }

    /**
     * Linear scan for the first message row with this local id whose status is not 2; notice rows
     * in isMessageType can also match.
     */
    private ImMessageItem findItemByLocalId(int localId){
        if(mItems == null){
            return null;
        }
        for (int i = 0; i < mItems.size(); i++){
            BaseItem baseItem = mItems.get(i);
            if(baseItem != null && isMessageType(baseItem)){
                ImMessageItem item = (ImMessageItem) baseItem;
                if(item.status != 2 && item.localId == localId){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Types that searches may cast to ImMessageItem: all chat content types and most notices. Time
     * tips, TYPE_LIMIT_ACESS, TYPE_POST_PROC_TIP, the pre-sale card, load-more rows and
     * TYPE_LASTEST are left out.
     */
    private boolean isMessageType(BaseItem item){
        return item.itemType == TYPE_TEXT_ME || item.itemType == TYPE_IMG_ME ||
                item.itemType == TYPE_TEXT_OTHER || item.itemType == TYPE_IMG_OTHER ||
                item.itemType == TYPE_VOICE_ME || item.itemType == TYPE_VOICE_OTHER
                || item.itemType == TYPE_VIDEO_ME || item.itemType == TYPE_VIDEO_OTHER ||
                item.itemType == TYPE_SHARE_ME || item.itemType == TYPE_SHARE_OTHER ||
                item.itemType == TYPE_UNIDENTI || item.itemType == TYPE_JOIN_ROOM
                || item.itemType == TYPE_UPDATE_ROOM_NAME || item.itemType == TYPE_KICK_OUT_ROOM ||
                item.itemType == TYPE_NOT_CONTACT || item.itemType == TYPE_TRANSFER_HOST ||
                item.itemType == TYPE_REVOKE_MSG || item.itemType == TYPE_YOU_PIN_TIP ||
                item.itemType == TYPE_QA_OTHER;
    }

    /**
     * Returns the first pre-sale card in list order, or null.
     */
    private ImMessageItem findPreSaleItem() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == TYPE_PRE_SALE_CARD){
                    return (ImMessageItem) baseItem;
                }
            }
        }
        return null;
    }

    /**
     * First message row whose mid matches; rows outside isMessageType are never returned even when
     * their mid would match.
     */
    private ImMessageItem findItemByMid(long mid) {
        if(mItems == null){
            return null;
        }
        for (int i = 0; i < mItems.size(); i++){
            BaseItem baseItem = mItems.get(i);
            if(baseItem != null && isMessageType(baseItem)){
                ImMessageItem item = (ImMessageItem) baseItem;
                if(item.mid == mid){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Opens the media viewer over every image and video file in the chat, starting at the file
     * whose key matches.
     */
    private void showLargeViewByKey(String key) {
        List<FileItem> fileList = collectFileItems();
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        ArrayList<LargeViewParam> paramList = new ArrayList<>();
        int position = 0;
        // Files with a null or empty key are skipped, so positions count only the files kept.
        // Example: keys [a, empty, b] with key b give paramList [a, b] and position 1.
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fileItem = fileList.get(i);
            if (fileItem == null || TextUtils.isEmpty(fileItem.key)) {
                continue;
            }
            // Each match overwrites position, so with repeated keys the last one wins; with no
            // match the viewer starts at 0.
            if (TextUtils.equals(key, fileItem.key)) {
                position = paramList.size();
            }
            LargeViewParam largeViewParam = new LargeViewParam(fileItem);
            paramList.add(largeViewParam);
        }
        LargeViewParams largeViewParams = new LargeViewParams(paramList);
        startLargeView(largeViewParams, position);
    }

    /**
     * Gathers every file of image and video rows, both sides, in list order; it never returns
     * null.
     */
    private List<FileItem> collectFileItems() {
        List<FileItem> fileList = new ArrayList<>();
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && (baseItem.itemType == TYPE_IMG_ME || baseItem.itemType == TYPE_IMG_OTHER ||
                        baseItem.itemType == TYPE_VIDEO_ME || baseItem.itemType == TYPE_VIDEO_OTHER)){
                    ImMessageItem item = (ImMessageItem) baseItem;
                    if(item.fileItemList != null){
                        fileList.addAll(item.fileItemList);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Passes the first and last mids in the list along with the room context, so the viewer knows
     * the span of messages it was opened over.
     */
    private void startLargeView(LargeViewParams largeViewParams, int position) {
        Intent intent = new Intent(activity, IMLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", largeViewParams);
        intent.putExtra("can_save", true);
        intent.putExtra("position", position);
        // getFirstMid and getLastMid return 0 when no ImMessageItem is present.
        intent.putExtra("im_msg_first_id", getFirstMid());
        intent.putExtra("im_msg_id", getLastMid());
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", curRoomType);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    /**
     * Builds the long-press option list for one message and runs the chosen action. Labels and
     * type codes are built as parallel arrays, and filtering drops the code at the same index as
     * each dropped label, so every string array resource must line up index by index with its code
     * array.
     */
    private void showOperDialog(final long mid, final long extraId, final long uid){
        final ImMessageItem imItem = findItemByMid(mid);
        if(imItem == null){
            return;
        }
        String []operList = null;
        // Service rooms use their own arrays without the favorite option; a fake service message
        // is treated as a porter message for the revoke rule below.
        boolean isServer = curRoomType == 2;
        boolean isVideoItem = false;
        boolean isTextItem = false;
        boolean isPorterMsg = false;
        // 12: copy, 16: add to favorite, 14: revoke, 4: delete, 5: save video
        int[] types = null;
        if(isServer){
            isPorterMsg = imItem.fakeMsg;
            if(imItem.itemType == MessageRecyclerAdapter.TYPE_TEXT_OTHER || imItem.itemType == MessageRecyclerAdapter.TYPE_TEXT_ME){
                operList = getResources().getStringArray(R.array.im_chat_oper_list1_service);
                types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                isTextItem = true;
            }else if (imItem.itemType == MessageRecyclerAdapter.TYPE_VIDEO_OTHER || imItem.itemType == MessageRecyclerAdapter.TYPE_VIDEO_ME){
                operList = getResources().getStringArray(R.array.im_chat_oper_list3_service);
                types = new int[]{IListDialogConst.S_TYPE_SAVE, IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                isVideoItem = true;
            }else{
                operList = getResources().getStringArray(R.array.im_chat_oper_list2_service);
                types = new int[]{IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
            }
        }else{
            if(imItem.itemType == MessageRecyclerAdapter.TYPE_TEXT_OTHER || imItem.itemType == MessageRecyclerAdapter.TYPE_TEXT_ME){
                operList = getResources().getStringArray(R.array.im_chat_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_COLLECT, IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                isTextItem = true;
            }else if(imItem.itemType == MessageRecyclerAdapter.TYPE_VIDEO_OTHER || imItem.itemType == MessageRecyclerAdapter.TYPE_VIDEO_ME){
                operList = getResources().getStringArray(R.array.im_chat_oper_list3);
                types = new int [] {IListDialogConst.S_TYPE_SAVE, IListDialogConst.S_TYPE_COLLECT, IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                isVideoItem = true;
            }else {
                if(imItem.itemType == MessageRecyclerAdapter.TYPE_QA_OTHER){
                    operList = getResources().getStringArray(R.array.im_chat_oper_list2_service);
                    types = new int[]{IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                }else {
                    operList = getResources().getStringArray(R.array.im_chat_oper_list2);
                    types = new int[]{IListDialogConst.S_TYPE_COLLECT, IListDialogConst.S_TYPE_REVOKE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                }
            }
        }
        // Favorite and revoke entries are found by comparing labels with the localized strings,
        // not by their codes, so the array text must match those strings exactly.
        boolean isCollection = false;
        String addToFavorite = getResources().getString(R.string.add_to_favorite);
        for(int i = 0; i < operList.length; i++){
            if(addToFavorite.equals(operList[i])){
                isCollection = true;
                break;
            }
        }
        // Same label match for the revoke entry, which the status rules below may remove.
        boolean isRevokeMsg = false;
        String revokeName = getResources().getString(R.string.str_revoke);
        for(int i = 0; i < operList.length; i++){
            if(revokeName.equals(operList[i])){
                isRevokeMsg = true;
                break;
            }
        }
        String[] newOperList = null;
        int[] newTypes = null;
        // For status 2, revoke is removed when the message is not one of this user's send types,
        // is older than two minutes, or is a porter message; otherwise the list is kept whole.
        if(imItem.status == 2){
            if(isRevokeMsg && (!isSentByMeType(imItem) || isExpired(imItem) || isPorterMsg)){
                newOperList = new String[operList.length - 1];
                newTypes = new int[types.length - 1];
                int index = 0;
                for(int j = 0; j < operList.length; j++){
                    if (!TextUtils.isEmpty(operList[j])
                            && !TextUtils.equals(operList[j], revokeName)) {
                        newOperList[index] = operList[j];
                        newTypes[index] = types[j];
                        index++;
                    }
                }
            }
        }else{
            // For any status other than 2, favorite is dropped first and then revoke from what
            // remains. Example: a non-service text row keeps copy, delete and cancel.
            String[] copyList = null;
            int[] copyTypes = null;
            if(isCollection){
                copyList = new String[operList.length - 1];
                copyTypes = new int[types.length - 1];
                int index = 0;
                for(int j = 0; j < operList.length; j++){
                    if (!TextUtils.isEmpty(operList[j])
                            && !TextUtils.equals(operList[j], addToFavorite)) {
                        copyList[index] = operList[j];
                        copyTypes[index] = types[j];
                        index++;
                    }
                }
            }
            // When favorite was dropped, revoke is removed from that shorter copy; otherwise it is
            // removed from the original list.
            if(isRevokeMsg){
                if(copyList != null){
                    newOperList = new String[copyList.length - 1];
                    newTypes = new int[copyTypes.length - 1];
                    int index = 0;
                    for(int j = 0; j < copyList.length; j++){
                        if (!TextUtils.isEmpty(copyList[j])
                                && !TextUtils.equals(copyList[j], revokeName)) {
                            newOperList[index] = copyList[j];
                            newTypes[index] = copyTypes[j];
                            index++;
                        }
                    }
                }else{
                    newOperList = new String[operList.length - 1];
                    newTypes = new int[operList.length - 1];
                    int index = 0;
                    for(int j = 0; j < operList.length; j++){
                        if (!TextUtils.isEmpty(operList[j])
                                && !TextUtils.equals(operList[j], revokeName)) {
                            newOperList[index] = operList[j];
                            newTypes[index] = types[j];
                            index++;
                        }
                    }
                }
            }

        }
        // Lists that no rule filtered fall back to the original arrays.
        if(newOperList == null){
            newOperList = operList;
        }
        if(newTypes == null){
            newTypes = types;
        }
        final String[] list = newOperList;
        final int[] actionList = newTypes;
        final boolean isTypeText = isTextItem;
        final boolean isTypeVideo = isVideoItem;

        // The dialog reports the chosen item's type code, not its index, so the handler below
        // compares codes.
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(activity.getString(R.string.str_prompt))
                .withTypes(actionList)
                .withValues(list)
                .build();

        // Actions are matched by code; a code with no branch, such as cancel, does nothing.
        DWDialog.showListDialogV2(activity, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int which) {
                // Service rooms send revoke type 3 and have no favorite action.
                if(curRoomType == 2){
                    if(isTypeText){
                        if(IListDialogConst.S_TYPE_COPY == which){
                            copyMsgText(mid);
                        }else if(IListDialogConst.S_TYPE_DELETE ==  which){
                            deleteMsg(mid);
                        }else if(IListDialogConst.S_TYPE_REVOKE == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, extraId, uid);
                        }
                    }else if(isTypeVideo){
                        if(IListDialogConst.S_TYPE_SAVE == which){
                            // The item is stored before the permission check; save runs at once
                            // only when checkStoragePermission returns false, and otherwise waits
                            // for saveVideoAfterPermissionGranted.
                            pendingVideoItem = imItem;
                            if(!PermissionHelper.checkStoragePermission(activity)){
                                saveVideo(imItem);
                            }
                        }else if(IListDialogConst.S_TYPE_DELETE ==  which){
                            deleteMsg(mid);
                        }else if(IListDialogConst.S_TYPE_REVOKE == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, extraId, uid);
                        }
                    }else{
                        if (IListDialogConst.S_TYPE_DELETE ==  which) {
                            deleteMsg(mid);
                        } else if (IListDialogConst.S_TYPE_REVOKE == which) {
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, extraId, uid);
                        }
                    }
                }else{
                    // Other rooms map curRoomType 1 to 2 and 0 to 1 for the collection and revoke
                    // requests; any other value sends 0.
                    int roomType = 0;
                    if(curRoomType == 1){
                        roomType = 2;
                    }else if(curRoomType == 0){
                        roomType = 1;
                    }
                    if(isTypeText){
                        if(IListDialogConst.S_TYPE_COPY == which){
                            copyMsgText(mid);
                        }else if(IListDialogConst.S_TYPE_COLLECT == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestCollectionAdd(mid, roomType, extraId);
                        }else if(IListDialogConst.S_TYPE_DELETE ==  which){
                            deleteMsg(mid);
                        }else if(IListDialogConst.S_TYPE_REVOKE == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, roomType, extraId, uid);
                        }
                    }else if(isTypeVideo){
                        if(IListDialogConst.S_TYPE_SAVE == which){
                            pendingVideoItem = imItem;
                            if(!PermissionHelper.checkStoragePermission(activity)){
                                saveVideo(imItem);
                            }
                        }else if(IListDialogConst.S_TYPE_COLLECT == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestCollectionAdd(mid, roomType, extraId);
                        }else if(IListDialogConst.S_TYPE_DELETE ==  which){
                            deleteMsg(mid);
                        }else if(IListDialogConst.S_TYPE_REVOKE == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, roomType, extraId, uid);
                        }
                    }else{
                        if(IListDialogConst.S_TYPE_COLLECT == which){
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestCollectionAdd(mid, roomType, extraId);
                        }else if (IListDialogConst.S_TYPE_DELETE ==  which) {
                            deleteMsg(mid);
                        } else if (IListDialogConst.S_TYPE_REVOKE == which) {
                            activity.showWaitDialog();
                            BTEngine.singleton().getImMgr().requestRevokeMsg(mid, roomType, extraId, uid);
                        }
                    }
                }
            }
        });
    }

    /**
     * A message counts as expired once more than 120000 ms, two minutes, have passed since
     * createTime. Example: created 125 s ago gives 125000 > 120000, so it is expired; exactly 120
     * s is not.
     */
    private boolean isExpired(ImMessageItem imItem) {
        if (imItem == null) return false;
        long nowTime = System.currentTimeMillis();
        long createTime = imItem.createTime;
        // 两分钟
        if (nowTime - createTime > 120000L) {
            return true;
        }
        return false;
    }

    /**
     * Opens the user detail screen for a result; the p2p flag is true only when curRoomType is 0.
     */
    private void openUserDetail(long uid) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("room_id", roomId);
        if (curRoomType == 0) {
            intent.putExtra("im_from_p2p", true);
        } else {
            intent.putExtra("im_from_p2p", false);
        }
        activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_IM_PERSONINFO);
    }

    /**
     * Only share data with a non-empty shareQBBData opens anything.
     */
    private void openShareLink(ImMessageItem imItem) {
        if(imItem == null){
            return;
        }
        if(imItem.shareData != null && !TextUtils.isEmpty(imItem.shareData.shareQBBData)){
            BTUrl btUrl = BTUrl.parser(imItem.shareData.shareQBBData);
            int titleType = 0;
            // Share types 3, 5 and 11 get title type 1; every other type uses 0.
            if(imItem.shareData.shareType == 3 || imItem.shareData.shareType == 5 
                    || imItem.shareData.shareType == 11){
                titleType = 1;
            }
            // A parsable link loads inside the app; any other one opens the Help web view.
            if(btUrl != null){
                activity.loadBTUrl(btUrl, null, titleType, activity.getPageName());
            }else{
                Intent intent = new Intent(activity, Help.class);
                intent.putExtra("webview_url", imItem.shareData.shareQBBData);
                intent.putExtra("webview_title_type", titleType);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Removes the message from storage, cancels any upload for it, refreshes the conversation
     * record, then drops the row and any orphaned time tip from the list.
     */
    private void deleteMsg(long mid) {
        BTEngine.singleton().getImMgr().deleteMsgInDB(mid, curRoomType);
        BTEngine.singleton().getImMgr().cancelUpload(mid);
        BTEngine.singleton().getImMgr().updateRecordAfterDelete(curRoomType, activity.getCurUid(), uid, roomId);
        removeItemByMid(mid);
    }

    /**
     * After mItems.remove(i), index i points at the item that followed the deleted one.
     * removeTimeTipBefore uses this to decide whether the preceding time tip is now orphaned. When
     * it removes that tip, the tip's row and the message's row are notified as one removed range.
     */
    private void removeItemByMid(long mid) {
        int position = -1;
        int count = 1;
        if(mItems == null || mItems.isEmpty()){
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && isMessageType(baseItem)) {
                ImMessageItem item = (ImMessageItem) baseItem;
                if (item.mid == mid) {
                    position = i;
                    // The list shrinks here, so index i now refers to the item after the deleted
                    // message.
                    mItems.remove(i);
                    // A removed tip sat at i - 1, so the notified range starts there and covers
                    // two rows.
                    if (removeTimeTipBefore(i)) {
                        position = i - 1;
                        count = 2;
                    }
                    // Media cleanup runs after the row is removed and before the notify call.
                    cleanupMediaFiles(item);
                    break;
                }
            }
        }
        if(position != -1){
            notifyItemRangeRemoved(position, count);
        }
    }

    /**
     * Voice rows stop playback if this message is the one playing, then delete the local file;
     * video rows from either side and incoming image rows only delete the file. Own image rows
     * keep theirs.
     */
    private void cleanupMediaFiles(ImMessageItem imItem) {
        if (imItem == null) {
            return;
        }
        if (imItem.itemType == TYPE_VOICE_ME || imItem.itemType == TYPE_VOICE_OTHER) {
            activity.checkIfNeedStopAudio(imItem.mid);
            deleteLocalFile(imItem);
        } else if (imItem.itemType == TYPE_VIDEO_ME || imItem.itemType == TYPE_VIDEO_OTHER || imItem.itemType == TYPE_IMG_OTHER) {
            deleteLocalFile(imItem);
        }
    }
    /**
     * Copies the text of a text message; other types pass null text to the clipboard helper.
     */
    private void copyMsgText(long mid) {
        ImMessageItem imItem = findItemByMid(mid);
        if(imItem == null){
            return;
        }
        String text = null;
        if(imItem.itemType == TYPE_TEXT_OTHER || imItem.itemType == TYPE_TEXT_ME){
            text = imItem.content;
        }
        // The copied tip is shown only when the clipboard helper reports success.
        if(ClipboardUtils.setText(activity, text)){
            CommonUI.showTipInfo(activity, R.string.str_article_copy);
        }
    }

    /**
     * Removes the time tip just before a deleted message when nothing but another tip, or the end
     * of the list, follows it. Example: [tipA, msg, tipB, msg2]; deleting msg gives start 1
     * pointing at tipB, so tipA at index 0 is removed, leaving [tipB, msg2]. Returns whether a tip
     * was removed.
     */
    private boolean removeTimeTipBefore(int start){
        // Case one: the row now at start is itself a time tip, so a tip directly before it has no
        // message left under it.
        if(start >= 0 && start < mItems.size() && isTimeTipItem(mItems.get(start))){
            int time = start - 1;
            if(time >= 0 && time < mItems.size() && isTimeTipItem(mItems.get(time))){
                mItems.remove(time);
                return true;
            }
        }else if(start == mItems.size()){
            int time = start - 1;
            if(time >= 0 && time < mItems.size() && isTimeTipItem(mItems.get(time))){
                mItems.remove(time);
                return true;
            }
        }
        return false;
    }

    private boolean isTimeTipItem(BaseItem baseItem){
        return baseItem != null && baseItem.itemType == TYPE_TIP_TIME;
    }

    /**
     * Deletes the file behind the first attachment only; an empty or missing list, a null file
     * item or file data that cannot be built all end the call.
     */
    private void deleteLocalFile(ImMessageItem imItem) {
        if (imItem == null || imItem.fileItemList == null || imItem.fileItemList.isEmpty()) {
            return;
        }
        String path = null;
        FileItem fileItem = imItem.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        // File data is built lazily from gsonData and stored back on the item, as local or remote
        // data depending on the local flag.
        if (fileItem.fileData == null) {
            if(fileItem.local){
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            }else{
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }
        // Local files delete their source path; remote files delete the second entry of the URL
        // pair from ImageUrlUtil. A type mismatch leaves path null.
        if(fileItem.local){
            if(fileItem.fileData instanceof LocalFileData){
                path = ((LocalFileData) fileItem.fileData).getSrcFilePath();
            }
        }else{
            if(fileItem.fileData instanceof FileData){
                // A null array from ImageUrlUtil leaves path null.
                String[] fileUrl = ImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                if(fileUrl != null) {
                    path = fileUrl[1];
                }
            }
        }

        FileUtils.deleteFile(path);
    }
    /**
     * Scans forward for the first ImMessageItem; 0 when there is none.
     */
    private long getFirstMid() {
        long firstMid = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item instanceof ImMessageItem){
                    firstMid = ((ImMessageItem) item).mid;
                    break;
                }
            }
        }
        return firstMid;
    }

    /**
     * Scans backward for the last ImMessageItem; 0 when there is none.
     */
    private long getLastMid() {
        long lastMid = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if(item instanceof ImMessageItem){
                    lastMid = ((ImMessageItem) item).mid;
                    break;
                }
            }
        }
        return lastMid;
    }

    /**
     * Only the five outgoing content types count; tips and revoked rows never count as sent by
     * this user.
     */
    private boolean isSentByMeType(ImMessageItem imItem) {
        if (imItem == null) return false;
        int itemType = imItem.itemType;
        if (itemType == MessageRecyclerAdapter.TYPE_TEXT_ME ||
                itemType == MessageRecyclerAdapter.TYPE_IMG_ME ||
                itemType == MessageRecyclerAdapter.TYPE_VOICE_ME ||
                itemType == MessageRecyclerAdapter.TYPE_VIDEO_ME ||
                itemType == MessageRecyclerAdapter.TYPE_SHARE_ME) {
            return true;
        }
        return false;
    }

    /**
     * Clears the pending item before saving, so a second call does nothing; a null pending item is
     * ignored by saveVideo.
     */
    public void saveVideoAfterPermissionGranted() {
        ImMessageItem imItem = pendingVideoItem;
        pendingVideoItem = null;
        saveVideo(imItem);
    }

    /**
     * Saves the first file of the video message through the activity, using its local flag and
     * current file data.
     */
    private void saveVideo(ImMessageItem imItem) {
        if(imItem == null){
            return;
        }
        if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
            FileItem fileItem = imItem.fileItemList.get(0);
            if(fileItem != null){
                activity.saveVideo(fileItem.local, fileItem.fileData);
            }
        }
    }

    /**
     * Turns a content row into a revoke notice in place; an empty revoke text leaves the row
     * unchanged.
     */
    public void revokeItem(long mid, String revokeContent){
        if(TextUtils.isEmpty(revokeContent)){
            return;
        }
        int position = -1;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && isRevokable(baseItem)){
                    ImMessageItem imItem = (ImMessageItem) baseItem;
                    if(imItem.mid == mid){
                        position = i;
                        // Media is cleaned up before itemType changes, because cleanupMediaFiles
                        // decides what to delete from the old type.
                        cleanupMediaFiles(imItem);
                        imItem.itemType = MessageRecyclerAdapter.TYPE_REVOKE_MSG;
                        imItem.content = revokeContent;
                        break;
                    }
                }
            }
        }
        if(position != -1){
            notifyItemChanged(position);
        }
    }
    /**
     * Content types that can become a revoke notice; notice rows and unrecognised messages are
     * excluded.
     */
    private boolean isRevokable(BaseItem item){
        if (item == null) {
            return false;
        }
        return (item.itemType == TYPE_IMG_ME || item.itemType == TYPE_IMG_OTHER ||
                item.itemType == TYPE_VIDEO_ME || item.itemType == TYPE_VIDEO_OTHER ||
                item.itemType == TYPE_VOICE_ME || item.itemType == TYPE_VOICE_OTHER ||
                item.itemType == TYPE_SHARE_ME || item.itemType == TYPE_SHARE_OTHER ||
                item.itemType == TYPE_TEXT_ME || item.itemType == TYPE_TEXT_OTHER || item.itemType == TYPE_QA_OTHER);
    }
    /**
     * Only this user's outgoing content rows take progress; the first matching mid wins and only
     * that row is redrawn.
     */
    public void updateItemProgress(long mid, int progress){
        int position = -1;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && (baseItem.itemType == MessageRecyclerAdapter.TYPE_IMG_ME ||
                        baseItem.itemType == MessageRecyclerAdapter.TYPE_VIDEO_ME ||
                        baseItem.itemType == MessageRecyclerAdapter.TYPE_VOICE_ME ||
                        baseItem.itemType == MessageRecyclerAdapter.TYPE_SHARE_ME || 
                        baseItem.itemType == MessageRecyclerAdapter.TYPE_TEXT_ME)){
                    ImMessageItem imItem = (ImMessageItem) baseItem;
                    if(imItem.mid == mid){
                        position = i;
                        imItem.progress = progress;
                        break;
                    }
                }
            }
        }
        if(position != -1){
            notifyItemChanged(position);
        }
    }
    /**
     * Updates an outgoing row after a send state change; mid must be positive, so rows still
     * lacking a server id are never matched here.
     */
    public void updateItemState(long mid, int state){
        int position = -1;
        if(mItems != null){
            for(int i = 0; i < mItems.size(); i++){
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && (baseItem.itemType == TYPE_IMG_ME ||
                        baseItem.itemType == TYPE_VIDEO_ME ||
                        baseItem.itemType == TYPE_VOICE_ME ||
                        baseItem.itemType == TYPE_SHARE_ME || 
                        baseItem.itemType == TYPE_TEXT_ME)){
                    ImMessageItem imItem = (ImMessageItem) baseItem;
                    if(mid > 0 && imItem.mid == mid){
                        position = i;
                        IMBaseMsgV1 item = null;
                        // convertType picks the store for the fresh copy: 1 room, 0 user, 2
                        // service; without a copy only the status changes.
                        if (imItem.convertType == 1) {
                            item = BTEngine.singleton().getImMgr().getRoomMsgById(mid);
                        } else if (imItem.convertType == 0) {
                            item = BTEngine.singleton().getImMgr().getUserMsgById(mid);
                        } else if (imItem.convertType == 2) {
                            item = BTEngine.singleton().getImMgr().getServiceMsgById(mid);
                        }
                        if (item != null) {
                            imItem.update(item);
                        }
                        // Status is written after update, so the passed state is the value the row
                        // ends with.
                        imItem.status = state;
                        break;
                    }
                }
            }
        }
        if(position != -1){
            notifyItemChanged(position);
        }
    }
    /**
     * Appends a message this user just sent; mediaType 1, 2, 3, 6 and 7 map to text, image, voice,
     * video and share, and any other value falls back to image.
     */
    public void updateAfterAddMedia(IMBaseMsgV1 item, int mediaType){
        int imType;
        if (mediaType == 1) {
            imType = TYPE_TEXT_ME;
        } else if (mediaType == 2) {
            imType = TYPE_IMG_ME;
        } else if (mediaType == 3) {
            imType = TYPE_VOICE_ME;
        } else if (mediaType == 6) {
            imType = TYPE_VIDEO_ME;
        } else if (mediaType == 7) {
            imType = TYPE_SHARE_ME;
        } else {
            imType = TYPE_IMG_ME;
        }
        // A time status of 1 inserts a time tip first, so the tip sits just above the new message;
        // each insert is notified on its own.
        if (item.getTimeStatus() == 1) {
            ImTimeTipItem timeTipItem = new ImTimeTipItem(context, TYPE_TIP_TIME, item.getCreateDate());
            mItems.add(timeTipItem);
            notifyItemInserted(mItems.size() - 1);
        }
        ImMessageItem imItem = new ImMessageItem(imType, item);
        mItems.add(imItem);
        notifyItemInserted(mItems.size() - 1);
    }
    /**
     * True only when the first row is visible and is not the load-more-up row, which means no
     * older history remains to load.
     */
    public boolean isTop(LinearLayoutManager layoutManager){
        if(layoutManager != null && mItems != null && !mItems.isEmpty() && layoutManager.findFirstVisibleItemPosition() == 0){
            BaseItem item = mItems.get(0);
            if(item != null && item.itemType != TYPE_MORE_UP){
                return true;
            }
        }
        return false;
    }
    /**
     * Valid positions run from 0 to size inclusive, where size appends; anything else is ignored.
     */
    public void addLastestItem(int position){
        if(mItems == null){
            return;
        }
        if(position < 0 || position > mItems.size()){
            return;
        }
        BaseItem lastestItem = new BaseItem(TYPE_LASTEST);
        mItems.add(position, lastestItem);
        notifyItemInserted(position);
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Exposure tracking runs only in service rooms and only for answer rows, tracked as links,
        // and incoming video rows.
        if(curRoomType == 2){
            //这里监控展示
            int position = holder.getAdapterPosition();
            if(position >= 0 && position < getItemCount()){
                BaseItem item = getItem(position);
                if(item == null){
                    return;
                }
                if(item.itemType == TYPE_QA_OTHER){
                    monitorItemView(holder.itemView, item, true);
                }else if(item.itemType == TYPE_VIDEO_OTHER){
                    monitorItemView(holder.itemView, item, false);
                }
            }
        }
    }

    /**
     * Builds the tracking map: links send the message content, videos send the first file's
     * gsonData when present.
     */
    private void monitorItemView(View view, BaseItem item, boolean isLink){
        if(item instanceof ImMessageItem){
            ImMessageItem imMessageItem = (ImMessageItem) item;
            HashMap<String, String> trackInfo = new HashMap<>();
            trackInfo.put("itemId", imMessageItem.mid + "");
            trackInfo.put("itemType", "imServiceMsgId");
            if(isLink){
                trackInfo.put("messageType", "Link");
                trackInfo.put("content", imMessageItem.content);
            }else{
                trackInfo.put("messageType", "Video");
                if(imMessageItem.fileItemList != null && !imMessageItem.fileItemList.isEmpty()){
                    FileItem fileItem = imMessageItem.fileItemList.get(0);
                    if(fileItem != null){
                        trackInfo.put("content", fileItem.gsonData);
                    }
                }
            }
            AliAnalytics.instance.monitorMsgView(view, pageName, null, trackInfo);
        }
    }

    /**
     * Click logging only fires for incoming video rows in service rooms.
     */
    private void logVideoClick(ImMessageItem imItem){
        if(imItem == null){
            return;
        }
        if(curRoomType == 2 && imItem.itemType == TYPE_VIDEO_OTHER){
            HashMap<String, String> trackInfo = new HashMap<>();
            trackInfo.put("itemId", imItem.mid + "");
            trackInfo.put("itemType", "imServiceMsgId");
            if(imItem.fileItemList != null && !imItem.fileItemList.isEmpty()){
                FileItem fileItem = imItem.fileItemList.get(0);
                if(fileItem != null){
                    trackInfo.put("content", fileItem.gsonData);
                }
            }
            AliAnalytics.logUserMsgV3(pageName, "Click_Video", null, trackInfo);
        }
    }

    /**
     * Link clicks are logged only in service rooms with a positive message id.
     */
    private void logLinkClick(String content, String link, long itemId){
        if(curRoomType == 2 && itemId > 0){
            HashMap<String, String> trackInfo = new HashMap<>();
            trackInfo.put("itemId", itemId + "");
            trackInfo.put("itemType", "imServiceMsgId");
            trackInfo.put("content", content);
            trackInfo.put("link", link);
            AliAnalytics.logUserMsgV3(pageName, "Click_Link", null, trackInfo);
        }
    }
}
