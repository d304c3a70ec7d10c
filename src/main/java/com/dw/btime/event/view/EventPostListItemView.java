/*
 * Renders one post of an event topic inside a list row and turns taps on it into callbacks that
 * carry the post's ids. The constructor inflates the row layout, caches its child views and wires
 * each clickable part to a listener field that the setters may fill later, so taps before a
 * listener is set do nothing. setInfo binds an EventPostListItem: it copies the user, post and
 * topic ids into fields that the click handlers read, then shows or hides the title, rank, upload,
 * game and register bars, description, photo and audio zones according to the list type, topic
 * type and post state. Drawables arrive through the two targets returned by getHeadIcon and
 * getThumb, while setUploadProgress and setAudioProgress update a row that is already bound.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.EllipsizingTextView;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.dto.event.EventRewardTag;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.NetWorkUtils;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.io.File;

/**
 * Inflates its layout into itself, so the padding that setInfo sets on this LinearLayout frames
 * the inflated root view.
 */
public class EventPostListItemView extends LinearLayout {

    /**
     * Image-loader target for the avatar. Whatever drawable arrives is passed to setHeadIcon with
     * the isMale value from the latest setInfo, so a null result still falls back to a gender
     * default.
     */
    private SimpleITarget<Drawable> headIconTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int icon) {
            applyHeadIcon(drawable, icon);
        }

        public void applyHeadIcon(Drawable drawable, int icon) {
            setHeadIcon(drawable, isMale);
        }
    };

    /**
     * Image-loader target for the first photo or video cover. A null result makes setThumb fill
     * the photo with the thumb color.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int icon) {
            applyThumb(drawable, icon);
        }

        public void applyThumb(Drawable drawable, int icon) {
            setThumb(drawable);
        }
    };
    /**
     * These sizes are read during field initialisation, which runs after the superclass
     * constructor, so getResources is already usable. imgWidth and imgHeight matter to
     * calcImageSize only through whether both are positive.
     */
    private int imgWidth = getResources().getDimensionPixelSize(R.dimen.event_post_detail_img_width);
    private int imgHeight = getResources().getDimensionPixelSize(R.dimen.event_post_detail_img_height);
    private int contentPadding = getResources().getDimensionPixelSize(R.dimen.event_post_content_padding);
    private View rootView;
    //head bar
    private View postTitleBar;
    //game bar
    private View postGameBar;
    //upload bar
    private View postUploadBar;
    private ImageView meIcon;
    private TextView rankText;
    private ProgressBar uploadProgressBar;
    private TextView uploadStateText;
    private TextView reuploadText;
    //register
    private View postRegisterBar;
    private TextView stateText;
    private ImageView headIcon;
    private ImageView bottomBarLine;
    private ImageView userLine;
    private TextView timeText;
    private TextView registerDesText;
    private TextView nickText;
    private TextView topicTitleText;
    private TextView ageText;
    private View photoZone;
    private ImageView eventPhoto;
    private TextView photoNumText;
    private ImageView playButton;
    private ActivityAudioZone audioZone;
    private EllipsizingTextView descriptionText;
    private TextViewEx descriptionOpText;
    private TextView likeText;
    private ImageView likeIcon;
    private View likeButton;
    private View shareButton;
    /**
     * Labels of the description toggle. The toggle's current text also serves as its state:
     * pickUpText means expanded and fullText means collapsed.
     */
    private String pickUpText;
    private String fullText;
    /**
     * Per-bind values written by setInfo and read later by the click handlers and the avatar
     * target, so a tap always reports the post that was bound last.
     */
    private boolean isMale;
    private long userId;
    private long postId;
    private long topicId;
    private int postType;
    private String logTrackInfo;
    /**
     * Local file path and remote URL of the post's audio. Both are handed to onAudioPlay, and
     * onSeekTo checks whether the path names an existing file.
     */
    private String audioPath;
    private String audioUrl;
    private OnEllipsizListener ellipsizeListener;
    private OnTopicTitleClickListener topicTitleClickListener;
    private AudioPlayListener audioPlayListener;
    private OnReuploadListener reuploadListener;
    private OnBottomBarClickListener bottomBarClickListener;
    private OnPostContentClickListener postContentClickListener;

    public EventPostListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true returns this row itself, so temp.findViewById and
        // findViewById search the same tree.
        View temp = inflater.inflate(R.layout.event_post_list_item, this, true);
        pickUpText = context.getResources().getString(R.string.pick_up);
        fullText = context.getResources().getString(R.string.full_text);
        rootView = temp.findViewById(R.id.root);
        postTitleBar = temp.findViewById(R.id.post_title_bar);
        postGameBar = temp.findViewById(R.id.post_game_bar);
        postUploadBar = temp.findViewById(R.id.post_upload_bar);
        meIcon = (ImageView) temp.findViewById(R.id.iv_me);
        rankText = (TextView) temp.findViewById(R.id.tv_rank);
        // The upload widgets are looked up inside the upload bar, and the photo widgets below
        // inside the photo zone.
        uploadProgressBar = (ProgressBar) postUploadBar.findViewById(R.id.upload_progress);
        uploadStateText = (TextView) postUploadBar.findViewById(R.id.tv_upload_state);
        reuploadText = (TextView) postUploadBar.findViewById(R.id.tv_reupload);
        postRegisterBar = temp.findViewById(R.id.post_register_bar);
        stateText = (TextView) temp.findViewById(R.id.state_tv);
        headIcon = (ImageView) temp.findViewById(R.id.iv_head);
        bottomBarLine = (ImageView) temp.findViewById(R.id.bottom_bar_line);
        userLine = (ImageView) temp.findViewById(R.id.iv_user_line);
        timeText = (TextView) temp.findViewById(R.id.tv_user_time);
        registerDesText = (TextView) temp.findViewById(R.id.tv_detail_register_des);
        nickText = (TextView) temp.findViewById(R.id.tv_nick);
        topicTitleText = (TextView) temp.findViewById(R.id.tv_topic_title);
        ageText = (TextView) temp.findViewById(R.id.tv_age);
        photoZone = temp.findViewById(R.id.photo_zone);
        eventPhoto = (ImageView) photoZone.findViewById(R.id.event_photo);
        photoNumText = (TextView) photoZone.findViewById(R.id.photo_num);
        playButton = (ImageView) photoZone.findViewById(R.id.btn_play);
        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        // A play tap forwards the current post id with both audio sources, and the listener
        // chooses which one to use.
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(postId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int progress) {
                // A seek is refused only when the audio is not on disk and the network is down. In
                // that case the progress bar snaps back to 0 and no callback fires. An empty
                // audioPath counts as not on disk.
                File file = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }
                if (file == null || !file.exists()) {
                    if (!NetWorkUtils.networkIsAvailable(context)) {
                        audioZone.setProgressBar(0);
                        return;
                    }
                }
                if (audioPlayListener != null) {
                    audioPlayListener.onSeekTo(progress, postId);
                }
            }
        });

        descriptionText = (EllipsizingTextView) temp.findViewById(R.id.event_description);
        // This listener is registered before descriptionOpText is looked up. It only fires once
        // the text is laid out, after the constructor has assigned that field.
        descriptionText.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean b) {
                // When the text is cut, offer the full-text toggle. When it fits, hide the toggle
                // unless it already reads pickUpText, because an expanded description also fits
                // and must keep its collapse link. A short description therefore shows no toggle
                // at all.
                if (b) {
                    descriptionOpText.setText(fullText);
                    descriptionOpText.setVisibility(VISIBLE);
                } else {
                    String curState = descriptionOpText.getText().toString();
                    if (!curState.equalsIgnoreCase(pickUpText)) {
                        descriptionOpText.setVisibility(GONE);
                    } else {
                        descriptionOpText.setVisibility(VISIBLE);
                    }
                }
            }
        });
        descriptionOpText = (TextViewEx) temp.findViewById(R.id.event_description_op);
        likeText = (TextView) temp.findViewById(R.id.tv_like);
        likeIcon = (ImageView) temp.findViewById(R.id.iv_like);
        likeButton = temp.findViewById(R.id.btn_like);
        shareButton = temp.findViewById(R.id.btn_share);
        // Switches between two lines and unlimited lines, reading the current state from the
        // toggle's own text.
        descriptionOpText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String state = descriptionOpText.getText().toString();
                boolean isEllipsize = false;
                if (state.equalsIgnoreCase(fullText)) {
                    state = pickUpText;
                    descriptionOpText.setText(state);
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    isEllipsize = true;
                } else {
                    state = fullText;
                    descriptionOpText.setText(state);
                    descriptionText.setMaxLines(2);
                }
                // isEllipsize is true after expanding, the same meaning setDescription gives its
                // isEllipsized flag. Keeping this value per post id lets a later bind restore the
                // state.
                if (ellipsizeListener != null) {
                    ellipsizeListener.onEllipsize(postId, isEllipsize);
                }
            }
        });
        // The play overlay always asks for the video, whatever postType holds.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    postContentClickListener.onPlayVideo(topicId, postId);
                }
            }
        });
        // The reupload link is visible only in upload state 3, and it reports the bound topic and
        // post.
        reuploadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reuploadListener != null) {
                    reuploadListener.onReupload(topicId, postId);
                }
            }
        });
        // The like tap also passes logTrackInfo from the latest bind.
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onLike(topicId, postId, logTrackInfo);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onShare(topicId, postId);
                }
            }
        });
        topicTitleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicTitleClickListener != null) {
                    topicTitleClickListener.onTopicTitleClick(postId);
                }
            }
        });
        // A photo tap opens the video when postType is 1 and the photo viewer otherwise. This
        // matches setInfo, which shows the play button only for postType 1.
        eventPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    if (postType == 1) {
                        postContentClickListener.onPlayVideo(topicId, postId);
                    } else {
                        postContentClickListener.onPhoto(topicId, postId);
                    }
                }
            }
        });
        // An avatar tap reports the poster's user id, not the post id.
        headIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    postContentClickListener.onAvatarClick(userId);
                }
            }
        });
    }

    public void setOnEllipsizListener(OnEllipsizListener listener) {
        ellipsizeListener = listener;
    }

    /**
     * Binds a post into the row; a null postItem leaves the row unchanged. userListType picks the
     * mode: "owned" shows the title bar and state text, "rank" may show a rank tag, and any other
     * value gets the plain look. type is the photo width in pixels given to calcImageSize. total
     * and activityTopicStatus decide the vertical margins. bLast hides the separator under a
     * non-type-0 item, and bHasOwnedTopic chooses between the me icon and the rank tag.
     */
    public void setInfo(final EventPostListItem postItem,
                        String userListType, final int type, final int total, final int activityTopicStatus,
                        final boolean bLast, final boolean bHasOwnedTopic,
                        final boolean isAllowToScrollPage) {
        if (postItem == null) {
            return;
        }
        // Stored first, because the click handlers read these fields.
        logTrackInfo = postItem.logTrackInfoV2;
        userId = postItem.uid;
        postId = postItem.pid;
        topicId = postItem.tid;
        postType = postItem.postType;
        boolean userOwned = "owned".equals(userListType);
        // In owned mode, topic type 3 gets the trial label with its drawables cleared, so no icon
        // from an earlier bind remains. Other types get the success label with a person icon.
        if (userOwned) {
            if (postItem.topicType == 3) {
                stateText.setText(R.string.str_event_trial_state_text);
                stateText.setCompoundDrawables(null, null, null, null);
            } else {
                stateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_item_person_disable, 0, 0, 0);
                stateText.setText(R.string.str_event_post_register_succeed);
            }
        }
        // Only row 0 of an owned list gets the extra top padding. Every other case resets the
        // padding to zero.
        if (total == 0 && userOwned) {
            setPadding(0, getResources().getDimensionPixelSize(R.dimen.event_topic_first_padding), 0, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
        // getTimeSpan turns createTime into relative text that fills a format string. A missing
        // time blanks the label.
        if (postItem.createTime != null) {
            CharSequence createTime = ConfigCommonUtils.getTimeSpan(getContext(),
                    postItem.createTime);
            final String timeText = this.getContext().getString(
                    R.string.str_add_relationship_visit_time, createTime);
            this.timeText.setText(timeText);
        } else {
            this.timeText.setText("");
        }
        if (postItem.userData != null) {
            isMale = ConfigUtils.isMan(postItem.userData.getGender());
            if (!TextUtils.isEmpty(postItem.userData.getScreenName())) {
                // Operator accounts see the ids after the name, e.g. name followed by "( uid = 5,
                // pid = 9)". Single-line mode is turned off so this longer text can wrap.
                if (ConfigUtils.isOperator()) {
                    nickText.setText(postItem.userData.getScreenName() + "( uid = " + postItem.uid + ", pid = " + postItem.pid +")");
                    this.nickText.setSingleLine(false);
                } else {
                    nickText.setText(postItem.userData.getScreenName());
                    this.nickText.setSingleLine(true);
                }
            } else if (ConfigUtils.isOperator()) {
                nickText.setText( "( uid = " + postItem.uid + ", pid = " + postItem.pid +")");
                this.nickText.setSingleLine(false);
            } else {
                this.nickText.setText("");
                this.nickText.setSingleLine(true);
            }

            // The age text is built only when the baby's birthday is known, passing the user data,
            // baby type and create time along.
            if (postItem.postBabyBirthDay != null) {
                CharSequence ageAndLoc = ConfigCommonUtils.getBirthAndLoc(
                        this.getContext(), postItem.userData,
                        postItem.postBabyBirthDay, postItem.postBabyType,
                        postItem.createTime, true);
                ageText.setText(ageAndLoc);
            } else {
                ageText.setText("");
            }
        } else {
            // Without user data the name and age are cleared, and isMale keeps its value from the
            // previous bind.
            this.nickText.setSingleLine(true);
            nickText.setText("");
            ageText.setText("");
        }
        // Margins are recomputed only for topic type 0 or when isAllowToScrollPage is set.
        // Otherwise the root keeps the margins it already has.
        if (postItem.topicType == 0 || isAllowToScrollPage) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
            // Example with activityTopicStatus 5: total 4 gives a top margin only, total 6 gives a
            // bottom margin only, and any other total, such as 0, gets contentPadding on both
            // sides.
            if (total == activityTopicStatus - 1) {
                layoutParams.topMargin = contentPadding;
                layoutParams.bottomMargin = 0;
            } else if (total == (activityTopicStatus + 1)) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = contentPadding;
            } else {
                layoutParams.topMargin = contentPadding;
                layoutParams.bottomMargin = contentPadding;
            }
            rootView.setLayoutParams(layoutParams);
        }
        // Only topic type 0 shows the expandable description. Other types hide it and its toggle,
        // and may show the text in registerDesText instead.
        if (postItem.topicType == 0) {
            if (!TextUtils.isEmpty(postItem.des)) {
                setDescription(postItem.des.trim(), TextView.BufferType.NORMAL, postItem.isEllipsized);
            } else {
                descriptionText.setVisibility(GONE);
                descriptionOpText.setVisibility(GONE);
            }
        } else {
            descriptionText.setVisibility(GONE);
            descriptionOpText.setVisibility(GONE);
        }

        // Owned mode turns the title bar and bottom line on, and turns the me icon, rank tag and
        // user separator off.
        if (userOwned) {
            postTitleBar.setVisibility(View.VISIBLE);
            bottomBarLine.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(postItem.topicTitle)) {
                topicTitleText.setText(postItem.topicTitle);
            } else {
                topicTitleText.setText("");
            }
            // In owned mode the register description appears only for topic type 1 with non-empty
            // text.
            if (postItem.topicType == 1) {
                registerDesText.setTextColor(getResources().getColor(R.color.text_normal));
                if (!TextUtils.isEmpty(postItem.des)) {
                    registerDesText.setText(postItem.des.trim());
                    registerDesText.setVisibility(View.VISIBLE);
                } else {
                    registerDesText.setVisibility(View.GONE);
                }
            } else {
                registerDesText.setVisibility(View.GONE);
            }
            userLine.setVisibility(View.GONE);
            meIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.GONE);
        } else {
            postTitleBar.setVisibility(View.GONE);
            // The me icon marks the current user's own post, but only when bHasOwnedTopic is
            // false. The rank tag requires bHasOwnedTopic to be true.
            if (postItem.uid == UserDataMgr.getInstance().getUID() && !bHasOwnedTopic) {
                meIcon.setVisibility(View.VISIBLE);
            } else {
                meIcon.setVisibility(View.GONE);
            }

            // setRankText may still hide the tag if the JSON in rankTag yields no name.
            if (bHasOwnedTopic && "rank".equals(userListType)
                    && !TextUtils.isEmpty(postItem.rankTag)) {
                rankText.setVisibility(View.VISIBLE);
                setRankText(postItem);
            } else {
                rankText.setVisibility(View.GONE);
            }
            // Topic type 0 uses the bottom bar line. Other types use the user separator instead,
            // which is hidden for the last item.
            if (postItem.topicType == 0) {
                registerDesText.setVisibility(View.GONE);
                userLine.setVisibility(View.GONE);
                bottomBarLine.setVisibility(View.VISIBLE);
            } else {
                bottomBarLine.setVisibility(View.GONE);
                if (bLast) {
                    userLine.setVisibility(View.GONE);
                } else {
                    userLine.setVisibility(View.VISIBLE);
                }
                // Both branches set the same color. Topic types other than 1 and 2 keep whatever
                // color the text already has.
                if (postItem.topicType == 1) {
                    registerDesText.setTextColor(getResources().getColor(R.color.text_normal));
                } else if (postItem.topicType == 2) {
                    registerDesText.setTextColor(getResources().getColor(R.color.text_normal));
                }
                if (!TextUtils.isEmpty(postItem.des)) {
                    registerDesText.setText(postItem.des.trim());
                    registerDesText.setVisibility(View.VISIBLE);
                } else {
                    registerDesText.setVisibility(View.GONE);
                }
            }
        }
        // A positive postState replaces the game and register bars with the upload bar, shown only
        // for topic type 0. State 1 shows the waiting label. State 2 shows a blank label at zero
        // progress, which setUploadProgress fills with the label and percent. State 3 shows the
        // failed label and icon, a full bar in the fail drawable and the reupload link.
        if (postItem.postState > 0) {
            postGameBar.setVisibility(View.GONE);
            postRegisterBar.setVisibility(View.GONE);
            if (postItem.topicType == 0) {
                postUploadBar.setVisibility(View.VISIBLE);
                if (postItem.postState == 1) {
                    uploadStateText.setText(R.string.upload_waiting);
                    reuploadText.setVisibility(View.GONE);
                    uploadProgressBar.setProgress(0);
                    // The normal progress drawable is set again in states 1 and 2 because state 3
                    // swaps in the fail drawable, which would otherwise remain after an earlier
                    // bind.
                    uploadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_upload_event_post));
                    uploadStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (postItem.postState == 2) {
                    uploadStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    reuploadText.setVisibility(View.GONE);
                    uploadProgressBar.setProgress(0);
                    uploadStateText.setText("");
                    uploadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_upload_event_post));
                } else if (postItem.postState == 3) {
                    reuploadText.setVisibility(View.VISIBLE);
                    uploadStateText.setText(R.string.upload_failed);
                    uploadStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_failed, 0, 0, 0);
                    uploadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_upload_event_post_fail));
                    uploadProgressBar.setProgress(100);
                }
            } else {
                postUploadBar.setVisibility(View.GONE);
            }
        } else {
            // With postState 0 or less, owned lists show the game bar with likes for topic type 0,
            // nothing for type 2 and the register bar for any other type. Other lists show only
            // the game bar, and only for type 0.
            postUploadBar.setVisibility(View.GONE);
            if (userOwned) {
                if (postItem.topicType == 0) {
                    postGameBar.setVisibility(View.VISIBLE);
                    postRegisterBar.setVisibility(View.GONE);
                    updateLike(postItem.shareNum, postItem.likeNum, postItem.liked);
                } else if (postItem.topicType == 2) {
                    postGameBar.setVisibility(View.GONE);
                    postRegisterBar.setVisibility(View.GONE);
                } else {
                    postGameBar.setVisibility(View.GONE);
                    postRegisterBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (postItem.topicType == 0) {
                    postGameBar.setVisibility(View.VISIBLE);
                    postRegisterBar.setVisibility(View.GONE);
                    updateLike(postItem.shareNum, postItem.likeNum, postItem.liked);
                } else {
                    postGameBar.setVisibility(View.GONE);
                    postRegisterBar.setVisibility(View.GONE);
                }
            }
        }
        // photoNum counts the media: 1 for a video post that has video data, otherwise the size of
        // fileItemList. The play button follows postType alone, even when the video is missing.
        int photoNum = 0;
        if (postItem.postType == 1) {
            if (postItem.video != null) {
                photoNum = 1;
            }
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            if (postItem.fileItemList != null) {
                photoNum = postItem.fileItemList.size();
            }
        }

        if (photoNum > 0) {
            photoZone.setVisibility(View.VISIBLE);
            // The count badge appears only for several photos: 3 shows "3", while 1 hides the
            // badge.
            if (photoNum > 1) {
                photoNumText.setText(String.valueOf(photoNum));
                photoNumText.setVisibility(View.VISIBLE);
            } else {
                photoNumText.setVisibility(View.GONE);
            }
            // Only the video or the first file is prepared, since that is the one shown in
            // eventPhoto.
            FileItem item = null;
            if (postItem.postType == 1) {
                item = postItem.video;
            } else if (postItem.fileItemList != null
                    && !postItem.fileItemList.isEmpty()) {
                item = postItem.fileItemList.get(0);
            }
            int[] size = calcImageSize(type, 0, 0, imgWidth, imgHeight);
            if (item != null) {
                // fileData is built once from the raw gson text, in local or remote form according
                // to item.local, and cached on the item so later binds skip the parsing. The
                // computed display size is recorded on the item as well.
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }
                item.displayWidth = size[0];
                item.displayHeight = size[1];
            }
            // The photo view is resized to the computed size, reusing its existing RelativeLayout
            // params when present. It gets the loading background until setThumb supplies an
            // image.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) eventPhoto.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(size[0], size[1]);
            } else {
                layoutParams.width = size[0];
                layoutParams.height = size[1];
            }
            eventPhoto.setLayoutParams(layoutParams);
            eventPhoto.setBackgroundResource(R.drawable.bg_loading_no_border);
        } else {
            photoZone.setVisibility(View.GONE);
        }

        if (postItem.audioData != null) {
            audioZone.setVisibility(View.VISIBLE);
            int duration = 0;
            // Local audio plays from its source file with no URL. Remote audio takes the URL from
            // index 0 and the path from index 1 of getFileUrl's result. A missing duration stays
            // 0.
            if (postItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) postItem.audioData;
                audioPath = localFileData.getSrcFilePath();
                audioUrl = null;
                if (localFileData.getDuration() != null) {
                    duration = localFileData.getDuration();
                }
            } else {
                FileData fileData = (FileData) postItem.audioData;
                String[] audioPlayUrls = DWImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
                if (audioPlayUrls != null) {
                    audioPath = audioPlayUrls[1];
                    audioUrl = audioPlayUrls[0];
                }
            }
            audioZone.setDuration(duration);
            audioZone.setProgressBar(postItem.audioProgress);
            // Elapsed time comes from the saved percentage using integer math: duration 90 at 50
            // gives 45, and 10 at 33 gives 3.
            audioZone.setDurationTv(duration * postItem.audioProgress / 100);
        } else {
            audioZone.setVisibility(View.GONE);
        }
        // Topic type 2 hides photo and audio last, overriding whatever the earlier steps chose.
        if (postItem.topicType == 2) {
            photoZone.setVisibility(GONE);
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Shows the like count, or the plain like label when the count is zero or negative: 0 shows
     * the label and 12 shows "12". The filled or outline icon is chosen from liked.
     */
    private void updateLike(int shareNum, int liekNum, boolean liked) {
        String likeText = null;
        likeText = liekNum <= 0 ? getResources().getString(
                R.string.str_like)
                : Integer.toString(liekNum);
        int rId = liked ? R.drawable.ic_community_item_liked
                : R.drawable.ic_community_item_like;
        likeIcon.setImageResource(rId);
        this.likeText.setText(likeText);
    }

    /**
     * Public so the avatar target can call it. A null drawable falls back to the male or female
     * default image.
     */
    public void setHeadIcon(Drawable drawable, boolean isMale) {
        if (drawable != null) {
            headIcon.setImageDrawable(drawable);
        } else if (isMale) {
            headIcon.setImageResource(R.drawable.ic_relative_default_m);
        } else {
            headIcon.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * Returns the same target object every time, so every load requested with it lands in this
     * row's avatar.
     */
    public ITarget<Drawable> getHeadIcon() {
        return headIconTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    /**
     * A null drawable paints the photo with the thumb color resource instead.
     */
    public void setThumb(Drawable drawable) {
        if (drawable != null) {
            eventPhoto.setImageDrawable(drawable);
        } else {
            eventPhoto.setImageResource(R.color.thumb_color);
        }
    }

    /**
     * Listeners are only stored here. Passing null silences the matching taps, because each
     * handler checks its listener for null.
     */
    public void setAudioPlayListener(AudioPlayListener listener) {
        audioPlayListener = listener;
    }

    public void setOnReuploadListener(OnReuploadListener listener) {
        reuploadListener = listener;
    }

    public void setOnBottombarClickListener(OnBottomBarClickListener listener) {
        bottomBarClickListener = listener;
    }

    public void setOnTopicTitltClickListener(OnTopicTitleClickListener listener) {
        topicTitleClickListener = listener;
    }

    public void setOnPostContentClickListener(OnPostContentClickListener listener) {
        postContentClickListener = listener;
    }

    /**
     * Exposes the audio zone so callers can drive the audio controls directly.
     */
    public ActivityAudioZone getAudioPlayerView() {
        return audioZone;
    }

    /**
     * isEllipsized true means expanded: unlimited lines with the collapse label. False means two
     * lines with the full-text label. After layout, the ellipsize listener adjusts whether the
     * toggle is visible.
     */
    private void setDescription(CharSequence info, TextView.BufferType bufferType, boolean isEllipsized) {
        if (isEllipsized) {
            descriptionOpText.setText(pickUpText);
            descriptionText.setMaxLines(Integer.MAX_VALUE);
        } else {
            descriptionOpText.setText(fullText);
            descriptionText.setMaxLines(2);
        }
        descriptionText.setVisibility(VISIBLE);
        descriptionText.setText(info, bufferType);
    }

    /**
     * Shows the percentage after the upload label, e.g. 42 gives the label followed by "42%". It
     * does not change which bar is visible.
     */
    public void setUploadProgress(int progress) {
        uploadProgressBar.setProgress(progress);
        uploadStateText.setText(getResources().getString(R.string.upload_progress) + progress + "%");
    }

    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    /**
     * Receives the new state of a post's description after a toggle tap; true means expanded.
     */
    public interface OnEllipsizListener {
        public void onEllipsize(long postId, boolean isEllipsized);
    }

    /**
     * onAudioPlay gets both the path and the URL held for the post. onSeekTo gets the progress
     * chosen on the audio zone, and only when the seek was not refused.
     */
    public static interface AudioPlayListener {
        public void onAudioPlay(long postId, String path, String url);

        public void onSeekTo(int progress, long postId);
    }

    public static interface OnReuploadListener {
        public void onReupload(long topicId, long postId);
    }

    public static interface OnBottomBarClickListener {
        public void onLike(long topicId, long postId, String logTrackInfo);

        public void onShare(long topicId, long postId);
    }

    public static interface OnTopicTitleClickListener {
        public void onTopicTitleClick(long postId);
    }

    /**
     * onPlayVideo is reached from both the play overlay and the photo, while onPhoto is reached
     * only from the photo of a non-video post.
     */
    public static interface OnPostContentClickListener {
        public void onPhoto(long topicId, long postId);

        public void onAvatarClick(long uid);

        public void onPlayVideo(long topicId, long postId);
    }

    /**
     * Parses rankTag as EventRewardTag JSON. A parse error is printed and treated like a missing
     * tag, which hides the rank text.
     */
    private void setRankText(final EventPostListItem postItem) {
        if (postItem != null && !TextUtils.isEmpty(postItem.rankTag)) {
            Gson gson = GsonUtil.createGson();
            EventRewardTag eventRewardTag = null;
            try {
                eventRewardTag = gson.fromJson(postItem.rankTag, EventRewardTag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (eventRewardTag != null && !TextUtils.isEmpty(eventRewardTag.getName())) {
                rankText.setVisibility(View.VISIBLE);
                rankText.setText(eventRewardTag.getName());
                String bgColor = eventRewardTag.getBgColor();
                if (!TextUtils.isEmpty(bgColor)) {
                    // A color without '#' gets one, so "ff6600" becomes "#ff6600". An unparsable
                    // color is caught and leaves the background unchanged.
                    if (!bgColor.contains("#")) {
                        bgColor = "#" + bgColor;
                    }
                    try {
                        rankText.setBackgroundColor(Color.parseColor(bgColor));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Text at least as wide as the rank minimum width minus one padding gets padding
                // on both sides. Narrower text gets right padding only.
                float textWidth = rankText.getPaint().measureText(rankText.getText().toString());
                int rankMinPading = getResources().getDimensionPixelSize(R.dimen.event_post_content_padding);
                int rankMaxWidth = getResources().getDimensionPixelSize(R.dimen.event_rank_min_width) - rankMinPading;
                if (textWidth >= rankMaxWidth) {
                    rankText.setPadding(rankMinPading, 0, rankMinPading, 0);
                } else {
                    rankText.setPadding(0, 0, rankMinPading, 0);
                }
            } else {
                rankText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Measures text in pixels with a fresh Paint at the given text size and truncates the
     * fraction. Null or empty text returns 0 without measuring.
     */
    public static int getCharacterWidth(String text, int size) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(size);
        int text_width = (int) (paint.measureText(text));
        return text_width;
    }


    /**
     * 计算图片显示的宽高
     */
    private int[] calcImageSize(int targetWidth, int left, int right, int maxWidth, int maxHeight) {
        // The width is targetWidth minus the left and right insets. If both limits are positive
        // the height equals the width, giving a square. Otherwise the height is three quarters of
        // the width, rounded: 720 with zero insets gives 720x720, or 720x540 when a limit is 0
        // (540.5 is truncated to 540).
        int size[] = new int[2];
        int width = targetWidth - left - right;
        size[0] = width;
        if (maxWidth > 0 && maxHeight > 0) {
            size[1] = width;
        } else {
            size[1] = (int) ((width * 3.0 / 4.0) + 0.5);
        }
        return size;
    }
}
