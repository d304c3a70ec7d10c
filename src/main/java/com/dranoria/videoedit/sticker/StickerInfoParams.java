/*
 * Plain holder of public fields for a sticker: a text flag and string, size and rectangle pairs
 * for each of its layers and layouts, and a rotation.
 */
package com.dranoria.videoedit.sticker;

import android.graphics.Rect;

import com.dw.btve.common.TSize;

public class StickerInfoParams {

  public boolean isText;

  public String text;
  public TSize textViewSize;
  public Rect textRect;

  public TSize stickerImgSize;
  public Rect stickerImgRect;

  public TSize stickerBgSize;
  public Rect stickerBgRect;

  public Rect stickerLayoutRect;
  public TSize stickerLayoutSize;

  public TSize displayLayoutSize;
  public Rect displayLayoutRect;


  public float stickerRotation;
}
