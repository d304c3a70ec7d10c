/*
 * Renders one timeline entry row by filling a single inflated layout from either an ActiListItem
 * or a LitActivityItem. Each of the two setInfo overloads runs a fixed sequence of setup helpers:
 * date bar, divider, description, owner or upload footer, growth figures, location, likes and
 * comments, thumbnails, audio and tags. Most helpers set both the shown and the hidden state of
 * their views, so the same view can be filled again for a different item. Taps are not handled
 * here; they are forwarded with the current actId and position to listener interfaces supplied
 * from outside. The view also serves as an image-load target that routes drawables to thumbnail
 * slots by request tag, and static helpers build coloured like and comment text and group quick
 * likes by type.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.EllipsizingTextView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.timelinetag.TimelineTagClickListener;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.btime.view.activity.ActivityCommentMoreItemView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every child view is looked up once in the constructor, so setInfo calls only change text,
 * visibility and layout params. The last item passed to a setInfo overload is kept in actItem or
 * litActItem. setProgress, updateTime, loadResult and the scroll helpers read it later.
 */
public class ActiListItemView extends LinearLayout implements ITarget<Drawable> {
    /**
     * Static span arrays shared by buildLikeText and getCommentText. initNormalSpans and
     * initDescSpans replace them with new span objects before each build, so each
     * SpannableStringBuilder gets spans created for that call.
     */
    private static ForegroundColorSpan[] normalSpans;
    private static ForegroundColorSpan[] descSpans;
    private static ForegroundColorSpan[] growthGraphSpans;
    /**
     * Item from the last matching setInfo call. loadResult, setProgress and updateTime test
     * actItem first and fall back to litActItem only when it is null.
     */
    private ActiListItem actItem;
    private LitActivityItem litActItem;
    /**
     * List position from setInfo, sent back through OnShowOperListener when either praise icon is
     * tapped.
     */
    private int position;
    private boolean timeBarMode;
    /**
     * Stored before the comment helpers run. setupCommentLike and setupLitCommentLike read this
     * field rather than a parameter, and hide the like and comment area in mode 2.
     */
    private int displayMode;
    private TimelineTagClickListener tagClickListener;

    private OnReuploadListener reuploadListener;
    private OnAudioPlayListener audioPlayListener;
    private OnPhotoClickListener photoClickListener;
    private OnShowOperListener showOperListener;
    private OnCommentClickListener commentClickListener;
    private OnSecretTipClickListener secretTipListener;
    private OnUploadPhotoClickListener uploadPhotoListener;
    /**
     * Copied from the item in setInfo. The constructor's click listeners read it at tap time
     * instead of capturing a value, so they stay correct after the view is bound to another item.
     */
    private long actId = 0;
    /**
     * Last known upload percentage. setupUploadPageUI and setupLitUploadPageUI read it from a
     * manager at bind time, and setProgress replaces it.
     */
    private int uploadProgress = 0;

    private TextView reuploadText;
    private TextView deleteText;

    private ImageView uploadDoneIcon;
    private TextView uploadStateText;
    private ImageView uploadProgressIcon;
    /**
     * Frame animation taken from the progress icon's drawable when the upload zone is inflated.
     * The upload page setups start it for actState 2 and stop it in their other states.
     */
    private AnimationDrawable uploadAnimation;

    /**
     * Where the bound audio plays from, set by setupAudio or setupLitAudio and passed to
     * OnAudioPlayListener on a tap. A local audio sets the URL to null.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * Pin drawable loaded once and shared by both location setups. Its bounds are set before each
     * use because setCompoundDrawables draws a drawable only inside its bounds.
     */
    private Drawable locationIcon;

    //Time Bar
    private View calendarView;
    private ImageView dateDotView;
    private TextView monthText;
    private TextView monthUnitText;
    private TextView dayText;
    private TextView dayUnitText;
    private TextView infoText;

    private View spaceView;
    /**
     * Inflated at most once by inflateUploadZone and then set to null. Callers treat a null stub
     * plus a non-null uploadZoneView as the sign that the zone's child views exist.
     */
    private ViewStub uploadZoneStub;
    private View uploadZoneView;
    private ImageView dividerView;
    /**
     * Month boundary in setupWelcomeDrawable. Zero years with 1 to 8 months picks one picture;
     * more than 8 months or any full year picks another.
     */
    public static final int EIGHT_MONTH = 8;
    private ActivityAudioZone audioZone;
    private View photoZone;
    private ActiImageView actiImageView;
    private ImageView playBtn;
    private View videoPlayView;

    private View firstTimeZone;
    private ImageView firstTimeIcon;
    private TextView firstTimeDesText;
    private MonitorTextView praiseText;

    private View heightWeightZone;
    private TextView heightWeightText;
    private TextView headCircumferenceText;
    private TextView hwComparisonText;
    private EllipsizingTextView descText;
    private MonitorTextView uploadPhotoText;
    private TextView viewAllText;

    private View ownZone;
    private TextView ownerText;
    private ImageView praiseIcon;
    private TextView locationText;

    private View likeCommentZone;
    private View saySomethingView;
    private LinearLayout commentZone;
    private View commentZoneView;
    private ImageView commentLeftIcon;

    private View quickLikeZone;
    private View cuteZone;
    private TextView cuteText;
    private ImageView cuteIcon;
    private View loveZone;
    private TextView loveText;
    private ImageView loveIcon;
    private View embZone;
    private TextView embText;
    private ImageView embIcon;
    private View risusZone;
    private TextView risusText;
    private ImageView risusIcon;

    private ImageView secretTipIcon;
    private FlowLayout tagFlowLayout;
    private Space bottomSpace;
    private View actiContentZone;

