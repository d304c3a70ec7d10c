package com.dw.btime.module.baopai.photoeffect;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btve.common.TRectF;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;
import java.util.List;

public class PhotoEffectActivity extends LifeProcessorActivity
    implements BPhotoEngine.PhotoEngineListener {
  private FrameLayout animatedLayer;
  private View contentLayout;
  private TextView backText;
  private TextView cuteHintText;
  private ImageView blingImageView;
  HighlightView hv;
  private boolean isLoading;
  private int loadingCount;
  private DisplayViewAnimator displayAnimator;
  private Animation slideOutAnimation;
  private Animation panelAnimation;
  private Animation fadeOutAnimation;
  private int activeMode = -1;
  private int engineId = -1;
  private static final int MODE_FILTER = 8;
  TPhotoEditor.TSkinBrightParam skinBrightParam;
  TPhotoEditor.TSkinBrightParam skinBrightParam2 = new TPhotoEditor.TSkinBrightParam();
  private boolean isCompare;
  private int beautifyState;
  private StickerAddPage stickerAddPage;
  private List<StickerApplyItem> stickerItems;
  private List<StickerApplyItem> stickerItems2;
  float offsetX;
  float offsetY;
  float imageScale = 1.0f;
  private static final int FROM_STICKER_STORAGE_TO_ADD = 238;
  private int currentWidth;
  private int currentHeight;

  private int screenWidth, screenHeight;
  private int padding;
  private boolean cropCircleRotating = false;
  private boolean isChangePressed = false;
  private boolean filterChanged = false;
  private boolean cropChanged2 = false;
  private boolean stickerChanged = false;
  private float cropCircleRadius;
  private int activeTabIndex;
  private int bottomBarHeight;
  private int filterSelectIndex;

  @Override
  public void initWindow() {
    try {
      // The light status bar flag needs API 23. In dark mode the existing flags are kept so the
      // icons stay light.
      if (Build.VERSION.SDK_INT >= 23) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        if (DarkCompat.getDarkModeStatus(this)) {
          getWindow().getDecorView().setSystemUiVisibility(flag);
        } else {
          getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    overridePendingTransition(R.anim.right_to_left, 0);
    padding = BTScreenUtils.dp2px(this, 7.0f);
    BPConfig.CROP_CIRCLE_DIAMETER = BTScreenUtils.dp2px(this, 14.0f);
    // Values passed to ScaleUtils.scale below are relative to this 1280 by 720 reference at 320.
    ScaleUtils.scaleInit(this, 1280, 720, 320);
    cropCircleRadius = ScaleUtils.scale(80);
    activeTabIndex = ScaleUtils.scale(60);
    bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
    filterSelectIndex = getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
    screenWidth = BTScreenUtils.getScreenWidth(this);
    screenHeight = BTScreenUtils.getScreenHeight(this);
    // Content is set last, after all sizes above are computed.
    setContentView(R.layout.activity_photo_effect);

  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (!BTScreenUtils.hasNotchInScreen(this)) {
        // Fullscreen is used only without a notch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }
    }
    // loadingCount holds the notch height from here on.
    loadingCount = BTScreenUtils.getNotchHeight(this);
    adjustForNotch();
  }

  @Override
  public void initUIParams() {
    blingImageView = (ImageView) findViewById(R.id.img_bling);

    slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.titlebar_out);
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      // Buttons are disabled while the bar slides out, and the layer is hidden when it ends.
      public void onAnimationStart(Animation animation) {
        backText.setEnabled(false);
        cuteHintText.setEnabled(false);
      }

      public void onAnimationEnd(Animation animation) {
        ViewUtils.setViewGone(animatedLayer);
      }

      public void onAnimationRepeat(Animation animation) {
      }
    });
    panelAnimation = AnimationUtils.loadAnimation(this, R.anim.titlebar_in);
    panelAnimation.setAnimationListener(new Animation.AnimationListener() {
      // Buttons are enabled as soon as the bar starts sliding in.
      public void onAnimationStart(Animation animation) {
        backText.setEnabled(true);
        cuteHintText.setEnabled(true);
      }

      public void onAnimationEnd(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }
    });

    // One-second fade from opaque to clear, then the fade view is hidden.
    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setDuration(1000L);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        setFadeViewVisible(false);
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
  }

  private void adjustForNotch() {
    // Returns early when either view is null, so no notch offset is applied.
    if (animatedLayer == null || contentLayout == null) {
      return;
    }

    // With a notch height h, the title layer grows by h and is padded down by h, and the content
    // margin grows by h. For example, h = 80 adds 80 px to each.
    if (loadingCount > 0) {
      ViewGroup.LayoutParams layoutParams = animatedLayer.getLayoutParams();
      layoutParams.height += loadingCount;
      animatedLayer.setPadding(animatedLayer.getPaddingLeft(), animatedLayer.getPaddingTop() + loadingCount, animatedLayer.getPaddingRight(), animatedLayer.getPaddingBottom());
      animatedLayer.setLayoutParams(layoutParams);

      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
      marginLayoutParams.topMargin += loadingCount;
      contentLayout.setLayoutParams(marginLayoutParams);
    } else if (android.os.Build.MANUFACTURER.equals("samsung") && android.os.Build.MODEL.equals("SM-G9650")) {
      // This device reports no notch height, so a fixed offset is applied
      isLoading = true;
      loadingCount = 20;
      ViewGroup.LayoutParams layoutParams = animatedLayer.getLayoutParams();
      layoutParams.height += loadingCount;
      animatedLayer.setLayoutParams(layoutParams);

      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
      marginLayoutParams.topMargin += loadingCount;
      contentLayout.setLayoutParams(marginLayoutParams);
    }
    View view = findViewById(R.id.img_notch_place);
    if (!isLoading) {
      // The placeholder takes the notch height, which is 0 on devices without a notch.
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = loadingCount;
      view.setLayoutParams(layoutParams);
    }
    displayAnimator = new DisplayViewAnimator(contentLayout, view, loadingCount, isLoading);
  }

  private PhotoFilterView filterView;
  private ThemeDataNew filterTheme;
  private boolean filterApplying;
  private int filterIntensity;
  private PhotoFilterView.OnFilterBarAction filterBarListener = new PhotoFilterView.OnFilterBarAction() {
    private ThemeDataNew pendingTheme;
    private AuthoringFilter pendingFilter;

    // Cancel throws away the preview by reapplying the last confirmed filterTheme.
    @Override
    public void onCancel() {
      showToolbar();

      BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
      BPhotoEngine.getInstance(engineId).applyEffect(filterTheme);
      activeMode = -1;
      pendingFilter = null;

      cropChanged2 = false;
      refreshConfirmEnabled();
    }

    @Override
    public void onConfirm() {
      showToolbar();

      // Confirm commits the previewed theme and its current intensity. filterChanged takes
      // cropChanged2 if it was not yet set, and is cleared again when the confirmed theme has both
      // ftId and ftAid equal to -1, i.e. no filter.
      if (pendingFilter != null) {
        pendingFilter.setDefaultIntensity(filterIntensity);
      }
      filterTheme = pendingTheme;
      if (filterTheme != null) {
        filterTheme.filterIntensity = filterIntensity;
      }
      pendingFilter = null;
      activeMode = -1;
      if (!filterChanged) {
        filterChanged = cropChanged2;
      } else if (filterTheme != null && filterTheme.ftId == -1L && filterTheme.ftAid == -1L) {
        filterChanged = false;
      }
      refreshConfirmEnabled();
    }

    @Override
    public void onFilterNeedToApply(long filterId, String filterName, String filterPath) {
      // A new pick is ignored while filterApplying is set. This method sets it right after
      // starting the effect.
      if (filterApplying) {
        return;
      }
      AuthoringFilter filter = null;
      // An id of -1 means no filter. filter stays null, the seek bar is hidden and the
      // cropChanged2 flag is cleared.
      if (filterId == -1) {
        filterView.showSeekBar(false);
        cropChanged2 = false;
        refreshConfirmEnabled();
      } else {
        filter = BPMgr.getInstance().getFilter(filterId);
        activeMode = MODE_FILTER;
        filterView.showSeekBar(true);

        cropChanged2 = true;
        setConfirmEnabled(true);
      }

      filterView.checkFilter(filterId);
      // This local filterTheme hides the field on purpose. The field keeps the last confirmed
      // theme, which onCancel reapplies, and only onConfirm replaces it.
      ThemeDataNew filterTheme = new ThemeDataNew();
      filterTheme.updateFilter(filter, filterName, filterPath);
      // The seek bar starts at the new theme's default intensity, not at the previous slider
      // value.
      filterIntensity = filterTheme.filterIntensity;
      pendingTheme = filterTheme;
      pendingFilter = filter;
      BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
      BPhotoEngine.getInstance(engineId).applyEffect(pendingTheme);
      filterApplying = true;
      filterView.setFilterIntensity(filterIntensity);
    }

    @Override
    public void onFilterIntensityChanged(int filterIntensity) {
      // Intensity is applied live. It is stored in the theme only on confirm.
      PhotoEffectActivity.this.filterIntensity = filterIntensity;
      BPhotoEngine.getInstance(engineId).changeFilterIntensity(filterIntensity);
    }
  };


  private StickerBottomView.OnStickerBottomAction stickerBottomListener = new StickerBottomView.OnStickerBottomAction() {
    @Override
    public void onStickerStorageClick() {
      Intent intent = StickerStoreActivity.buildIntent(PhotoEffectActivity.this);
      // The result comes back with request code 238.
      startActivityForResult(intent, FROM_STICKER_STORAGE_TO_ADD);
      overridePendingTransition(R.anim.bottom_to_top, R.anim.fake_anim);
    }

    @Override
    public void onStickerApply(long stickerId, String guideTip) {
      // 设置贴纸最大个数8
      if (stickerItems != null && !stickerItems.isEmpty() && stickerItems.size() >= 8) {
        ToastUtils.show(PhotoEffectActivity.this, R.string.max_sticker_tips);
        return;
      }
      AuthoringSticker sticker = BPMgr.getInstance().getSticker(stickerId);
      if (sticker != null) {
        addSticker(sticker, guideTip);
      }
      setConfirmEnabled(true);
    }

    @Override
    public void onCancel() {
      showToolbar();

      // Only stickers whose view is attached to stickerAddPage are checked. If none changed, the
      // views stay as they are. Otherwise all of them are removed and the confirmed set is
      // rebuilt.
      if (stickerAddPage != null) {
        boolean changed = false;
        if (stickerItems != null) {
          for (StickerApplyItem item : stickerItems) {
            if (item.ui == null || item.ui.getParent() == null || item.ui.getParent() != stickerAddPage) {
              continue;
            }
            if (item.ui.hasChange()) {
              changed = true;
              break;
            }
          }
          if (changed) {
            for (StickerApplyItem item : stickerItems) {
              if (item.ui == null || item.ui.getParent() == null || item.ui.getParent() != stickerAddPage) {
                continue;
              }
              stickerAddPage.removeView(item.ui);
            }
          }
        }

        // Restore the stickers that were confirmed last time
        if (stickerItems2 != null && changed) {
          for (StickerApplyItem item : stickerItems2) {
            if (item == null) {
              continue;
            }
            // Each restored page fills currentWidth by currentHeight and is centred. It is then
            // moved by realRect's left and top and given the transform saved in uiParams on
            // confirm.
            StickerPage page = new StickerPage(PhotoEffectActivity.this);
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            page.setSVG(item.data.svg);
            page.setOnControlClickListener(new StickerOnControlListenerImpl(page));
            stickerAddPage.addView(page, parentParams);
            page.setScreenDimen(screenWidth, screenHeight);
            page.setMargin(item.data.realRect.getLeft(), item.data.realRect.getTop());
            page.recover(item.uiParams);
            TRectF rectF = item.data.textRectF;
            // Only stickerType 1 with a text rect gets its text area, colour and alignment
            // restored.
            if (item.data.stickerType == 1 && rectF != null) {
              page.setTextRect(new RectF(rectF.getLeft(), rectF.getTop(), rectF.getRight(), rectF.getBottom()));
              page.setTextColor(item.data.textColor);
              page.setTextGravity(item.data.alignment);
            }
            page.showControl(false);
            // The item now points at the new view, so later confirm or cancel passes act on it.
            item.ui = page;
          }
        }
      }

      // Changed means at least one confirmed sticker exists.
      stickerChanged = stickerItems2 != null && !stickerItems2.isEmpty();
      refreshConfirmEnabled();
    }

    @Override
    public void onConfirm() {
      showToolbar();
      // Both fields now refer to the same list object. Later additions to stickerItems also show
      // in stickerItems2.
      stickerItems2 = stickerItems;
      if (stickerItems2 != null && !stickerItems2.isEmpty()) {
        for (StickerApplyItem item : stickerItems2) {
          if (item == null) {
            continue;
          }
          item.ui.showControl(false);
          // Controls are hidden and each sticker's transform is stored, so cancel can rebuild it.
          item.uiParams = item.ui.getStickerInfoParams();
        }
      }
      BPhotoEngine.getInstance(engineId).setItemList(stickerItems2);
      stickerChanged = stickerItems != null && !stickerItems.isEmpty();
      refreshConfirmEnabled();
    }
  };

  float scaleFactor = 1.0f;
  TAspectInfo aspectInfo = null;
  TMediaWindow mediaWindow = null;

}
