/*
 * Shows one contact's avatar with an overlay image that marks it as chosen, and reports taps by
 * user id. The constructor inflates the layout into the view itself, so the view is ready as soon
 * as it is created.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.core.imageloader.request.target.ITarget;

public class IMContactAvatarView extends FrameLayout implements ITarget<Drawable> {
  private ImageView avatarView;
  private ImageView overlayView;
  private long uid;
  private boolean choosed;
  private OnAvatarClickListener clickListener;
  
  
  public void setOnAvatarClickListener(OnAvatarClickListener listener) {
    clickListener = listener;
  }

  public IMContactAvatarView(Context context, final long uid) {
    super(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    View convertView = inflater.inflate(R.layout.im_contact_select_avatar, this, true);
    avatarView = (ImageView) convertView.findViewById(R.id.avatar);
    overlayView = (ImageView) convertView.findViewById(R.id.avatar_overlay);
    this.uid = uid;
    
    // Reads the uid field at click time, so a later setUid changes which id is reported.
    avatarView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onAvatarClick(IMContactAvatarView.this.uid);
        }
      }
    });
  }
  
  public interface OnAvatarClickListener {
    void onAvatarClick(long uid);
  }
  
  public void setImage(Drawable drawable) {
    // Null drawables are ignored, so placeholder and error callbacks keep the current image.
    if (avatarView == null || drawable == null) return;
    avatarView.setImageDrawable(drawable);
  }
  
  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public boolean isChoosed() {
    return choosed;
  }

  public void setChoosed(boolean choosed) {
    // Keeps the flag and the overlay visibility in step, so set the flag only through this method.
    this.choosed = choosed;
    if (choosed)
      overlayView.setVisibility(View.VISIBLE);
    else
      overlayView.setVisibility(View.GONE);
  }

  @Override
  public void loadPlaceholder(Drawable placeholder, int requestTag) {
    loadResult(null, requestTag);
  }

  @Override
  public void loadError(Drawable errorDrawable, int requestTag) {
    loadResult(null, requestTag);
  }

  @Override
  public void loadResult(Drawable drawable, int requestTag) {
    // Every request tag is accepted, since this view holds a single image and needs no matching.
    setImage(drawable);
  }
}
