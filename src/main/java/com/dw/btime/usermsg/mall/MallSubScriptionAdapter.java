/*
 * Feeds a RecyclerView with the mall subscription message list by mapping each BaseItem's itemType
 * to one of the TYPE_ constants and binding it through ItemHolder. Row creation in
 * onCreateViewHolder and binding in ItemHolder.bind both dispatch on the same constants, so a new
 * type needs a branch in each. Clicks from row views come back through the listener interfaces
 * this class implements and are routed to the owning fragment, which opens in-app URLs, web pages,
 * the large image viewer or video playback and records click logs. Exposure logging runs in
 * onViewAttachedToWindow. linkListener is added to the shared BTMovementMethod during binding, so
 * onDestroy must be called to remove it.
 */
package com.dw.btime.usermsg.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.OnMessageOpListener;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.usermsg.view.EvaluationItem;
import com.dw.btime.usermsg.view.EvaluationItemView;
import com.dw.btime.usermsg.view.MallC3ScriptionItem;
import com.dw.btime.usermsg.view.MsgMallScriptionC1ItemView;
import com.dw.btime.usermsg.view.MsgMallScriptionC2ItemView;
import com.dw.btime.usermsg.view.MsgMallScriptionC3ItemView;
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
import java.util.Map;

public class MallSubScriptionAdapter extends BaseRecyclerAdapter implements OnMessageOpListener,
        ScriptionA3ItemView.OnContentClickListener
        , ScriptionB3ItemView.OnB3ContentClickListener, ScriptionB4ItemView.OnB4ClickListener{
    /**
     * Has no branch of its own in onCreateViewHolder; this value and any type not listed there
     * fall through to the load-more footer.
     */
    public static final int TYPE_MORE = 0;

    /**
     * Row type codes compared against BaseItem.itemType. The values do not follow declaration
     * order (B4 is 19, C1 to C3 are 20 to 22), so each must stay unique across the whole set,
     * dividers included.
     */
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
    public static final int TYPE_C1 = 20;
    public static final int TYPE_C2 = 21;
    public static final int TYPE_C3 = 22;

    /**
     * Spacer rows built as transparent ImageViews whose height comes from the matching dimension
     * resource; ItemHolder.bind has no branch for them, so binding leaves them untouched.
     */
    public static final int TYPE_DIV30 = 10;
    public static final int TYPE_DIV26 = 11;
    public static final int TYPE_DIV20 = 12;
    public static final int TYPE_DIV10 = 13;
    public static final int TYPE_DIV6 = 14;
    public static final int TYPE_PARENT_TASK = 15;
    public static final int TYPE_CLIENT_A1 = 16;
    public static final int TYPE_CLIENT_A3 = 17;
    public static final int TYPE_EVALUATION = 18;
    /**
     * Owning screen that handles navigation, logging and audio state; each click handler returns
     * early when it is null.
     */
    private MallSubScriptionFragment fragment;
    /**
     * Starts as the shared instance and is replaced in the constructor by the fragment's own
     * logger when it has one.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    /**
     * Read once in the constructor and passed along with every log and URL load.
     */
    private String pageName;

    /**
     * Used by A1 rows, where bindText adds it to the BTMovementMethod singleton, and by client A1
     * rows, which receive it directly; onDestroy removes it from the singleton.
     */
    private BTMovementMethod.OnBTMovementListener linkListener = new BTMovementMethod.OnBTMovementListener() {
        @Override
        public void onLinkClicked(String url, BTMovementMethod.LinkType linkType, String strContent,
                                  long id, String title) {
            if (null == fragment) {
                return;
            }
            // A non-empty strContent is tried first as an in-app URL, and if BTUrl cannot parse
            // it, it opens as a web page in Help with title type 0. An empty strContent falls back
            // to IMUtils.operLink with the raw url and its link type.
            if(!TextUtils.isEmpty(strContent)){
                BTUrl btUrl = BTUrl.parser(strContent);
                if (btUrl != null) {
                    fragment.loadBTUrl(btUrl, null, 0, pageName);
                }else{
                    Intent intent = new Intent(fragment.getContext(), Help.class);
                    intent.putExtra("webview_url", strContent);
                    intent.putExtra("webview_title_type", 0);
                    Context context = fragment.getContext();
                    // The activity start is skipped when the fragment has no context.
                    if (null != context){
                        fragment.getContext().startActivity(intent);
                    }
                }

            }else{
                IMUtils.operLink(fragment.getContext(), url, linkType);
            }
            // strContent, not url, is logged as the url property, so links handled by operLink are
            // logged with an empty or null url.
            logLinkClick(id, strContent, title);
        }
    };

    /**
     * fragment must be non-null, because it is dereferenced before anything else; the item list is
     * handed to the base adapter through setItems.
     */
    public MallSubScriptionAdapter(MallSubScriptionFragment fragment, RecyclerView rv, List<BaseItem> items) {
        super(rv);
        this.fragment = fragment;
        if (fragment.getAliLog() != null) {
            this.analytics = fragment.getAliLog();
        }
        this.pageName = fragment.getPageNameWithId();
        setItems(items);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the view for a type and wraps it in ItemHolder, except in the fallback branch, which
     * returns a RecyclerMoreHolder flagged isUploadMore with a fixed height of 42dp. Time and A1
     * rows keep a small lookup object in the view tag so bind can reach their child views without
     * searching again.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_TIME) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_time_item_view, parent,
                    false);
            TimeHolder holder = new TimeHolder();
            holder.tipView = (MonitorTextView) view.findViewById(R.id.tip_tv);
            view.setTag(holder);
        } else if (isTypeA(viewType)) {
            view = inflateA(parent, viewType);
        } else if (isTypeB(viewType)) {
            view = inflateB(parent, viewType);
        } else if (viewType == TYPE_DIV20) {
            view = new ImageView(parent.getContext());
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(Color.TRANSPARENT);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div));
            view.setLayoutParams(lp);
        } else if (viewType == TYPE_DIV10) {
            view = new ImageView(parent.getContext());
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(Color.TRANSPARENT);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div));
            view.setLayoutParams(lp);
        } else if (viewType == TYPE_DIV6) {
            view = new ImageView(parent.getContext());
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(Color.TRANSPARENT);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.list_divider_6px));
            view.setLayoutParams(lp);
        } else if (viewType == TYPE_DIV30) {
            view = new ImageView(parent.getContext());
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(Color.TRANSPARENT);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div));
            view.setLayoutParams(lp);
        } else if (viewType == TYPE_DIV26) {
            view = new ImageView(parent.getContext());
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundColor(Color.TRANSPARENT);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.list_divider_26px));
            view.setLayoutParams(lp);
        } else if (viewType == TYPE_PARENT_TASK) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_task_item_view, parent,
                    false);
        } else if (viewType == TYPE_CLIENT_A1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_client_a1_item_view, parent,
                    false);
        } else if (viewType == TYPE_CLIENT_A3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_client_a3_item_view, parent,
                    false);
        }else if (viewType == TYPE_EVALUATION) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluation_item_view, parent, false);
        }else if (viewType == TYPE_C1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_mall_c1_item_view,parent,false);
        }else if (viewType == TYPE_C2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_mall_c2_item_view,parent,false);
        }else if (viewType == TYPE_C3){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_mall_c3_item_view,parent,false);
        } else {
            // Reached for TYPE_MORE and for any type not matched above.
            view = LayoutInflater.from(context).inflate(R.layout.list_load_more,
                    parent, false);
            view.setBackgroundResource(R.color.bg_page);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , BTScreenUtils.dp2px(context, 42)));
            RecyclerMoreHolder holder = new RecyclerMoreHolder(view);
            holder.isUploadMore = true;
            return holder;
        }

        return new ItemHolder(view);
    }

    /**
     * Decides which helper inflates a type; adding a type here without a matching branch in
     * inflateA or inflateB yields a null view.
     */
    private boolean isTypeA(int type) {
        return type == TYPE_A1 || type == TYPE_A2 || type == TYPE_A3 || type == TYPE_A4 || type == TYPE_A5;
    }

    private boolean isTypeB(int type) {
        return type == TYPE_B1 || type == TYPE_B2 || type == TYPE_B3 || type == TYPE_B4;
    }

    /**
     * Only A1 gets an AvatarTarget tag; the other A layouts are custom views bound through their
     * own setters, which is why the bind methods check itemView's class before casting.
     */
    private View inflateA(ViewGroup parent, int type) {
        View view = null;
        if (type == TYPE_A1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_a1_item_view, parent,
                    false);
            AvatarTarget holder = new AvatarTarget();
            holder.headView = (ImageView) view.findViewById(R.id.head_iv);
            holder.contentView = (MonitorTextView) view.findViewById(R.id.content_tv);
            holder.nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
            view.setTag(holder);
        } else if (type == TYPE_A2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_a2_item_view, parent,
                    false);
        } else if (type == TYPE_A3 || type == TYPE_A4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_a3_item_view, parent,
                    false);
        } else if (type == TYPE_A5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_a5_item_view, parent,
                    false);
        }
        return view;
    }

    private View inflateB(ViewGroup parent, int type) {
        View view = null;
        if (type == TYPE_B1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_b1_item_view, parent,
                    false);
        } else if (type == TYPE_B2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_b2_item_view, parent,
                    false);
        } else if (type == TYPE_B3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_b3_item_view, parent,
                    false);
        } else if (type == TYPE_B4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scription_b4_item_view, parent,
                    false);
        }
        return view;
    }

    /**
     * Registers exposure logging each time a row is attached. getAdapterPosition can return
     * NO_POSITION (-1) while a layout is pending, and the range check rejects it.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int pos = holder.getAdapterPosition();
        if (items != null && 0 <= pos && pos < items.size()) {
            BaseItem baseItem = items.get(pos);
            String trackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.ExtraLogObj extraLogObj = null;
            // Scription rows may carry sub log infos, which go into extraLogObj only when present.
            if (baseItem instanceof ScriptionItem) {
                if (baseItem.itemType == TYPE_C3) {
                    // C3 items are not monitored here
                    return;
                }
                ScriptionItem scriptionItem = (ScriptionItem) baseItem;
                List<AliAnalytics.LogCompose> infos = scriptionItem.getSubLogtrackInfos();
                if (infos != null) {
                    extraLogObj = new AliAnalytics.ExtraLogObj();
                    extraLogObj.infos = infos;
                }
                // For B3 rows, each attachment is monitored on the same itemView with its own
                // track info before the row itself is monitored; a row with 3 attachments makes 4
                // monitorMsgView calls.
                if (((ScriptionItem) baseItem).itemType == TYPE_B3 && ((ScriptionItem) baseItem).attachList != null) {
                    for (MsgAttach item : ((ScriptionItem) baseItem).attachList) {
                        analytics.monitorMsgView(holder.itemView,
                                pageName, item.getLogTrackInfo(), null, null,
                                null);
                    }
                }
            }
            // trackInfo and adTrackApiList come from the item itself; extraLogObj stays null for
            // rows that are not ScriptionItem.
            analytics.monitorMsgView(holder.itemView, pageName, trackInfo, null, extraLogObj, adTrackApiList);
        }
    }

    /**
     * Finds the first A1 ScriptionItem whose mid equals the clicked message id and uses its
     * logTrackInfoV2. If none matches, the click is still logged with null track info. For
     * example, a click with mid 42 where the item at index 3 has mid 42 logs that item's info and
     * stops the scan. Logging goes through the static AliAnalytics.logUserMsgV3, not the analytics
     * field.
     */
    private void logLinkClick(long mid, String url, String title) {
        String logTrackInfo = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == MallSubScriptionAdapter.TYPE_A1 && item instanceof ScriptionItem) {
                    ScriptionItem scriptionItem = ((ScriptionItem) item);
                    if (scriptionItem.mid == mid) {
                        logTrackInfo = item.logTrackInfoV2;
                        break;
                    }
                }
            }
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("title", title);
        props.put("url", url);
        AliAnalytics.logUserMsgV3(pageName,
                "Click",
                logTrackInfo, props);
    }

    /**
     * Must be called when the screen goes away, because bindText adds linkListener to the shared
     * BTMovementMethod instance and only this call removes it.
     */
    public void onDestroy() {
        BTMovementMethod.getInstance().removeOnBTMovementListener(linkListener);
    }

    /**
     * Only ItemHolder rows are bound here; the load-more footer is not.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(items.get(position));
        }
    }

    /**
     * The avatar, long-press, send-link and resend callbacks take no action in this list.
     */
    @Override
    public void onAvatarClick(long mid) {

    }

    @Override
    public void onAvatarLongClick(long mid) {

    }

    @Override
    public void onContentLongClick(long mid, long id) {

    }

    /**
     * Called back by rows that were given this adapter as their content click listener. The click
     * is logged first. Only type 2 then opens the large viewer, using every non-null file of the
     * client A3 item whose mid matches; other types are only logged.
     */
    @Override
    public void onContentClick(int type, long mid, String logInfo, boolean isVideo) {
        if (fragment == null) {
            return;
        }
        fragment.addLog("Click", logInfo, null);
        if (type == 2) {
            List<FileItem> fileItems = getFileItems(mid);
            // Nothing opens when no client A3 item matches or the match has no files.
            if (fileItems == null || fileItems.isEmpty()) {
                return;
            }
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<LargeViewParam>();
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem item = fileItems.get(i);
                if (item != null) {
                    largeViewParams.add(new LargeViewParam(item));
                }
            }
            openLargeView(new LargeViewParams(largeViewParams));
        }
    }

    /**
     * A video goes to the fragment's player; an image opens the large viewer with that one file.
     */
    @Override
    public void onContentClick(boolean isVideo, FileItem fileItem, String logInfo) {
        if (fragment == null) {
            return;
        }
        fragment.addLog("Click", logInfo, null);
        if (isVideo) {
            fragment.playVideo(fileItem);
        } else {
            LargeViewParam largeViewParam = new LargeViewParam(fileItem);
            ArrayList<LargeViewParam> list = new ArrayList<>();
            list.add(largeViewParam);
            openLargeView(new LargeViewParams(list));
        }
    }

    /**
     * Scans TYPE_CLIENT_A3 rows in order and returns the fileItemList reference of the first one
     * with a matching mid, or null when items is null or nothing matches.
     */
    private List<FileItem> getFileItems(long mid) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item != null && item.itemType == MallSubScriptionAdapter.TYPE_CLIENT_A3) {
                    if (((ScriptionItem) item).mid == mid) {
                        return ((ScriptionItem) item).fileItemList;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the fragment is null or the parameter list is null or empty; otherwise
     * starts the viewer at index 0 with saving enabled.
     */
    private void openLargeView(LargeViewParams params) {
        if (fragment == null || params == null || params.mLargeViewParams == null
                || params.mLargeViewParams.isEmpty()) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), BaseLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", 0);
        fragment.startActivity(intent);
    }

    @Override
    public void onSendLink() {

    }

    /**
     * Image-loader target for A1 rows that also holds the row's text views. Placeholder and error
     * results both show the default avatar, so the head view never keeps an image from a recycled
     * row.
     */
    static class AvatarTarget implements ITarget {
        public ImageView headView;
        public MonitorTextView contentView;
        public MonitorTextView nameView;

        private AvatarTarget() {
        }

        /**
         * The result is cast to Drawable, so this target works only with loads that deliver a
         * Drawable.
         */
        @Override
        public void loadResult(Object drawable, int fromType) {
            setImage((Drawable) drawable, fromType);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int fromType) {
            setImage(null, fromType);

        }

        @Override
        public void loadError(Drawable errorDrawable, int fromType) {
            setImage(null, fromType);
        }

        public void setImage(Drawable drawable, int fromType) {
            if (headView != null) {
                if (drawable == null) {
                    headView.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    headView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * View-tag holder for time rows, set in onCreateViewHolder and read in bind.
     */
    static class TimeHolder {
        MonitorTextView tipView;

        private TimeHolder() {
        }
    }

    /**
     * Holder for every row type except the load-more footer.
     */
    class ItemHolder extends BaseRecyclerHolder {
        ItemHolder(View v) {
            super(v);
        }

        /**
         * Dispatches on itemType. Each branch casts the item to the class its type carries, so an
         * item whose itemType does not match its class throws ClassCastException. Divider and
         * unknown types pass through without any work.
         */
        public void bind(BaseItem info) {
            if (info.itemType == TYPE_TIME) {
                TimeItem item = (TimeItem) info;
                TimeHolder holder = (TimeHolder) itemView.getTag();
                // The tag is missing when the view was not built by the TYPE_TIME branch, and
                // binding then does nothing.
                if (holder != null) {
                    holder.tipView.setText(item.time);
                }
            } else if (info.itemType == TYPE_A1) {
                bindText(info);
            } else if (info.itemType == TYPE_A2) {
                bindA2(info);
            } else if (info.itemType == TYPE_A3 || info.itemType == TYPE_A4) {
                bindA3(info);
            } else if (info.itemType == TYPE_A5) {
                bindA5(info);
            }else if (info.itemType == TYPE_B1) {
                bindB1(info);
            }else if (info.itemType == TYPE_B2){
                bindB2(info);
            }else if (info.itemType == TYPE_B3){
                bindB3(info);
            }else if (info.itemType == TYPE_B4){
                bindB4(info);
            }else if(info.itemType == TYPE_PARENT_TASK){
                bindParentTask(info);
            }else if (info.itemType == TYPE_CLIENT_A1) {
                bindClientA1(info);
            } else if (info.itemType == TYPE_CLIENT_A3) {
                bindClientA3(info);
            } else if (info.itemType == TYPE_EVALUATION) {
                bindEvaluation(info);
            }
            else if (info.itemType == TYPE_C1){
                bindC1(info);
            }
            else if (info.itemType == TYPE_C2){
                bindC2(info);
            }else if (info.itemType == TYPE_C3){
                bindC3(info);
            }
        }

        /**
         * Renders A1 text as HTML when it contains an anchor, and otherwise as plain text with
         * links found by Linkify. It then attaches BTMovementMethod with linkListener so that taps
         * reach onLinkClicked. item.content is rewritten in place, so later binds see the
         * converted text; the contains checks make a second pass change nothing.
         */
        private void bindText(BaseItem info) {
            AvatarTarget holder = (AvatarTarget) itemView.getTag();
            if (holder != null) {
                ScriptionItem item = (ScriptionItem) info;
                if (!TextUtils.isEmpty(item.content)) {
                    // Html.fromHtml ignores raw newlines, so they become <br> first to keep the
                    // line breaks.
                    if (item.content.contains("<a") &&
                            item.content.contains("</a>")) {
                        if (item.content.contains("\n")) {
                            item.content = item.content.replaceAll("\n", "<br>");
                        }
                        holder.contentView.setBTText(Html.fromHtml(item.content));
                        IMUtils.replaceWithBTURLSpanAndId(holder.contentView, item.mid);
                    } else {
                        try {
                            // Plain text gets the reverse conversion: <br> and </br> become real
                            // newlines, so "a<br>b" shows as two lines.
                            if (item.content.contains("<br>") || item.content.contains("</br>")) {
                                item.content = item.content.replaceAll("<br>", "\n").replaceAll("</br>", "\n");
                            }
                            holder.contentView.setBTText(item.content);
                            holder.contentView.setHighlightColor(Color.TRANSPARENT);
                            // Patterns are applied in this order, and a web URL match is kept only
                            // when isNotChinese accepts the matched text.
                            Linkify.addLinks(holder.contentView, RegexUtils.EMAIL_ADDRESS, null, null, null);
                            Linkify.addLinks(holder.contentView, RegexUtils.WEB_URL, null, this::isNotChinese, null);
                            Linkify.addLinks(holder.contentView, RegexUtils.PHONE, null, null, null);
                            Linkify.addLinks(holder.contentView, RegexUtils.IP_ADDRESS, null, null, null);
                            IMUtils.replaceWithBTClickableSpanAndId(holder.contentView, item.mid);
                        } catch (Exception e) {
                            // Any failure while linking is printed and swallowed, leaving whatever
                            // text was already set.
                            e.printStackTrace();
                        }
                    }
                    // Both content branches end here, so their links become clickable and are
                    // reported to linkListener.
                    BTMovementMethod movementMethod = BTMovementMethod.getInstance();
                    movementMethod.addOnBTMovementListener(linkListener);
                    holder.contentView.setMovementMethod(movementMethod);
                } else {
                    // Clears text left over from a recycled row.
                    holder.contentView.setBTText("");
                }
                if (item.avatarItem != null) {
                    // The avatar's display size is set from dimension resources before it goes to
                    // the loader.
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                // Reset to the default avatar first so a recycled row does not show the previous
                // avatar while the new one loads.
                holder.headView.setImageResource(R.drawable.ic_relative_default_f);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, holder);
            }
        }

        /**
         * Linkify match filter that accepts a URL match only when the matched range contains no
         * Chinese text, as judged by RegexUtils.
         */
        private boolean isNotChinese(CharSequence s, int start, int end) {
            return !RegexUtils.isContainChinese(s.subSequence(start, end).toString());
        }

        /**
         * Shows the first attached file as the thumbnail (null when there is none) and loads the
         * avatar; setThumb(null) and setAvatar(null) clear recycled images before each load.
         */
        private void bindA2(BaseItem info) {
            if (itemView instanceof ScriptionA2ItemView) {
                ScriptionItem item = (ScriptionItem) info;
                ((ScriptionA2ItemView) itemView).setInfo(item);
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                ((ScriptionA2ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionA2ItemView) itemView).getThumb());

                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA2ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((ScriptionA2ItemView) itemView).getAvatar());
            }
        }

        /**
         * Same image steps as bindA2, with this adapter also set as the content click listener so
         * taps reach onContentClick.
         */
        private void bindA3(BaseItem info) {
            if (itemView instanceof ScriptionA3ItemView) {
                ScriptionItem item = (ScriptionItem) info;
                ((ScriptionA3ItemView) itemView).setInfo(item);
                ((ScriptionA3ItemView) itemView).setOnContentClickListener(MallSubScriptionAdapter.this);
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                ((ScriptionA3ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionA3ItemView) itemView).getThumb());

                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA3ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((ScriptionA3ItemView) itemView).getAvatar());
            }
        }

        /**
         * Shows an audio row. The play state comes from the fragment's player only when the
         * player's AudioHolder tag belongs to this message (audioId equals mid); any other row is
         * reset to state 0.
         */
        private void bindA5(BaseItem info) {
            if (itemView instanceof ScriptionA5ItemView) {
                ScriptionItem item = (ScriptionItem) info;
                ((ScriptionA5ItemView) itemView).setInfo(item);
                try {
                    AudioHolder holder = (AudioHolder) fragment.getAudioPlayer().getTag();
                    if (holder != null && holder.audioId == item.mid) {
                        ((ScriptionA5ItemView) itemView).stateChanged(fragment.getAudioPlayer().getPlayState());
                    } else {
                        ((ScriptionA5ItemView) itemView).stateChanged(0);
                    }
                } catch (Exception e) {
                    // Failures such as a tag of another type are printed, and the row keeps the
                    // state it already had.
                    e.printStackTrace();
                }
                ((ScriptionA5ItemView) itemView).setOnAudioClickListener(fragment);
                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionA5ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((ScriptionA5ItemView) itemView).getAvatar());
            }
        }

        /**
         * Text plus a thumbnail of the first file, with no avatar.
         */
        private void bindB1(BaseItem info){
            if (itemView instanceof ScriptionB1ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((ScriptionB1ItemView) itemView).setInfo(item);
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                ((ScriptionB1ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionB1ItemView) itemView).getThumb());
            }
        }

        private void bindB2(BaseItem info){
            if (itemView instanceof ScriptionB2ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((ScriptionB2ItemView) itemView).setInfo(item);
            }
        }

        /**
         * B3 clicks come back to this adapter in onB3Click.
         */
        private void bindB3(BaseItem info){
            if (itemView instanceof ScriptionB3ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((ScriptionB3ItemView) itemView).setInfo(item);
                ((ScriptionB3ItemView)itemView).setB3Listener(MallSubScriptionAdapter.this);
            }
        }

        /**
         * B4 clicks come back through the three onB4 callbacks; the thumbnail is the first file,
         * as in bindB1.
         */
        private void bindB4(BaseItem info){
            if (itemView instanceof ScriptionB4ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((ScriptionB4ItemView) itemView).setInfo(item);
                ((ScriptionB4ItemView) itemView).setB4ClickListener(MallSubScriptionAdapter.this);
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                ((ScriptionB4ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionB4ItemView) itemView).getThumb());
            }
        }

        /**
         * The row view itself is passed as the loader target for the avatar.
         */
        private void bindParentTask(BaseItem info) {
            if (itemView instanceof MsgParentTaskItemVIew) {
                MsgParentTaskItem item = (MsgParentTaskItem)info;
                ((MsgParentTaskItemVIew) itemView).setInfo(item);
                ((MsgParentTaskItemVIew) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem,
                        ((MsgParentTaskItemVIew) itemView));
            }
        }
        /**
         * Passes linkListener so links in this row get the same routing and logging as A1 rows;
         * the avatar loads straight into the view.
         */
        private void bindClientA1(BaseItem info) {
            if (itemView instanceof ScriptionClientA1ItemView) {
                ScriptionItem item = (ScriptionItem) info;
                ((ScriptionClientA1ItemView) itemView).setInfo(item, linkListener);
                ((ScriptionClientA1ItemView) itemView).setListener(MallSubScriptionAdapter.this);
                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionClientA1ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((ScriptionClientA1ItemView) itemView));
            }
        }

        /**
         * Like bindA3 but for client A3 rows, whose file lists also feed getFileItems when content
         * is clicked.
         */
        private void bindClientA3(BaseItem info){
            if (itemView instanceof ScriptionClientA3ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((ScriptionClientA3ItemView) itemView).setInfo(item);
                ((ScriptionClientA3ItemView) itemView).setListener(MallSubScriptionAdapter.this);
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                ((ScriptionClientA3ItemView) itemView).setThumb(null);
                BTImageLoader.loadImage(itemView.getContext(), fileItem, ((ScriptionClientA3ItemView) itemView).getThumb());
                if (item.avatarItem != null) {
                    item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ((ScriptionClientA3ItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((ScriptionClientA3ItemView) itemView).getAvatar());
            }
        }

        /**
         * The evaluation view itself is the loader target for the avatar, after its old avatar is
         * cleared.
         */
        private void bindEvaluation(BaseItem info){
            if (itemView instanceof EvaluationItemView) {
                EvaluationItem item = (EvaluationItem)info;
                ((EvaluationItemView)itemView).setInfo(item);
                ((EvaluationItemView) itemView).setAvatar(null);
                BTImageLoader.loadImage(itemView.getContext(), item.avatarItem, ((EvaluationItemView) itemView));
            }
        }

        private void bindC1(BaseItem info) {
            if (itemView instanceof MsgMallScriptionC1ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((MsgMallScriptionC1ItemView)itemView).setInfo(item);
            }
        }

        private void bindC2(BaseItem info) {
            if (itemView instanceof MsgMallScriptionC2ItemView) {
                ScriptionItem item = (ScriptionItem)info;
                ((MsgMallScriptionC2ItemView)itemView).setInfo(item);
            }
        }
        /**
         * Also checks the item's class, since C3 rows need MallC3ScriptionItem; a C3 row holding
         * any other item is left unbound.
         */
        private void bindC3(BaseItem info) {
            if (itemView instanceof MsgMallScriptionC3ItemView && info instanceof MallC3ScriptionItem) {
                MallC3ScriptionItem item = (MallC3ScriptionItem)info;
                ((MsgMallScriptionC3ItemView)itemView).setInfo(item, pageName);
            }
        }
    }

    /**
     * Opens clickUrl in the app only when it parses as a BTUrl; an empty or unparsable URL is
     * ignored.
     */
    @Override
    public void onB4OperationViewClick(String clickUrl) {
        if (null == fragment) {
            return;
        }
        if(!TextUtils.isEmpty(clickUrl)){
            BTUrl btUrl = BTUrl.parser(clickUrl);
            if (btUrl != null) {
                fragment.loadBTUrl(btUrl, null, 0, pageName);
            }
        }
    }

    /**
     * For a cancel-follow URL, a click with State 0 and the uid parameter is logged first, and the
     * URL is then loaded whatever its action. uid is an empty string when the URL has no
     * parameters and null when it has no uid key.
     */
    @Override
    public void onB4OperationItemViewClick(String cancelFollowUrl) {
        if (null == fragment) {
            return;
        }
        if(!TextUtils.isEmpty(cancelFollowUrl)){
            BTUrl btUrl = BTUrl.parser(cancelFollowUrl);
            if (btUrl != null) {
                if(btUrl.isCancelFollowUser()) {
                    Map<String, String> params = btUrl.mParams;
                    String uid = params != null ? params.get("uid") : "";
                    HashMap<String, String> prop = new HashMap<>(2);
                    prop.put("State", "0");
                    prop.put("uid", uid);
                    fragment.addLog("Click", null, prop);
                }

                fragment.loadBTUrl(btUrl, null, 0, pageName);
            }
        }
    }

    /**
     * Routed the same way as onB4OperationViewClick.
     */
    @Override
    public void onB4ContentClick(String clickUrl) {
        if (null == fragment) {
            return;
        }
        if(!TextUtils.isEmpty(clickUrl)){
            BTUrl btUrl = BTUrl.parser(clickUrl);
            if (btUrl != null) {
                fragment.loadBTUrl(btUrl, null, 0, pageName);
            }
        }
    }

    /**
     * Logs the click with the row's track info, then hands the raw url to the fragment; action and
     * mid are not used.
     */
    @Override
    public void onB3Click(String url, int action, long mid, String logTrackInfo) {
        if (fragment != null) {
            fragment.addLog("Click", logTrackInfo, null);
            fragment.jumpQbbUrl(url);
        }
    }

    @Override
    public void onResend(int position, boolean error) {

    }
}
