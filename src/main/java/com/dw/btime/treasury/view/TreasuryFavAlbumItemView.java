/*
 * Shows one album row with a title, a song-count line, a favourite badge with gradient, and a
 * cover image. The constructors chain to the three-argument one, which inflates the layout into
 * this view and looks up the children, so the row works whether built in code or from XML.
 * setAlbumInfo fills the text and badges and gives the cover's file item a default size. The
 * bitmap arrives later through setThumb, and getPicImg exposes the cover view directly.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryAlbumItem;

import java.util.List;
import java.util.Locale;

public class TreasuryFavAlbumItemView extends RelativeLayout {
    private ImageView picView;
    private ImageView tagView;
    private ImageView dividerView;
    private MonitorTextView nameView, desView;
    private ImageView gradientView;

    public TreasuryFavAlbumItemView(Context context) {
        this(context, null);
    }

    public TreasuryFavAlbumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryFavAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_treasury_fav_album_item, this, true);

        picView = (ImageView) findViewById(R.id.img_treasury_fav_album_pic);
        tagView = (ImageView) findViewById(R.id.img_treasury_fav_album_tag);
        dividerView = (ImageView) findViewById(R.id.img_treasury_fav_album_divider);
        nameView = (MonitorTextView) findViewById(R.id.tv_treasury_fav_album_name);
        desView = (MonitorTextView) findViewById(R.id.tv_treasury_fav_album_des);
        gradientView = (ImageView) findViewById(R.id.img_treasury_fav_album_gradient);
    }

    public void setAlbumInfo(TreasuryAlbumItem albumItem) {
        if (albumItem == null) return;

        nameView.setBTText(albumItem.title);

        // A stored count of 0 falls back to the audios TreasuryMgr holds for the album; e.g. 0
        // stored with 12 held gives 12, and a null list keeps 0.
        int songNum = albumItem.songNum;
        if (songNum == 0) {
            List<LibAudio> audios = TreasuryMgr.getInstance().getAudios(albumItem.albId);
            if (audios != null) songNum = audios.size();
        }
        desView.setBTText(String.format(Locale.getDefault(), getResources().getString(R.string.amount_to), songNum));

        // Favourite albums show the badge and gradient and make the divider INVISIBLE, which keeps
        // its space; other albums show the divider and remove the badge and gradient.
        if (albumItem.isFavAlbum) {
            IdeaViewUtils.setViewVisible(tagView);
            IdeaViewUtils.setViewInVisible(dividerView);
            IdeaViewUtils.setViewVisible(gradientView);
        } else {
            IdeaViewUtils.setViewGone(tagView);
            IdeaViewUtils.setViewVisible(dividerView);
            IdeaViewUtils.setViewGone(gradientView);
        }

        if (albumItem.getFileItemList() != null && !albumItem.getFileItemList().isEmpty()) {
            FileItem fileItem = albumItem.getFileItemList().get(0);
            if (fileItem != null) {
                // Sets the size only when a dimension is 0, so a size set earlier is kept; both
                // sides use one dimension, giving a square cover.
                if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                    fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.treasury_fav_item_img_width_height);
                    fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.treasury_fav_item_img_width_height);
                }
            }
        }
    }

    /**
     * A null bitmap shows the placeholder color, so a reused row does not keep the previous cover.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        } else {
            picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    public ImageView getPicImg() {
        return picView;
    }

}
