/*
 * Binds a trial-event topic card: a title, a status line and an apply button. If status is
 * non-zero, or endTime is missing or already passed, the ended text plus the post count is shown
 * and the apply button is hidden; otherwise the count alone is shown and the button is made
 * visible. The holder itself is the ITarget for the thumbnail, and a null result or an error shows
 * the thumb colour. An apply tap passes actionUrl and logTrackInfo as stored by the latest
 * setInfo.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class PostTagTrialEventHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
    private ImageView thumbView;
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private TextView applyView;

    /**
     * Stored at bind time so the apply listener can send the current event's url without keeping
     * the item.
     */
    private String actionUrl;
    private String logTrackInfo;
    private OnApplyForClickListener applyListener;

    public PostTagTrialEventHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.img_post_tag_trial_event_thumb);
        titleView = itemView.findViewById(R.id.tv_post_tag_trial_event_title);
        desView = itemView.findViewById(R.id.tv_post_tag_trial_event_des);
        applyView = itemView.findViewById(R.id.tv_post_tag_trial_event_apply);

        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(applyListener != null){
                    applyListener.onApplyForClick(actionUrl, logTrackInfo);
                }
            }
        });
    }

    public void setInfo(CommunityEventTopicItem item){
        if(item == null){
            return;
        }

        this.logTrackInfo = item.logTrackInfoV2;
        this.actionUrl = item.actionUrl;


        final Context context = itemView.getContext();

        titleView.setBTText(item.title);

        // Any non-zero status counts as ended, whatever the end time.
        if(item.status != 0){
            showEndedState(item);
        }else {
            long nowTime = System.currentTimeMillis();
            // A missing end time stays 0, so endTime - nowTime is negative and the card shows as
            // ended.
            long endTime = 0;
            if(item.endTime != null){
                endTime = item.endTime.getTime();
            }
            // Example: an endTime one minute from now gives about 60000 ms, which is above 0, so
            // the event is open and the apply button is shown.
            if((endTime - nowTime) <= 0){
                showEndedState(item);
            }else {
                // The formatted count is placed into the trial string resource; with no posts the
                // description is cleared.
                if(item.postNum > 0){
                    StringBuilder builder = new StringBuilder();
                    builder.append(itemView.getContext().getResources().getString(R.string.str_event_topic_list_item_trial,
                            ConfigUtils.getCommunityFormatNum(context, item.postNum)));
                    desView.setBTText(builder.toString());
                }else {
                    desView.setText(null);
                }
                DWViewUtils.setViewVisible(applyView);
            }
        }
        // Sets the icon's fit type and a square display size from one dimen; setInfo itself starts
        // no image load.
        if(item.topicIconItem != null){
            FileItem fileItem = item.topicIconItem;
            fileItem.fitType = 2;
            fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.post_tag_trial_event_thumb_width_height);
            fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.post_tag_trial_event_thumb_width_height);
        }
    }

    /**
     * Builds the ended text, adds " · " and the post count when there are posts, and always hides
     * the apply button.
     */
    private void showEndedState(CommunityEventTopicItem item){
        StringBuilder builder = new StringBuilder();
        builder.append(itemView.getContext().getResources().getString(R.string.str_event_topic_sec_status11));
        if(item.postNum > 0){
            builder.append(" · ");
            builder.append(itemView.getContext().getResources().getString(R.string.str_event_topic_list_item_trial,
                    ConfigUtils.getCommunityFormatNum(itemView.getContext(), item.postNum)));
        }
        desView.setText(builder.toString());
        DWViewUtils.setViewGone(applyView);
    }

    public void setOnApplyForClickListener(OnApplyForClickListener listener){
        this.applyListener = listener;
    }

    @Override
    public void loadResult(Drawable drawable, int loadId) {
        setThumbDrawable(drawable);
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int loadId) {

    }

    @Override
    public void loadError(Drawable error, int loadId) {
        // Errors are routed through the null branch, so the thumb colour replaces a failed image.
        loadResult(null, loadId);
    }

    /**
     * Null means no image, so the thumb colour resource is drawn in its place.
     */
    private void setThumbDrawable(Drawable drawable) {
        if (drawable != null) {
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    public interface OnApplyForClickListener{
        void onApplyForClick(String actionUrl, String logTrackInfo);
    }
}