    /**
     * Inflates the row layout into this view and finds the child views. It attaches listeners that
     * read actId, position and the listener fields at tap time, so they remain valid across later
     * setInfo calls. It finishes by building the description spans and calling onFontChange.
     */
    public ActiListItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.timeline_item, this, true);
        spaceView = root.findViewById(R.id.view_space);
        bottomSpace = (Space)root.findViewById(R.id.view_bottom);
        uploadZoneStub = (ViewStub)root.findViewById(R.id.vs_upload_zone);
        dividerView = (ImageView)root.findViewById(R.id.iv_divider);

        calendarView = root.findViewById(R.id.calendar);
        dateDotView = (ImageView) calendarView.findViewById(R.id.iv_date_dot);
        monthText   = (TextView)calendarView.findViewById(R.id.tv_month);
        monthUnitText   = (TextView)calendarView.findViewById(R.id.tv_month_unit);
        dayText = (TextView)calendarView.findViewById(R.id.tv_day);
        dayUnitText = (TextView)calendarView.findViewById(R.id.tv_day_unit);
        infoText = (TextView)calendarView.findViewById(R.id.tv_info);


        // Play and seek on the audio zone are forwarded with the current actId and with the path
        // and URL last stored by the audio setup.
        audioZone = (ActivityAudioZone) findViewById(R.id.act_audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(actId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int position) {
                File file = null;
                if(!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }
                // Evaluated as (file exists) OR (network available). A seek is forwarded when the
                // audio is on disk or the device is online. Otherwise the listener is not told and
                // the progress bar is reset to 0.
                if (file != null && file.exists() || NetWorkUtils.networkIsAvailable(getContext())) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(position, actId);
                    }
                } else {
                    audioZone.setProgressBar(0);
                }
            }
        });
        photoZone = findViewById(R.id.photo_zone);
        actiImageView = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playBtn = (ImageView) photoZone.findViewById(R.id.btn_play);
        videoPlayView = photoZone.findViewById(R.id.video_play_view);

        firstTimeZone = root.findViewById(R.id.first_time_zone);
        firstTimeDesText = (TextView) root.findViewById(R.id.tv_first_time_des);
        firstTimeIcon = (ImageView) root.findViewById(R.id.ft_icon);
        praiseText = (MonitorTextView) root.findViewById(R.id.praise_tv);

        heightWeightZone = root.findViewById(R.id.height_weight);
        heightWeightText = (TextView) heightWeightZone.findViewById(R.id.tv_hw);
        headCircumferenceText = (TextView) heightWeightZone.findViewById(R.id.tv_hc);
        hwComparisonText = (TextView) heightWeightZone.findViewById(R.id.hw_comparison);
        descText = (EllipsizingTextView)root.findViewById(R.id.act_description);
        // Keeps the view-all label in step with truncation. Cut text shows the full-text label.
        // Uncut text keeps the label visible only while it reads pick up, which is the label set
        // after expanding, so the collapse control stays reachable.
        descText.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    viewAllText.setVisibility(VISIBLE);
                } else {
                    String viewAll = viewAllText.getText().toString();
                    String pickup = getContext().getString(R.string.pick_up);
                    if (viewAll.equalsIgnoreCase(pickup)) {
                        viewAllText.setVisibility(VISIBLE);
                    }else {
                        viewAllText.setVisibility(GONE);
                    }

                }
            }
        });
        actiContentZone = root.findViewById(R.id.acti_content);
        uploadPhotoText = (MonitorTextView) root.findViewById(R.id.upload_photo);
        ownZone = root.findViewById(R.id.own_zone);
        ownerText = (TextView) root.findViewById(R.id.act_owner);
        praiseIcon = (ImageView) root.findViewById(R.id.act_praise);
        locationText = (TextView) root.findViewById(R.id.act_location);

        likeCommentZone = findViewById(R.id.act_like_comment_zone);
        saySomethingView = likeCommentZone.findViewById(R.id.view_say_something);
        commentZone = (LinearLayout) likeCommentZone.findViewById(R.id.act_comment_zone);

        commentZoneView = findViewById(R.id.comment_zone_view);
        commentLeftIcon = (ImageView) findViewById(R.id.comment_left_iv);
        quickLikeZone = likeCommentZone.findViewById(R.id.act_quick_like_zone);

        cuteZone = quickLikeZone.findViewById(R.id.view_cute);
        cuteText = (TextView) cuteZone.findViewById(R.id.tv_cute);
        cuteIcon = (ImageView) cuteZone.findViewById(R.id.iv_cute);

        loveZone = quickLikeZone.findViewById(R.id.view_love);
        loveText = (TextView) loveZone.findViewById(R.id.tv_love);
        loveIcon = (ImageView) loveZone.findViewById(R.id.iv_love);

        embZone = quickLikeZone.findViewById(R.id.view_emb);
        embText = (TextView) embZone.findViewById(R.id.tv_emb);
        embIcon = (ImageView) embZone.findViewById(R.id.iv_emb);

        risusZone = quickLikeZone.findViewById(R.id.view_risus);
        risusText = (TextView) risusZone.findViewById(R.id.tv_risus);
        risusIcon = (ImageView) risusZone.findViewById(R.id.iv_risus);

        secretTipIcon = (ImageView)root.findViewById(R.id.secret_tip);
        secretTipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(secretTipListener != null){
                    secretTipListener.onSecretTipClick(actId);
                }
            }
        });

        // Flips the days display setting held in the engine config, not in this view, and
        // announces the change through the broadcast manager. The effect therefore reaches beyond
        // this row.
        calendarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean curMode = BTEngine.singleton().getConfig().isActShowDays();
                BTEngine.singleton().getConfig().setIsActShowDays(!curMode);
                BTEngine.singleton().getBroadcastMgr().sendChangeActivityTimeMode();
            }
        });

        locationIcon = context.getResources().getDrawable(R.drawable.ic_activity_location);
        initDescSpans(getContext());

        actiImageView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int position) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(actId, position);
                }
            }
        });
        // The video overlay reports onPlayVideo with actId instead of onPhotoClick, and its
        // listener is wrapped by BTViewUtils.createInternalClickListener.
        videoPlayView.setOnClickListener(BTViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPlayVideo(actId);
                }
            }
        }));

        praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showOperListener != null) {
                    showOperListener.onShow(position, actId);
                }
            }
        });

        viewAllText = (TextView)findViewById(R.id.act_view_all);
        // Chooses between expanding and collapsing by comparing the label with the full-text
        // string. Expanding removes the line limit, and collapsing restores 5 lines. The choice is
        // written to actItem.isDesExpand so the next setupDescription for that item restores it.
        viewAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewAllText.getText().toString().equalsIgnoreCase(getContext().getString(R.string.str_baby_dynamic_full_text))) {
                    viewAllText.setText(R.string.pick_up);
                    descText.setMaxLines(Integer.MAX_VALUE);
                    if (null != actItem) {
                        actItem.isDesExpand = true;
                    }
                } else {
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    descText.setMaxLines(5);
                    if (null != actItem) {
                        actItem.isDesExpand = false;
                    }

                }
            }
        });

        // The say-something row opens a new comment, so it passes cid 0 and isReply false.
        saySomethingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(actId, 0, false);
                }
            }
        });
        tagFlowLayout = (FlowLayout)findViewById(R.id.layout_tag_list);
        onFontChange();
    }

    /**
     * The setters only store the reference. Comment rows copy commentClickListener and
     * audioPlayListener when they are built in setInfo, so these listeners must be set before
     * setInfo for those rows to get them.
     */
    public void setOnReuploadListener(OnReuploadListener listener) {
        this.reuploadListener = listener;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        this.audioPlayListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setOnShowOperListener(OnShowOperListener listener) {
        this.showOperListener = listener;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnSecretTipClickListener(OnSecretTipClickListener listener) {
        this.secretTipListener = listener;
    }

    public void setOnUploadPhotoClickListener(OnUploadPhotoClickListener listener) {
        this.uploadPhotoListener = listener;
    }

    public void setOnTagClickListener(TimelineTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * Divider height is 15dp in time-bar mode. Otherwise it is 25dp when days is not 0, which is
     * also the case where notifyTimeBar shows the date block, and 18dp when days is 0. At density
     * 2.0, a non-time-bar item with days 3 gets a 50px divider with the content left margin.
     */
    private void setDividerMargin(ActiListItem actItem, boolean timeBarMode) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dividerView.getLayoutParams();
        int height;
        if (timeBarMode) {
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        }else {
            if (actItem.days != 0) {
                height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            }else {
                height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            }
        }

        // Params are created only when the divider has none. The height is written again below, so
        // both paths end with the same values.
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        }

        int leftMargin = timeBarMode ? 0 : getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        lp.leftMargin = leftMargin;
        lp.height = height;
        dividerView.setLayoutParams(lp);
    }

    /**
     * The tip shows only when baby right is 1 or the current user owns the activity, and rangeId
     * is not -1000. Every other case hides it, so a view reused from another item does not keep
     * it.
     */
    private void setupSecretTipUI(ActiListItem actItem) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(actItem.bid);
        int babyRight = BabyDataUtils.getBabyRight(baby);
        if (babyRight == 1 || actItem.ownerId == BTEngine.singleton().getUserMgr().getUID()) {
            if (actItem.rangeId != -1000) {
                BTViewUtils.setViewVisible(secretTipIcon);
            } else {
                BTViewUtils.setViewGone(secretTipIcon);
            }
        } else {
            BTViewUtils.setViewGone(secretTipIcon);
        }
    }

    /**
     * Picks the top compound drawable for the description. When showUploadPhotoText is true, it
     * shows the upload-photo prompt and sends taps on the content area and on the prompt to
     * OnUploadPhotoClickListener. The pregnancy branch runs for a pregnancy baby or an
     * isPgntWelcome item. Otherwise right 2 gets one fixed picture and other rights choose by the
     * age gap between item time and birthday. The colour is switched to text_assist here, and
     * setInfo resets it before the next bind.
     */
    private void setupWelcomeDrawable(ActiListItem actItem, boolean showUploadPhotoText) {
        Drawable drawable = null;
        boolean haveDrawable = false;
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
        BabyData baby = BabyDataMgr.getInstance().getBaby(actItem.bid);
        int babyRight = BabyDataUtils.getBabyRight(baby);
        if (BabyDataUtils.isPregnancy(actItem.bid) || actItem.isPgntWelcome) {
            haveDrawable = true;
            drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_pgnt);
            // In the pregnancy branch the prompt is also withheld from a baby right of 2.
            if (babyRight != 2 && showUploadPhotoText) {
                uploadPhotoText.setVisibility(View.VISIBLE);
                actiContentZone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadPhotoListener != null) {
                            uploadPhotoListener.onUploadPhotoClick(v);
                        }
                    }
                });
                uploadPhotoText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadPhotoListener != null) {
                            uploadPhotoListener.onUploadPhotoClick(v);
                        }
                    }
                });
            }
        }else {
            if (babyRight == 2) {
                drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
            }else{
                if (baby != null) {
                    // calendarInterval yields year, month and day counts between the item time and
                    // the birthday; only year and month are read. A null result or a missing baby
                    // leaves drawable null, so no picture is shown.
                    ArrayList<Integer> calendarInterval = BTDateUtils.calendarInterval(actItem.time, baby.getBirthday());
                    if (calendarInterval != null) {
                        if (showUploadPhotoText) {
                            uploadPhotoText.setVisibility(View.VISIBLE);
                            actiContentZone.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uploadPhotoListener != null) {
                                        uploadPhotoListener.onUploadPhotoClick(v);
                                    }
                                }
                            });
                            uploadPhotoText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uploadPhotoListener != null) {
                                        uploadPhotoListener.onUploadPhotoClick(v);
                                    }
                                }
                            });
                        }
                        int year = calendarInterval.get(0);
                        int month = calendarInterval.get(1);
                        int day = calendarInterval.get(2);
                        // Worked cases: 0 years 0 months gives welcome_3; 0 years 5 months gives
                        // welcome_4; 0 years 10 months or 1 year 2 months gives welcome_1. Only
                        // the last two set haveDrawable.
                        if ((year == 0 && month == 0)) {
                            drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_3);
                        }else if(year == 0 && month > 0 && month <= EIGHT_MONTH) {
                            drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_4);
                            haveDrawable = true;
                        }else if(year > 0 || (month > EIGHT_MONTH)) {
                            drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                            haveDrawable = true;
                        }
                    }
                }
            }
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // applied first.
        if (drawable != null) {
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        descText.setTextColor(getResources().getColor(R.color.text_assist));
        descText.setCompoundDrawables(null, drawable, null, null);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_horizontal_padding);

        if(haveDrawable) {
            descText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
            descText.setPadding(paddingLeft, 0, paddingLeft, bottomPadding);
        }else {
            descText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
            descText.setPadding(paddingLeft, 0, paddingLeft, bottomPadding);
        }
    }

    /**
     * Fills descText for four cases. Unsupported activities get a fixed tip, and an empty
     * description hides both the text and the view-all label. Type 4 goes through
     * setupWelcomeDrawable, type 5 gets a fixed top picture, and other types get none. Padding and
     * compound drawables are set on every path, so values from an earlier item do not linger.
     */
    private void setupDescription(ActiListItem actItem, boolean showUploadPhotoText) {
        int padding = getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
        if(actItem.isUnSupportActivity){
            descText.setText(Common.getUnsupportTip(getContext()));
            BTViewUtils.setViewVisible(descText);
            descText.setCompoundDrawablePadding(padding);
            descText.setPadding(0, 0, 0, 0);
            descText.setCompoundDrawables(null, null, null, null);
        } else {
            if(TextUtils.isEmpty(actItem.des)) {
                BTViewUtils.setViewGone(descText);
                BTViewUtils.setViewGone(viewAllText);
            } else {
                if (actItem.actiType == 4) {
                    setupWelcomeDrawable(actItem, showUploadPhotoText);
                } else if (actItem.actiType == 5) {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_2);
                    if (drawable != null) {
                        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    descText.setCompoundDrawables(null, drawable, null, null);
                    descText.setCompoundDrawablePadding(padding);
                    descText.setPadding(0, 0, 0, 0);
                } else {
                    descText.setCompoundDrawablePadding(padding);
                    descText.setCompoundDrawables(null, null, null, null);
                    descText.setPadding(0, 0, 0, 0);
                }
                // Restores the expand state kept on the item: expanded means no line limit and a
                // pick-up label, collapsed means 5 lines and a full-text label. Failures in
                // setText, including a StackOverflowError, are only printed, and the view keeps
                // whatever state it had reached.
                try {
                    BTViewUtils.setViewVisible(descText);
                    descText.setText(actItem.des, TextView.BufferType.NORMAL);
                    if (actItem.isDesExpand) {
                        descText.setMaxLines(Integer.MAX_VALUE);
                        viewAllText.setText(R.string.pick_up);
                    } else {
                        descText.setMaxLines(5);
                        viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (StackOverflowError error) {
                    error.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows the style-1 upload zone instead of the owner row and sets icon, text and buttons from
     * actState. State 1 shows waiting text. State 2 shows the animated icon and a percentage.
     * States 3 and 6 show failure with a reupload button. Any other state shows the done icon.
     */
    private void setupUploadPageUI(ActiListItem actItem) {
        uploadProgress = BTEngine.singleton().getActivityMgr().getActProgress(actId);
        BTViewUtils.setViewGone(ownZone);
        inflateUploadZone(1);
        // Children are touched only once the zone is inflated. If an earlier call inflated style
        // 2, that layout is used here because the stub is already gone.
        if (uploadZoneStub == null && uploadZoneView != null) {
            BTViewUtils.setViewVisible(uploadZoneView);
            if (actItem.actState == 1) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewGone(uploadDoneIcon);
                uploadStateText.setText(R.string.upload_waiting);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
                BTViewUtils.setViewGone(reuploadText);

            } else if (actItem.actState == 2) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                uploadDoneIcon.setVisibility(GONE);
                // Math.max shows at least 1%, so a stored progress of 0 displays as 1%.
                uploadStateText.setText(getResources().getString(R.string.uploading) + " " + Math.max(uploadProgress, 1) + "%");
                uploadStateText.setTextColor(getResources().getColor(R.color.text_desc));
                BTViewUtils.setViewGone(reuploadText);

            } else if (actItem.actState == 3 || actItem.actState == 6) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(reuploadText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewGone(uploadDoneIcon);
                BTViewUtils.setViewVisible(uploadStateText);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_notice));
                // Free storage is turned into whole megabytes by integer division, so 1,900,000
                // bytes counts as 1 MB. Type 0 reports a storage failure at 1 MB or less, and type
                // 1 at 10 MB or less. Other types show the plain failure text.
                long availableSDSpace = StorageUtils.getSDAvailableStore();
                if (actItem.actiType == 0) {
                    if (((availableSDSpace / (1024 * 1024)) <= 1)) {
                        uploadStateText.setText(R.string.upload_failed_no_memory);
                    }else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                }else if(actItem.actiType == 1){
                    if (((availableSDSpace / (1024 * 1024)) <= 10)) {
                        uploadStateText.setText(R.string.upload_failed_no_memory);
                    }else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                }else {
                    uploadStateText.setText(R.string.upload_failed);
                }
            }else {
                BTViewUtils.setViewGone(reuploadText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewVisible(uploadDoneIcon);
                uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_desc));
                uploadStateText.setText(R.string.uploading_succeed);
            }
        }
    }

    /**
     * Chooses one of three footers. Mode 2 uses the upload page zone. Modes 0 and 8 with a
     * positive actState use the compact style-2 zone filled by updateUploadState. Everything else
     * shows the owner row, where the praise icon and owner text are hidden for types 4 and 5.
     */
    private void setupOwnerRow(ActiListItem actItem, int displayMode) {
        Context context = getContext();
        if (displayMode == 2) {
            setupUploadPageUI(actItem);
        } else if ((displayMode == 0 || displayMode == 8) && actItem.actState > 0) {
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(2);
            if (uploadZoneStub == null && uploadZoneView != null) {
                updateUploadState(actItem, null);
            }
        } else {
            BTViewUtils.setViewVisible(ownZone);
            BTViewUtils.setViewGone(uploadZoneView);

            if (actItem.actiType != 4 && actItem.actiType != 5) {
                BTViewUtils.setViewVisible(praiseIcon);
            } else {
                BTViewUtils.setViewGone(praiseIcon);
            }
            // If getActOwnerString throws, the error is logged and ownerText keeps its previous
            // text.
            try {
                CharSequence actOwnerString = ActiListItem.getActOwnerString(context, actItem.ownerName, actItem.createTime);
                ownerText.setText(actOwnerString);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(actItem.actiType != 4 && actItem.actiType != 5) {
                BTViewUtils.setViewVisible(ownerText);
            } else {
                BTViewUtils.setViewGone(ownerText);
            }
        }

    }

    /**
     * Builds the height/weight line and a separate head line from growthData. Values are parsed
     * with a default of 0, and 0 or less counts as absent. With both height and weight, head gets
     * its own view. With only one of them, head is appended to that line and the head view is
     * hidden. Example: height 80, weight 0, head 45 gives one line holding the height entry, the
     * separator and the head entry.
     */
    private void setupGrowthStep1(ActiListItem actItem) {
        String heightWeightTips = null;
        String headCircumferenceTips = null;
        try {
            float height = V.toInt(actItem.growthData.getHeight(), 0);
            float weight = V.toInt(actItem.growthData.getWeight(), 0);
            float head = V.toInt(actItem.growthData.getHead(), 0);
            String lineBreak = "";
            // Large font scales 1.5 and 1.3 put the two entries on separate lines; other scales
            // join them with the spacing string.
            float scale = UIFrameMgr.getInstance().getLargeFontScale();
            if (scale == 1.5f || scale == 1.3f) {
                lineBreak = getResources().getString(R.string.growth_height_weight_line_break);
            } else {
                lineBreak = getResources().getString(R.string.growth_height_weight_space_12);
            }
            if (head > 0) {
                headCircumferenceTips = getResources().getString(R.string.str_babyinfo_hwidth)
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(head)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_height_unit);
            }
            if (height > 0 && weight > 0) {
                heightWeightTips = getResources().getString(R.string.str_babyinfo_height)
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(height)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_height_unit)
                        + lineBreak
                        + getResources().getString(R.string.str_babyinfo_weight)
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.weight2String(weight)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_weight_unit);

            } else if (height > 0 && weight <= 0) {
                if (head > 0) {
                    heightWeightTips = getResources().getString(R.string.str_babyinfo_height)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(height)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_height_unit)
                            + lineBreak
                            + getResources().getString(R.string.str_babyinfo_hwidth)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(head)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_height_unit);
                } else {
                    heightWeightTips = getResources().getString(R.string.str_babyinfo_height)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(height)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_height_unit);
                }
                BTViewUtils.setViewGone(headCircumferenceText);
            } else if (height <= 0 && weight > 0) {
                if (head > 0) {
                    heightWeightTips = getResources().getString(R.string.str_babyinfo_weight)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.weight2String(weight)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_weight_unit)
                            + lineBreak
                            + getResources().getString(R.string.str_babyinfo_hwidth)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(head)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_height_unit);
                }else {
                    heightWeightTips = getResources().getString(R.string.str_babyinfo_weight)
                            + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.weight2String(weight)
                            + getResources().getString(R.string.growth_height_weight_space_1)
                            + getResources().getString(R.string.growth_weight_unit);
                }
                BTViewUtils.setViewGone(headCircumferenceText);
            }
            // Runs only when height and weight are both present or both absent; the mixed cases
            // have already hidden the head view.
            if ((height > 0 && weight > 0) || (height <= 0 && weight <= 0)) {
                if (!TextUtils.isEmpty(headCircumferenceTips)) {
                    headCircumferenceText.setText(headCircumferenceTips);
                    BTViewUtils.setViewVisible(headCircumferenceText);
                } else {
                    BTViewUtils.setViewGone(headCircumferenceText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(heightWeightTips)) {
            heightWeightText.setText(heightWeightTips);
            BTViewUtils.setViewVisible(heightWeightText);
        } else {
            BTViewUtils.setViewGone(heightWeightText);
        }
    }

    /**
     * Returns the height-change sentence, or an empty string when height is not positive,
     * heightDiffType is 1 or 2, or the difference is negative. A difference of 0 gives the equals
     * text and a positive one the increase text. The result already starts with the str_baby
     * prefix.
     */
    private String heightDiffText(ActiListItem actItem, float heightDiffer) {
        GrowthData gd = actItem.growthData;
        String heightDiffText = "";
        if (gd != null && V.toInt(gd.getHeight()) > 0) {
            if (actItem.heightDiffType == 2
                    || actItem.heightDiffType == 1) {

            } else {
                if (heightDiffer > 0) {
                    String diffStr = ConfigUtils.height2String(heightDiffer);
                    heightDiffText = getResources().getString(R.string.str_baby)
                            + getResources().getString(R.string.growth_height_dif_up, diffStr);
                } else if (heightDiffer == 0) {
                    heightDiffText = getResources().getString(R.string.str_baby) + getResources().getString(R.string.growth_height_equals);
                }
            }
        }
        return heightDiffText;
    }

    /**
     * Weight version, skipped for diff types 1 and 3, which also reports a drop. The absolute
     * value is formatted, so -0.5 and 0.5 print the same amount in different templates. No
     * str_baby prefix is added here.
     */
    private String weightDiffText(ActiListItem actItem, float weightDiffer) {
        GrowthData gd = actItem.growthData;
        String weightDiffText = "";
        if (gd != null && V.toInt(gd.getWeight()) > 0) {
            if (actItem.weightDiffType == 3
                    || actItem.weightDiffType == 1) {

            } else {
                if (weightDiffer < 0) {
                    String str = ConfigUtils.weight2String(Math.abs(weightDiffer));
                    weightDiffText = getResources().getString(R.string.growth_weight_dif_down, str);
                } else if (weightDiffer > 0) {
                    String str = ConfigUtils.weight2String(weightDiffer);
                    weightDiffText = getResources().getString(R.string.growth_weight_dif_up, str);
                } else if (weightDiffer == 0) {
                    weightDiffText = getResources().getString(R.string.growth_weight_equals);
                }
            }
        }
        return weightDiffText;
    }

    /**
     * Head-circumference version, skipped for diff types 1 and 4. Like height, it reports only an
     * increase or no change, so a negative difference gives an empty string.
     */
    private String headDiffText(ActiListItem actItem, float headDiffer) {
        GrowthData gd = actItem.growthData;
        String headDiffText = "";
        if (gd != null && V.toInt(gd.getHead()) > 0) {
            if (actItem.hwidthDiffType == 4
                    || actItem.hwidthDiffType == 1) {

            } else {
                if (headDiffer > 0) {
                    String str = ConfigUtils.height2String(headDiffer);
                    headDiffText = getResources().getString(R.string.growth_hwidth_dif_up, str);
                } else if (headDiffer == 0) {
                    headDiffText = getResources().getString(R.string.growth_hwidth_equals);
                }
            }
        }
        return headDiffText;
    }

    /**
     * Shows the growth block and joins the three difference sentences with growth_comma. The
     * str_baby prefix appears once: the height text carries it, and weight or head add it only
     * when they open the sentence. Example: empty height text, weight up, head equal gives
     * str_baby + weight-up + comma + head-equals.
     */
    private void setupGrowthUI(ActiListItem actItem) {
        BTViewUtils.setViewVisible(heightWeightZone);
        String hwComparison = "";
        if (actItem.growthData != null) {
            setupGrowthStep1(actItem);
            float heightDiffer = 0;
            float weightDiffer = 0;
            float headDiffer = 0;
            String heightDiffText = "";
            String weightDiffText = "";
            String headDiffText = "";
            // Differences are read straight from the item. An exception while building one text
            // leaves that text and the ones after it empty.
            try {
                heightDiffer = actItem.heightDiffer;
                weightDiffer = actItem.weightDiffer;
                headDiffer = actItem.hwDiffer;
                heightDiffText = heightDiffText(actItem, heightDiffer);
                weightDiffText = weightDiffText(actItem, weightDiffer);
                headDiffText = headDiffText(actItem, headDiffer);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(heightDiffText)) {
                hwComparison = heightDiffText;
            }
            if (!TextUtils.isEmpty(weightDiffText)) {
                if (!TextUtils.isEmpty(hwComparison)) {
                    hwComparison += getResources().getString(R.string.growth_comma);
                    hwComparison += weightDiffText;
                } else {
                    hwComparison = getResources().getString(R.string.str_baby) + weightDiffText;
                }
            }
            if (!TextUtils.isEmpty(headDiffText)) {
                if (!TextUtils.isEmpty(hwComparison)) {
                    hwComparison += getResources().getString(R.string.growth_comma);
                    hwComparison += headDiffText;
                } else {
                    hwComparison = getResources().getString(R.string.str_baby) + headDiffText;
                }
            }

            // Replaces the whole sentence with the all-equal text when all three differences are
            // 0. Height types 1, 2 and 5, weight types 1, 3 and 6, and head types 1, 4 and 7 block
            // this replacement.
            if (heightDiffer == 0
                    && actItem.heightDiffType != 2
                    && actItem.heightDiffType != 5
                    && actItem.heightDiffType != 1
                    && weightDiffer == 0
                    && actItem.weightDiffType != 3
                    && actItem.weightDiffType != 6
                    && actItem.weightDiffType != 1
                    && headDiffer == 0
                    && actItem.hwidthDiffType != 4
                    && actItem.hwidthDiffType != 7
                    && actItem.hwidthDiffType != 1) {
                hwComparison = getResources().getString(R.string.str_baby) + getResources().getString(R.string.growth_hw_equals);
            }
            if (TextUtils.isEmpty(hwComparison)) {
                BTViewUtils.setViewGone(hwComparisonText);
            } else {
                BTViewUtils.setViewVisible(hwComparisonText);
                hwComparisonText.setText(hwComparison);
            }
        }
    }

    /**
     * Writes the height/weight line for a pregnancy record and hides the head and comparison
     * views. Labels switch to the mother-specific strings once the baby is born. The separator is
     * a line break for large fonts, the 6-space string after birth and the 12-space string before.
     * Only positive values are shown, and with neither the line is hidden.
     */
    private void setPregnantWeightUI(ActiListItem actItem)
    {
        if(actItem.pregnantWeight != null) {
            BTViewUtils.setViewGone(headCircumferenceText);
            BTViewUtils.setViewGone(hwComparisonText);
            String heightWeightTips = null;
            float height = V.toInt(actItem.pregnantWeight.getHeight(), 0);
            float weight = V.toInt(actItem.pregnantWeight.getWeight(), 0);
            String hString = null;
            String wString = null;
            if(BabyDataUtils.isBorned(actItem.bid)){
                hString = getResources().getString(R.string.str_babyinfo_height_of_mom);
                wString = getResources().getString(R.string.str_babyinfo_weight_of_mom);
            }else{
                hString = getResources().getString(R.string.str_babyinfo_height);
                wString = getResources().getString(R.string.str_babyinfo_weight);
            }
            float scale = UIFrameMgr.getInstance().getLargeFontScale();
            String lineBreak = "";
            if (scale == 1.5f || scale == 1.3f) {
                lineBreak = getResources().getString(R.string.growth_height_weight_line_break);
            } else if (BabyDataUtils.isBorned(actItem.bid)) {
                lineBreak = getResources().getString(R.string.growth_height_weight_space_6);
            } else {
                lineBreak = getResources().getString(R.string.growth_height_weight_space_12);
            }
            if(height > 0 && weight > 0) {
                heightWeightTips = hString
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(height)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_height_unit)
                        +lineBreak
                        + wString
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.weight2String(weight)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_weight_unit) ;
            }else if(height > 0 && weight <= 0){
                heightWeightTips =
                        hString
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.height2String(height)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_height_unit);
            }else if(height <= 0 && weight > 0){
                heightWeightTips =
                        wString
                        + getResources().getString(R.string.growth_height_weight_space_2) + ConfigUtils.weight2String(weight)
                        + getResources().getString(R.string.growth_height_weight_space_1)
                        + getResources().getString(R.string.growth_weight_unit);
            }
            if (!TextUtils.isEmpty(heightWeightTips)) {
                heightWeightText.setText(heightWeightTips);
                BTViewUtils.setViewVisible(heightWeightText);
            } else {
                BTViewUtils.setViewGone(heightWeightText);
            }
        }
    }

    /**
     * Adds one comparison sentence for the weight change. It stays empty when weight is not
     * positive or the diff type is 1 or 3. Otherwise a drop, a gain or no change selects the
     * matching pregnancy template with the absolute amount.
     */
    private void setupPregGrowthUI(ActiListItem actItem) {
        BTViewUtils.setViewVisible(heightWeightZone);
        setPregnantWeightUI(actItem);
        String hwComparison = "";
        float weightDiffer = 0;
        String weightDiffText = "";
        try {
            weightDiffer = actItem.weightDiffer;
            PregnantWeight pw = actItem.pregnantWeight;
            int weightValue = (pw != null) ? V.toInt(pw.getWeight()): 0;
            if (weightValue <= 0
                    || actItem.weightDiffType == 3
                    || actItem.weightDiffType == 1) {
                weightDiffText = "";
            } else {
                if (weightDiffer < 0) {
                    String str = ConfigUtils.weight2String(Math.abs(weightDiffer));
                    weightDiffText = getResources().getString(R.string.pgnt_weight_dif_down, str);
                } else if (weightDiffer > 0) {
                    String str = ConfigUtils.weight2String(weightDiffer);
                    weightDiffText = getResources().getString(R.string.pgnt_weight_dif_up, str);
                } else if (weightDiffer == 0) {
                    weightDiffText = getResources().getString(R.string.pgnt_weight_equals);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(weightDiffText)) {
            if (!TextUtils.isEmpty(hwComparison)) {
                hwComparison += getResources().getString(R.string.growth_comma);
                hwComparison += weightDiffText;
            } else {
                hwComparison = weightDiffText;
            }
        }

        // A zero difference with a type other than 1, 3 or 6 sets the equals text, replacing
        // whatever was built above.
        if(weightDiffer == 0
                && actItem.weightDiffType != 3
                && actItem.weightDiffType != 6
                && actItem.weightDiffType != 1) {
            hwComparison = getResources().getString(R.string.pgnt_weight_equals);
        }

        if (TextUtils.isEmpty(hwComparison)) {
            BTViewUtils.setViewGone(hwComparisonText);
        } else {
            BTViewUtils.setViewVisible(hwComparisonText);
            hwComparisonText.setText(hwComparison);
        }
    }

    /**
     * Type 3 takes the growth path, type 8 the pregnancy path, and any other type hides the whole
     * block.
     */
    private void setupGrowthAndPregGrowth(ActiListItem actItem) {
        if (actItem.actiType == 3) {
            setupGrowthUI(actItem);
        } else if (actItem.actiType == 8) {
            setupPregGrowthUI(actItem);
        } else{
            BTViewUtils.setViewGone(heightWeightZone);
        }
    }

    /**
     * Hidden when there is no location or both address and name are empty. Otherwise the name is
     * shown if present, else the address passed through BTLocationUtils.getLocation, with the pin
     * on the left.
     */
    private void setupLocationUI(ActiListItem actItem) {
        if(actItem.locationData == null || (TextUtils.isEmpty(actItem.locationData.getAddress())
                && TextUtils.isEmpty(actItem.locationData.getName()))) {
            locationText.setCompoundDrawables(null, null, null, null);
            BTViewUtils.setViewGone(locationText);
        } else {
            BTViewUtils.setViewVisible(locationText);
            String defLocation = actItem.locationData.getAddress();
            String name = actItem.locationData.getName();
            Drawable drawable = locationIcon;
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            if(!TextUtils.isEmpty(name)){
                locationText.setText(name);
            } else{
                String location = BTLocationUtils.getLocation(getContext(), defLocation);
                locationText.setText(location);
            }

            locationText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Binds an ActiListItem. Fields are stored first because the helpers and listeners read them:
     * setupCommentLike reads displayMode, and the listeners read actId. The helpers then run in a
     * fixed order, followed by the thumbnail, audio, description margin and tag steps. Parent
     * bounds go unchanged to ActiImageView.setImageViewState.
     */
    public void setInfo(ActiListItem actItem, int parentLeft, int parentTop, int parentWidth, int parentHeight, int position, int displayMode, boolean showUploadPhotoText, boolean timeBarMode) {
        this.timeBarMode = timeBarMode;
        this.displayMode = displayMode;
        this.actItem = actItem;
        actId = actItem.actId;
        this.position = position;
        // The welcome path's setOnClickListener makes the content zone clickable. Clearing the
        // flag first keeps an item that does not set it from reacting to taps meant for the upload
        // prompt.
        actiContentZone.setClickable(false);

        BTViewUtils.setViewGone(uploadPhotoText);
        // Reset before setupDescription because the welcome path switches the colour to
        // text_assist.
        descText.setTextColor(descText.getResources().getColor(R.color.text_normal));
        //time bar
        notifyTimeBar(actItem);
        setDividerMargin(actItem, timeBarMode);

        setupSecretTipUI(actItem);
        setupDescription(actItem, showUploadPhotoText);
        setupOwnerRow(actItem, displayMode);
        setupGrowthAndPregGrowth(actItem);
        setupLocationUI(actItem);
        setupCommentLike(actItem);
        // Type 1 counts at most one thumbnail, the first file item if any, while other types count
        // every file item. Example: a type-1 item with three files gives 1; any other type with
        // three files gives 3.
        int thumbNum = 0;
        if (actItem.actiType == 1) {
            FileItem item = null;
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                item = actItem.fileItemList.get(0);
            }
            if(item != null) {
                thumbNum = 1;
            }
        } else {
            if (actItem.fileItemList != null) {
                thumbNum = actItem.fileItemList.size();
            }
        }
        //thumb
        actiImageView.setThumbNum(thumbNum);
        if (thumbNum > 0) {
            BTViewUtils.setViewVisible(photoZone);
            actiImageView.setImageViewState(actItem.fileItemList, parentLeft, parentTop, parentWidth, parentHeight);
            // The video overlay and play button appear only for type 1 without audio; audio items
            // show the thumbnail alone.
            if (actItem.actiType == 1 && actItem.audioData == null) {
                BTViewUtils.setViewVisible(videoPlayView);
                BTViewUtils.setViewVisible(playBtn);
            } else {
                BTViewUtils.setViewGone(videoPlayView);
                BTViewUtils.setViewGone(playBtn);
            }
        } else {
            BTViewUtils.setViewGone(photoZone);
        }

        setupAudio(actItem);
        int paddingTopSmal = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding);
        int paddingTopLarge = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding_large);
        LinearLayout.LayoutParams detailLP = (LinearLayout.LayoutParams)descText.getLayoutParams();
        if(detailLP == null){
            detailLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // The description moves further down when a thumbnail or audio bar sits above it. Type 4
        // always gets a top margin of 0.
        if(thumbNum > 0 || actItem.audioData != null) {
            detailLP.topMargin = paddingTopLarge;
        } else {
            detailLP.topMargin = paddingTopSmal;
        }
        if (actItem.actiType == 4) {
            detailLP.topMargin = 0;
        }
        descText.setLayoutParams(detailLP);
        // Tags start hidden with the spacer shown; setupTags swaps them only when the item has
        // tags.
        BTViewUtils.setViewGone(tagFlowLayout);
        BTViewUtils.setViewVisible(spaceView);
        setupTags(actItem);
    }

    /**
     * Fills the compact style-2 zone. For an ActiListItem, states 3 and 6 show delete, reupload
     * and failure text, state 2 shows uploading text, and any other state shows waiting text
     * without buttons. For a LitActivityItem, only 2 and 3/6 are special, and its fallback also
     * shows delete. The progress icon and animation are not touched here.
     */
    private void updateUploadState(ActiListItem actItem, LitActivityItem litActItem) {
        if (actItem != null) {
            if (actItem.actState == 1) {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.upload_wait);
            } else if (actItem.actState == 2) {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.uploading_to_wait);
            } else if (actItem.actState == 3 || actItem.actState == 6) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(reuploadText);
                BTViewUtils.setViewVisible(uploadStateText);
                uploadStateText.setText(R.string.upload_failed);
            }else {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.upload_wait);
            }
        }else if (litActItem != null) {
            if (litActItem.actState == 2) {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.uploading_to_wait);
            } else if (litActItem.actState == 3 || litActItem.actState == 6) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(reuploadText);
                BTViewUtils.setViewVisible(uploadStateText);
                uploadStateText.setText(R.string.upload_failed);
            }else {
                BTViewUtils.setViewVisible(uploadStateText);
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewGone(reuploadText);
                uploadStateText.setText(R.string.upload_wait);
            }
        }
    }


    /**
     * Shows the audio zone and records where to play from. A local item casts audioData to
     * LocalFileData and keeps its source path with a null URL. A remote item takes element 0 of
     * getFileUrl as the URL and element 1 as the path. The elapsed label is duration × percentage
     * / 100 in integer arithmetic, so 60 and 25 give 15.
     */
    private void setupAudio(ActiListItem actItem) {
        //audio
        if(actItem.audioData != null) {
            BTViewUtils.setViewVisible(audioZone);
            FileItem item = null;
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                item = actItem.fileItemList.get(0);
            }
            audioZone.setFileItemWH(item);
            audioZone.setProgressBar(actItem.audioProgress);

            int duration = 0;
            if(actItem.localAudio) {
                LocalFileData audioData = (LocalFileData)actItem.audioData;
                String path = audioData.getSrcFilePath();
                audioPath = path;
                audioUrl = null;
                if (audioData.getDuration() != null) {
                    duration = audioData.getDuration().intValue();
                }
            } else {
                FileData audioData = (FileData)actItem.audioData;
                String[] xyArr = ImageUrlUtil.getFileUrl(audioData);
                if(audioData != null && audioData.getDuration() != null) {
                    duration = audioData.getDuration();
                }
                if (xyArr != null) {
                    audioPath = xyArr[1];
                    audioUrl = xyArr[0];
                }
            }
            audioZone.setDuration(duration);
            audioZone.setDurationTv(duration*actItem.audioProgress/100);
        } else {
            BTViewUtils.setViewGone(audioZone);
        }
    }

    /**
     * Rebuilds comment rows for a LitActivityItem. Comments not flagged isAfterMore among the
     * first 10 are added in order. A more row carrying commentNum follows when the list has more
     * than 10 entries. Then every isAfterMore comment in the whole list is appended. Example: 12
     * plain comments give 10 rows plus a more row.
     */
    private void fillCommentList(List<CommentItem> commentList, int commentNum) {
        if (commentZone != null) {
            // Old rows are removed first, so a null or empty list leaves the zone empty.
            commentZone.removeAllViews();
            if (commentList == null || commentList.isEmpty()) {
                return;
            }
            boolean showMoreItem = commentList.size() > 10;
            for (int i = 0; i< commentList.size() && i < 10; i++) {
                CommentItem commentItem = commentList.get(i);
                if (commentItem != null && !commentItem.isAfterMore) {
                    if (commentItem.commentType == 1) {
                        ActiAudioCommentView commentView = new ActiAudioCommentView(getContext(), true);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setOnAudioPlayListener(audioPlayListener);
                        commentView.setInfo(commentItem);
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {

                        }
                    } else {
                        // Inflated with attachToRoot false so the row gets layout params from
                        // commentZone before addView.
                        ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setInfo(commentItem);
                        commentView.changeLargeTextSize();
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            if (showMoreItem) {
                ActivityCommentMoreItemView commentMoreItemView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view, commentZone, false);
                commentMoreItemView.setOnCommentClickListener(commentClickListener);
                commentMoreItemView.setInfo(commentNum, actId);
                commentMoreItemView.changeLargeTextSize();
                try {
                    commentZone.addView(commentMoreItemView);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A second pass over the full list, so after-more comments, even beyond index 10,
            // appear below the more row.
            for (int j = 0; j< commentList.size(); j++) {
                CommentItem commentItem = commentList.get(j);
                if (commentItem != null && commentItem.isAfterMore) {
                    if (commentItem.commentType == 1) {
                        ActiAudioCommentView commentView = new ActiAudioCommentView(getContext(), true);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setOnAudioPlayListener(audioPlayListener);
                        commentView.setInfo(commentItem);
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setInfo(commentItem);
                        commentView.changeLargeTextSize();
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills one of the four like slots. The like type chooses the icon and verb, all liker names
     * are joined, and buildLikeText colours names and verb differently. Types 3 and 5 share an
     * icon but use different verbs; any other type leaves res 0 and an empty verb. A null or empty
     * list hides the slot.
     */
    public static void setQuickLike1(Context context, View zone, ImageView imageView, TextView textView, int type, List<QuickLikeItem> list) {
        if (zone == null || imageView == null || textView == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            BTViewUtils.setViewVisible(zone);
            BTViewUtils.setViewVisible(imageView);
            BTViewUtils.setViewVisible(textView);
            try {
                String key = "";
                int res = 0;
                if (type == 1) {
                    res = R.drawable.ic_quicklike_bud1;
                    key = context.getResources().getString(R.string.str_quicklike_cute);
                } else if(type == 2) {
                    res = R.drawable.ic_quicklike_like1;
                    key = context.getResources().getString(R.string.str_quicklike_love);
                } else if(type == 5) {
                    key = context.getResources().getString(R.string.str_quicklike_amaze);
                    res = R.drawable.ic_quicklike_lol1;
                } else if(type == 3) {
                    key = context.getResources().getString(R.string.str_quicklike_emb);
                    res = R.drawable.ic_quicklike_lol1;
                }else if(type == 4) {
                    res = R.drawable.ic_quicklike_happy1;
                    key = context.getResources().getString(R.string.str_quicklike_risus);
                }
                imageView.setImageResource(res);
                String names = getLikeOwnerString(context, list);
                CharSequence quickLikeStr = buildLikeText(context, names, key);

                textView.setText(quickLikeStr);
            }catch(Exception e) {
                e.printStackTrace();
            }

        } else {
            BTViewUtils.setViewGone(zone);
            BTViewUtils.setViewGone(imageView);
            BTViewUtils.setViewGone(textView);
        }

    }

    /**
     * Same as setQuickLike1, taking the lit-class QuickLikeItem type and joining names with
     * getLitLikeOwnerString.
     */
    public static void setLitQuickLike1(Context context, View zone, ImageView imageView, TextView textView, int type, List<com.dw.btime.litclass.view.QuickLikeItem> list) {
        if (zone == null || imageView == null || textView == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            BTViewUtils.setViewVisible(zone);
            BTViewUtils.setViewVisible(imageView);
            BTViewUtils.setViewVisible(textView);
            try {
                String key = "";
                int res = 0;
                if (type == 1) {
                    res = R.drawable.ic_quicklike_bud1;
                    key = context.getResources().getString(R.string.str_quicklike_cute);
                } else if(type == 2) {
                    res = R.drawable.ic_quicklike_like1;
                    key = context.getResources().getString(R.string.str_quicklike_love);
                } else if(type == 5) {
                    key = context.getResources().getString(R.string.str_quicklike_amaze);
                    res = R.drawable.ic_quicklike_lol1;
                } else if(type == 3) {
                    key = context.getResources().getString(R.string.str_quicklike_emb);
                    res = R.drawable.ic_quicklike_lol1;
                }else if(type == 4) {
                    res = R.drawable.ic_quicklike_happy1;
                    key = context.getResources().getString(R.string.str_quicklike_risus);
                }
                imageView.setImageResource(res);
                String names = getLitLikeOwnerString(context, list);
                CharSequence quickLikeStr = buildLikeText(context, names, key);

                textView.setText(quickLikeStr);
            }catch(Exception e) {
                e.printStackTrace();
            }

        } else {
            BTViewUtils.setViewGone(zone);
            BTViewUtils.setViewGone(imageView);
            BTViewUtils.setViewGone(textView);
        }

    }

    /**
     * Collects likes of one type in list order. It returns null rather than an empty list when
     * nothing matches, and the slot setters hide the slot for null.
     */
    public static List<QuickLikeItem> getQuickLikesByType(List<QuickLikeItem> list, int type) {
        List<QuickLikeItem> likes = null;
        if (list != null) {
            for (int i = 0; i< list.size(); i++) {
                QuickLikeItem item = list.get(i);
                if (item != null && item.likeType == type) {
                    if (likes == null) {
                        likes = new ArrayList<>();
                    }
                    likes.add(item);
                }
            }
        }
        return likes;
    }

    /**
     * Lists distinct like types in first-seen order and stops at 4, one per slot. Example: types
     * 2, 2, 1, 5, 3, 4 give [2, 1, 5, 3], and the trailing 4 is never read.
     */
    public static ArrayList<Integer> getQuickLikeType(List<QuickLikeItem> list) {
        ArrayList<Integer> types = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i< list.size(); i++) {
                QuickLikeItem item = list.get(i);
                if (item != null) {
                    if (!containsLikeType(types, item.likeType)) {
                        types.add(item.likeType);
                    }
                    if (types.size() >= 4) {
                        break;
                    }
                }
            }
        }
        return types;
    }

    /**
     * Linear search. types.get(j) is unboxed before ==, so values compare by number, not by
     * Integer identity.
     */
    private static boolean containsLikeType(ArrayList<Integer>types, int type) {
        if (types != null) {
            for (int j = 0; j< types.size(); j++) {
                if (types.get(j) == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ActiListItem version of fillCommentList, with a limit of 6 and 3dp padding on text rows.
     * When there are no quick likes, the first text row loses its top padding and starts flush
     * with the zone. The more row gets commentNum and actId.
     */
    private void fillActCommentList(List<ActCommentItem> commentList, int commentNum, boolean hasQuickLike) {
        if (commentZone != null) {
            commentZone.removeAllViews();
            if (commentList == null || commentList.isEmpty()) {
                return;
            }
            boolean showMoreItem = commentList.size() > 6;
            for (int i = 0; i< commentList.size() && i < 6; i++) {
                ActCommentItem commentItem = commentList.get(i);
                if (commentItem != null && !commentItem.isAfterMore) {
                    if (commentItem.commentType == 1) {
                        ActiAudioCommentView commentView = new ActiAudioCommentView(getContext(), true);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setOnAudioPlayListener(audioPlayListener);
                        commentView.setInfo(commentItem);
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentView.setOnCommentClickListener(commentClickListener);
                        // 3dp in pixels for the current density, e.g. 6 px at density 2.
                        int pdd = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                        if (!hasQuickLike && i <= 0) {
                            commentView.setPadding(pdd, 0, pdd, pdd);
                        } else {
                            commentView.setPadding(pdd, pdd, pdd, pdd);
                        }

                        commentView.setInfo(commentItem);
                        commentView.changeLargeTextSize();
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            if (showMoreItem) {
                ActivityCommentMoreItemView commentMoreItemView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view, commentZone, false);
                commentMoreItemView.setOnCommentClickListener(commentClickListener);
                commentMoreItemView.setInfo(commentNum, actId);
                commentMoreItemView.changeLargeTextSize();
                try {
                    commentZone.addView(commentMoreItemView);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int j = 0; j< commentList.size(); j++) {
                ActCommentItem commentItem = commentList.get(j);
                if (commentItem != null && commentItem.isAfterMore) {
                    if (commentItem.commentType == 1 ) {
                        ActiAudioCommentView commentView = new ActiAudioCommentView(getContext(), true);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setOnAudioPlayListener(audioPlayListener);
                        commentView.setInfo(commentItem);
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ActivityCommentItemView commentView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                        commentView.setOnCommentClickListener(commentClickListener);
                        commentView.setInfo(commentItem);
                        commentView.changeLargeTextSize();
                        try {
                            commentZone.addView(commentView);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Joins non-empty owner names with a comma and space, skipping null items. Example: names A,
     * empty, B give "A, B"; a null or empty list gives an empty string.
     */
    public static String getLikeOwnerString(Context context, List<QuickLikeItem>list) {
        String quickLikeOwners = "";
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i< list.size(); i++) {
                QuickLikeItem item = list.get(i);
                if (item != null &&!TextUtils.isEmpty(item.ownerName)){
                    if (!TextUtils.isEmpty(quickLikeOwners)) {
                        quickLikeOwners += ", " + item.ownerName;
                    }else {
                        quickLikeOwners = item.ownerName;
                    }
                }
            }
        }
        return quickLikeOwners;
    }

    /**
     * Null-safe checks also used by setupCommentLike and getCommentSayView to decide whether the
     * like and comment area applies.
     */
    public static boolean hasAudio(ActiListItem actItem) {
        return actItem != null && actItem.audioData != null;
    }

    public static boolean hasAudio(LitActivityItem actItem) {
        return actItem != null && actItem.audioData != null;
    }

    /**
     * Moves only the bar; the item's stored audioProgress is not changed here.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    public ActivityAudioZone getAudioZone() {
        return this.audioZone;
    }

    public static boolean hasQuickLike(ActiListItem actItem) {
        return actItem != null && actItem.likeList != null && !actItem.likeList.isEmpty();
    }

    public static boolean hasComment(ActiListItem actItem) {
        return actItem != null && actItem.commentList != null && !actItem.commentList.isEmpty();
    }

    public static boolean hasQuickLike(LitActivityItem actItem) {
        return actItem != null && actItem.likeList != null && !actItem.likeList.isEmpty();
    }
    public static boolean hasComment(LitActivityItem actItem) {
        return actItem != null && actItem.commentList != null && !actItem.commentList.isEmpty();
    }

    /**
     * Lit-class version of getQuickLikeType, with the same cap of 4 types.
     */
    public static ArrayList<Integer> getLitQuickLikeType(List<com.dw.btime.litclass.view.QuickLikeItem> list) {
        ArrayList<Integer> types = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i< list.size(); i++) {
                com.dw.btime.litclass.view.QuickLikeItem item = list.get(i);
                if (item != null) {
                    if (!containsLikeType(types, item.likeType)) {
                        types.add(item.likeType);
                    }
                    if (types.size() >= 4) {
                        break;
                    }
                }
            }
        }
        return types;
    }

    /**
     * Lit-class version of getQuickLikesByType; returns null when no like matches.
     */
    public static List<com.dw.btime.litclass.view.QuickLikeItem> getLitQuickLikesByType(List<com.dw.btime.litclass.view.QuickLikeItem> list, int type) {
        List<com.dw.btime.litclass.view.QuickLikeItem> likes = null;
        if (list != null) {
            for (int i = 0; i< list.size(); i++) {
                com.dw.btime.litclass.view.QuickLikeItem item = list.get(i);
                if (item != null && item.likeType == type) {
                    if (likes == null) {
                        likes = new ArrayList<>();
                    }
                    likes.add(item);
                }
            }
        }
        return likes;
    }

    /**
     * Same logic as setLitQuickLike1; setupLitCommentLike calls this one.
     */
    public static void setLitQuickLike(Context context, View zone, ImageView imageView, TextView textView, int type, List<com.dw.btime.litclass.view.QuickLikeItem> list) {
        if (zone == null || imageView == null || textView == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            BTViewUtils.setViewVisible(zone);
            BTViewUtils.setViewVisible(imageView);
            BTViewUtils.setViewVisible(textView);
            try {
                String key = "";
                int res = 0;
                if (type == 1) {
                    res = R.drawable.ic_quicklike_bud1;
                    key = context.getResources().getString(R.string.str_quicklike_cute);
                } else if(type == 2) {
                    res = R.drawable.ic_quicklike_like1;
                    key = context.getResources().getString(R.string.str_quicklike_love);
                } else if(type == 5) {
                    key = context.getResources().getString(R.string.str_quicklike_amaze);
                    res = R.drawable.ic_quicklike_lol1;
                } else if(type == 3) {
                    key = context.getResources().getString(R.string.str_quicklike_emb);
                    res = R.drawable.ic_quicklike_lol1;
                }else if(type == 4) {
                    res = R.drawable.ic_quicklike_happy1;
                    key = context.getResources().getString(R.string.str_quicklike_risus);
                }
                imageView.setImageResource(res);
                String names = getLitLikeOwnerString(context, list);
                CharSequence quickLikeStr = buildLikeText(context, names, key);

                textView.setText(quickLikeStr);
            }catch(Exception e) {
                e.printStackTrace();
            }

        } else {
            BTViewUtils.setViewGone(zone);
            BTViewUtils.setViewGone(imageView);
            BTViewUtils.setViewGone(textView);
        }

    }

    /**
     * Lit-class version of getLikeOwnerString with the same ", " joining.
     */
    public static String getLitLikeOwnerString(Context context, List<com.dw.btime.litclass.view.QuickLikeItem> list) {
        String likeNames = "";
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i< list.size(); i++) {
                com.dw.btime.litclass.view.QuickLikeItem item = list.get(i);
                if (item != null &&!TextUtils.isEmpty(item.ownerName)){
                    if (!TextUtils.isEmpty(likeNames)) {
                        likeNames += ", " + item.ownerName;
                    }else {
                        likeNames = item.ownerName;
                    }
                }
            }
        }
        return likeNames;
    }


    /**
     * Forwards a drawable to a thumbnail slot. loadResult uses slot 0 for video covers and the
     * file item's index otherwise.
     */
    public void setImage(Drawable drawable, int index) {
        if (actiImageView != null) {
            actiImageView.setImage(drawable, index);
        }
    }

    /**
     * Screen coordinates of the praise icon, or [0, 0] when the icon is missing.
     */
    public int[] getPraiseLocation() {
        int[] xy = new int[2];
        if (praiseIcon != null) {
            praiseIcon.getLocationOnScreen(xy);
        }
        return xy;
    }

    /**
     * Returns the drawable's intrinsic height, not the laid-out height, or 0 without a drawable.
     */
    public int getPraiseHeight() {
        if (praiseIcon != null && praiseIcon.getDrawable() != null) {
            return praiseIcon.getDrawable().getIntrinsicHeight();
        }
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * Touch area around the praise icon, enlarged by 25dp on top, left and bottom and by 20dp on
     * the right. Example at density 2 with the icon at (100, 200), sized 40×40 px: left 50, top
     * 150, right 180, bottom 290.
     */
    public Rect getPraiseRect(){
        Rect rect = new Rect();
        if(praiseIcon != null) {
            int[] xy = new int[2];
            praiseIcon.getLocationOnScreen(xy);
            rect.top = xy[1] - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            rect.left = xy[0] - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            rect.bottom = xy[1] + praiseIcon.getMeasuredHeight() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            rect.right = xy[0] + praiseIcon.getMeasuredWidth() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        }
        return rect;
    }

    /**
     * Builds a two-colour comment string: sender name in text_desc, text in text_normal. With
     * haveReply a space is added to the name first, inside the name span. Example: name "A", text
     * "hi", reply true gives "A hi" with spans 0–2 and 2–4.
     */
    public static CharSequence getCommentText(Context context, String senderNickname,
                                              CharSequence text, boolean haveReply) {
        String nickName = senderNickname;
        int[] starts = new int[2];
        int[] ends = new int[2];
        if(haveReply){
            nickName = senderNickname + " ";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(nickName);
        starts[0] = 0;
        ends[0] = ssb.length();
        starts[1] = ssb.length();
        ssb.append(text);
        ends[1] = ssb.length();
        int count = 2;
        // Spans are rebuilt before use, so each builder gets its own span objects, with colours
        // from the given context.
        initDescSpans(context);
        for (int i = 0; i < count; i++) {
            ssb.setSpan(descSpans[i], starts[i], ends[i],
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    /**
     * Names in text_normal, then a space and the verb in text_desc. Example: names "A, B" and verb
     * "x" give "A, B x"; the second span starts at 4, so the space takes the verb colour.
     */
    private static CharSequence buildLikeText(Context context, String senderName,
                                               CharSequence action) {
        String name = senderName;
        int[] starts = new int[2];
        int[] ends = new int[2];
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        starts[0] = 0;
        ends[0] = ssb.length();
        starts[1] = ssb.length();
        ssb.append(" ").append(action);
        ends[1] = ssb.length();
        int count = 2;
        initNormalSpans(context);
        for (int i = 0; i < count; i++) {
            ssb.setSpan(normalSpans[i], starts[i], ends[i],
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    private static void initNormalSpans(Context context) {
        Resources resource = context.getResources();
        normalSpans = new ForegroundColorSpan[2];
        normalSpans[0] = new ForegroundColorSpan(resource.getColor(R.color.text_normal));
        normalSpans[1] = new ForegroundColorSpan(resource.getColor(R.color.text_desc));
    }

    /**
     * Refills descSpans and growthGraphSpans with new spans from the context's colours. The five
     * growth slots alternate between text_normal and the graph line colour.
     */
    private static void initDescSpans(Context context) {
        descSpans = new ForegroundColorSpan[2];
        descSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_desc));
        descSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_normal));
        growthGraphSpans = new ForegroundColorSpan[5];
        growthGraphSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_normal));
        growthGraphSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
        growthGraphSpans[2] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_normal));
        growthGraphSpans[3] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
        growthGraphSpans[4] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_normal));

    }

    /**
     * Updates the percentage text only while the bound item is in state 2. With no item bound, the
     * state defaults to 1 and nothing changes. Unlike setupUploadPageUI, the raw value is shown,
     * so 0 prints as 0%.
     */
    public void setProgress(int progress) {
        int actState = 1;
        if (actItem != null) {
            actState = actItem.actState;
        }else if (litActItem != null) {
            actState = litActItem.actState;
        }
        if (actState == 2) {
            uploadProgress = progress;
            if (reuploadText != null) {
                reuploadText.setVisibility(View.GONE);
            }
            uploadStateText.setText(getResources().getString(R.string.uploading) + " " + progress + "%");
            uploadStateText.setTextColor(getResources().getColor(R.color.text_desc));
        }
    }

    /**
     * Searches the current comment rows of both view types for a matching cid. Returns null when
     * no row matches, which includes the more row.
     */
    private View findCommentView(long cid) {
        View zoneView = null;
        if (commentZone != null) {
            int count = commentZone.getChildCount();
            for (int i = 0; i< count; i++) {
                View child = commentZone.getChildAt(i);
                if (child != null) {
                    if (child instanceof ActiAudioCommentView) {
                        ActiAudioCommentView commentView = (ActiAudioCommentView) child;
                        if (commentView.getCid() == cid) {
                            zoneView = child;
                            break;
                        }
                    } else if (child instanceof ActivityCommentItemView) {
                        ActivityCommentItemView commentItemView = (ActivityCommentItemView) child;
                        if (commentItemView.getCid() == cid) {
                            zoneView = child;
                            break;
                        }
                    }
                }
            }
        }
        return zoneView;
    }

    /**
     * Rewrites the owner line so its time part is current. Lit items store createTime as a long,
     * which is wrapped in a Date.
     */
    public void updateTime() {
        if (ownerText == null) {
            return;
        }

        if (actItem != null) {
            CharSequence ownerString = ActiListItem.getActOwnerString(getContext(), actItem.ownerName, actItem.createTime);
            ownerText.setText(ownerString);
        } else if (litActItem != null) {
            CharSequence actOwnerString = ActiListItem.getActOwnerString(getContext(), litActItem.ownerName, new Date(litActItem.createTime));
            ownerText.setText(actOwnerString);
        }

    }
    /**
     * Returns the say-something row only when either bound item has comments or likes, the same
     * condition that makes the like and comment area visible.
     */
    private View getCommentSayView() {
        View saySomeThingView = null;
        if (hasComment(actItem) || hasQuickLike(actItem) || hasQuickLike(litActItem) || hasComment(litActItem)) {
            saySomeThingView = saySomethingView;
        }
        return saySomeThingView;
    }

    /**
     * Screen y, minus status bar height, that a list should scroll to. It uses the bottom of the
     * matching comment row, else the top of the say-something row, else the bottom of this view.
     * Example: a row at y 900, 120 px tall, with a 60 px status bar gives 960.
     */
    public int getScrollToY(long cid) {
        int scrollY = 0;
        View commentView = findCommentView(cid);
        if (commentView != null) {
            int[] xy = new int[2];
            commentView.getLocationOnScreen(xy);
            scrollY = xy[1] + commentView.getMeasuredHeight() - BTScreenUtils.getStatusBarHeight(getContext());
            return scrollY;
        }else {
            View saySomeThingView = getCommentSayView();
            if (saySomeThingView != null) {
                int[] xy = new int[2];
                saySomeThingView.getLocationOnScreen(xy);
                scrollY = xy[1] - BTScreenUtils.getStatusBarHeight(getContext());
            }else {
                int[] xy = new int[2];
                this.getLocationOnScreen(xy);
                scrollY = xy[1] + getMeasuredHeight() - BTScreenUtils.getStatusBarHeight(getContext());
            }
            return scrollY;
        }
    }

    /**
     * Lit version of setupDescription. Type 5 shows a top picture and reuses the bottom padding as
     * the drawable gap; other types clear drawables and padding. Gravity and colour are reset on
     * both paths.
     */
    private void setupLitDesUI(LitActivityItem actItem) {
        if(TextUtils.isEmpty(actItem.des)) {
            BTViewUtils.setViewGone(descText);
            BTViewUtils.setViewGone(viewAllText);
        } else {
            int bottomPadding;
            if (actItem.actType == 5) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                if (drawable != null) {
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                descText.setCompoundDrawables(null, drawable, null, null);
                bottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
                descText.setPadding(0, 0, 0, bottomPadding);
                descText.setGravity(Gravity.LEFT);
                descText.setTextColor(descText.getResources().getColor(R.color.text_normal));
                descText.setCompoundDrawablePadding(bottomPadding);
            } else {
                descText.setCompoundDrawables(null, null, null, null);
                descText.setPadding(0, 0, 0, 0);
                descText.setGravity(Gravity.LEFT);
                descText.setTextColor(descText.getResources().getColor(R.color.text_normal));
            }
            try {
                BTViewUtils.setViewVisible(descText);
                descText.setText(actItem.des, TextView.BufferType.NORMAL);
                if (actItem.isDesExpand) {
                    descText.setMaxLines(Integer.MAX_VALUE);
                    viewAllText.setText(R.string.pick_up);
                } else {
                    descText.setMaxLines(5);
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Lit version of setupUploadPageUI. Progress comes from the lit class manager, and the storage
     * check branches on actType. The zone is made visible before the inflation check.
     */
    private void setupLitUploadPageUI(LitActivityItem actItem) {
        uploadProgress = BTEngine.singleton().getLitClassMgr().getLitActProgress(actId);
        BTViewUtils.setViewGone(ownZone);
        inflateUploadZone(1);
        BTViewUtils.setViewVisible(uploadZoneView);
        if (uploadZoneStub == null && uploadZoneView != null) {
            if (actItem.actState == 1) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewGone(uploadDoneIcon);
                uploadStateText.setText(R.string.upload_waiting);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_assist));
                BTViewUtils.setViewGone(reuploadText);

            } else if (actItem.actState == 2) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                BTViewUtils.setViewGone(uploadDoneIcon);
                uploadStateText.setText(getResources().getString(R.string.uploading) + " " + Math.max(1, uploadProgress) + "%");
                uploadStateText.setTextColor(getResources().getColor(R.color.text_desc));
                BTViewUtils.setViewGone(reuploadText);

            } else if (actItem.actState == 3 || actItem.actState == 6) {
                BTViewUtils.setViewVisible(deleteText);
                BTViewUtils.setViewVisible(reuploadText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewGone(uploadDoneIcon);
                BTViewUtils.setViewVisible(uploadStateText);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_notice));
                long availableSDSpace = StorageUtils.getSDAvailableStore();
                if (actItem.actType == 0) {
                    if (((availableSDSpace / (1024 * 1024)) <= 1)) {
                        uploadStateText.setText(R.string.upload_failed_no_memory);
                    }else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                }else if(actItem.actType == 1){
                    if (((availableSDSpace / (1024 * 1024)) <= 10)) {
                        uploadStateText.setText(R.string.upload_failed_no_memory);
                    }else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                }else {
                    uploadStateText.setText(R.string.upload_failed);
                }
            }else {
                BTViewUtils.setViewGone(reuploadText);
                BTViewUtils.setViewGone(deleteText);
                BTViewUtils.setViewGone(uploadProgressIcon);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                BTViewUtils.setViewVisible(uploadDoneIcon);
                uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_desc));
                uploadStateText.setText(R.string.uploading_succeed);
            }
        }
    }

    /**
     * Mode 2 uses the upload page zone, and mode 9 with a positive actState uses the compact zone;
     * otherwise the owner row shows. The praise icon is hidden for types 4 and 5 and for homework
     * items, and the owner text only for type 5.
     */
    private void setupLitOwnerRow(LitActivityItem actItem, int displayMode, Context context) {
        if (displayMode == 2) {
            setupLitUploadPageUI(actItem);
        } else if (displayMode == 9 && actItem.actState > 0) {
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(2);
            if (uploadZoneStub == null && uploadZoneView != null) {
                updateUploadState(null, actItem);
            }
        } else {
            BTViewUtils.setViewVisible(ownZone);
            BTViewUtils.setViewGone(uploadZoneView);
            if (actItem.actType != 5 && actItem.actType != 4 && actItem.homeWorkData == null) {
                BTViewUtils.setViewVisible(praiseIcon);
            } else {
                BTViewUtils.setViewGone(praiseIcon);
            }
            try {
                CharSequence actOwnerString = ActiListItem.getActOwnerString(context, actItem.ownerName, new Date(actItem.createTime));
                ownerText.setText(actOwnerString);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(actItem.actType == 5) {
                BTViewUtils.setViewGone(ownerText);
            } else {
                BTViewUtils.setViewVisible(ownerText);
            }
        }
    }

    /**
     * Same rules as setupLocationUI, applied to a lit item.
     */
    private void setupLitLocationUI(LitActivityItem actItem) {
        if(actItem.locationData == null || (TextUtils.isEmpty(actItem.locationData.getAddress())
                && TextUtils.isEmpty(actItem.locationData.getName()))) {
            locationText.setCompoundDrawables(null, null, null, null);
            BTViewUtils.setViewGone(locationText);
        } else {
            BTViewUtils.setViewVisible(locationText);
            String defLocation = actItem.locationData.getAddress();
            String name = actItem.locationData.getName();
            Drawable drawable = locationIcon;
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            if(!TextUtils.isEmpty(name)){
                locationText.setText(name);
            } else{
                String location = BTLocationUtils.getLocation(getContext(), defLocation);
                locationText.setText(location);
            }

            locationText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Shows one header above the content, checked in the order notice, homework, praise; an
     * earlier match wins. Notice and homework headers are bold in the link colour, with praiseText
     * hidden. Praise uses the normal colour. When praiseStr is empty, the header text is replaced
     * by a fixed praise string and praiseText is cleared and hidden.
     */
    private void setupLitIconInfoUI(LitActivityItem actItem) {
        if(actItem.noticeData != null) {
            BTViewUtils.setViewVisible(firstTimeZone);
            BTViewUtils.setViewGone(praiseText);

            if (!TextUtils.isEmpty(actItem.noticeData.getDes())) {
                firstTimeDesText.setText(actItem.noticeData.getDes());
            } else {
                firstTimeDesText.setText(R.string.str_lit_class_notice);
            }
            firstTimeDesText.setTextColor(getResources().getColor(R.color.text_link));
            firstTimeDesText.getPaint().setFakeBoldText(true);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            firstTimeIcon.setImageResource(R.drawable.ic_notice);
        }else if(actItem.homeWorkData != null) {
            BTViewUtils.setViewVisible(firstTimeZone);
            praiseText.setVisibility(View.GONE);
            firstTimeDesText.setText(R.string.str_lit_class_work);
            firstTimeDesText.setTextColor(getResources().getColor(R.color.text_link));
            firstTimeDesText.getPaint().setFakeBoldText(true);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            firstTimeIcon.setImageResource(R.drawable.ic_home_work);
        }else if(actItem.praiseData != null){
            BTViewUtils.setViewVisible(firstTimeZone);
            if(!TextUtils.isEmpty(actItem.praiseData.getDes())){
                firstTimeDesText.setText(actItem.praiseData.getDes());
            }else{
                firstTimeDesText.setText(R.string.str_lit_class_praise_baby_title);
            }
            firstTimeDesText.setTextColor(firstTimeDesText.getResources().getColor(R.color.text_normal));
            firstTimeDesText.getPaint().setFakeBoldText(false);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            firstTimeIcon.setImageResource(R.drawable.ic_praise);
            if(!TextUtils.isEmpty(actItem.praiseStr)) {
                praiseText.setText(actItem.praiseStr);
                BTViewUtils.setViewVisible(praiseText);
            } else{
                firstTimeDesText.setText(R.string.str_lit_class_praise);

                praiseText.setText("");
                BTViewUtils.setViewGone(praiseText);
            }
        } else {
            BTViewUtils.setViewGone(firstTimeZone);
            BTViewUtils.setViewGone(praiseText);
        }
    }

    /**
     * Binds a LitActivityItem. The divider is sized inline with the same numbers as
     * setDividerMargin. The secret tip and growth block are always hidden, and the lit helpers run
     * in order. Tags are not touched on this path.
     */
    public void setInfo(LitActivityItem actItem, int parentLeft, int parentTop, int parentWidth, int parentHeight, int position, int displayMode, boolean timeBarMode) {
        Context context = getContext();
        this.litActItem = actItem;
        actId = actItem.actId;
        this.position = position;
        this.timeBarMode = timeBarMode;
        this.displayMode = displayMode;

        int thumbNum;
        //time bar
        notifyTimeBar(actItem);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dividerView.getLayoutParams();
        int height;
        if (timeBarMode) {
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        }else {
            if (actItem.days != 0) {
                height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            }else {
                height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            }
        }

        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        }

        int leftMargin = timeBarMode ? 0 : getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        lp.leftMargin = leftMargin;
        lp.height = height;
        dividerView.setLayoutParams(lp);

        BTViewUtils.setViewGone(secretTipIcon);

        setupLitDesUI(actItem);
        setupLitOwnerRow(actItem, displayMode, context);
        BTViewUtils.setViewGone(heightWeightZone);
        setupLitLocationUI(actItem);
        notifyCommentLike(actItem);
        setupLitIconInfoUI(actItem);

        // Thumbnail count follows the same rule as the other setInfo: at most 1 for type 1,
        // otherwise the file list size, and 0 for a null list.
        if (actItem.actType == 1) {
            FileItem item = null;
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                item = actItem.fileItemList.get(0);
            }
            if(item != null) {
                thumbNum = 1;
            } else {
                thumbNum = 0;
            }
        } else {
            if (actItem.fileItemList != null) {
                thumbNum = actItem.fileItemList.size();
            } else {
                thumbNum = 0;
            }
        }
        //thumb
        actiImageView.setThumbNum(thumbNum);
        if (thumbNum > 0) {
            BTViewUtils.setViewVisible(photoZone);
            actiImageView.setImageViewState(actItem.fileItemList, parentLeft, parentTop, parentWidth, parentHeight);
            // Overlay and play button show only for type 1 without audio, as in the other setInfo.
            if (actItem.audioData == null) {
                if (actItem.actType == 1) {
                    BTViewUtils.setViewVisible(videoPlayView);
                    BTViewUtils.setViewVisible(playBtn);
                } else {
                    BTViewUtils.setViewGone(videoPlayView);
                    BTViewUtils.setViewGone(playBtn);
                }
            } else {
                BTViewUtils.setViewGone(videoPlayView);
                BTViewUtils.setViewGone(playBtn);
            }
        } else {
            BTViewUtils.setViewGone(photoZone);
        }
        setupLitAudio(actItem);
        int paddingTopSmal = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding);
        int paddingTopLarge = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding_large);
        LinearLayout.LayoutParams detailLP = (LinearLayout.LayoutParams)descText.getLayoutParams();
        if(detailLP == null){
            detailLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // With praiseData and no media, the description gets no top margin; otherwise the usual
        // large or small margin applies.
        if (actItem.praiseData != null) {
            if(thumbNum > 0 || actItem.audioData != null) {
                detailLP.topMargin = paddingTopLarge;
            } else {
                detailLP.topMargin = 0;
            }
        } else {
            if(thumbNum > 0 || actItem.audioData != null) {
                detailLP.topMargin = paddingTopLarge;
            } else {
                detailLP.topMargin = paddingTopSmal;
            }

        }
        descText.setLayoutParams(detailLP);
    }

    /**
     * Same as setupAudio, for a lit item.
     */
    private void setupLitAudio(LitActivityItem actItem) {
        //audio
        if(actItem.audioData != null) {
            BTViewUtils.setViewVisible(audioZone);
            FileItem item = null;
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                item = actItem.fileItemList.get(0);
            }
            audioZone.setFileItemWH(item);
            audioZone.setProgressBar(actItem.audioProgress);
            int duration = 0;
            if(actItem.localAudio) {
                LocalFileData audioData = (LocalFileData)actItem.audioData;
                String path = audioData.getSrcFilePath();
                audioPath = path;
                audioUrl = null;
                if (audioData.getDuration() != null) {
                    duration = audioData.getDuration().intValue();
                }
            } else {
                FileData audioData = (FileData)actItem.audioData;
                String[] xyArr = ImageUrlUtil.getFileUrl(audioData);
                if(audioData != null && audioData.getDuration() != null) {
                    duration = audioData.getDuration();
                }
                if (xyArr != null) {
                    audioPath = xyArr[1];
                    audioUrl = xyArr[0];
                }
            }
            audioZone.setDuration(duration);
            audioZone.setDurationTv(duration*actItem.audioProgress/100);
        } else {
            BTViewUtils.setViewGone(audioZone);
        }
    }

    /**
     * Inflates the upload zone on first use with style 1 or 2 and wires its delete, reupload and
     * praise buttons. The stub is cleared afterwards, so the style of the first call stays for the
     * life of this view and later calls only make the zone visible. The zone's child fields stay
     * null until then, which is why callers test uploadZoneStub == null before using them.
     */
    private void inflateUploadZone(int style) {
        if (uploadZoneStub != null) {
            if (style == 1) {
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_1);
            }else {
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_2);
            }

            View inflateView = uploadZoneStub.inflate();
            uploadZoneStub = null;
            if (inflateView != null) {
                uploadZoneView = inflateView.findViewById(R.id.upload_zone);
                uploadDoneIcon = (ImageView)inflateView.findViewById(R.id.iv_upload_done);

                uploadProgressIcon = (ImageView)inflateView.findViewById(R.id.upload_pro);
                if (uploadProgressIcon != null) {
                    // The cast requires the icon's drawable to be an AnimationDrawable; anything
                    // else throws ClassCastException.
                    uploadAnimation = (AnimationDrawable)uploadProgressIcon.getDrawable();
                }
                uploadStateText = (TextView)inflateView.findViewById(R.id.tv_upload_state);
                deleteText = (TextView)inflateView.findViewById(R.id.tv_delete);
                reuploadText = (TextView)inflateView.findViewById(R.id.tv_reupload);
                // The zone's own praise button reports the same onShow, with position and actId,
                // as the owner-row praise icon.
                View praiseIcon = inflateView.findViewById(R.id.img_upload_act_praise);
                if (praiseIcon != null) {
                    praiseIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (showOperListener != null) {
                                showOperListener.onShow(position, actId);
                            }
                        }
                    });
                }
                if (reuploadText != null) {
                    reuploadText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(reuploadListener != null){
                                reuploadListener.onReupload(actId);
                            }
                        }
                    });
                }
                if (deleteText != null) {
                    deleteText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(reuploadListener != null){
                                reuploadListener.onDelete(actId);
                            }
                        }
                    });
                }
            }
        }else {
            BTViewUtils.setViewVisible(uploadZoneView);
        }
    }

    /**
     * Placeholders and errors are sent through loadResult with a null drawable for the matching
     * slot.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Finds the file item whose requestTag matches and passes the drawable to its index, or to
     * slot 0 for video. litActItem is searched only when actItem or its file list is null. With no
     * match, the drawable is dropped.
     */
    @Override
    public void loadResult(Drawable resource, int requestTag) {
        if (actItem != null && actItem.getAllFileList() != null) {
            for (FileItem fileItem : actItem.getAllFileList()){
                if (fileItem.requestTag == requestTag){
                    if(fileItem.isVideo) {
                        setImage(resource, 0);
                    } else {
                        setImage(resource, fileItem.index);
                    }
                    break;
                }
            }
        } else if (litActItem != null && litActItem.getAllFileList() != null) {
            for (FileItem fileItem : litActItem.getAllFileList()){
                if (fileItem.requestTag == requestTag){
                    if(fileItem.isVideo) {
                        setImage(resource, 0);
                    } else {
                        setImage(resource, fileItem.index);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the tag chips when the item has tags: the spacer is hidden and the flow layout
     * shown. Margins are 12dp left and bottom, with an 8dp top for audio-only items (audio, no
     * files, no description) and 4dp otherwise.
     */
    private void setupTags(ActiListItem actItem)
    {
        if(actItem == null || actItem.timelineTagList == null || actItem.timelineTagList.isEmpty()){
            return;
        }
        boolean isAudioOnly = actItem.audioData != null && (actItem.fileItemList == null || actItem.fileItemList.isEmpty()) && TextUtils.isEmpty(actItem.des);
        if(tagFlowLayout != null) {
            tagFlowLayout.removeAllViews();
            BTViewUtils.setViewGone(spaceView);
            BTViewUtils.setViewVisible(tagFlowLayout);
            int padding_12 = ScreenUtils.dp2px(getContext(), 12);
            int padding_8 = ScreenUtils.dp2px(getContext(), 8);
            int padding_4 = ScreenUtils.dp2px(getContext(), 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            if(isAudioOnly) {
                lp.setMargins(padding_12, padding_8, 0, padding_12);
                tagFlowLayout.setLayoutParams(lp);
            }else {
                lp.setMargins(padding_12, padding_4, 0, padding_12);
                tagFlowLayout.setLayoutParams(lp);
            }

            // createTagView returns null for an empty tag string, so such tags are skipped.
            for(String tag : actItem.timelineTagList) {
                View tagItemView = createTagView(tag);
                if(tagItemView != null) {
                    tagFlowLayout.addView(tagItemView);
                }
            }
        }
    }

    /**
     * Inflates one tag chip. The click listener captures the tag text and reads tagClickListener
     * at tap time.
     */
    private View createTagView(final String tag) {
        View tagItemView = null;
        if(TextUtils.isEmpty(tag)) {
            return null;
        }
        tagItemView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_tag_item, tagFlowLayout, false);
        TextView tagTv = (TextView)tagItemView.findViewById(R.id.tv_tag_name);
        tagTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tagClickListener != null){
                    tagClickListener.onTagClick(tag);
                }
            }
        });
        tagTv.setText(tag);
        return tagItemView;
    }

    /**
     * Tags the texture view with this row's play button so code holding only the texture view,
     * such as resetActImage, can reach it.
     */
    public AutoFixedTextureView getVideoView(){
        if(actiImageView != null){
            AutoFixedTextureView textureView = actiImageView.getVideoView();
            textureView.setTag(R.id.tag_video_play_btn_view, playBtn);
            return textureView;
        }
        return null;
    }

    public boolean isOverHafHeight(boolean isLandScape){
        return ConfigUtils.isOverHafHeight(actiImageView, isLandScape);
    }

    /**
     * Returns the media area to its thumbnail state: the texture view, its progress bar and the
     * play button are hidden and the thumbnail shown. All are found through tags on the texture
     * view.
     */
    public void resetActImage(){
        if(actiImageView != null){
            AutoFixedTextureView videoView = actiImageView.getVideoView();
            View progressbar = (View) videoView.getTag(R.id.tag_video_progressbar_view);
            View playBtnView = (View)videoView.getTag(R.id.tag_video_play_btn_view);
            View thumbnailView = (View)videoView.getTag(R.id.tag_video_thumbnail_view);
            BTViewUtils.setViewGone(videoView);
            BTViewUtils.setViewGone(progressbar);
            BTViewUtils.setViewGone(playBtnView);
            BTViewUtils.setViewVisible(thumbnailView);
        }
    }

    /**
     * Draws the date block for either item type, shown only when days is not 0. ActiListItem
     * supplies a Date, with yunDate as the caption and festival as its fallback. LitActivityItem
     * supplies a millisecond time and only the festival caption. The date is compared with today
     * to choose today, yesterday or month/day text.
     */
    public void notifyTimeBar(BaseItem baseItem) {
        if (calendarView == null || baseItem == null) {
            return;
        }
        boolean isLitItem = false;
        String date = "";
        long actTime = 0;
        Date time = null;
        int actiDays = 0;
        String hwTitle = "";
        if (baseItem instanceof ActiListItem) {
            ActiListItem actiListItem = (ActiListItem) baseItem;
            actiDays = actiListItem.days;
            time = actiListItem.time;
            date = actiListItem.yunDate;
            hwTitle = actiListItem.festival;
            isLitItem = false;
        } else if(baseItem instanceof LitActivityItem) {
            LitActivityItem litActItem = (LitActivityItem)baseItem;
            actiDays = litActItem.days;
            actTime = litActItem.actTime;
            hwTitle = litActItem.festival;
            isLitItem = true;
        }

        if( actiDays != 0) {
            calendarView.setVisibility(View.VISIBLE);
            Calendar calendar = DateUtils.calendarInstance();

            if(isLitItem) {
                calendar.setTimeInMillis(actTime);
            } else {
                calendar.setTime(time);
            }

            int acttionDay = calendar.get(Calendar.DAY_OF_MONTH);
            int actionMonth = calendar.get(Calendar.MONTH);
            int actionYear = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            int curMonth = calendar.get(Calendar.MONTH);
            int curYear = calendar.get(Calendar.YEAR);
            boolean showDay = false;
            // Today and yesterday are recognised only within the current month and year. With
            // today on March 1, an item on February 28 fails the month test and shows month and
            // day.
            if (curMonth == actionMonth && actionYear == curYear) {
                if (acttionDay == curDay) {
                    monthUnitText.setText(R.string.str_today);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                }else if ( (curDay - 1) == (acttionDay)) {
                    monthUnitText.setText(R.string.str_yestoday);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                }else {
                    // Calendar months start at 0, so 1 is added before formatting.
                    String month = DateConverter.formatMonth3(actionMonth + 1);
                    monthText.setText(month);
                    monthUnitText.setText(R.string.str_timeline_month_unit);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    String dayString = DateConverter.getDayOfMonth2(acttionDay);
                    dayText.setText(dayString);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewVisible(monthText);
                    BTViewUtils.setViewVisible(dayText);
                    BTViewUtils.setViewVisible(dayUnitText);
                    showDay = true;
                }

            } else {
                String month = DateConverter.formatMonth3(actionMonth + 1);
                monthText.setText(month);
                monthUnitText.setText(R.string.str_timeline_month_unit);
                monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                String dayString = DateConverter.getDayOfMonth2(acttionDay);
                dayText.setText(dayString);
                BTViewUtils.setViewVisible(monthUnitText);
                BTViewUtils.setViewVisible(monthText);
                BTViewUtils.setViewVisible(dayText);
                BTViewUtils.setViewVisible(dayUnitText);
                showDay = true;
            }
            // Lit items show a clock icon in time-bar mode; all other cases show the date circle.
            int recodeRes = R.drawable.ic_timeline_date_circle;
            if(isLitItem) {
                dateDotView.setImageResource(timeBarMode ? R.drawable.ic_timeline_clock : recodeRes);
            } else {
                dateDotView.setImageResource(R.drawable.ic_timeline_date_circle);
            }

            if(timeBarMode) {
                calendarView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            }else {
                calendarView.setBackgroundColor(0);
            }

            LinearLayout.LayoutParams layoutParams = (LayoutParams) infoText.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // In month/day form the caption gets a bottom margin of 1dp plus 1 px, e.g. 3 px at
            // density 2; otherwise the margin is 0.
            int bottomMargin = showDay ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()) + 1: 0;
            layoutParams.bottomMargin = bottomMargin;
            infoText.setLayoutParams(layoutParams);
            BTViewUtils.setViewVisible(infoText);
            // Lit items show the festival text or nothing; other items prefer yunDate and fall
            // back to festival.
            if(isLitItem) {
                if(!TextUtils.isEmpty(hwTitle)) {
                    infoText.setText(hwTitle);
                } else {
                    infoText.setText("");
                }
            } else {
                if(!TextUtils.isEmpty(date)) {
                    infoText.setText(date);
                } else {
                    infoText.setText(hwTitle);
                }
            }

        } else {
            BTViewUtils.setViewGone(calendarView);
        }
    }

    /**
     * Redraws only the like and comment area for either item type; other BaseItem types are
     * ignored.
     */
    public void notifyCommentLike(BaseItem baseItem) {
        if (baseItem == null) {
            return;
        }
        if (baseItem instanceof ActiListItem) {
            ActiListItem actiListItem = (ActiListItem) baseItem;
            setupCommentLike(actiListItem);
        } else if(baseItem instanceof LitActivityItem) {
            LitActivityItem litActItem= (LitActivityItem)baseItem;
            setupLitCommentLike(litActItem);
        }
    }

    /**
     * Both upload zone buttons report through this listener with actId: reupload calls onReupload
     * and delete calls onDelete.
     */
    public static interface OnReuploadListener{
        public void onReupload(long id);
        public void onDelete(long id);
    }

    public static interface OnSecretTipClickListener{
        public void onSecretTipClick(long id);
    }

    public static interface OnUploadPhotoClickListener{
        public void onUploadPhotoClick(View v);
    }

    /**
     * Called by both praise icons with the row position and actId.
     */
    public static interface OnShowOperListener{
        public void onShow(int postion, long actId);
    }

    /**
     * onAudioPlay gets the path and URL stored by the audio setup. onSeekTo is called only when
     * the file exists locally or the network is available.
     */
    public static interface OnAudioPlayListener {
        public void onAudioPlay(long actId, String audioPath, String audioUrl);

        public void onSeekTo(int position, long actId);
    }

    /**
     * The say-something row calls onCommentClick with cid 0 and isReply false. Comment rows
     * receive this listener when they are built.
     */
    public static interface OnCommentClickListener {
        public void onCommentClick(long actId, long cid, boolean isReply);
        public void onLongCommentClick(long actId, long cid);
    }
    /**
     * Fills the four slots in the order from getQuickLikeType. When fewer than four types exist,
     * the extra slots look up type 0; with no likes of that type the list is null and the slot is
     * hidden.
     */
    private void setupQuickLike(ActiListItem actItem, boolean showQuickLike) {
        if(showQuickLike) {
            BTViewUtils.setViewVisible(quickLikeZone);
            List<Integer> types = getQuickLikeType(actItem.likeList);
            if (types != null) {
                int size = types.size();
                int type0 = 0;
                int type1 = 0;
                int type2 = 0;
                int type3 = 0;
                if (0 < size) {
                    type0 = types.get(0);
                }
                List<QuickLikeItem> likes = getQuickLikesByType(actItem.likeList, type0);
                setQuickLike1(getContext(), cuteZone, cuteIcon, cuteText, type0, likes);

                if (1 < size) {
                    type1 = types.get(1);
                }
                likes = getQuickLikesByType(actItem.likeList, type1);
                setQuickLike1(getContext(), loveZone, loveIcon, loveText, type1, likes);

                if (2 < size) {
                    type2 = types.get(2);
                }
                likes = getQuickLikesByType(actItem.likeList, type2);
                setQuickLike1(getContext(), embZone, embIcon, embText, type2, likes);

                if (3 < size) {
                    type3 = types.get(3);
                }
                likes = getQuickLikesByType(actItem.likeList, type3);
                setQuickLike1(getContext(), risusZone, risusIcon, risusText, type3, likes);
            }
        }else{
            BTViewUtils.setViewGone(quickLikeZone);
        }
    }

    /**
     * Types 4 and 5 hide the comment and say-something rows. For other types, margins depend on
     * whether likes and comments exist. The comment block gets 0 with comments but no likes and
     * 7dp otherwise. The left icon gets 6dp with likes and 3dp without. The say-something row gets
     * 10dp under comments and 14dp without.
     */
    private void setupCommentArea(ActiListItem actItem, boolean showQuickLike, boolean showComment) {
        if(actItem.actiType == 5 || actItem.actiType == 4){
            BTViewUtils.setViewGone(commentZoneView);
            BTViewUtils.setViewGone(saySomethingView);
            commentZone.removeAllViews();
        }else{
            if (showComment) {
                BTViewUtils.setViewVisible(commentZoneView);
            } else {
                BTViewUtils.setViewGone(commentZoneView);
            }

            LinearLayout.LayoutParams commentZoneViewLp = (LinearLayout.LayoutParams) commentZoneView.getLayoutParams();
            if (commentZoneViewLp == null) {
                commentZoneViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            int topMargin = (showComment && !showQuickLike) ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
            commentZoneViewLp.topMargin = topMargin;
            commentZoneView.setLayoutParams(commentZoneViewLp);

            LinearLayout.LayoutParams commentLeftIconLp = (LinearLayout.LayoutParams) commentLeftIcon.getLayoutParams();
            if (commentLeftIconLp == null) {
                commentLeftIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            int topMargin1 = (showQuickLike ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
            commentLeftIconLp.topMargin = topMargin1;
            commentLeftIcon.setLayoutParams(commentLeftIconLp);

            fillActCommentList(actItem.commentList, actItem.praiseNum, showQuickLike);

            saySomethingView.setVisibility((showQuickLike || showComment) ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams saySomethingViewLp = (LinearLayout.LayoutParams) saySomethingView.getLayoutParams();
            if (saySomethingViewLp == null) {
                saySomethingViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            int topMargin2 = showComment ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            saySomethingViewLp.topMargin = topMargin2;
            saySomethingView.setLayoutParams(saySomethingViewLp);

        }
    }

    /**
     * Shows the like and comment area only outside mode 2 and only when there is at least one like
     * or comment. Otherwise it hides the area and removes old comment rows. The bottom spacer is
     * hidden on both branches.
     */
    private void setupCommentLike(ActiListItem actItem) {
        if (commentZone == null || likeCommentZone == null || bottomSpace == null) {
            return;
        }
        boolean showQuickLike = hasQuickLike(actItem);
        boolean showComment = hasComment(actItem);
        BTViewUtils.setViewGone(bottomSpace);
        if (displayMode != 2 && (showComment || showQuickLike)) {
            BTViewUtils.setViewVisible(likeCommentZone);
            setupQuickLike(actItem, showQuickLike);
            setupCommentArea(actItem, showQuickLike, showComment);
        }else {
            BTViewUtils.setViewGone(likeCommentZone);
            commentZone.removeAllViews();
        }
    }

    /**
     * Lit version with the quick-like and comment steps written inline. When the area is hidden,
     * the bottom spacer shows except for type 5, and type 5 also never shows comment rows.
     */
    private void setupLitCommentLike(LitActivityItem actItem) {
        if (commentZone == null || likeCommentZone == null || bottomSpace == null) {
            return;
        }
        boolean showQuickLike = hasQuickLike(actItem);
        boolean showComment = hasComment(actItem);

        if (displayMode != 2 && (showComment || showQuickLike)) {
            BTViewUtils.setViewGone(bottomSpace);
            BTViewUtils.setViewVisible(likeCommentZone);

            if (showQuickLike) {
                BTViewUtils.setViewVisible(quickLikeZone);
                List<Integer> types = getLitQuickLikeType(actItem.likeList);
                if (types != null) {
                    int size = types.size();
                    int type0 = 0;
                    int type1 = 0;
                    int type2 = 0;
                    int type3 = 0;
                    if (0 < size) {
                        type0 = types.get(0);
                    }
                    List<com.dw.btime.litclass.view.QuickLikeItem> likes = getLitQuickLikesByType(actItem.likeList, type0);
                    setLitQuickLike(getContext(), cuteZone, cuteIcon, cuteText, type0, likes);

                    if (1 < size) {
                        type1 = types.get(1);
                    }
                    likes = getLitQuickLikesByType(actItem.likeList, type1);
                    setLitQuickLike(getContext(), loveZone, loveIcon, loveText, type1, likes);

                    if (2 < size) {
                        type2 = types.get(2);
                    }
                    likes = getLitQuickLikesByType(actItem.likeList, type2);
                    setLitQuickLike(getContext(), embZone, embIcon, embText, type2, likes);

                    if (3 < size) {
                        type3 = types.get(3);
                    }
                    likes = getLitQuickLikesByType(actItem.likeList, type3);
                    setLitQuickLike(getContext(), risusZone, risusIcon, risusText, type3, likes);
                }
            }else{
                BTViewUtils.setViewGone(quickLikeZone);
            }
            if (actItem.actType == 5) {
                BTViewUtils.setViewGone(commentZoneView);
                commentZone.removeAllViews();
            } else {
                if (showComment) {
                    BTViewUtils.setViewVisible(commentZoneView);
                } else {
                    BTViewUtils.setViewGone(commentZoneView);
                }
                fillCommentList(actItem.commentList, actItem.commentNum);
            }
        }else {
            BTViewUtils.setViewGone(likeCommentZone);
            commentZone.removeAllViews();
            if(actItem.actType == 5) {
                BTViewUtils.setViewGone(bottomSpace);
            }else {
                BTViewUtils.setViewVisible(bottomSpace);
            }
        }
    }

    public void onFontChange() {

    }
}
