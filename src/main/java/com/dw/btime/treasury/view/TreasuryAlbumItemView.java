/*
 * Shows one row of a two-column album grid. setInfo fills the left cell from item1 and the right
 * cell from item2, sizes every thumbnail as a square derived from the screen width, and switches
 * each cell between its plain content and an ad overlay. Images are not loaded here: callers take
 * the four ITarget fields through the getters and give them to the image loader, whose callbacks
 * go through setThumb1 (left images) or setThumb2 (right images) to draw a rounded bitmap or a
 * default thumbnail. Cell taps report the row from setPosition plus a left/right flag, ad taps and
 * ad-close taps report the ad item, and setPageNameWithId must come before setInfo because setInfo
 * reads pageName for analytics.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.TreasuryAlbumAdItem;
import com.dw.btime.treasury.item.TreasuryAlbumDoubleItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

public class TreasuryAlbumItemView extends LinearLayout {
    /**
     * Row index handed to OnItemClickListener. It changes only through setPosition, so a reused
     * view reports its old row until setPosition is called again.
     */
    private int position;
    private View leftView;
    private View rightView;
    private TextView nameLeft;
    private TextView nameRight;
    private ImageView thumbLeft;
    private ImageView thumbRight;
    private ImageView tagLeft;
    private ImageView tagRight;
    private RelativeLayout adLayoutLeft;
    private RelativeLayout adLayoutRight;
    private TextView adNameLeft;
    private TextView adNameRight;
    private TextView adTagLeft;
    private TextView adTagRight;
    private ImageView adThumbLeft;
    private ImageView adThumbRight;
    private ImageView adCloseLeft;
    private ImageView adCloseRight;
    private OnItemClickListener itemClickListener;
    private String pageName;
    private OnAdItemClickListener adItemClickListener;
    private OnAdCloseClickListener adCloseListener;

    public TreasuryAlbumItemView(Context context) {
        super(context);
        // The layout is inflated with attachToRoot true, so the returned view is this LinearLayout
        // and every lookup below searches the inflated children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.treasury_album_list_item, this, true);
        leftView = view.findViewById(R.id.item_left);
        rightView = view.findViewById(R.id.item_right);

        thumbLeft = view.findViewById(R.id.iv_thumb_left);
        thumbRight = view.findViewById(R.id.iv_thumb_right);
        tagLeft = view.findViewById(R.id.iv_tag_1);
        tagRight = view.findViewById(R.id.iv_tag_2);
        nameLeft = view.findViewById(R.id.tv_name_left);
        nameRight = view.findViewById(R.id.tv_name_right);
        adNameLeft = view.findViewById(R.id.tv_ad_name_left);
        adNameRight = view.findViewById(R.id.tv_ad_name_right);
        adTagLeft = view.findViewById(R.id.tv_album_ad_tag_left);
        adTagRight = view.findViewById(R.id.tv_album_ad_tag_right);
        adLayoutLeft = view.findViewById(R.id.rl_album_ad_left);
        adLayoutRight = view.findViewById(R.id.rl_album_ad_right);
        adThumbLeft = view.findViewById(R.id.iv_ad_thumb_left);
        adThumbRight = view.findViewById(R.id.iv_ad_thumb_right);
        adCloseLeft = view.findViewById(R.id.img_album_ad_close_left);
        adCloseRight = view.findViewById(R.id.img_album_ad_close_right);
        // These handlers read position and itemClickListener when tapped, not when registered, so
        // setPosition and setListener still take effect after construction.
        findViewById(R.id.ll_album_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, true);
                }
            }
        });
        findViewById(R.id.ll_album_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, false);
                }
            }
        });
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    /**
     * Binds both cells in one pass; each side is set up independently and in the same order:
     * visibility, title, image size, new tag, then either the ad overlay or the plain analytics
     * registration.
     */
    public void setInfo(TreasuryAlbumDoubleItem item, int screenWidth, int leftPadding, int rightPadding) {
        // A null row returns early and leaves whatever the previous bind drew on screen.
        if (item == null) {
            return;
        }
        int dp8 = BTScreenUtils.dp2px(getContext(), 8);
        // Side of each square cell: the screen width minus rightPadding on both edges and an 8dp
        // gap, halved with integer division. For example, screenWidth 1080, rightPadding 30 and
        // dp8 = 24 give (1080 - 60 - 24) / 2 = 498 px.
        int oneWidth = (screenWidth - rightPadding * 2 - dp8) / 2;
        if (item.item1 != null) {
            leftView.setVisibility(VISIBLE);
            String title = V.getText(item.item1.title);
            nameLeft.setText(title);
            FileItem fileItem = null;
            if (ArrayUtils.isNotEmpty(item.item1.fileItemList)) {
                fileItem = item.item1.fileItemList.get(0);
            }
            // The first file item in the list is modified in place, so whatever later loads it
            // sees the square cell size as its display size.
            if (fileItem != null) {
                fileItem.displayWidth = oneWidth;
                fileItem.displayHeight = oneWidth;
            }
            // Only showTag == 1 shows the new tag. Any other value clears the image and hides the
            // tag with GONE, so it takes no space.
            if (item.item1.showTag == 1) {
                tagLeft.setImageResource(R.drawable.ic_treasury_new_tag);
                tagLeft.setVisibility(View.VISIBLE);
            } else {
                tagLeft.setImageResource(0);
                tagLeft.setVisibility(View.GONE);
            }
            setSquareSize(thumbLeft, oneWidth);
            // With an ad attached, the overlay layout is shown over the cell and gets its own
            // title, tag, square image, click and close handlers.
            if (item.item1.adItem != null) {
                final TreasuryAlbumAdItem adItem = item.item1.adItem;
                String adTitle = V.getText(adItem.title);
                adNameLeft.setText(adTitle);
                // Only the first tag is shown. A missing list, an empty list or an empty first
                // string all clear the text and hide the tag.
                if (ArrayUtils.isNotEmpty(adItem.tagList)) {
                    if (!TextUtils.isEmpty(adItem.tagList.get(0))) {
                        adTagLeft.setText(adItem.tagList.get(0));
                        IdeaViewUtils.setViewVisible(adTagLeft);
                    } else {
                        adTagLeft.setText("");
                        IdeaViewUtils.setViewGone(adTagLeft);
                    }
                } else {
                    adTagLeft.setText("");
                    IdeaViewUtils.setViewGone(adTagLeft);
                }
                FileItem fi = null;
                if (ArrayUtils.isNotEmpty(item.item1.adItem.fileItemList)) {
                    fi = item.item1.adItem.fileItemList.get(0);
                }
                if (fi != null) {
                    fi.displayWidth = oneWidth;
                    fi.displayHeight = oneWidth;
                }
                setSquareSize(adThumbLeft, oneWidth);
                // Removes any click listener on the whole left cell while the ad overlay is shown.
                leftView.setOnClickListener(null);
                adLayoutLeft.setVisibility(VISIBLE);
                // The listeners capture this bind's adItem, so each setInfo call replaces them,
                // and a tap always reports the ad bound most recently.
                adCloseLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adCloseListener != null) {
                            adCloseListener.onAdCloseClick(adItem);
                        }
                    }
                });
                adLayoutLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adItemClickListener != null) {
                            adItemClickListener.onAdItemClick(adItem);
                        }
                    }
                });
                // Analytics watches leftView using the ad's tracking data here, and the album's
                // own tracking data in the branch below.
                AliAnalytics.instance.monitorParentView(leftView,
                        pageName, adItem.logTrackInfoV2, null, null, adItem.adTrackApiListV2);
            } else {
                // Without an ad, the overlay is hidden and its click listener dropped, so it no
                // longer holds the ad item from an earlier bind of this reused view.
                adLayoutLeft.setOnClickListener(null);
                adLayoutLeft.setVisibility(GONE);
                AliAnalytics.instance.monitorParentView(leftView,
                        pageName, item.item1.logTrackInfoV2, null, null, item.item1.adTrackApiListV2);
            }
        } else {
            // A missing left item uses INVISIBLE rather than GONE, so the cell keeps its space and
            // the right cell stays in its column.
            leftView.setVisibility(INVISIBLE);
        }
        if (item.item2 != null) {
            rightView.setVisibility(VISIBLE);
            String title = V.getText(item.item2.title);
            nameRight.setText(title);
            FileItem fileItem = null;
            if (ArrayUtils.isNotEmpty(item.item2.fileItemList)) {
                fileItem = item.item2.fileItemList.get(0);
            }
            if (fileItem != null) {
                fileItem.displayWidth = oneWidth;
                fileItem.displayHeight = oneWidth;
            }
            setSquareSize(thumbRight, oneWidth);
            // Unlike the left cell, the hidden right tag uses INVISIBLE and keeps its layout
            // space.
            if (item.item2.showTag == 1) {
                tagRight.setImageResource(R.drawable.ic_treasury_new_tag);
                tagRight.setVisibility(View.VISIBLE);
            } else {
                tagRight.setImageResource(0);
                tagRight.setVisibility(View.INVISIBLE);
            }
            if (item.item2.adItem != null) {
                final TreasuryAlbumAdItem adItem = item.item2.adItem;
                String adTitle = V.getText(adItem.title);
                adNameRight.setText(adTitle);
                if (ArrayUtils.isNotEmpty(adItem.tagList)) {
                    if (!TextUtils.isEmpty(adItem.tagList.get(0))) {
                        adTagRight.setText(adItem.tagList.get(0));
                        IdeaViewUtils.setViewVisible(adTagRight);
                    } else {
                        adTagRight.setText("");
                        IdeaViewUtils.setViewGone(adTagRight);
                    }
                } else {
                    adTagRight.setText("");
                    IdeaViewUtils.setViewGone(adTagRight);
                }
                FileItem fi = null;
                if (ArrayUtils.isNotEmpty(item.item2.adItem.fileItemList)) {
                    fi = item.item2.adItem.fileItemList.get(0);
                }
                if (fi != null) {
                    fi.displayWidth = oneWidth;
                    fi.displayHeight = oneWidth;
                }
                setSquareSize(adThumbRight, oneWidth);
                rightView.setOnClickListener(null);
                adLayoutRight.setVisibility(VISIBLE);
                adCloseRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adCloseListener != null) {
                            adCloseListener.onAdCloseClick(adItem);
                        }
                    }
                });
                adLayoutRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adItemClickListener != null) {
                            adItemClickListener.onAdItemClick(adItem);
                        }
                    }
                });
                AliAnalytics.instance.monitorParentView(rightView,
                        pageName, adItem.logTrackInfoV2, null, null, adItem.adTrackApiListV2);
            } else {
                adLayoutRight.setOnClickListener(null);
                adLayoutRight.setVisibility(GONE);
                AliAnalytics.instance.monitorParentView(rightView,
                        pageName, item.item2.logTrackInfoV2, null, null, item.item2.adTrackApiListV2);
            }
        } else {
            // As on the left, INVISIBLE keeps the empty right cell's space so the row stays two
            // columns wide.
            rightView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Writes both dimensions into the existing layout params and reassigns them so the view is
     * laid out again. It relies on the view already having layout params, which the inflated
     * children have.
     */
    private void setSquareSize(View view, int size) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    /**
     * The four getters give the image loader the callback objects for the left image, right image,
     * left ad image and right ad image.
     */
    public ITarget<Drawable> getThumb1() {
        return thumb1Target;
    }

    public ITarget<Drawable> getThumb2() {
        return thumb2Target;
    }

    public ITarget<Drawable> getAdTarget1() {
        return adThumb1Target;
    }

    public ITarget<Drawable> getAdTarget2() {
        return adThumb2Target;
    }

    /**
     * Left album image target. Placeholder and error both ignore their drawable and pass null,
     * which makes setThumb1 show the default thumbnail. The pos argument is not used.
     */
    ITarget<Drawable> thumb1Target = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable object, int pos) {
            updateThumb1(object, pos);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int pos) {
            setThumb1(null, thumbLeft);
        }

        @Override
        public void loadError(Drawable error, int pos) {
            setThumb1(null, thumbLeft);
        }

        public void updateThumb1(Drawable resource, int pos) {
            setThumb1(resource, thumbLeft);
        }
    };

    /**
     * Left ad image target. It works the same way but draws into adThumbLeft.
     */
    ITarget<Drawable> adThumb1Target = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable object, int pos) {
            updateAdThumb1(object, pos);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int pos) {
            setThumb1(null, adThumbLeft);
        }

        @Override
        public void loadError(Drawable error, int pos) {
            setThumb1(null, adThumbLeft);
        }

        public void updateAdThumb1(Drawable placeholder, int pos) {
            setThumb1(placeholder, adThumbLeft);
        }
    };

    /**
     * Right ad image target. Right-side targets go through setThumb2 instead of setThumb1.
     */
    ITarget<Drawable> adThumb2Target = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable object, int pos) {
            updateAdThumb2(object, pos);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int pos) {
            setThumb2(null, adThumbRight);
        }

        @Override
        public void loadError(Drawable error, int pos) {
            setThumb2(null, adThumbRight);
        }

        public void updateAdThumb2(Drawable placeholder, int pos) {
            setThumb2(placeholder, adThumbRight);
        }
    };

    /**
     * Right album image target. Placeholder and error show the default thumbnail in thumbRight.
     */
    ITarget<Drawable> thumb2Target = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable object, int pos) {
            updateThumb2(object, pos);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int pos) {
            setThumb2(null, thumbRight);
        }

        @Override
        public void loadError(Drawable error, int pos) {
            setThumb2(null, thumbRight);
        }

        public void updateThumb2(Drawable placeholder, int pos) {
            setThumb2(placeholder, thumbRight);
        }
    };

    /**
     * setInfo reads this value when it registers views with analytics, so it must be set before
     * binding.
     */
    public void setPageNameWithId(String name) {
        pageName = name;
    }

    /**
     * Default bitmap used by setThumb1. It is decoded on first use and then reused for both left
     * images; setThumb2 does not use it.
     */
    private Bitmap defaultThumb;
    /**
     * A BitmapDrawable is drawn through DWBitmapUtils.fillet with a transparent background. Any
     * other drawable, including the null sent for a placeholder or error, falls back to the
     * default thumbnail centred on the thumb_color background.
     */
    public void setThumb1(Drawable drawable, ImageView thumb1) {
        // CENTER_CROP applies only to a loaded bitmap; both fallback paths switch to
        // CENTER_INSIDE.
        thumb1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (drawable instanceof BitmapDrawable) {
            try {
                thumb1.setImageBitmap(DWBitmapUtils.fillet(((BitmapDrawable) drawable).getBitmap(), BTScreenUtils.dp2px(getContext(), 3), 3));
                thumb1.setBackground(null);
            } catch (Exception e) {
                thumb1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (defaultThumb == null) {
                    defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
                }
                thumb1.setImageBitmap(defaultThumb);
                thumb1.setBackgroundResource(R.color.thumb_color);
            }
        } else {
            thumb1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (defaultThumb == null) {
                defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb);
            }
            thumb1.setImageBitmap(defaultThumb);
            thumb1.setBackgroundResource(R.color.thumb_color);
        }
    }

    /**
     * Same steps as setThumb1, but every fallback decodes the default resource again rather than
     * reusing defaultThumb.
     */
    public void setThumb2(Drawable drawable, ImageView thumb2) {
        thumb2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (drawable instanceof BitmapDrawable) {
            try {
                thumb2.setImageBitmap(DWBitmapUtils.fillet(((BitmapDrawable) drawable).getBitmap(), BTScreenUtils.dp2px(getContext(), 3), 3));
                thumb2.setBackground(null);
            } catch (Exception e) {
                thumb2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumb2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb));
                thumb2.setBackgroundResource(R.color.thumb_color);
            }
        } else {
            thumb2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumb2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.drawable_default_album_view_thumb));
            thumb2.setBackgroundResource(R.color.thumb_color);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener adItemClickListener) {
        this.adItemClickListener = adItemClickListener;
    }

    public void setAdCloseListener(OnAdCloseClickListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    /**
     * isLeft is true for the left cell and false for the right, together with the row set by
     * setPosition.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, boolean isLeft);
    }

    public interface OnAdItemClickListener {
        void onAdItemClick(TreasuryAlbumAdItem adItem);
    }

    public interface OnAdCloseClickListener {
        void onAdCloseClick(TreasuryAlbumAdItem adItem);
    }
}
