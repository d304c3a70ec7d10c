/*
 * Binds one timeline entry, from either an ActiListItem or a LitActivityItem, into a single list
 * row. The row shows a date label, a privacy badge, a description, a location, either a video or a
 * photo grid, an audio bar, and, for ActiListItem only, tag chips. A caller creates the row,
 * registers listeners, then calls one setInfo overload for each bind. setInfo stores actId,
 * position, fileItems and the audio path and URL in fields that the click, seek and image-load
 * callbacks read later. As an image-loader target, the row maps each finished request back to a
 * thumbnail slot by matching its request tag against the bound file items.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.timelinetag.TimelineTagClickListener;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiLocalListItemView extends LinearLayout implements ITarget<Drawable> {
    private View topView;
    private View bottomView;
    private TextView dateView;
    private ActiImageView photoView;
    private ActiLocalVideoView videoView;
    private ActivityAudioZone audioZone;
    private TextView descriptionView;
    private TextView locationView;
    private ImageView secretTipView;
    private Drawable locationIcon;
    private ViewGroup tagContainer;

    /**
     * Id of the bound activity, passed to every listener callback; it stays 0 until the first
     * setInfo call.
     */
    private long actId = 0;
    private int position;

    /**
     * Audio source from the latest bind, read by the audio zone's play and seek handlers at tap
     * time; audioUrl is set to null for local audio.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * All files of the bound item, searched by requestTag when an image load finishes, to find the
     * thumbnail index the result belongs to.
     */
    private List<FileItem> fileItems;
    private OnAudioPlayListener audioPlayListener;
    private OnPhotoClickListener photoClickListener;
    private TimelineTagClickListener tagClickListener;

    public ActiLocalListItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's views under this row, so lookups on v
        // and lookups on this find the same views.
        View v = inflater.inflate(R.layout.timeline_local_item, this, true);
        topView = v.findViewById(R.id.iv_top);
        bottomView = v.findViewById(R.id.iv_bottom);
        dateView = (TextView)v.findViewById(R.id.tv_date);
        photoView = (ActiImageView)v.findViewById(R.id.act_photo);
        videoView = (ActiLocalVideoView)v.findViewById(R.id.act_video);

        audioZone = (ActivityAudioZone)v.findViewById(R.id.audio_zone);
        // The handlers read actId, audioPath and audioUrl each time they fire, so they always use
        // the values from the most recent setInfo and not those at construction.
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onLocalAudioPlay(actId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int progress) {
                File audioFile = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    audioFile = new File(audioPath);
                }
                // seeking needs either the local file or a network connection
                if ((audioFile == null || !audioFile.exists()) && !NetWorkUtils.networkIsAvailable(context)) {
                    // With neither source available, the seek is refused and the bar snaps back to
                    // zero, and the listener is not told.
                    audioZone.setProgressBar(0);
                } else if (audioPlayListener != null) {
                    audioPlayListener.onSeekTo(progress, actId);
                }
            }
        });
        descriptionView = (TextView)v.findViewById(R.id.act_description);
        locationView = (TextView)v.findViewById(R.id.act_location);
        secretTipView = (ImageView)v.findViewById(R.id.secret_tip);
        // Loaded once and reused for every bind; setInfo gives it bounds before each use.
        locationIcon = context.getResources().getDrawable(R.drawable.ic_activity_location);
        // Photo taps report the tapped thumbnail index, while video taps report only the activity
        // id.
        photoView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (photoClickListener != null) {
                    photoClickListener.onLocalPhotoClick(ActiLocalListItemView.this.actId, index);
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onLocalVideoClick(ActiLocalListItemView.this.actId);
                }
            }
        });
        tagContainer = (ViewGroup) findViewById(R.id.layout_timeline_local_tag);
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        audioPlayListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    public void setOnTagClickListener(TimelineTagClickListener listener) {
        tagClickListener = listener;
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Rebinds every part of the row so a reused row carries nothing stale, which is why each
     * branch sets both the shown and the hidden state. Position 0 shows topView and parentRelated
     * shows bottomView; imageWidth, imageHeight, pImagePadding and pImageLeft go unchanged to the
     * photo grid.
     */
    public void setInfo(ActiListItem item, int imageWidth, int imageHeight, int pImagePadding, int pImageLeft,
                        int position, boolean parentRelated) {
        fileItems = item.getAllFileList();
        if (position == 0) {
            ViewUtils.setViewVisible(topView);
        } else {
            ViewUtils.setViewGone(topView);
        }
        if (parentRelated) {
            ViewUtils.setViewVisible(bottomView);
        } else {
            ViewUtils.setViewGone(bottomView);
        }
        Context context = getContext();
        actId = item.actId;
        this.position = position;
        // One Calendar first reads the activity's year, month and day, then is reset to the
        // current time to read today's values.
        Calendar cal = DateUtils.calendarInstance();
        cal.setTime(item.time);
        int actYear = 0;
        int actDay = 0;
        int actMonth = 0;

        actYear = cal.get(cal.YEAR);
        actDay = cal.get(cal.DAY_OF_MONTH);
        actMonth = cal.get(cal.MONTH);

        cal.setTime(new Date());
        int todayDay = cal.get(cal.DAY_OF_MONTH);
        int todayTodal = cal.get(cal.YEAR);
        int todayMonth = cal.get(cal.MONTH);
        // Today and yesterday are only detected inside the current year and month. With today on
        // day 3, an activity on day 2 shows the yesterday string, while one on the last day of the
        // previous month falls through to the formatted date.
        if (actYear == todayTodal && todayMonth == actMonth) {
            if (actDay == todayDay) {
                dateView.setText(R.string.str_today);
            } else if (todayDay - 1 == actDay) {
                dateView.setText(R.string.str_yestoday);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString
                        (R.string.data_format_1));
                dateView.setText(sdf.format(item.time));
            }

        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string
                    .data_format_1));
            dateView.setText(sdf.format(item.time));
        }
        // && binds tighter than ||, so the badge is hidden when the user's right on the baby is
        // not 1 and the user is not the owner, or whenever rangeId is -1000; in every other case
        // it shows.
        if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(item.bid)) != 1
                && item.ownerId != BTEngine.singleton().getUserMgr().getUID()
                || item.rangeId == -1000L) {
            secretTipView.setVisibility(GONE);
        } else {
            secretTipView.setVisibility(VISIBLE);
        }

        // A non-empty description shows in the normal text color. An empty one is replaced by a
        // hint string that differs for video entries (actiType 1) and is shown in the hint color.
        // Exceptions and StackOverflowError from setting the text are printed, and the view keeps
        // its previous text.
        if (!TextUtils.isEmpty(item.des)) {
            try {
                descriptionView.setText(item.des);
                descriptionView.setTextColor(getResources().getColor(R.color.text_normal));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError d) {
                d.printStackTrace();
            }
        } else {
            try {
                if (item.actiType == 1) {
                    descriptionView.setText(R.string.str_local_timeline_edit_video);
                } else {
                    descriptionView.setText(R.string.str_local_timeline_edit);
                }
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_timeline_des_hint));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The location row shows when either the name or the address is non-empty, and it prefers
        // the name. An address alone is passed through BTLocationUtils.getLocation first.
        if (item.locationData != null
                && (!TextUtils.isEmpty(item.locationData.getAddress())
                || !TextUtils.isEmpty(item.locationData.getName()))) {
            locationView.setVisibility(VISIBLE);
            String locStr = item.locationData.getAddress();
            String name = item.locationData.getName();
            Drawable icon = locationIcon;
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size here; without them the icon would be drawn at zero size.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            if (!TextUtils.isEmpty(name)) {
                locationView.setText(name);
            } else {
                locationView.setText(BTLocationUtils.getLocation(getContext(), locStr));
            }
            locationView.setCompoundDrawables(icon, null, null, null);
        } else {
            locationView.setCompoundDrawables(null, null, null, null);
            locationView.setVisibility(GONE);
        }
        // actiType 1 shows only the video view, fed the first file or null when the list is empty.
        // Any other type hides the video and shows the photo grid only when there is at least one
        // file.
        if (item.actiType == 1) {
            FileItem videoFile = null;
            if (ArrayUtils.isNotEmpty(item.fileItemList)) {
                videoFile = item.fileItemList.get(0);
            }
            BTViewUtils.setViewGone(photoView);
            BTViewUtils.setViewVisible(videoView);
            if (null != videoView) {
                videoView.setInfo(videoFile);
                // Runs after videoView.setInfo, so clipedShowType decides the final badge and
                // replaces any clip tag that setInfo turned on from the duration.
                videoView.setTagVisible(item.clipedShowType);
            }
        } else {
            BTViewUtils.setViewGone(videoView);
            // fileItemList must be non-null in this branch, since size() is called on it directly.
            // The thumb count is set even when it is zero, before the grid is hidden.
            int imageCount = item.fileItemList.size();
            photoView.setThumbNum(imageCount);
            if (imageCount > 0) {
                BTViewUtils.setViewVisible(photoView);
                photoView.setImageViewState(item.fileItemList, imageWidth, imageHeight, pImagePadding, pImageLeft);
            } else {
                BTViewUtils.setViewGone(photoView);
            }
        }

        bindAudio(item);

        //标签的绑定
        BTViewUtils.setViewGone(tagContainer);
        // On every bind the tags start hidden and the description visible. bindTags shows the
        // container only when the item has at least one tag, so a reused row from a tagged item
        // hides its old chips.
        BTViewUtils.setViewVisible(descriptionView);
        bindTags(item);
    }

    /**
     * Shows the audio bar only when audioData exists, then sets its progress, its duration and the
     * audioPath and audioUrl fields that the play and seek handlers read. audioData is cast
     * according to localAudio: LocalFileData for local audio, FileData otherwise.
     */
    private void bindAudio(ActiListItem item) {
        if (item.audioData != null) {
            audioZone.setVisibility(VISIBLE);
            int duration = 0;
            FileItem firstFile = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                firstFile = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(firstFile);
            audioZone.setProgressBar(item.audioProgress);
            if (item.localAudio) {
                LocalFileData localAudioData = (LocalFileData) item.audioData;
                audioPath = localAudioData.getSrcFilePath();
                audioUrl = null;
                duration = localAudioData.getDuration() != null ? localAudioData.getDuration() : 0;
            } else {
                FileData fileData = (FileData) item.audioData;
                // For remote audio, the first array entry becomes audioUrl and the second becomes
                // audioPath; a null array clears both.
                String[] sources = ImageUrlUtil.getFileUrl(fileData);
                duration = (fileData != null && fileData.getDuration() != null) ? fileData.getDuration() : 0;
                if (sources != null) {
                    audioPath = sources[1];
                    audioUrl = sources[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(duration);
            // The elapsed text is the integer share of the duration given by the percent progress:
            // duration 120 at progress 25 gives 120 * 25 / 100 = 30. Multiplying first keeps the
            // precision that dividing by 100 first would lose.
            audioZone.setDurationTv(duration * item.audioProgress / 100);
        } else {
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Same binding as the ActiListItem overload, with these differences: the time comes from
     * actTime in milliseconds, the privacy badge is always hidden, failures while setting text are
     * dropped silently, and tags are neither reset nor bound.
     */
    public void setInfo(LitActivityItem item, int imageWidth, int imageHeight, int pImagePadding, int pImageLeft,
                        int position, boolean parentRelated) {
        fileItems = item.getAllFileList();
        if (position == 0) {
            ViewUtils.setViewVisible(topView);
        } else {
            ViewUtils.setViewGone(topView);
        }
        if (parentRelated) {
            ViewUtils.setViewVisible(bottomView);
        } else {
            ViewUtils.setViewGone(bottomView);
        }
        Context context = getContext();
        actId = item.actId;
        this.position = position;
        Calendar cal = DateUtils.calendarInstance();
        cal.setTimeInMillis(item.actTime);
        int actYear = 0;
        int actDay = 0;
        int actMonth = 0;

        actYear = cal.get(cal.YEAR);
        actDay = cal.get(cal.DAY_OF_MONTH);
        actMonth = cal.get(cal.MONTH);

        cal.setTime(new Date());
        int todayDay = cal.get(cal.DAY_OF_MONTH);
        int todayTodal = cal.get(cal.YEAR);
        int todayMonth = cal.get(cal.MONTH);
        if (actYear == todayTodal && todayMonth == actMonth) {
            if (actDay == todayDay) {
                dateView.setText(R.string.str_today);
            } else if (todayDay - 1 == actDay) {
                dateView.setText(R.string.str_yestoday);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString
                        (R.string.data_format_1));
                dateView.setText(sdf.format(new Date(item.actTime)));
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string
                    .data_format_1));
            dateView.setText(sdf.format(new Date(item.actTime)));
        }
        secretTipView.setVisibility(GONE);

        if (!TextUtils.isEmpty(item.des)) {
            try {
                descriptionView.setText(item.des);
                descriptionView.setTextColor(getResources().getColor(R.color.text_normal));
            } catch (Exception e) {

            } catch (StackOverflowError d) {

            }
        } else {
            try {
                if (item.actType == 1) {
                    descriptionView.setText(R.string.str_local_timeline_edit_video);
                } else {
                    descriptionView.setText(R.string.str_local_timeline_edit);
                }
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_timeline_des_hint));
            } catch (Exception e) {
            }
        }
        if (item.locationData != null
                && (!TextUtils.isEmpty(item.locationData.getAddress())
                || !TextUtils.isEmpty(item.locationData.getName()))) {
            locationView.setVisibility(VISIBLE);
            String locStr = item.locationData.getAddress();
            String name = item.locationData.getName();
            Drawable icon = locationIcon;
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            if (!TextUtils.isEmpty(name)) {
                locationView.setText(name);
            } else {
                locationView.setText(BTLocationUtils.getLocation(getContext(), locStr));
            }
            locationView.setCompoundDrawables(icon, null, null, null);
        } else {
            locationView.setCompoundDrawables(null, null, null, null);
            locationView.setVisibility(GONE);
        }
        if (item.actType == 1) {
            FileItem videoFile = null;
            // Unlike the ActiListItem path, a null list is tolerated here when picking the video
            // file.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                videoFile = item.fileItemList.get(0);
            }
            BTViewUtils.setViewGone(photoView);
            BTViewUtils.setViewVisible(videoView);
            if (null != videoView) {
                videoView.setInfo(videoFile);
                videoView.setTagVisible(item.clipedShowType);
            }
        } else {
            BTViewUtils.setViewGone(videoView);
            // size() is called without a null check, so fileItemList must be set for non-video
            // items.
            int imageCount = item.fileItemList.size();
            photoView.setThumbNum(imageCount);
            if (imageCount > 0 && item.actType != 1) {
                BTViewUtils.setViewVisible(photoView);
                photoView.setImageViewState(item.fileItemList, imageWidth, imageHeight, pImagePadding, pImageLeft);
            }else{
                BTViewUtils.setViewGone(photoView);
            }
        }

        bindAudio(item);
    }

    /**
     * Mirrors bindAudio(ActiListItem): the same cast by localAudio, the same source order from
     * getFileUrl, and the same elapsed-time formula.
     */
    private void bindAudio(LitActivityItem item) {
        if (item.audioData != null) {
            audioZone.setVisibility(VISIBLE);
            int duration = 0;
            FileItem firstFile = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                firstFile = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(firstFile);
            audioZone.setProgressBar(item.audioProgress);
            if (item.localAudio) {
                LocalFileData localAudioData = (LocalFileData) item.audioData;
                audioPath = localAudioData.getSrcFilePath();
                audioUrl = null;
                duration = localAudioData.getDuration() != null ? localAudioData.getDuration() : 0;
            } else {
                FileData fileData = (FileData) item.audioData;
                String[] sources = ImageUrlUtil.getFileUrl(fileData);
                duration = (fileData != null && fileData.getDuration() != null) ? fileData.getDuration() : 0;
                if (sources != null) {
                    audioPath = sources[1];
                    audioUrl = sources[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(duration);
            audioZone.setDurationTv(duration * item.audioProgress / 100);
        } else {
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Forwards an externally tracked progress value to the audio bar; the elapsed-time text is not
     * recomputed here.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    /**
     * position selects the thumbnail slot in the photo grid; a null drawable is passed on as-is,
     * which is how loadError clears a slot.
     */
    public void setImage(Drawable giphy, int position) {
        if (photoView != null) {
            photoView.setImage(giphy, position);
        }
    }

    public void setVideoThumb(Drawable dr) {
        if (videoView != null) {
            videoView.setThumb(dr);
        }
    }

    /**
     * Routed to loadResult with a null drawable, which ignores it, so thumbnails keep what they
     * show until a result or an error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Clears the thumbnail of the first file whose requestTag matches; an unmatched tag or a null
     * file list does nothing.
     */
    @Override
    public void loadError(Drawable drawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem.requestTag == requestTag) {
                    setImage(null, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * Null drawables are ignored. Otherwise the first file with a matching requestTag receives the
     * image at its index, so with duplicate tags only the first file is updated.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (drawable != null) {
            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    if (fileItem.requestTag == requestTag) {
                        setImage(drawable, fileItem.index);
                        break;
                    }
                }
            }
        }
    }

    public ActiLocalVideoView getVideoView() {
        return videoView;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * Returns early for a null item or an empty tag list, leaving the container hidden as setInfo
     * left it. Otherwise it clears old chips, shows the container and adds one chip for each
     * non-empty tag name.
     */
    private void bindTags(ActiListItem item) {
        if (item == null || item.timelineTagList == null || item.timelineTagList.isEmpty()) {
            return;
        }
        // An item with audio but no files and no description gets an 8dp top margin above the
        // tags; any other item gets 4dp. fileItemList must be non-null here.
        boolean onlyAduioView = (item.audioData != null)
                && (item.fileItemList.isEmpty()) && TextUtils.isEmpty(item.des);
        if (tagContainer != null) {
            tagContainer.removeAllViews();
            BTViewUtils.setViewVisible(tagContainer);

            int paddingAudioView = ScreenUtils.dp2px(getContext(), 8);
            int paddingNoAudioView = ScreenUtils.dp2px(getContext(), 4);
            // LayoutParams resolves to LinearLayout's own class, since this view extends it. Fresh
            // params replace the container's params on every bind.
            LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (onlyAduioView) {
                lps.setMargins(0, paddingAudioView, 0, 0);
            } else {
                lps.setMargins(0, paddingNoAudioView, 0, 0);
            }

            tagContainer.setLayoutParams(lps);
            for (final String tagName : item.timelineTagList) {
                View view = createTagView(tagName);
                if (view != null) {
                    tagContainer.addView(view);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, and bindTags skips null. The chip is inflated against the
     * container but not attached, so its layout params fit the container and bindTags adds it
     * itself.
     */
    private View createTagView(final String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(R.layout.timeline_tag_item, tagContainer, false);
        TextView tagNameTv = (TextView) itemView.findViewById(R.id.tv_tag_name);
        // The handler captures tagName, so each chip reports its own tag.
        tagNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tagName);
                }
            }
        });
        tagNameTv.setText(tagName);
        return itemView;
    }

    /**
     * Implemented by the host to play or seek a row's audio, with actId naming the row.
     * onLocalAudioPlay gets the path and URL from the latest bind, and either may be null.
     */
    public interface OnAudioPlayListener {
        void onLocalAudioPlay(long actId, String audioPath, String audioUrl);

        void onSeekTo(int progress, long actId);
    }

    /**
     * photoIndex is the thumbnail index reported by the photo grid.
     */
    public interface OnPhotoClickListener {
        void onLocalPhotoClick(long actId, int photoIndex);

        void onLocalVideoClick(long actId);
    }
}
