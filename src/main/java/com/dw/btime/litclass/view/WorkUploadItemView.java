/*
 * A timeline row that shows one homework submission: an optional date header, a divider, a
 * description that can be expanded or collapsed, a thumbnail grid or video cover, an audio player,
 * and an upload status line with reupload and delete actions. Child views are looked up once in
 * onFinishInflate, and setInfo uses them, so setInfo only works after inflation. setInfo stores
 * the bound item, its id and its file list; the click listeners and image-load callbacks read
 * these later. User actions leave the view through three listener interfaces, each carrying
 * workId. As an image-loader target, loadResult matches a request tag against the stored file
 * items and sends the drawable to the thumbnail slot at that item's index.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.EllipsizingTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.ActiImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkUploadItemView extends LinearLayout implements ITarget<Drawable> {
    private View calendarView;
    private ImageView dateDot;
    private TextView monthText;
    private TextView monthUnitText;
    private ImageView divider;
    private View photoZone;
    private ActiImageView imageZone;
    private View uploadZone;
    private ImageView uploadDoneIcon;
    private ImageView uploadProgressIcon;
    private AnimationDrawable uploadAnimation;
    private TextView uploadStateText;
    private TextView reuploadText;
    private TextView deleteText;
    private ActivityAudioZone audioZone;
    private ImageView playButton;
    private EllipsizingTextView description;
    private TextView viewAll;

    /**
     * Copied from the item's hid in setInfo and sent with every listener callback, so a tap before
     * the first bind reports 0.
     */
    private long workId;
    /**
     * The last percentage given to setProgress. setInfo does not reset it, so the uploading text
     * built in updateUploadState shows whatever value this view last received.
     */
    private int progress;
    /**
     * The bound item. The view-all toggle writes isDesExpand back into it, so the expanded or
     * collapsed state is restored when the item is bound again.
     */
    private HomeWorkItem workItem;
    /**
     * Pixel sizes read once at inflation and handed to imageZone so it can fit the thumbnails into
     * the screen width.
     */
    private int contentLeftMargin;
    private int contentRightPadding;
    private int photoMargin;
    /**
     * The same list as workItem.fileItemList. loadResult searches it to map an image request tag
     * to a thumbnail slot.
     */
    private List<FileItem> fileItems;

    /**
     * Assigned only in updateAudioZone when the item has audio data, and passed to onAudioPlay
     * when the play view is tapped.
     */
    private String audioUrl;
    private String audioPath;

    private OnUploadListener uploadListener;
    private OnAudioPlayListener audioPlayListener;
    private OnPhotoClickListener photoClickListener;

    /**
     * Receives taps on the reupload and delete labels for the bound work.
     */
    public interface OnUploadListener {
        void onReUpload(long workId);
        void onDelete(long workId);
    }

    /**
     * Receives a thumbnail tap with the tapped slot's index, and a tap on the video play button.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long workId, int index);
        void onPlayVideo(long workId);
    }

    /**
     * Receives play requests with the local path and remote url of the audio, and seek requests
     * from the audio bar.
     */
    public interface OnAudioPlayListener {
        void onAudioPlay(long workId, String uri, String url);
        void onSeekTo(int progress, long workId);
    }

    public WorkUploadItemView(Context context) {
        super(context);
    }

    public WorkUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkUploadItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Caches dimensions and child views and wires every click listener. Each listener reads fields
     * such as workId at tap time, so it always acts on the currently bound item.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        contentLeftMargin = res.getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        contentRightPadding = res.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        photoMargin = res.getDimensionPixelSize(R.dimen.time_line_photo_margin);

        divider = (ImageView) findViewById(R.id.iv_divider);
        calendarView = findViewById(R.id.calendar);
        dateDot = (ImageView) calendarView.findViewById(R.id.iv_date_dot);
        monthText = (TextView) calendarView.findViewById(R.id.tv_month);
        monthUnitText = (TextView) calendarView.findViewById(R.id.tv_month_unit);


        imageZone = (ActiImageView) findViewById(R.id.image_zone);
        // ActiImageView reports the index of the tapped thumbnail, and that index is forwarded
        // unchanged with the current workId.
        imageZone.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
               if(photoClickListener != null){
                   photoClickListener.onPhotoClick(workId, index);
               }
            }
        });
        photoZone = findViewById(R.id.photo_zone);

        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if(audioPlayListener != null){
                    audioPlayListener.onAudioPlay(workId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int progress) {

                // A seek is forwarded only when the audio can actually play, either because a
                // local file exists at audioPath or because the network is up for streaming.
                File file = null;
                if(!TextUtils.isEmpty(audioPath)){
                    file = new File(audioPath);
                }
                if (file != null && file.exists()) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(progress, workId);
                    }
                } else if (NetWorkUtils.networkIsAvailable(getContext())) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(progress, workId);
                    }
                } else {
                    // Without a local file or a network connection there is nothing to seek in, so
                    // the bar is put back to the start.
                    audioZone.setProgressBar(0);
                }
            }
        });
        playButton = (ImageView) findViewById(R.id.btn_play);
        uploadZone = findViewById(R.id.upload_zone);
        uploadDoneIcon = (ImageView) findViewById(R.id.iv_upload_done);
        uploadProgressIcon = (ImageView) findViewById(R.id.upload_pro);
        // The upload_pro image must carry an AnimationDrawable, otherwise this cast throws during
        // inflation. The animation is started and stopped by updateUploadState.
        uploadAnimation = (AnimationDrawable) uploadProgressIcon.getDrawable();
        uploadStateText = (TextView) findViewById(R.id.tv_upload_state);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        reuploadText = (TextView) findViewById(R.id.tv_reupload);
        reuploadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadListener != null){
                    uploadListener.onReUpload(workId);
                }
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadListener != null){
                    uploadListener.onDelete(workId);
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoClickListener != null){
                    photoClickListener.onPlayVideo(workId);
                }
            }
        });
        description = (EllipsizingTextView) findViewById(R.id.act_description);
        // When the text is cut off, the button offers the full text. When it is not cut off, the
        // button stays only if it currently reads as the collapse label, because an expanded
        // description is no longer ellipsized but still needs a way to fold back.
        description.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean isEllipsized) {
                if (isEllipsized) {
                    viewAll.setText(R.string.str_baby_dynamic_full_text);
                    viewAll.setVisibility(View.VISIBLE);
                } else {
                    if (!viewAll.getText().toString().equalsIgnoreCase(getContext().getString(R.string.pick_up))) {
                        viewAll.setVisibility(View.GONE);
                    }else{
                        viewAll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        viewAll = (TextView) findViewById(R.id.act_view_all);
        viewAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the direction. The full-text label expands to
                // unlimited lines, and any other label collapses to 5 lines, the same limit
                // setInfo uses.
                if (viewAll.getText().toString().equalsIgnoreCase(getContext().getString(R.string.str_baby_dynamic_full_text))) {
                    viewAll.setText(R.string.pick_up);
                    description.setMaxLines(Integer.MAX_VALUE);
                    if(workItem != null) {
                        workItem.isDesExpand = true;
                    }
                } else {
                    viewAll.setText(R.string.str_baby_dynamic_full_text);
                    description.setMaxLines(5);
                    if(workItem != null) {
                        workItem.isDesExpand = false;
                    }
                }
            }
        });
    }

    public void setOnUploadListener(OnUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }
    public void setOnAudioPlayListener(OnAudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    /**
     * Binds one item to the row. A null item is ignored and the previous content stays. Position 0
     * marks the first row, which gets the clock icon, the page background, a zero left margin and
     * a 15dp divider.
     */
    public void setInfo(HomeWorkItem workItem, int position) {
        if(workItem == null){
            return;
        }
        this.workItem = workItem;
        fileItems = workItem.fileItemList;
        workId = workItem.hid;
        // A non-zero days value turns on the date header; zero hides it.
        if(workItem.days != 0){
            calendarView.setVisibility(View.VISIBLE);
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(workItem.createTime);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            int curMonth = calendar.get(Calendar.MONTH);
            int curyear = calendar.get(Calendar.YEAR);
            // Today and yesterday labels are used only when the creation date is in the current
            // month and year; otherwise the month number is shown. For example, an item from day 2
            // viewed on day 3 shows yesterday. An item from the last day of the previous month
            // viewed on day 1 fails the month check and shows its month number.
            if(curMonth == month && year == curyear ){
                if(day == curDay) {
                    monthUnitText.setText(R.string.str_today);
                    monthUnitText.setVisibility(View.VISIBLE);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    monthText.setVisibility(View.GONE);
                } else if (curDay - 1 == day){
                    monthUnitText.setText(R.string.str_yestoday);
                    monthUnitText.setVisibility(View.VISIBLE);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    monthText.setVisibility(View.GONE);
                } else {
                    // Calendar.MONTH is zero-based, so 0 is shown as 1.
                    monthText.setText(String.valueOf(month + 1));
                    monthUnitText.setVisibility(View.GONE);
                    monthText.setVisibility(View.VISIBLE);
                }
            } else {
                monthText.setText(String.valueOf(month + 1));
                monthUnitText.setVisibility(View.GONE);
                monthText.setVisibility(View.VISIBLE);
            }
            dateDot.setImageResource(position == 0 ? R.drawable.ic_timeline_clock : R.drawable.ic_timeline_date_circle);
            if(position == 0) {
                calendarView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            } else {
                calendarView.setBackgroundColor(0);
            }
        } else {
            calendarView.setVisibility(GONE);
        }
        LayoutParams layoutParams = (LayoutParams) divider.getLayoutParams();
        // Divider height is 15dp on the first row, 25dp on rows with a date header and 18dp
        // otherwise. The dp value is converted to pixels with the display metrics and truncated to
        // int.
        int height = (int) (position == 0 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics())
                : workItem.days != 0 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        if(layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        // The first row's divider spans the full width. Later rows start at the content margin so
        // the divider lines up with the timeline content.
        layoutParams.leftMargin = position == 0 ? 0
                : getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        layoutParams.height = height;
        divider.setLayoutParams(layoutParams);

        if (TextUtils.isEmpty(workItem.des)) {
            description.setVisibility(GONE);
            viewAll.setVisibility(GONE);
        } else {
            // Drawables, padding, gravity and color are set to fixed values on every bind, so no
            // earlier setting on this TextView carries over.
            description.setCompoundDrawables(null, null, null, null);
            description.setPadding(0, 0, 0, 0);
            description.setGravity(Gravity.LEFT);
            description.setTextColor(getResources().getColor(R.color.text_normal));
            // A failure while setting or measuring the text, including a StackOverflowError, is
            // only logged. The description stays visible with whatever text and line limit it had
            // reached.
            try{
                description.setVisibility(View.VISIBLE);
                description.setText(workItem.des, TextView.BufferType.NORMAL);
                // Restores the stored expansion state and sets the matching toggle label before
                // the ellipsize listener reacts to the new text.
                if (workItem.isDesExpand) {
                    description.setMaxLines(Integer.MAX_VALUE);
                    viewAll.setText(R.string.pick_up);
                } else {
                    description.setMaxLines(5);
                    viewAll.setText(R.string.str_baby_dynamic_full_text);
                }
            }catch (StringIndexOutOfBoundsException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError e){
                e.printStackTrace();
            }
        }

        uploadZone.setVisibility(View.VISIBLE);
        updateUploadState(workItem);
        // This runs after updateUploadState, so for isEdit 0 it hides the delete label even in
        // states where updateUploadState has just shown it.
        if (workItem.isEdit == 0) {
            reuploadText.setText(R.string.reupload);
            deleteText.setVisibility(View.GONE);
        } else {
            reuploadText.setText(R.string.reupload_1);
        }

        updateImageZone(workItem);

        updateAudioZone(workItem);
    }

    /**
     * Shows a thumbnail grid, or for work type 1 a single cover with a play button, and hides the
     * photo zone when there is nothing to show.
     */
    private void updateImageZone(HomeWorkItem workItem){
        if (workItem == null) {
            return;
        }
        int count;
        // work type 1 shows only the first file (video cover)
        if (workItem.workType == 1) {
            FileItem fileItem = null;
            if (workItem.fileItemList != null && !workItem.fileItemList.isEmpty()) {
                fileItem = workItem.fileItemList.get(0);
            }
            // For type 1, any files beyond the first are not counted even though the full list is
            // still passed to setImageViewState.
            count = fileItem != null ? 1 : 0;
        }else{
            count = workItem.fileItemList != null ? workItem.fileItemList.size() : 0;
        }
        imageZone.setThumbNum(count);
        if (count > 0) {
            photoZone.setVisibility(View.VISIBLE);
            imageZone.setImageViewState(workItem.fileItemList, BTScreenUtils.getScreenWidth(getContext()), contentLeftMargin,
                    contentRightPadding, photoMargin);

            // The video play button appears only for type 1 items without audio. When audio is
            // present, playback goes through the audio zone instead.
            if (workItem.workType != 1 ||
                    workItem.audioData != null ) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            photoZone.setVisibility(View.GONE);
        }
    }

    /**
     * Maps workState to the status line. State 1 is waiting. State 2 is uploading with an animated
     * icon and the stored progress. States 3 and 6 are failed with reupload offered. State 5
     * depends on the network. Any other value is shown as succeeded with the done icon. Delete is
     * offered in every state except success.
     */
    private void updateUploadState(HomeWorkItem workItem){
        if(workItem == null){
            return;
        }
        if(workItem.workState == 1){
            deleteText.setVisibility(View.VISIBLE);
            uploadProgressIcon.setVisibility(View.GONE);
            if(uploadAnimation != null){
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(View.GONE);
            uploadStateText.setText(R.string.upload_waiting);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
            reuploadText.setVisibility(View.GONE);
        }else if(workItem.workState == 2){
            deleteText.setVisibility(View.VISIBLE);
            uploadProgressIcon.setVisibility(View.VISIBLE);
            if(uploadAnimation != null){
                uploadAnimation.start();
            }
            uploadDoneIcon.setVisibility(View.GONE);
            uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
            uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
            reuploadText.setVisibility(View.GONE);
        }else if(workItem.workState == 3 || workItem.workState == 6){
            deleteText.setVisibility(View.VISIBLE);
            reuploadText.setVisibility(View.VISIBLE);
            uploadProgressIcon.setVisibility(View.GONE);
            if(uploadAnimation != null){
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(View.GONE);
            uploadStateText.setVisibility(View.VISIBLE);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_notice));

            // Free storage is turned into whole megabytes by integer division, so 1.5 MB counts as
            // 1. Type 0 reports lack of space at 1 MB or less, type 1 at 10 MB or less, and other
            // types always get the plain failure text.
            long availableBytes = StorageUtils.getSDAvailableStore();
            if(workItem.workType == 0){
                if(availableBytes / (1024 * 1024) <= 1){
                    uploadStateText.setText(R.string.upload_failed_no_memory);
                }else{
                    uploadStateText.setText(R.string.upload_failed);
                }
            }else if(workItem.workType == 1){
                if(availableBytes / (1024 * 1024) <= 10){
                    uploadStateText.setText(R.string.upload_failed_no_memory);
                }else{
                    uploadStateText.setText(R.string.upload_failed);
                }
            }else {
                uploadStateText.setText(R.string.upload_failed);
            }
        }else if(workItem.workState == 5){
            deleteText.setVisibility(View.VISIBLE);
            // State 5 is shown as uploading while the network is available, and as failed with
            // reupload offered when it is not.
            if(BTNetWorkUtils.networkIsAvailable(getContext())){
                reuploadText.setVisibility(View.GONE);
                uploadProgressIcon.setVisibility(View.VISIBLE);
                if(uploadAnimation != null){
                    uploadAnimation.start();
                }
                uploadDoneIcon.setVisibility(View.GONE);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
                uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
            }else{
                reuploadText.setVisibility(View.VISIBLE);
                uploadProgressIcon.setVisibility(View.GONE);
                if(uploadAnimation != null){
                    uploadAnimation.stop();
                }
                uploadDoneIcon.setVisibility(View.GONE);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_notice));
                uploadStateText.setText(R.string.upload_failed);
            }
        }else {
            reuploadText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            uploadProgressIcon.setVisibility(View.GONE);
            if(uploadAnimation != null){
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(View.VISIBLE);
            // The done icon is set to a fixed frame image here, separate from the animated
            // progress icon.
            uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
            uploadStateText.setText(R.string.uploading_succeed);
        }
    }

    /**
     * Has no null check of its own and is only reached from setInfo after its null guard.
     * localAudio must match the real type of audioData, because each branch casts to LocalFileData
     * or FileData.
     */
    private void updateAudioZone(HomeWorkItem workItem){
        if (workItem.audioData != null){
            audioZone.setVisibility(VISIBLE);
            FileItem fileItem = null;
            if (workItem.fileItemList != null && !workItem.fileItemList.isEmpty()) {
                fileItem = workItem.fileItemList.get(0);
            }
            // The first file item is passed to setFileItemWH, whether or not the list holds any
            // files; null is passed when the list is empty.
            audioZone.setFileItemWH(fileItem);
            audioZone.setProgressBar(workItem.audioProgress);
            int duration = 0;
            if (workItem.localAudio) {
                LocalFileData fileData = (LocalFileData) workItem.audioData;
                audioPath = fileData.getSrcFilePath();
                audioUrl = null;
                if (fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
            } else {
                FileData fileData = (FileData) workItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    duration = fileData.getDuration().intValue();
                }
                if (urls != null) {
                    // getFileUrl's result is read as the remote url at index 0 and the path at
                    // index 1. When the result is null, both fields keep their earlier values.
                    audioPath = urls[1];
                    audioUrl = urls[0];
                }
            }
            audioZone.setDuration(duration);
            // Elapsed time is the duration scaled by the stored percentage using integer math. For
            // example, 120 and 25 give 30; 7 and 50 give 3.
            audioZone.setDurationTv(duration * workItem.audioProgress / 100);
        }else{
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Called from outside while an upload runs. It stores the value for the next updateUploadState
     * and rewrites the status text right away, but it leaves the icons and the animation
     * unchanged.
     */
    public void setProgress(int progress){
        this.progress = progress;
        if(reuploadText != null) {
            reuploadText.setVisibility(GONE);
        }
        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
        uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
    }

    /**
     * Only moves the audio bar; the elapsed-time text set in updateAudioZone is not updated here.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Gives callers the same audio check that updateAudioZone uses, without binding a view.
     */
    public static boolean hasAudio(HomeWorkItem workItem){
        return workItem != null && workItem.audioData != null;
    }

    /**
     * requestTag here is the thumbnail slot index inside imageZone, not the loader's request tag.
     */
    public void setImage(Drawable d, int requestTag) {
        if (imageZone != null) {
            imageZone.setImage(d, requestTag);
        }
    }

    @Override
    public void loadPlaceholder(Drawable d, int requestIndex) {
        loadResult(null, requestIndex);
    }

    @Override
    public void loadError(Drawable d, int requestIndex) {
        loadResult(null, requestIndex);
    }

    @Override
    public void loadResult(Drawable drawable, int requestIndex) {
        if (fileItems == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if(item != null){
                if(requestIndex == item.requestTag){
                    setImage(drawable, item.index);
                    break;
                }
            }
        }

    }

}
