/*
 * Adapts a list of BaseItem rows for the message list of SubScriptionListActivity, creating one
 * kind of row view per item type and binding each item to it. Rows include time stamps, text
 * messages with clickable links, image and audio messages, several card layouts, a parent-task
 * row, an evaluation row, transparent spacers and a trailing load-more row. onCreateViewHolder
 * picks the layout from the view type, and ScriptionViewHolder.bindItem sends each item to a bind
 * method chosen by its itemType. Taps on rows and links come back through the listener interfaces
 * this adapter implements, and through a shared BTMovementMethod listener. Each tap is logged
 * through the activity or AliAnalytics and then opens an in-app URL, a web page, a media viewer or
 * video playback. Exposure of each row is reported when it is attached to the window.
 */
package com.dw.btime.usermsg.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.usermsg.SubScriptionListActivity;
import com.dw.btime.usermsg.view.EvaluationItem;
import com.dw.btime.usermsg.view.EvaluationItemView;
import com.dw.btime.usermsg.view.MsgParentTaskItem;
import com.dw.btime.usermsg.view.MsgParentTaskItemVIew;
import com.dw.btime.usermsg.view.ScriptionA2ItemView;
import com.dw.btime.usermsg.view.ScriptionA3ItemView;
import com.dw.btime.usermsg.view.ScriptionA5ItemView;
import com.dw.btime.usermsg.view.ScriptionB1ItemView;
import com.dw.btime.usermsg.view.ScriptionB2ItemView;
import com.dw.btime.usermsg.view.ScriptionB3ItemView;
import com.dw.btime.usermsg.view.ScriptionB4ItemView;
import com.dw.btime.usermsg.view.ScriptionClientA1ItemView;
import com.dw.btime.usermsg.view.ScriptionClientA3ItemView;
import com.dw.btime.usermsg.view.ScriptionItem;
import com.dw.btime.usermsg.view.TimeItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubScriptionAdapter extends BaseRecyclerAdapter implements OnMessageOpListener,
        ScriptionA3ItemView.OnContentClickListener, ScriptionB3ItemView.OnB3ContentClickListener
        , ScriptionB4ItemView.OnB4ClickListener {
    /**
     * Owning screen, used for logging, URL routing, audio and video playback and starting
     * activities.
     */
    private SubScriptionListActivity activity;
    /**
     * Row type codes compared against BaseItem.itemType in bindItem and against viewType in
     * onCreateViewHolder. The values must stay distinct even though they are not in order (TYPE_B4
     * is 19). TYPE_MORE, and any code that onCreateViewHolder does not handle, gets the load-more
     * row.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_A1 = 2;
    public static final int TYPE_A2 = 3;
    public static final int TYPE_A3 = 4;
    public static final int TYPE_A4 = 5;
    public static final int TYPE_A5 = 6;
    public static final int TYPE_B1 = 7;
    public static final int TYPE_B2 = 8;
    public static final int TYPE_B3 = 9;
    public static final int TYPE_B4 = 19;
    public static final int TYPE_DIV10 = 13;
    public static final int TYPE_DIV20 = 12;
    public static final int TYPE_DIV26 = 11;
    public static final int TYPE_DIV6 = 14;
    public static final int TYPE_DIV30 = 10;
    public static final int TYPE_PARENT_TASK = 15;
    public static final int TYPE_CLIENT_A1 = 16;
    public static final int TYPE_CLIENT_A3 = 17;
    public static final int TYPE_EVALUATION = 18;
    /**
     * Page name with id, read once in the constructor and used as the page for click logs sent
     * from logClick.
     */
    private String pageName;

    /**
     * The activity must be non-null, because its page name is read here.
     */
    public SubScriptionAdapter(SubScriptionListActivity activity, RecyclerView view, List<BaseItem> items) {
        super(view);
        this.activity = activity;
        pageName = activity.getPageNameWithId();
        this.setItems(items);
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position.
        return 0;
    }

    /**
     * Left empty, so avatar taps and long taps do nothing in this list.
     */
    @Override
    public void onAvatarClick(long uid) {

    }

    @Override
    public void onAvatarLongClick(long uid) {

    }
    /**
     * Looks up the tracking info of the first TYPE_A1 ScriptionItem whose mid matches. For
     * example, a link tapped in message 42 uses that row's logTrackInfoV2. If no such row exists,
     * logTrackInfo stays null, but the click is still logged with the link's title and url.
     */
    private void logClick(long mid, String url, String title) {
        String logTrackInfo = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == TYPE_A1) {
                    if (item instanceof ScriptionItem && ((ScriptionItem) item).mid == mid) {
                        logTrackInfo = item.logTrackInfoV2;
                        break;
                    }
                }
            }
        }
        HashMap<String, String> info = new HashMap<>();
        info.put("title", title);
        info.put("url", url);

        AliAnalytics.logUserMsgV3(pageName, "Click", logTrackInfo, info);
    }

    /**
     * Resend, send-link and long-press callbacks are no-ops in this list.
     */
    @Override
    public void onResend(int position, boolean isText) {

    }

    @Override
    public void onSendLink() {

    }

    @Override
    public void onContentLongClick(long mid, long time) {

    }

    /**
     * Only type 2 is handled here: it opens every file of the TYPE_CLIENT_A3 message with this mid
     * in the large viewer. Any other type is only logged. The log entry is written before the type
     * check, so a click is recorded even when nothing opens.
     */
    @Override
    public void onContentClick(int type, long mid, String url, boolean trackEnabled) {
        if (activity == null) return;

        activity.addLog("Click", url, null);

        if (type == 2) {
            List<FileItem> list = findFileItems(mid);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Null entries are skipped. For example, a list of three files with one null yields
            // two viewer pages.
            ArrayList<LargeViewParam> largeViews = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                FileItem fileItem = list.get(i);
                if (fileItem != null) {
                    largeViews.add(new LargeViewParam(fileItem));
                }
            }
            startLargeView(new LargeViewParams(largeViews));
        }
    }

    /**
     * Scans items for the TYPE_CLIENT_A3 row with this mid and returns its fileItemList as is. It
     * returns null when items is null or no row matches. The cast is made only after the itemType
     * check, so rows of other types are never cast.
     */
    private List<FileItem> findFileItems(long mid) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item == null || item.itemType != TYPE_CLIENT_A3) {
                    continue;
                }
                ScriptionItem scriptionItem = (ScriptionItem) item;
                if (scriptionItem.mid == mid) {
                    return scriptionItem.fileItemList;
                }
            }
        }
        return null;
    }

    /**
     * Two strings arrive here: url is only logged, and http is the address the activity jumps to.
     */
    @Override
    public void onB3Click(String http, int type, long mid, String url) {
        if (activity != null) {
            activity.addLog("Click", url, null);
            activity.jumpQbbUrl(http);
        }
    }

    /**
     * A video tap starts playback in the activity. Any other tap shows this one file alone in the
     * large viewer.
     */
    @Override
    public void onContentClick(boolean isVideo, FileItem fileItem, String url) {
        if (activity == null) return;

        activity.addLog("Click", url, null);

        if (isVideo) {
            activity.playVideo(fileItem);
        } else {
            LargeViewParam lp = new LargeViewParam(fileItem);
            ArrayList<LargeViewParam> largeViews = new ArrayList<>();
            largeViews.add(lp);
            startLargeView(new LargeViewParams(largeViews));
        }
    }

    /**
     * Empty URLs are ignored. A URL that BTUrl cannot parse (parser returns null) is also dropped
     * without feedback.
     */
    @Override
    public void onB4ContentClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            activity.loadBTUrl(btUrl, null, 0, activity.getPageName());
        }
    }

    /**
     * A cancel-follow URL is logged with State "0" and its uid parameter before it is loaded. uid
     * is an empty string when the URL has no params, and null when params lack a uid key. Every
     * other parsable URL is loaded without a log entry.
     */
    @Override
    public void onB4OperationItemViewClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            if (btUrl.isCancelFollowUser()) {
                String uid = "";
                if (btUrl.mParams != null) {
                    uid = btUrl.mParams.get("uid");
                }
                HashMap<String, String> propertyMap = new HashMap<>(2);
                propertyMap.put("State", "0");
                propertyMap.put("uid", uid);
                activity.addLog("Click", null, propertyMap);
            }
            activity.loadBTUrl(btUrl, null, 0, activity.getPageName());
        }
    }

    /**
     * Same routing as onB4ContentClick, for taps on the operation area of a B4 row.
     */
    @Override
    public void onB4OperationViewClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            activity.loadBTUrl(btUrl, null, 0, activity.getPageName());
        }
    }

    /**
     * Does nothing when there is no activity or the page list is empty. Otherwise it opens
     * BaseLargeViewActivity at the first page, with saving allowed.
     */
    private void startLargeView(LargeViewParams params) {
        if (activity == null || params == null
                || params.mLargeViewParams == null
                || params.mLargeViewParams.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, BaseLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", 0);
        activity.startActivity(intent);
    }

    /**
     * bindA1Item registers btMovementListener on the instance returned by
     * BTMovementMethod.getInstance(). This call removes it again, so that instance stops calling
     * into this adapter once the screen is gone. It should be called when the owning activity is
     * destroyed.
     */
    public void onDestroy() {
        BTMovementMethod.getInstance().removeOnBTMovementListener(btMovementListener);
    }

    /**
     * Handles taps on links inside message text. A non-empty url that BTUrl can parse is routed in
     * the app. A non-empty url that cannot be parsed opens the Help screen as a web view. An empty
     * url means a plain match such as the Linkify links added in bindA1Item, which
     * IMUtils.operLink handles from the matched content and link type. Every tap is then logged
     * through logClick with the message id.
     */
    private BTMovementMethod.OnBTMovementListener btMovementListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String content, BTMovementMethod.LinkType type, String url, long mid, String title) {
            if (!TextUtils.isEmpty(url)) {
                BTUrl btUrl = BTUrl.parser(url);
                if (btUrl != null) {
                    activity.loadBTUrl(btUrl, null, 0, activity.getPageName());
                } else {
                    Intent intent = new Intent(activity, Help.class);
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_title_type", 0);
                    activity.startActivity(intent);
                }
            } else {
                IMUtils.operLink(activity, content, type);
            }
            logClick(mid, url, title);
        }
    };

    /**
     * Tag-based holder for TYPE_A1 rows, which is also the image-loader target for the avatar. The
     * loader reports through the three ITarget callbacks. A placeholder or an error both show the
     * default avatar, and only a loaded result shows the fetched image.
     */
    static class ScriptionA1Holder implements ITarget {
        public ImageView headImage;
        public MonitorTextView nameText;
        public MonitorTextView contentText;

        @Override
        public void loadResult(Object result, int index) {
            // The result is cast to Drawable, so this target expects the loader to deliver
            // drawables.
            setImage((Drawable) result, index);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int index) {
            setImage(null, index);
        }

        @Override
        public void loadError(Drawable errorDrawable, int index) {
            setImage(null, index);
        }

        public void setImage(Drawable drawable, int index) {
            if (headImage != null) {
                if (drawable == null) {
                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    headImage.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Tag-based holder for TYPE_TIME rows, filled in onCreateViewHolder.
     */
    static class TimeHolder {
        MonitorTextView tipText;
    }

    /**
     * One holder class serves every row kind except load-more. Each bind method checks that
     * itemView is the expected view class before casting, so an item whose type does not match its
     * view is left unbound rather than throwing.
     */
    class ScriptionViewHolder extends BaseRecyclerHolder {

        ScriptionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Chooses between two rendering paths. If the content holds both "<a" and "</a>", it is
         * parsed as HTML; otherwise it is plain text and links are detected with Linkify. The
         * content string is rewritten in place on the item, so the converted text is what later
         * binds of the same item see.
         */
        private void bindA1Item(BaseItem item) {
            ScriptionA1Holder holder = (ScriptionA1Holder) itemView.getTag();
            if (null != holder) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                if (!TextUtils.isEmpty(dynamicItem.content)) {
                    if (dynamicItem.content.contains("<a") && dynamicItem.content.contains("</a>")) {
                        // Html.fromHtml treats newlines as whitespace, so they become <br> tags to
                        // keep the line breaks.
                        if (dynamicItem.content.contains("\n")) {
                            dynamicItem.content = dynamicItem.content.replaceAll("\n", "<br>");
                        }
                        // The anchor spans from the HTML are then swapped for spans that carry
                        // this message's mid. The mid is what btMovementListener passes on to
                        // logClick.
                        holder.contentText.setBTText(Html.fromHtml(dynamicItem.content));
                        IMUtils.replaceWithBTURLSpanAndId(holder.contentText, dynamicItem.mid);
                    } else {
                        try {
                            // In the plain-text path, <br> and </br> tags become real newlines,
                            // because the text is not parsed as HTML.
                            if (dynamicItem.content.contains("<br>") || dynamicItem.content.contains("</br>")) {
                                dynamicItem.content = dynamicItem.content.replaceAll("<br>", "\n").replaceAll("</br>", "\n");
                            }
                            holder.contentText.setBTText(dynamicItem.content);
                            // A highlight colour of 0 is fully transparent, so tapped links show
                            // no highlight box.
                            holder.contentText.setHighlightColor(0);
                            Linkify.addLinks(holder.contentText, RegexUtils.EMAIL_ADDRESS,
                                    null, null, null);
                            // Web URL matches are kept only when they contain no Chinese
                            // characters, through the isNotChinese match filter.
                            Linkify.addLinks(holder.contentText, RegexUtils.WEB_URL,
                                    null, (charSequence, i1, i2) -> isNotChinese(charSequence, i1, i2), null);
                            Linkify.addLinks(holder.contentText, RegexUtils.PHONE,
                                    null, null, null);
                            Linkify.addLinks(holder.contentText, RegexUtils.IP_ADDRESS,
                                    null, null, null);

                            // Runs after all four Linkify passes, so that every span they added is
                            // replaced with one that carries the mid.
                            IMUtils.replaceWithBTClickableSpanAndId(holder.contentText, dynamicItem.mid);

                        } catch (Exception e) {
                            // If any step throws, the error is printed and the text keeps whatever
                            // it had been set to before the failure.
                            e.printStackTrace();
                        }

                    }
                    // Set after both paths, so links in either kind of text receive taps through
                    // btMovementListener. addOnBTMovementListener runs on every bind of an A1 row.
                    BTMovementMethod method = BTMovementMethod.getInstance();
                    method.addOnBTMovementListener(btMovementListener);
                    holder.contentText.setMovementMethod(method);
                } else {
                    // Clears text left over from a recycled row when the message has no content.
                    holder.contentText.setBTText("");
                }

                // The avatar's display size is set from dimension resources before loading, so the
                // loader gets the size it should load at.
                if (dynamicItem.avatarItem != null) {
                    dynamicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    dynamicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                // The default avatar is shown at once, so a recycled row does not keep the
                // previous sender's picture while the new one loads.
                holder.headImage.setImageResource(R.drawable.ic_relative_default_f);
                BTImageLoader.loadImage(itemView.getContext(), dynamicItem.avatarItem, holder);
            }
        }

        /**
         * Linkify match filter: accepts the matched range only if it contains no Chinese
         * characters.
         */
        private boolean isNotChinese(CharSequence s, int start, int end) {
            String matcherStr = s.subSequence(start, end).toString();
            return !RegexUtils.isContainChinese(matcherStr);
        }

        private void bindA2Item(BaseItem item) {
            if (itemView instanceof ScriptionA2ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionA2ItemView) itemView).setInfo(dynamicItem);
                // The thumbnail comes from the first file item. With no files, null is passed to
                // the loader. The old thumbnail is cleared first so that a recycled row does not
                // show it.
                FileItem fileItem = null;
                if (dynamicItem.fileItemList != null && !dynamicItem.fileItemList.isEmpty()) {
                    fileItem = dynamicItem.fileItemList.get(0);
                }
                ((ScriptionA2ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionA2ItemView) itemView).getThumb());
                if (dynamicItem.avatarItem != null) {
                    dynamicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    dynamicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA2ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), dynamicItem.avatarItem, ((ScriptionA2ItemView) itemView).getAvatar());
            }
        }

        /**
         * Also used for TYPE_A4 items. This adapter receives content clicks from the row through
         * onContentClick(boolean, FileItem, String).
         */
        private void bindA3Item(BaseItem item) {
            if (itemView instanceof ScriptionA3ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionA3ItemView) itemView).setInfo(dynamicItem);
                ((ScriptionA3ItemView) itemView).setOnContentClickListener(SubScriptionAdapter.this);
                FileItem fileItem = null;
                if (dynamicItem.fileItemList != null && !dynamicItem.fileItemList.isEmpty()) {
                    fileItem = dynamicItem.fileItemList.get(0);
                }
                ((ScriptionA3ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionA3ItemView) itemView).getThumb());
                if (dynamicItem.avatarItem != null) {
                    dynamicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    dynamicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA3ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), dynamicItem.avatarItem, ((ScriptionA3ItemView) itemView).getAvatar());
            }
        }

        /**
         * The play state is shown only on the row whose mid equals the audioId in the audio
         * player's AudioHolder tag; every other row is reset to state 0. If the player or its tag
         * is missing or of another type, the exception is caught and the row keeps its previous
         * state. Audio taps go straight to the activity.
         */
        private void bindA5Item(BaseItem item) {
            if (itemView instanceof ScriptionA5ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionA5ItemView) itemView).setInfo(dynamicItem);
                try {
                    AudioHolder holder = (AudioHolder) activity.getAudioPlayer().getTag();
                    if (holder != null && holder.audioId == dynamicItem.mid) {
                        ((ScriptionA5ItemView) itemView).stateChanged(activity.getAudioPlayer().getPlayState());
                    } else {
                        ((ScriptionA5ItemView) itemView).stateChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ScriptionA5ItemView) itemView).setOnAudioClickListener(activity);
                if (dynamicItem.avatarItem != null) {
                    dynamicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    dynamicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA5ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), dynamicItem.avatarItem, ((ScriptionA5ItemView) itemView).getAvatar());
            }
        }

        /**
         * Loads only a thumbnail (the first file item, or null), with no avatar.
         */
        private void bindB1Item(BaseItem item) {
            if (itemView instanceof ScriptionB1ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionB1ItemView) itemView).setInfo(dynamicItem);
                FileItem fileItem = null;
                if (dynamicItem.fileItemList != null && !dynamicItem.fileItemList.isEmpty()) {
                    fileItem = dynamicItem.fileItemList.get(0);
                }
                ((ScriptionB1ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionB1ItemView) itemView).getThumb());
            }
        }

        /**
         * Only the view's own setInfo is needed; this row loads no images and has no listener.
         */
        private void bindB2Item(BaseItem item) {
            if (itemView instanceof ScriptionB2ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionB2ItemView) itemView).setInfo(dynamicItem);
            }
        }

        /**
         * Tap callbacks arrive in onB3Click.
         */
        private void bindB3Item(BaseItem item) {
            if (itemView instanceof ScriptionB3ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionB3ItemView) itemView).setInfo(dynamicItem);
                ((ScriptionB3ItemView) itemView).setB3Listener(SubScriptionAdapter.this);
            }
        }

        /**
         * Taps on content and on operation areas arrive in the three onB4 callbacks.
         */
        private void bindB4Item(BaseItem item) {
            if (!(itemView instanceof ScriptionB4ItemView)) {
                return;
            }

            ScriptionItem scriptionItem = (ScriptionItem) item;
            ((ScriptionB4ItemView) itemView).setInfo(scriptionItem);
            ((ScriptionB4ItemView) itemView).setB4ClickListener(SubScriptionAdapter.this);

            FileItem fileItem = null;
            if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                fileItem = scriptionItem.fileItemList.get(0);
            }
            ((ScriptionB4ItemView) itemView).setThumb(null);
            BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionB4ItemView) itemView).getThumb());
        }

        /**
         * The view itself is the image-loader target for the avatar, and its avatar is cleared
         * before the load starts.
         */
        private void bindParentTaskItem(BaseItem item) {
            if (itemView instanceof MsgParentTaskItemVIew) {
                MsgParentTaskItem parentTaskItem = (MsgParentTaskItem) item;
                ((MsgParentTaskItemVIew) itemView).setInfo(parentTaskItem);
                ((MsgParentTaskItemVIew) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), parentTaskItem.avatarItem, ((MsgParentTaskItemVIew) itemView));
            }
        }

        /**
         * btMovementListener is passed to the view, so links in this row use the same routing and
         * logging as TYPE_A1 text. Content clicks come back through onContentClick(int, long,
         * String, boolean).
         */
        private void bindClientA1Item(BaseItem item) {
            if (itemView instanceof ScriptionClientA1ItemView) {
                ScriptionItem dynamicItem = (ScriptionItem) item;
                ((ScriptionClientA1ItemView) itemView).setInfo(dynamicItem, btMovementListener);
                ((ScriptionClientA1ItemView) itemView).setListener(SubScriptionAdapter.this);
                if (dynamicItem.avatarItem != null) {
                    dynamicItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    dynamicItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionClientA1ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), dynamicItem.avatarItem, ((ScriptionClientA1ItemView) itemView));
            }
        }

        /**
         * A content click on this row arrives with a type and a mid, and is resolved back to this
         * item through findFileItems.
         */
        private void bindClientA3Item(BaseItem item) {
            if (itemView instanceof ScriptionClientA3ItemView) {
                ScriptionItem scriptionItem = (ScriptionItem) item;
                ((ScriptionClientA3ItemView) itemView).setInfo(scriptionItem);
                ((ScriptionClientA3ItemView) itemView).setListener(SubScriptionAdapter.this);
                FileItem fileItem = null;
                if (scriptionItem.fileItemList != null && !scriptionItem.fileItemList.isEmpty()) {
                    fileItem = scriptionItem.fileItemList.get(0);
                }
                ((ScriptionClientA3ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(getContext(), fileItem, ((ScriptionClientA3ItemView) itemView).getThumb());
                if (scriptionItem.avatarItem != null) {
                    scriptionItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_width);
                    scriptionItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionClientA3ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), scriptionItem.avatarItem, ((ScriptionClientA3ItemView) itemView).getAvatar());
            }
        }

        /**
         * Like the parent-task row, the evaluation view is its own avatar load target.
         */
        private void bindEvaluationItem(BaseItem item) {
            if (itemView instanceof EvaluationItemView) {
                EvaluationItem evaluationItem = (EvaluationItem) item;
                ((EvaluationItemView) itemView).setInfo(evaluationItem);
                ((EvaluationItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), evaluationItem.avatarItem, ((EvaluationItemView) itemView));
            }
        }

        /**
         * Dispatches on itemType. TYPE_A3 and TYPE_A4 share one binder. Spacer types and TYPE_MORE
         * match no branch, so nothing is bound for them. A time row shows its text only if its tag
         * holder exists.
         */
        public void bindItem(BaseItem item) {
            if (item.itemType == TYPE_TIME) {
                TimeItem timeItem = (TimeItem) item;
                TimeHolder holder = (TimeHolder) itemView.getTag();
                if (holder != null) {
                    holder.tipText.setText(timeItem.time);
                }
            } else if (item.itemType == TYPE_A1) {
                bindA1Item(item);
            } else if (item.itemType == TYPE_A2) {
                bindA2Item(item);
            } else if (item.itemType == TYPE_A3 || item.itemType == TYPE_A4) {
                bindA3Item(item);
            } else if (item.itemType == TYPE_A5) {
                bindA5Item(item);
            } else if (item.itemType == TYPE_B1) {
                bindB1Item(item);
            } else if (item.itemType == TYPE_B2) {
                bindB2Item(item);
            } else if (item.itemType == TYPE_B3) {
                bindB3Item(item);
            } else if (item.itemType == TYPE_B4) {
                bindB4Item(item);
            } else if (item.itemType == TYPE_PARENT_TASK) {
                bindParentTaskItem(item);
            } else if (item.itemType == TYPE_CLIENT_A1) {
                bindClientA1Item(item);
            } else if (item.itemType == TYPE_CLIENT_A3) {
                bindClientA3Item(item);
            } else if (item.itemType == TYPE_EVALUATION) {
                bindEvaluationItem(item);
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // TYPE_TIME and TYPE_A1 rows keep their child views in a tag holder. Every other row type
        // is a custom view that binds itself through setInfo.
        if (viewType == TYPE_TIME) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_time_item_view,
                    parent, false);
            TimeHolder holder = new TimeHolder();
            holder.tipText = itemView.findViewById(R.id.tip_tv);
            itemView.setTag(holder);
        } else if (viewType == TYPE_A1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_a1_item_view,
                    parent, false);
            ScriptionA1Holder holder = new ScriptionA1Holder();
            holder.headImage = itemView.findViewById(R.id.head_iv);
            holder.contentText = itemView.findViewById(R.id.content_tv);
            holder.nameText = itemView.findViewById(R.id.name_tv);
            itemView.setTag(holder);
        } else if (viewType == TYPE_A2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_a2_item_view,
                    parent, false);
        } else if (viewType == TYPE_A3 || viewType == TYPE_A4) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_a3_item_view,
                    parent, false);
        } else if (viewType == TYPE_A5) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_a5_item_view,
                    parent, false);
        } else if (viewType == TYPE_B1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_b1_item_view,
                    parent, false);
        } else if (viewType == TYPE_B2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_b2_item_view,
                    parent, false);
        } else if (viewType == TYPE_B3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_b3_item_view,
                    parent, false);
        } else if (viewType == TYPE_B4) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_b4_item_view,
                    parent, false);
        } else if (viewType == TYPE_DIV20) {
            // Spacer rows are plain ImageViews with a transparent drawable and background. Their
            // only effect is their height, taken from a dimension resource, across the full width.
            // The five spacer branches differ only in that resource.
            itemView = new ImageView(parent.getContext());
            ((ImageView) itemView).setImageDrawable(new ColorDrawable(0));
            ((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setBackgroundColor(0);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div)));
        } else if (viewType == TYPE_DIV10) {
            itemView = new ImageView(parent.getContext());
            ((ImageView) itemView).setImageDrawable(new ColorDrawable(0));
            ((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setBackgroundColor(0);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div)));
        } else if (viewType == TYPE_DIV6) {
            itemView = new ImageView(parent.getContext());
            ((ImageView) itemView).setImageDrawable(new ColorDrawable(0));
            ((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setBackgroundColor(0);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.list_divider_6px)));
        } else if (viewType == TYPE_DIV30) {
            itemView = new ImageView(parent.getContext());
            ((ImageView) itemView).setImageDrawable(new ColorDrawable(0));
            ((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setBackgroundColor(0);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div)));
        } else if (viewType == TYPE_DIV26) {
            itemView = new ImageView(parent.getContext());
            ((ImageView) itemView).setImageDrawable(new ColorDrawable(0));
            ((ImageView) itemView).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.setBackgroundColor(0);
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.list_divider_26px)));
        } else if (viewType == TYPE_PARENT_TASK) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.parent_task_item_view,
                    parent, false);
        } else if (viewType == TYPE_CLIENT_A1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_client_a1_item_view,
                    parent, false);
        } else if (viewType == TYPE_CLIENT_A3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.scription_client_a3_item_view,
                    parent, false);
        } else if (viewType == TYPE_EVALUATION) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.evaluation_item_view,
                    parent, false);
        } else {
            // Fallback for TYPE_MORE and any other unhandled type: a 42dp load-more row. It
            // returns a RecyclerMoreHolder marked as isUploadMore instead of a
            // ScriptionViewHolder, so onBindViewHolder never binds it.
            itemView = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            itemView.setBackgroundResource(R.color.bg_page);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    BTScreenUtils.dp2px(context, 42.0F)));
            RecyclerMoreHolder holder = new RecyclerMoreHolder(itemView);
            holder.isUploadMore = true;
            return holder;
        }
        return new ScriptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Only ScriptionViewHolder rows are bound. The position indexes items directly, so items
        // must match what the RecyclerView shows.
        if (holder instanceof ScriptionViewHolder) {
            ((ScriptionViewHolder) holder).bindItem(items.get(position));
        }
    }

    /**
     * Reports row exposure each time a row is attached. getAdapterPosition can be negative while a
     * row has no adapter position, and items can change size, hence the range check before
     * indexing.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Gathers the row's log track info and ad track list. For a ScriptionItem, its sub-log
        // infos are wrapped in an ExtraLogObj only when they are non-null; otherwise extraLogObj
        // stays null.
        String logTrackInfoV2 = BaseItem.getLogTrackInfo(baseItem);
        List<AdTrackApi> adTrackList = BaseItem.getAdTrackApiList(baseItem);
        AliAnalytics.ExtraLogObj extraLogObj = null;
        if (baseItem instanceof ScriptionItem) {
            List<AliAnalytics.LogCompose> infos = ((ScriptionItem) baseItem)
                    .getSubLogtrackInfos();
            if(infos != null){
                extraLogObj = new AliAnalytics.ExtraLogObj();
                extraLogObj.infos = infos;
            }
        }

        // The attached row's view, the page name with id and the gathered tracking data go to
        // AliAnalytics.monitorMsgView.
        AliAnalytics.instance.monitorMsgView(holder.itemView, activity.getPageNameWithId
                        (), logTrackInfoV2,
                null, extraLogObj, adTrackList);
    }
}
