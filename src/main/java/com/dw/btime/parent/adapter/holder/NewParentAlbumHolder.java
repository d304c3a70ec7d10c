/*
 * Binds a parenting album card: the album title, the current audio title, a thumbnail, and a
 * play/stop button with a level animation. The button and animation show whether the global player
 * in BBMusicHelper is playing this card's audio. The card's margins depend on whether it is first
 * or last and on whether an age tab is present. Tapping the play button reports the bound item to
 * the listener. The thumbnail loads through thumbTarget, which sends results, placeholders and
 * errors into setAvatar.
 */
package com.dw.btime.parent.adapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.common.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class NewParentAlbumHolder extends BaseRecyclerImgHolder {

    private NewParentSelectedAlbumCardItem albumItem;
    private RelativeLayout contentLayout;
    private TextView nameText;
    private TextView descText;
    private ImageView levelView;
    private ImageView musicPlayView;
    private AnimationDrawable levelAnimation;
    private OnAlbumMusicPlayListener playListener;
    private Context context;
    private int smallTopMargin;
    private int largeTopMargin;
    private int bottomMargin;

    public NewParentAlbumHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        // img is the inherited image field, and setAvatar writes into it.
        img = (ImageView) itemView.findViewById(R.id.img_parenting_album_card_thumb);
        nameText = (TextView) itemView.findViewById(R.id.tv_parenting_album_card_name);
        descText = (TextView) itemView.findViewById(R.id.tv_parenting_album_card_des);

        musicPlayView = (ImageView) itemView.findViewById(R.id.iv_music_play);
        musicPlayView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    // albumItem is null until setInfo has run, so an early tap reports null.
                    playListener.onAlbumPlay(albumItem);
                }
            }
        }));

        levelView = (ImageView) itemView.findViewById(R.id.iv_level);
        // Assumes the layout gives iv_level an AnimationDrawable; any other drawable makes this
        // cast throw.
        levelAnimation = (AnimationDrawable) levelView.getDrawable();
        // The margins are converted once from 10, 16 and 20 dp.
        smallTopMargin = ScreenUtils.dp2px(context, 10);
        largeTopMargin = ScreenUtils.dp2px(context, 16);
        bottomMargin = ScreenUtils.dp2px(context, 20);
    }

    public void setListener(OnAlbumMusicPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setInfo(NewParentSelectedAlbumCardItem albumItem, boolean tabAgeModelExist) {
        if (albumItem == null) {
            return;
        }
        this.albumItem = albumItem;
        logTrackInfo = albumItem.logTrackInfoV2;
        if(!TextUtils.isEmpty(albumItem.parentingAlbumTitle)){
            nameText.setText(albumItem.parentingAlbumTitle);
        }else{
            nameText.setText("");
        }

        if (albumItem.currentAudio != null && !TextUtils.isEmpty(albumItem.currentAudio.getTitle())) {
            descText.setText(albumItem.currentAudio.getTitle());
        } else {
            descText.setText("");
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // With an age tab, the first card gets a 16 dp top margin and the others get 10 dp.
        // Without one, the values are reversed: 10 dp for the first card and 16 dp for the others.
        // The last card gets a 20 dp bottom margin and all others get 0.
        if (tabAgeModelExist) {
            if (albumItem.isFirst) {
                params.topMargin = largeTopMargin;
            } else {
                params.topMargin = smallTopMargin;
            }
        } else {
            if (albumItem.isFirst) {
                params.topMargin = smallTopMargin;
            } else {
                params.topMargin = largeTopMargin;
            }
        }
        if (albumItem.isLast) {
            params.bottomMargin = bottomMargin;
        } else {
            params.bottomMargin = 0;
        }
        contentLayout.setLayoutParams(params);

        // Both the album id and the audio id must match the player. For example, the same album
        // playing a different track shows the play icon, not stop.
        boolean isPlaying = albumItem.albumId == BBMusicHelper.getBBSetId()
                && albumItem.playAudioId == BBMusicHelper.getBBMusicId();
        updatePlayState(isPlaying);

        if (albumItem.picFileItem != null) {
            // The display size is set on the file item before loading. A null picFileItem is still
            // passed to loadImage.
            albumItem.picFileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.parenting_album_thumb_width);
            albumItem.picFileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.parenting_album_thumb_height);
        }
        ImageLoaderUtil.loadImage(context, albumItem.picFileItem, getIvThumb());
    }

    /**
     * The level view is always made visible. The animation runs only when the player state is
     * Playing and this card is current. The isRunning checks stop a running animation from being
     * restarted or an idle one from being stopped.
     */
    private void updatePlayState(boolean isCurPlayAlbum) {
        DWViewUtils.setViewVisible(levelView);
        if (BBMusicHelper.getBBState() == BBState.Playing && isCurPlayAlbum) {
            if (levelAnimation != null && !levelAnimation.isRunning()) {
                levelAnimation.start();
            }
            if (musicPlayView != null) {
                musicPlayView.setImageResource(R.drawable.ic_parent_album_stop);
            }
        } else {
            if (levelAnimation != null && levelAnimation.isRunning()) {
                levelAnimation.stop();
            }

            if (musicPlayView != null) {
                musicPlayView.setImageResource(R.drawable.ic_parent_album_play);
            }
        }
    }

    @Override
    public void onFontChanged() {

    }

    @Override
    public void setAvatar(Drawable drawable) {
        // A null drawable shows the thumb_color placeholder instead.
        if (img != null) {
            if (drawable != null) {
                img.setImageDrawable(drawable);
            } else {
                img.setImageResource(R.color.thumb_color);
            }
        }
    }

    /**
     * Both the placeholder and the error callbacks show the plain color, and a result shows the
     * loaded drawable. The index argument is ignored.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int index) {
            showThumb(drawable, index);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int index) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int index) {
            setAvatar(null);
        }

        public void showThumb(Drawable drawable, int index) {
            setAvatar(drawable);
        }
    };

    public ITarget<Drawable> getIvThumb() {
        return thumbTarget;
    }
}
