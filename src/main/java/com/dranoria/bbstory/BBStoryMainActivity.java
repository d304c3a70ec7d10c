/*
 * Drives the story editing screen. It reads the launch intent, which carries either an album
 * selection or a stored story id and secret. It resolves a template from the local database or a
 * server reply, downloads the photos and template resources, builds a PlayerParam off the main
 * thread and hands it to the shared video engine for preview, reordering, deletion and saving.
 * Server replies arrive through registered message receivers, while engine callbacks and worker
 * threads route view changes through MainHandler or the application main handler. The workerThread
 * field doubles as a cancellation token: applyTemplate and makeStory return early once it is null
 * or interrupted, and finish relies on that to stop a build in flight.
 */
package com.dranoria.bbstory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.baby.dto.BabyData;
import com.dw.babystory.TMusicInfo;
import com.dw.babystory.TPhotoInfo;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTProgressBar;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.engine.MediaFileConfig;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.dranoria.bbstory.constant.CodeConstant;
import com.dranoria.bbstory.dao.BBStoryDataDao;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;
import com.dranoria.bbstory.dto.bbstory.BBStoryData;
import com.dranoria.bbstory.dto.bbstory.BBStoryDataRes;
import com.dranoria.bbstory.dto.bbstory.BBStoryTextInfoAndroid;
import com.dranoria.bbstory.dto.bbstory.FileClip;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.manager.BBStoryMgr;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.BTVideoEngine;
import com.dranoria.bbstory.manager.LogEventManager;
import com.dranoria.bbstory.manager.ProviderManager;
import com.dranoria.bbstory.struct.FileClipWithUrl;
import com.dranoria.bbstory.struct.PlayerParam;
import com.dranoria.bbstory.utils.SortUtils;
import com.dranoria.bbstory.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BabyStoryTextBuilder;

/**
 * 宝宝故事-编辑主页（预览+调换顺序）
 */
public class BBStoryMainActivity extends BaseActivity {

	/**
	 * Runs the UI updates queued by sendUiMessage and sendPlayProgressMessage. It is created in
	 * onCreate with the no-argument Handler constructor, so it binds to the main thread's Looper
	 * and every case below runs on the UI thread. Holding the activity through a WeakReference
	 * lets queued messages outlive the screen without keeping it in memory.
	 */
	static class MainHandler extends Handler {
		private final WeakReference<BBStoryMainActivity> activityRef;

		MainHandler(BBStoryMainActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected there is no screen to update, so the message is
			// dropped.
			if (activityRef.get() == null) {
                return;
            }

			switch (msg.what) {
			case MSG_SHOW_DOWNLOAD_PROGESS:
				activityRef.get().showDownloadProgress();
				break;

			case MSG_HIDE_DOWNLOAD_PROGESS:
				activityRef.get().hideDownloadProgress();
				break;

			case MSG_UPDATE_PROGRESS:
				// The progress value arrives boxed in obj; sendUiMessage leaves obj unset for a
				// null argument, so such a message changes nothing here.
				if (msg.obj instanceof Integer) {
					int progress = (Integer) msg.obj;
					activityRef.get().updateDownloadProgress(progress);
				}
				break;

                case MSG_UPDATE_PLAY_PROGRESS:
                    // arg1 carries the play position and arg2 the duration, exactly as
                    // sendPlayProgressMessage packs them.
                    activityRef.get().updatePlayProgress(msg.arg1, msg.arg2);
                    break;

			case MSG_INIT_WAITTING:
				// Posted when the template callback reports a template; it only passes through the
				// queue.
				activityRef.get().noOp();
				break;

			case MSG_INIT_WAITTING_WITH_VIDEO_STYLE:
				// Switches the bar to the 0 to 200 save scale with the producing picture as its
				// thumb.
				activityRef.get().setVideoProgressStyle();
				break;

			case MSG_INIT_WAITTING_WITH_IMAGE_STYLE:
				// Posted by image-loader callbacks that land off the main thread; restores the 0
				// to 100 loading scale and the loading picture.
				activityRef.get().setImageProgressStyle();
				break;

			case MSG_SET_PROGRESS_DESC:
				if (msg.obj instanceof String) {
					activityRef.get().setProgressDescription((String) msg.obj);
				}
				break;

			default:
				break;
			}
		}
	}

	//常量
	private final static String logTag = BBStoryMainActivity.class.getName();

	/**
	 * These what codes only need to stay distinct from one another, because MainHandler switches
	 * on them.
	 */
	private final static int MSG_SHOW_DOWNLOAD_PROGESS = 187;
	private final static int MSG_HIDE_DOWNLOAD_PROGESS = 238;
	private final static int MSG_UPDATE_PROGRESS = 255;
	private final static int MSG_UPDATE_PLAY_PROGRESS = 221;
	private final static int MSG_INIT_WAITTING = 170;
	private final static int MSG_INIT_WAITTING_WITH_VIDEO_STYLE = 136;
	private final static int MSG_INIT_WAITTING_WITH_IMAGE_STYLE = 153;
	private final static int MSG_SET_PROGRESS_DESC = 204;

	//锁
	private final Object lock = new Object();

	//变量
	private boolean skipModule = false;// 是否返回时间轴
	// 是否从系统相册过来的
	private boolean fromAlbum = false;
	/**
	 * Read from extra_from_preview. When it is false and a template id is already known,
	 * handleIntent builds the story at once instead of waiting for the template list.
	 */
	private boolean fromPreview = true;
	/**
	 * Set only on the stored-story path. The value -99 means the extra was missing and closes the
	 * screen, and applyTemplate treats sid > 0 as the stored-story case.
	 */
	private long sid;
	private String secret;//宝宝故事id和密钥
	/**
	 * 0 means no template has been chosen yet; the template-list receiver then picks a special or
	 * a default one.
	 */
	private long templateId;// 模板的id
	/**
	 * Positive when the screen is launched for a special template set. It switches template lookup
	 * to getSpecialMvTemplates and makes onSaveVideoDone return the file as an activity result.
	 * addLog only logs while this value stays negative.
	 */
	private long specialId = -1; //特殊模板id
	/**
	 * Only the values 1 and 2 let handleIntent read the cached special templates directly.
	 */
	private int templateFrom = 0; //设置的模板来源
	/**
	 * The album clips from the intent. changePhotoIndex and deletePhoto keep this list in step
	 * with the template's clip list by matching file values.
	 */
	private List<FileClip> fileClipList;// 从相册里获取的资源列表
	/**
	 * One entry per clip file, in clip order. Its size drives the default template choice and the
	 * save logs, and it is the list handed to downloadPhotos.
	 */
	private ArrayList<String> selectedFilePaths;// 用来表示下载后的图片地址
	/**
	 * Non-zero while a request is outstanding. The receivers compare it with the reply's requestId
	 * and reset it to 0, so each reply is handled once; onDestroy cancels the request if the field
	 * is still set.
	 */
	private int templateRequestId = 0; // 获取宝宝故事数据请求Id
	private int templateListRequestId = 0; // 获取模板列表请求Id
	/**
	 * Filled in by makeStory from the manager. A matching location reply clears it and wakes the
	 * thread that is waiting on lock.
	 */
	private int locationRequestId = 0; // 取位置id
	private BTVideoEngine videoEngine;
	/**
	 * Rebuilt by prepareStory on every story build. Its photoInfos list is what reorder and delete
	 * change before they rebuild.
	 */
	private PlayerParam playerParam;
	private String musicPath;
	private String templatePath;
	private TemplateInfo templateInfo;// 当前播放的模板信息
	/**
	 * The cover captured from the preview once playback passes position 0. It is cleared when the
	 * first clip or the template changes, so the next playback captures a fresh one, and it is
	 * recycled in onDestroy.
	 */
	private Bitmap firstFrameBitmap;
	private BitmapDrawable loadingPictureDrawable; // 加载等待图片
	private BitmapDrawable producingPictureDrawable; // 生成等待图片
	/**
	 * Holds two text sets. cnInfos feed the player during preview, enInfos are swapped in only for
	 * saving, and cnInfos go back once a save ends or is cancelled.
	 */
	private BabyStoryTextBuilder.TextInfoPair textInfoResult;
	/**
	 * The current background build. Nulling or interrupting it lets the checks in applyTemplate
	 * and makeStory end that build early.
	 */
	private Thread workerThread;
	/**
	 * Keyed by image path, so the face data that fillFaces computes once is reused across
	 * rebuilds; onDestroy clears it.
	 */
	private ConcurrentHashMap<String, TPhotoInfo> photoInfoCache; // 缓存照片信息
	/**
	 * saveBBStory resets this to false, and onSaveVideoDone flips it with getAndSet. That way the
	 * completion work runs once per save even if the engine reports the end more than once.
	 */
	private AtomicBoolean savingFlag = new AtomicBoolean(false);
	/**
	 * True from saveBBStory until the save completes or is cancelled. While it is set, save
	 * progress drives the overlay, and back or stop cancel the save instead of leaving the screen.
	 */
	public boolean mSavingBBStory = false; //正在保存宝宝故事
	private float screenDensity;
	private int screenWidth;
	/**
	 * Set by changeCurTemplate when the template id changes; the next autoplay then drops
	 * firstFrameBitmap.
	 */
	private boolean shouldResetFrame = true; //需要冲销第一帧
	/**
	 * Set just before the cloud album picker opens, to whether the story was playing at that
	 * moment; onResume reads it once and clears it.
	 */
	private boolean resumeFromSwitch = false;
	/**
	 * -1 means no selection is kept; any other value is the adjust bar index to restore after
	 * returning from the cloud album.
	 */
	private int adjustIndex = -1;
	/**
	 * Set after a cloud album result so that onResume hands playerParam back to the engine.
	 */
	private boolean needResetPlayParam = false;
	private int storyType = 0;
	/**
	 * Taken from the intent. SWITCH_AUTO makes allowSwitch follow extra_from_album, while the
	 * other two modes force it on or off.
	 */
	private int allowSwitchMode = SWITCH_ENABLE;
	private boolean allowSwitch = true;//是否允许切换

	private TextView hintView;
	private TextView progressTextView; // 生成进度
	private View progressView; // 全屏加载浮层
	public final static int SWITCH_AUTO = 0;// 自动
	public final static int SWITCH_ENABLE = 1;// 允许
	public final static int SWITCH_DISABLE = 2;// 不允许

	/**
	 * It is restored after recreation and taken from the stored story's timing. It is refreshed
	 * from the module's scene id before the record page opens, and it is logged only when not
	 * negative.
	 */
	public long mBBStoryTiming = -1; //生成时机，-1表示无

	private int newIntentFlag = 0;//是否经由onNewIntent进入
	//是否已停止
	public boolean mStopped = false;
	//上次播放的状态
	private int lastPlayState = 0;
	/**
	 * Compared by reference with each callback's source; a different source resets lastPlayState
	 * to 0.
	 */
	private Object lastPlaySource; // 上次播放的数据源
	//是否是云相册过来的,主要区分下列表返回
	private boolean fromCloudAlbum = false;
    //错误code
    private int playErrorCode = 0;
	/*^
	 * -----------------------------------------------------------------------------------------------------------|
	 * frgment
	 * -----------------------------------------------------------------------------------------------------------|
	 */

	private BBStoryAdjustBarFragment adjustBarFragment;

	/**
	 * Recovered by the FRAGMENT_PREVIEW tag after recreation, so a second copy is never added to
	 * the container.
	 */
	private BBStoryPreviewFragment previewFragment;

	/*^
	 * -----------------------------------------------------------------------------------------------------------|
	 * view
	 * -----------------------------------------------------------------------------------------------------------|
	 */

	private TitleBarV1 titleBar;

	private TextView progressDescView;

	/**
	 * Its maximum switches between 100 while loading and 200 while saving, and updateProgressViews
	 * halves the shown number on the 200 scale.
	 */
	private BTProgressBar progressBar;

	/*^
	 * -----------------------------------------------------------------------------------------------------------|
	 * viewstub
	 * -----------------------------------------------------------------------------------------------------------|
	 */

	private ViewStub progressViewStub;

	/**
	 * Inflated at most once, by showAdjustOverlay.
	 */
	private ViewStub adjustOverlayStub;

	private View adjustOverlayView;

	/**
	 * Each stub here is set to null after it inflates, because a ViewStub can only be inflated
	 * once.
	 */
	private ViewStub invalidLayoutStub;
	private ViewStub initProgressStub;
	private View initProgressView;
	private View invalidView;

	private View progressPercentView;

	/**
	 * ------------------------------------------------------------------------------------------------------------|
	 * life-cycle
	 * ------------------------------------------------------------------------------------------------------------|
	 */

	@Override
	public void setUpStatusBar() {
		// Lets the content draw under the status bar; setupContentView then pushes the title bar
		// down with layoutTitleBarRelativeParams.
		DWStatusBarUtils.setStatusBarFullScreenV1(this, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 21 the screen closes at once, and none of the setup below runs.
		if (Build.VERSION.SDK_INT < 21) {
			finish();
			return;
		}
		// After recreation, the values saved in onSaveInstanceState are restored instead of
		// reading the intent again. The existing fragments are looked up by tag, so
		// setupContentView and addAdjustFragment show them rather than adding duplicates.
		if (savedInstanceState != null) {
			skipModule = savedInstanceState.getBoolean("mSkip", false);
			long curBid = savedInstanceState.getLong("mCurBid", 0);
			BBStoryModule.getInstance().setCurBid(curBid);
			mBBStoryTiming = savedInstanceState.getLong("bbstoryTiming", -1);
			// Falls back to false when the key is missing.
			allowSwitch = savedInstanceState.getBoolean("allowSwitch");
			specialId = savedInstanceState.getLong("special_id", -1);
			templateFrom = savedInstanceState.getInt("template_from", 0);
			//获取
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_PREVIEW");
			if (fragment instanceof BBStoryPreviewFragment) {
				previewFragment = (BBStoryPreviewFragment) fragment;
			}
			Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADJUST");
			if (fragment2 instanceof BBStoryAdjustBarFragment) {
				adjustBarFragment = (BBStoryAdjustBarFragment) fragment2;
			}
		} else {
			// On a fresh start allowSwitch comes from the intent. For example, SWITCH_AUTO with
			// extra_from_album true gives true, and SWITCH_DISABLE always gives false.
			if (getIntent() != null) {
				templateFrom = getIntent().getIntExtra("extra_template_from", 0);
				specialId = getIntent().getLongExtra("extra_special_id", -1);
				allowSwitchMode = getIntent().getIntExtra("extra_allow_switch", SWITCH_AUTO);
				boolean from = getIntent().getBooleanExtra("extra_from_album", false);
				if (allowSwitchMode == SWITCH_AUTO) {
					allowSwitch = from;
				} else if (allowSwitchMode == SWITCH_ENABLE) {
					allowSwitch = true;
				} else {
					allowSwitch = false;
				}

			}
			// The text cache is emptied only on a fresh start, so a recreated screen keeps the
			// text images it already built.
			FileUtils.deleteFileOrFolder(FileConfig.getBBStoryTextCachePath());
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cancels any downloads left from an earlier build before this screen starts its own.
		BBStoryMakeEngine.getInstance().cancelDownloads();

		photoInfoCache = new ConcurrentHashMap<String, TPhotoInfo>();
		videoEngine = BTVideoEngine.getInstance();
		// Must be created before setupContentView, because handleIntent inside it can already
		// queue UI messages.
		handler = new MainHandler(this);
		this.screenWidth = BTScreenUtils.getScreenWidth(this);
		this.screenDensity = BTScreenUtils.getScreenDensity(this);

		// Has to run before setupContentView, which uses the title bar and the stubs found here.
		findViewById();

		setupContentView();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newIntentFlag = 1;
		// A new intent is handled like a first launch (fromResult false), so album photos are
		// matched again unless skipModule is set.
		handleIntent(intent, false);
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		setContentView(R.layout.layout_bbstory_main);

		this.invalidLayoutStub = (ViewStub) findViewById(R.id.vs_bbstory_invalid_layout);

		this.adjustOverlayStub = (ViewStub) findViewById(R.id.vs_bbstory_adjust_overlay);

		this.initProgressStub = (ViewStub) findViewById(R.id.vs_bbstory_init_progress);
		this.titleBar = (TitleBarV1) findViewById(R.id.title_barv1);
	}

	/**
	 * 配置界面
	 */
	private void setupContentView() {

		titleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);

		titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View leftItemView) {
				finish();
			}
		});

		if (titleBar.getTitleView() != null) {
			titleBar.getTitleView().setEllipsize(null);
			// The maximum title width is the titlebar_textview_width dimension plus 10 dp
			// converted to pixels for the current display.
			int maxWidth = (int) (getResources().getDimensionPixelSize(R.dimen.titlebar_textview_width) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
					* 1);
			titleBar.getTitleView().setMaxWidth(maxWidth);
		}

		DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);

		this.progressViewStub = (ViewStub) findViewById(R.id.vs_bbstory_main_progress);

		// handleIntent runs before the preview fragment is attached. The addAdjustFragment call
		// inside it only notifies the preview fragment when one already exists.
		handleIntent(this.getIntent(), false);

		if (previewFragment == null) {
			this.previewFragment = BBStoryPreviewFragment.newInstance();
		}
		FragmentManager mng = getSupportFragmentManager();
		// After recreation the fragment is already attached, so it is only shown.
		if (previewFragment.isAdded()) {
			mng.beginTransaction().show(previewFragment).commit();
		} else {
			mng.beginTransaction().add(R.id.layout_bbstory_main_preview, previewFragment, "FRAGMENT_PREVIEW").commit();
		}
		//视频播放状态回调，state 2为播放中，6为播放结束
		playProgressListener = new BTVideoEngine.OnPlayProgressListener() {

			// Set while playback runs with a known duration and cleared at the end, so the rewind
			// to 0 happens once per run.
			private boolean seekPending = false;

			@Override
			public void onPlayProgressChanged(Object mediaSource, int state, int position, int duration, int errorCode) {
                // The first non-zero error code shows a dialog whose buttons both close the
                // screen. Any callback that does not raise the dialog sets playErrorCode back to
                // 0.
                if (playErrorCode == 0 && errorCode != 0) {
                    playErrorCode = errorCode;
                    LifeApplication.mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The dialog needs a live window, so a destroyed activity skips it.
                            if (isDestroyed()) {
								return;
							}
                            hideDownloadProgress();
                            Log.e(logTag, "run:onPlayProgress errorCode -- " + errorCode);
                            DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.res_found_error, R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    finish();
                                }
                            });
                        }
                    });
                    return;
                }
                playErrorCode = 0;
				// A new data source starts again from lastPlayState 0, so the overlay check below
				// treats it as a fresh start.
				if (mediaSource != lastPlaySource) {
					lastPlayState = 0;
				}
				lastPlaySource = mediaSource;
				// Once real frames play, the edit image over the preview is hidden if the fragment
				// asks for that during playback.
				if (previewFragment != null && state == 2 &&
						position > 0 && previewFragment.isHideImgWhilePlay()) {
					LifeApplication.mHandler.post(new Runnable() {

						@Override
						public void run() {
							previewFragment.setEditImageVisible(false);
						}
					});
				}
				// During loading, not saving, the first move into state 2 with a known duration
				// completes the bar at 100 and hides the overlay 200 ms later. During a save the
				// overlay belongs to save progress and is left alone.
				if (!mSavingBBStory) {
					if (lastPlayState != 2 &&
							BBStoryMainActivity.this.isProgressVisible() &&
							state == 2 && position >= 0 && duration > 0) {
						sendUiMessage(MSG_UPDATE_PROGRESS, 100);
						LifeApplication.mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								BBStoryMainActivity.this.hideDownloadProgress();
							}
						}, 200);
					}
				}
				// Stored only after the checks above, so they always compare against the previous
				// state.
				lastPlayState = state;
				if (state == 2) {
					if (previewFragment != null) {
						if (previewFragment.isPlayButtonVisible()) {
							LifeApplication.mHandler.post(new Runnable() {
								@Override
								public void run() {
									previewFragment.setPlayButtonVisible(false);
								}
							});
						}
						if (previewFragment.isFirstFrameVisible() &&
								position > 0) {

							//隐藏首帧
							LifeApplication.mHandler.post(new Runnable() {
								@Override
								public void run() {
									previewFragment.setFirstFrameVisible(false);
								}
							});
						}
					}
				} else {
					// Any state other than 2 brings the play button back.
					if (previewFragment != null) {
						LifeApplication.mHandler.post(new Runnable() {

							@Override
							public void run() {
								previewFragment.setPlayButtonVisible(true);
							}
						});
					}
				}

				// Captures the cover only when none is cached. prepareStory, changeCurTemplate and
				// handleIntent null it to force a new capture.
				if (state == 2 && position > 0 &&
						firstFrameBitmap == null && previewFragment != null) {
					try {
						firstFrameBitmap = previewFragment.getBitmap();
						if (firstFrameBitmap != null) {
							LifeApplication.mHandler.post(new Runnable() {
								@Override
								public void run() {
									previewFragment.setFirstFrame(firstFrameBitmap);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Every playing callback with a duration forwards position and duration to the
				// preview's progress bar.
				if (state == 2 &&
						duration > 0) {
					seekPending = true;
					sendPlayProgressMessage(MSG_UPDATE_PLAY_PROGRESS, position, duration);
				}
				// On state 6 at or past the duration after a run, the engine rewinds to 0 so the
				// next play starts from the beginning.
				if (position >= duration &&
						duration > 0 &&
						seekPending && state == 6) {
					seekPending = false;
					if (videoEngine != null) {
						videoEngine.seekVideo(0, false);
					}
				}
			}
		};
		//保存视频状态回调
		saveProgressListener = new BTVideoEngine.OnSaveProgressListener() {

			// The last save percentage that was sent, on the 0 to 200 scale; it is reset to 0
			// whenever a save ends.
			private int lastReportedPercent = 0;

			@Override
			public void onSaveProgressChanged(int state, int position, int duration, int errorCode, String mediaSource, boolean isSave) {
				if (duration > 0 && isSave) {
					if (mSavingBBStory) {
						// Save progress is measured on a 0 to 200 scale to match the bar's maximum
						// of 200 set in setVideoProgressStyle. For example, position 3000 of
						// duration 10000 gives 60, which updateProgressViews shows as 30.
						int percentage = position * 200 / duration;
						// Only jumps of 2 or more are sent, to keep the message count down. With
						// 10 last sent, 11 is skipped and 12 is sent.
						if (percentage - lastReportedPercent > 1) {
							lastReportedPercent = percentage;
							sendUiMessage(MSG_UPDATE_PROGRESS, percentage);
						}
					}
				}
				// With no error, state 6 at or past the duration means the file is complete. State
				// 6 before the duration means the save stopped short, so the partial file is
				// deleted.
				if (errorCode == 0) {
					if (position >= duration &&
							duration > 0 && state == 6) {
						lastReportedPercent = 0;
						sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
						// Called directly from the listener; savingFlag keeps a repeated end
						// report from running the hand-off twice.
						onSaveVideoDone(mediaSource);
					} else if (position < duration &&
							duration > 0 && state == 6) {
						lastReportedPercent = 0;
						sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);

						// 保存视频失败，删除临时文件
						if (videoEngine != null) {
							FileUtils.deleteFile(videoEngine.getOutputVideoPath());
						}
					}
				} else {
					// Any error ends the save: the overlay hides if a duration was known, and the
					// partial output file is removed.
					lastReportedPercent = 0;
					if (duration > 0) {
						sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
					}
					// 保存视频失败，删除临时文件
					if (videoEngine != null) {
						FileUtils.deleteFile(videoEngine.getOutputVideoPath());
					}
				}
			}
		};
	}

	/**
	 * 处理传过来的参数，biz层的逻辑
	 *
	 * @param intent
	 * @param fromResult
	 */
	private void handleIntent(Intent intent, boolean fromResult) {
		// Disarms autoplay until a new build finishes; makeStory arms it again.
		BBStoryPreviewFragment.playOnceAvailable = false;
		if (intent != null) {
			long bid = intent.getLongExtra("extra_bid", -1);
			// Only a positive bid replaces the module's current baby id.
			if (bid > 0) {
				BBStoryModule.getInstance().setCurBid(bid);
			}
			boolean skip = intent.getBooleanExtra("extra_module_skip", false);
			// A true value restored in onCreate is kept; the intent can only switch this flag on.
			if (!skipModule) {//有赖于onSaveInstanceState保存的状态
				skipModule = skip;
			}
			fromPreview = intent.getBooleanExtra("extra_from_preview", true);
			fromAlbum = intent.getBooleanExtra("extra_from_album", false);
			storyType = intent.getIntExtra("extra_story_type", 0);
			boolean changeCover = intent.getBooleanExtra("extra_first_file_changed", false);
			if (changeCover) {//首个文件改变，重置首帧
				firstFrameBitmap = null;
			}
			if (fromAlbum) {
				BBStoryPreviewFragment.playOnceAvailable = false;
				templateId = intent.getLongExtra("extra_template", 0);
				// Unchecked cast; the list is whatever buildIntent stored under
				// extra_fileclip_list.
				fileClipList = (List<FileClip>) intent.getSerializableExtra("extra_fileclip_list");
				if (selectedFilePaths == null) {
					selectedFilePaths = new ArrayList<String>();
				} else {
					selectedFilePaths.clear();
				}
				// Paths follow clip order, so index i of selectedFilePaths belongs to clip i.
				if (fileClipList != null) {
					for (FileClip f : fileClipList) {
						selectedFilePaths.add(f.getFile());
					}
				}

				// Shows the selection in the adjust bar and preview from local paths before any
				// download. This is skipped for picker results and for the timeline-save flow,
				// which updatePhotoInfos covers later.
				if (!fromResult && !skipModule) {
					matchPhotoInfos(selectedFilePaths);
				}
				// For a special set, the cached templates are searched for the chosen id. When
				// none are cached, the theme list is marked for refresh so the branch below
				// fetches it.
				if (specialId > 0) {
					List<TemplateInfo> templateInfos = null;
					if (templateFrom == 1 || templateFrom == 2) {
						BBStoryModule.getInstance().setNeedRefreshThemeList(false);
						templateInfos = BBStoryModule.getInstance().getBBStoryMgr().getSpecialMvTemplates(specialId);
					}
					if (templateInfos != null && !templateInfos.isEmpty()) {
						for (TemplateInfo t : templateInfos) {
							if (t.getTmpId() != null && t.getTmpId() == templateId) {
								templateInfo = t;
								break;
							}
						}
					} else {
						BBStoryModule.getInstance().setNeedRefreshThemeList(true);
					}
				}

			} else {
				// Stored-story path: the sid and secret identify the story to fetch from the
				// server.
				sid = intent.getLongExtra("extra_sid", -99);
				secret = intent.getStringExtra("extra_secret");

				// -99 is the default used when the extra is absent; returning here also skips the
				// title bar setup below.
				if (sid == -99) {
					BTLog.w(logTag, "can't get Sid or Sid is invalid");
					finish();
					return;
				}
			}
		}


		// Must run after the extras are read, because the right button's text and padding depend
		// on skipModule.
		setupTitleBar();
		if (fromAlbum) {
			addAdjustFragment();
			// A chosen template that did not come from the preview page is built at once, using
			// the cached special template when one matched.
			if (templateId > 0 && !fromPreview) {//直接用templateId生成
				ensureProgressViews();
				if (specialId > 0) {
					if (templateInfo != null) {
						loadTemplate(templateInfo);
					} else {
						loadTemplate((TemplateInfo) null);
					}
				} else {
					loadTemplate((TemplateInfo) null);
				}
			} else if (BBStoryModule.getInstance().isNeedRefresh()) {
				if (templateRequestId == 0) {
					BBStoryModule.getInstance().setNeedRefreshThemeList(false);
					if (specialId > 0) {
						templateRequestId = BBStoryModule.getInstance().getBBStoryMgr().requestSpecialTemplateList(templateFrom, specialId);
					} else {
						BBStoryTemplateDao.Instance().deleteAll();
						templateRequestId = BBStoryModule.getInstance().getBBStoryMgr().requestTemplateList(BBStoryModule.getInstance().getmCurBid());
					}

					// Shows the loading overlay at 0 until the list reply reaches the
					// /bbstory/template/list/get receiver.
					ensureProgressViews();
					showDownloadProgress();
					updateProgressViews(0);
					if (hasLoadingStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
						setProgressDescription(templateInfo.getMaterial().getLoadingText());
					} else {
						setProgressDescription(getString(R.string.getting_template_list));
					}
				}
			} else {
				// Without a refresh, a special set takes its first cached template, a chosen id is
				// looked up in the database, and otherwise a default is picked by photo count.
				if (specialId > 0) {//特殊模板
					ensureProgressViews();
					loadSpecialTemplate();
				} else if (templateId > 0) {//查询模板内容
					loadTemplate((TemplateInfo) null);
				} else {//取正常的模板列表
					loadDefaultTemplate();
				}
			}
		} else {
			addAdjustFragment();
			// Stored-story path: the template table is cleared and two requests go out, one for
			// the template list and one for the story data. The story data reply drives the build.
			BBStoryTemplateDao.Instance().deleteAll();
			templateListRequestId = BBStoryModule.getInstance().getBBStoryMgr().requestTemplateList(BBStoryModule.getInstance().getmCurBid());
			templateRequestId = BBStoryModule.getInstance().getBBStoryMgr().requestBBStoryData(sid, secret);
			showInitProgress();
			DWViewUtils.setViewGone(hintView);
		}
		BBStoryPreviewFragment.hasChanged = false;
	}

	@Override
	public void onResume() {
		mStopped = false;
		super.onResume();
		addLog("pageView", getLogTrackInfo(), null);
		// Each resume starts the preview progress at 0 of 100.
		sendPlayProgressMessage(MSG_UPDATE_PLAY_PROGRESS, 0, 100);
		if (previewFragment != null) {
			previewFragment.setPlayProgress(0);
		}
		// onActivityResult clears this flag on an OK result, and Android delivers that before
		// onResume, so this branch runs when the picker returns without one.
		if (resumeFromSwitch) {//从相册过来
			resumeFromSwitch = false;
			if (adjustIndex == -1) {
				// 打开playOnce开关,为了添加图片之后能直接播放起来
				BBStoryPreviewFragment.playOnceAvailable = true;
				// 预览模式生效
				if (previewFragment != null) {
					previewFragment.setPreviewMode(true);
				}
			}
		} else {
			//未选中调整项时显示首帧
			if (adjustBarFragment == null || adjustBarFragment.getCurrentIndex() < 0) {
				// Posted so it runs after the resume has finished; the cover shows only when one
				// was captured.
				LifeApplication.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (previewFragment == null) {
							return;
						}
						if (firstFrameBitmap != null) {
							//显示首帧封面
							previewFragment.setFirstFrameVisible(true);
						}
					}
				});

			}
		}
		// The listeners are set again on every resume, so callbacks reach this instance after the
		// user returns from other screens.
		try {
			if (videoEngine != null) {
				videoEngine.setOnPlayProgressListener(playProgressListener);
				videoEngine.setOnSaveProgressListener(saveProgressListener);
			}
		} catch (Exception e) {
			//抛出对象已释放异常
		}

		// Deferred from onActivityResult, so the engine gets the rebuilt data source once the
		// screen is active again.
		if (needResetPlayParam) {
			needResetPlayParam = false;
			resetPlayParam();
		}
	}


	@Override
	public void onStop() {
		mStopped = true;
		super.onStop();
		// Stops a pending autoplay from starting while the screen is hidden.
		BBStoryPreviewFragment.playOnceAvailable = false;
		//正在保存视频则取消保存
		if (mSavingBBStory) {
			mSavingBBStory = false;
			setProgressDescription(getString(R.string.cancel_save_bbstory));
			if (videoEngine != null) {
				videoEngine.quitSaveVideo();
				//退出之前的状态
				if (textInfoResult != null && playerParam != null) {
					playerParam.textInfos = textInfoResult.cnInfos;
					videoEngine.setDataSource(playerParam);
				}
			}
		} else {//点播放以外要让暂停
			pauseBBStory();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BTLog.d(logTag, "onDestroy");
		// Requests still open are cancelled so their replies are not handled after destroy.
		if (templateRequestId != 0) {
			BBStoryModule.getInstance().getBBStoryMgr().cancelRequest(templateRequestId);
		}
		if (templateListRequestId != 0){
			BBStoryModule.getInstance().getBBStoryMgr().cancelRequest(templateListRequestId);
		}
		// finish sets videoEngine to null, so this block runs only when the activity is destroyed
		// without going through finish.
		if (videoEngine != null) {
			videoEngine.removeOnPlayProgressListener(playProgressListener);
			videoEngine.removeOnSaveProgressListener(saveProgressListener);
			videoEngine.releaseEngine();
		}
		if (photoInfoCache != null) {
			photoInfoCache.clear();
		}
		this.releaseFirstFrame();
	}

	/**
	 * 保存页面状态
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore them, since the intent is not read again after recreation.
		outState.putLong("mCurBid", BBStoryModule.getInstance().getmCurBid());
		outState.putBoolean("mSkip", skipModule);
		outState.putLong("bbstoryTiming", mBBStoryTiming);
		outState.putBoolean("allowSwitch", allowSwitch);
		outState.putLong("special_id", specialId);
		outState.putInt("template_from",templateFrom);
	}

	/**
	 * 主动释放首帧图片
	 */
	private void releaseFirstFrame() {
		if (firstFrameBitmap != null) {
			firstFrameBitmap.recycle();
			firstFrameBitmap = null;
		}
	}

	@Override
	public void finish() {
		// 通知相册更新图片顺序
		if (fromAlbum && templateInfo != null && templateInfo.getFileClipList() != null) {
			Message msg = new Message();
			msg.obj = templateInfo.getFileClipList();
			DWMessageLoopMgr.getMessageLooper().sendMessage("change_image_order", msg);
		}
		try {
			if (videoEngine != null) {
				videoEngine.removeOnPlayProgressListener(playProgressListener);
				videoEngine.removeOnSaveProgressListener(saveProgressListener);
			}
		} catch (Exception e) {
			//抛出对象已释放异常
		}
		// Nulling the engine makes later callbacks and builds skip their engine calls.
		videoEngine = null;
		// Interrupting and clearing the worker ends an in-flight build at its next workerThread
		// check.
		if (workerThread != null) {
			workerThread.interrupt();
			workerThread = null;
		}
		BBStoryMakeEngine.getInstance().cancelDownloads();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		//正在保存视频则取消保存
		if (mSavingBBStory) {
			mSavingBBStory = false;
			setProgressDescription(getString(R.string.cancel_save_bbstory));
			if (videoEngine != null) {
				videoEngine.quitSaveVideo();
				//退出之前的状态
				if (textInfoResult != null) {
					playerParam.textInfos = textInfoResult.cnInfos;
					videoEngine.setDataSource(playerParam);
				}
			}
		} else {
			// Wakes a build that is waiting for location, so it goes on without sitting out the
			// full 3 seconds.
			synchronized (lock) {
				try {
					lock.notifyAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When the player is already initialised, this press does not close the screen.
			if (videoEngine == null || !videoEngine.isPlayerInit()) {
				finish();
			}
		}
	}

	private void jumpToTimeline(boolean isReview) {
		ProviderManager.jumpToTimeline(this, isReview, BBStoryModule.getInstance().getmCurBid());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回timeline页面
		super.onActivityResult(requestCode, resultCode, data);
		// After the record page reports success, the result is passed on, this screen closes and
		// the timeline opens.
		if (requestCode == CodeConstant.REQUEST_NEW_ACTI) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				jumpToTimeline(false);
			}
		} else if (requestCode == CodeConstant.REQUEST_CODE_BACK_TO_BBSTORY_EDIT) {
			// Returning from the cloud album picker re-runs handleIntent with fromResult true,
			// which skips matchPhotoInfos. fromCloudAlbum then makes the build refresh face data
			// and keeps the text argument fixed.
			if (resultCode == RESULT_OK) {
				resumeFromSwitch = false;
				fromCloudAlbum = true;
				handleIntent(data, true);
				needResetPlayParam = true;
			}
		}
	}

	@Override
	public void onRegisterMessageReceiver() {
		super.onRegisterMessageReceiver();
		registerMessageReceiver("/commons/location/info/get", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				// Only the reply to the request makeStory is waiting on releases the lock.
				int requestId = msg.getData().getInt("requestId", 0);
				if (locationRequestId == requestId) {
					locationRequestId = 0;
					synchronized (lock) {
						try {
							lock.notifyAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		registerMessageReceiver("/bbstory/get/by/id", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				int requestId = msg.getData().getInt("requestId", 0);
				// Both receivers share templateRequestId. Only a matching non-zero id is handled,
				// and it is reset so a duplicate reply is ignored.
				if (templateRequestId != 0 && templateRequestId == requestId) {
					templateRequestId = 0;

					if (isMessageOK(msg)) {//拉取模板成功
						BBStoryDataRes res = (BBStoryDataRes) msg.obj;
						showBBStoryData(res);
					} else {
						//宝宝故事不存在、已失效，其他走通用出错处理
						if (msg.arg1 == 24000) {
							DWCommonUtils.showError(BBStoryMainActivity.this, getString(R.string.bbstory_no_exist));
							finish();
						} else if (msg.arg1 == 24001) {
							LifeApplication.mHandler.post(new Runnable() {

								@Override
								public void run() {
									DWViewUtils.setViewGone(initProgressView);
									BBStoryMainActivity.this.hideDownloadProgress();
									showInvalidView(false);
								}
							});
						} else {
							BBStoryDataRes res = BBStoryDataDao.Instance().queryBBStoryData(sid);
							if (res != null) {//取本地缓存
								showBBStoryData(res);
							} else {
								LifeApplication.mHandler.post(new Runnable() {

									@Override
									public void run() {
										DWViewUtils.setViewGone(initProgressView);
										BBStoryMainActivity.this.hideDownloadProgress();
										showInvalidView(true);
										DWCommonUtils.showError(BBStoryMainActivity.this, getErrorInfo(msg));
									}
								});
							}
						}
					}
				}
			}

			// Posts the loading view changes, then takes the baby id and template from the reply
			// and starts the build with loadTemplate.
			private void showBBStoryData(final BBStoryDataRes res) {
				if (res != null) {
					LifeApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							DWViewUtils.setViewGone(initProgressView);
							DWViewUtils.setViewVisible(hintView);
							ensureProgressViews();
							BBStoryMainActivity.this.showDownloadProgress();
							BBStoryMainActivity.this.updateProgressViews(0);
							BBStoryMainActivity.this.setProgressDescription(BBStoryMainActivity.this.getString(R.string.get_bbstory_data));
						}
					});
					BBStoryData bbstoryData = res.getBbStoryData();
					List<BabyData> babyDataList = res.getBabyDataList();
					if (babyDataList != null && !babyDataList.isEmpty()) {
						// Only the first baby in the reply is used; if that baby is not known
						// locally the screen closes.
						BabyData bd = babyDataList.get(0);//获取宝宝信息
						if (bd != null) {
							if (bd.getBID() != null) {
								BBStoryModule.getInstance().setCurBid(bd.getBID());
								if (ProviderManager.getBabyData(BBStoryMainActivity.this, BBStoryModule.getInstance().getmCurBid()) == null) {
									DWCommonUtils.showTipInfo(BBStoryMainActivity.this, getString(R.string.bbstory_text_baby_not_exist));
									finish();
									return;
								}
							} else if (Utils.DEBUG) {
								DWCommonUtils.showTipInfo(BBStoryMainActivity.this, getString(R.string.bbstory_text_babyid_not_exist));
							}
						}
					}
					updateTitleText();


					// A reply without a template cannot be played, so the screen closes.
					if (bbstoryData == null || bbstoryData.getTemplateInfo() == null) {
						DWCommonUtils.showError(BBStoryMainActivity.this, getString(R.string.error_template));
						finish();
					} else {
						if (bbstoryData.getTiming() != null) {
							mBBStoryTiming = bbstoryData.getTiming();
						} else {
							mBBStoryTiming = -1;
						}
						// A template newer than the version this module supports shows a dialog
						// whose buttons both close the screen.
						if (bbstoryData.getTemplateInfo().getVersion() > BBStoryModule.getInstance().getBBStroyVersion()) {
							DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.app_version_too_low,
									R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
								@Override
								public void onPositiveClick() {
									finish();
								}

								@Override
								public void onNegativeClick() {
									finish();
								}
							});
						} else {
							templateId = bbstoryData.getTemplateInfo().getTmpId();
							// Kept so changeCurTemplate can switch back to the story's own
							// template without a database lookup.
							lastTemplateInfo = bbstoryData.getTemplateInfo();
							if (bbstoryData.getStoryType() != null) {
								storyType = bbstoryData.getStoryType();
							}
							loadTemplate(lastTemplateInfo);
							addAdjustFragment();
						}
					}
				}
			}
		});

		registerMessageReceiver("/bbstory/template/list/get", new BTMessageLooper.OnMessageListener() {
			@Override
			public void onMessage(Message msg) {
				int requestId = msg.getData().getInt("requestId", 0);
				if (templateRequestId != 0 && templateRequestId == requestId) {
					templateRequestId = 0;
					// templateId 0 means nothing has been chosen, so a template is picked from the
					// list just fetched.
					if (templateId == 0) {//用户未主动选择模板
						if (specialId > 0) {//生成特殊模板
							if (isMessageOK(msg)) {
								loadSpecialTemplate();
							} else {
								// Only the confirm button closes the screen.
								DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.no_available_template, R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
									@Override
									public void onPositiveClick() {
										finish();
									}

									@Override
									public void onNegativeClick() {

									}
								});
							}
						} else {//默认模板
							loadDefaultTemplate();
						}
					} else if (fromPreview) {//模板存在，从预览页过来不用主动取
						// A template was chosen and the launch came from the preview page, so the
						// template is now in the database and is loaded by id.
						loadTemplate((TemplateInfo) null);
					}
				}
			}
		});
	}

	/**
	 * Takes the first cached template of the special set, adopts its id and builds it. With none
	 * cached, it hides the overlay and posts a no-template dialog whose confirm closes the screen.
	 */
	private void loadSpecialTemplate() {
		List<TemplateInfo> templateList = BBStoryModule.getInstance().getBBStoryMgr().getSpecialMvTemplates(specialId);
		if (templateList != null && !templateList.isEmpty()) {
			TemplateInfo t = templateList.get(0);
			if (t.getTmpId() != null) {
				templateId = t.getTmpId();
			}
			loadTemplate(t);
		} else {
			sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
			LifeApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.no_available_template, R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
						@Override
						public void onPositiveClick() {
							finish();
						}

						@Override
						public void onNegativeClick() {

						}
					});
				}
			});
		}
	}

	/**
	 * Picks a template that suits the number of selected photos. It prefers the first one whose
	 * files are already downloaded, so no template download is needed. For example, with the list
	 * [A, B, C] where only B is downloaded, B's id is used.
	 */
	private void loadDefaultTemplate() {
		int photoCount = selectedFilePaths.size();
		List<TemplateInfo> templateList = BBStoryModule.getInstance().getBBStoryMgr().getTemplates(photoCount);
		if (templateList == null || templateList.isEmpty()) {
			sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
			DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.no_available_template, R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
				@Override
				public void onPositiveClick() {
					finish();
				}

				@Override
				public void onNegativeClick() {

				}
			});
		} else {
			// The loop reads a copy of the manager's list.
			templateList = new ArrayList<TemplateInfo>(templateList);
			for (int i = 0; i < templateList.size(); i++) {
				if (BBStoryMakeEngine.getInstance().checkOnlyTemplateIsDownloaded(templateList.get(i))) {
					templateId = templateList.get(i).getTmpId();
					break;
				}
			}
			// Reached with templateId still not positive only when no listed template was
			// downloaded; the first entry is then used.
			if (templateId <= 0) {
				templateId = templateList.get(0).getTmpId();
			}
			loadTemplate((TemplateInfo) null);
		}
	}

	/**
	 * True when the material style is 1. The material's own loading and producing texts then
	 * replace the default strings whenever they are non-empty.
	 */
	private boolean hasLoadingStyle;

	private TemplateInfo lastTemplateInfo;//取消后保留上次数据

	/**
	 * Photo limits passed to the cloud album picker. applyTemplate sets the defaults 3 and 20
	 * unless the template gives its own values.
	 */
	private int minFileCount;

	private int maxFileCount;

	private BTVideoEngine.OnPlayProgressListener playProgressListener;

	private BTVideoEngine.OnSaveProgressListener saveProgressListener;

	private MainHandler handler;

	/**
	 * Adds or shows the bottom adjust bar, seeding it with the current photos once a story has
	 * been built. commitAllowingStateLoss lets it be called from message receivers after the state
	 * may already have been saved.
	 */
	public void addAdjustFragment() {
		if (adjustBarFragment == null) {
			adjustBarFragment = BBStoryAdjustBarFragment.newInstance();
		}
		if (playerParam != null) {
			adjustBarFragment.setTPhotoInfoList(playerParam.photoInfos, -1);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!adjustBarFragment.isAdded()) {
			transaction.add(R.id.layout_bbstory_bottom_bar, adjustBarFragment, "FRAGMENT_ADJUST");
		} else {
			transaction.show(adjustBarFragment);
		}
		adjustBarFragment.needAnimation = true;

		transaction.commitAllowingStateLoss();
		if (previewFragment != null) {
			previewFragment.setTabAdjust();
		}
	}


	//显示生成蒙版
	public void showAdjustOverlay() {
		// Inflates the one-time guide only while the config flag says it was never dismissed. The
		// first touch hides it and clears the flag, so it does not come back.
		if (BBStoryModule.getInstance().getConfig().isBBStoryAdjustOverlayFirst() &&
                adjustOverlayView == null && adjustOverlayStub != null) {
			adjustOverlayView = adjustOverlayStub.inflate();

			ImageView iv = (ImageView) adjustOverlayView.findViewById(R.id.iv_title);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iv.getLayoutParams());
			// The top margin equals the status bar height, because the screen draws under the
			// status bar.
			lp.setMargins(0, BTScreenUtils.getStatusBarHeight(this, false), 0, 0);
			iv.setLayoutParams(lp);
			adjustOverlayView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					DWViewUtils.setViewGone(adjustOverlayView);
					BBStoryModule.getInstance().getConfig().setBBStoryAdjustOverlayFirst(false);
					return true;
				}
			});
		}
	}

	//重置列表中当前选中的数据
	public void resetAdjustCurrentIndex() {
		if (adjustBarFragment != null) {
			adjustBarFragment.resetCurrentIndex();
		}
	}

	//重置播放参数
	public void resetPlayParam() {
		if (videoEngine != null && playerParam != null) {
			videoEngine.setDataSource(playerParam);
		}
	}

	//播放
	public void playBBStory() {
		if (previewFragment != null) {
			previewFragment.playVideo(true);
		}
	}

	//暂停
	public void pauseBBStory() {
		if (previewFragment != null) {
			previewFragment.pauseVideo();
		}
	}

	public void setEditMode(TPhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}
		if (previewFragment != null) {
			previewFragment.setEditMode(photoInfo, true);
		}
	}

	// 保存到系统
	public void saveBBStory() {
		// Does nothing until a template has been loaded.
		if (templateInfo == null) {
			return;
		}
		mSavingBBStory = true;
		// Re-arms onSaveVideoDone for this save.
		savingFlag.set(false);
		try {
			if (videoEngine != null) {
				if (textInfoResult != null && playerParam != null) {
					// Saving uses the enInfos text set; onStop, onBackPressed and onSaveVideoDone
					// put cnInfos back.
					playerParam.textInfos = textInfoResult.enInfos;
				}
				videoEngine.setDataSource(playerParam);
				boolean encode = false;
				// Encoding is requested when the template gives no encode value or gives 0.
				if (templateInfo == null || templateInfo.getEncode() == null || templateInfo.getEncode() == 0) {
					encode = true;
				}
				videoEngine.saveVideo(true, encode, templateInfo.getThumbTiming());

				// Switching to the 0 to 200 scale before showing the overlay keeps the first save
				// updates in range.
				setVideoProgressStyle();
				showDownloadProgress();
				updateDownloadProgress(0);
				if (hasLoadingStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getProducingText())) {
					setProgressDescription(templateInfo.getMaterial().getProducingText());
				} else {
					setProgressDescription(getString(R.string.saving));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlayProgress(int position, int duration) {
		if (previewFragment != null) {
			previewFragment.setPlayProgress(position, duration);
		}

	}

	public void updateDownloadProgress(int progress) {
		updateProgressViews(progress);
	}

	public void showDownloadProgress() {
		DWViewUtils.setViewVisible(progressView);
	}

	/**
	 * Hiding also restores the opaque look, so the next showing is the normal full overlay.
	 */
	public void hideDownloadProgress() {
		DWViewUtils.setViewGone(progressView);
		setProgressViewTransparent(false);
	}

	//设置进度为透明
	public void setProgressViewTransparent(boolean transparent) {
		// Transparent mode, used while reordering or deleting, keeps the overlay blocking touches
		// but hides its background, bar and text.
		if (progressView != null) {
			LinearLayout llyt = (LinearLayout) progressView.findViewById(R.id.ll_parent);
			RelativeLayout rlyt = (RelativeLayout) progressView.findViewById(R.id.fl_parent);
			if (transparent) {
				llyt.setBackgroundColor(Color.TRANSPARENT);
				DWViewUtils.setViewGone(rlyt);
				DWViewUtils.setViewGone(progressDescView);
			} else {
				llyt.setBackgroundColor(progressView.getResources().getColor(R.color.bbstory_progress_mask));
				DWViewUtils.setViewVisible(rlyt);
				DWViewUtils.setViewVisible(progressDescView);
			}
		}
	}

	/**
	 * Resolves the template and builds the story on a new thread stored in workerThread. A given
	 * template is used as is, while null means templateId is looked up in the local database. If
	 * nothing resolves, a dialog closes the screen.
	 */
	private void loadTemplate(final TemplateInfo template) {
		if (template != null) {
			// For a given template, its material pictures start loading on the calling thread
			// before the worker starts.
			loadMaterialPictures(template); //加载等待背景图
		}
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (template == null) {
					//先查询数据库，拉取模板
					TemplateInfo t = BBStoryTemplateDao.Instance().queryTemplateInfo(templateId);
					// A database hit wins. Otherwise a held template with a different id is
					// dropped, so the wrong template is not rebuilt.
					if (t != null) {
						templateInfo = t;
					} else if (templateInfo != null && templateInfo.getTmpId() != null && templateInfo.getTmpId() != templateId) {
						//templateId重设了
						templateInfo = null;
					}
					loadMaterialPictures(templateInfo);
				} else {
					templateInfo = template;
				}
				if (templateInfo != null) {
					//设置加载类型
					if (templateInfo.getMaterial() != null && templateInfo.getMaterial().getStyle() != null) {
						hasLoadingStyle = templateInfo.getMaterial().getStyle() == 1;
					} else {
						hasLoadingStyle = false;
					}

					//生成故事
					playerParam = null;
					// playerParam is cleared just before this, so nothing uses the previous story
					// while the new one is built.
					applyTemplate(templateInfo); //生成播放数据
				} else {//没有解析到资源
					LifeApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.no_found_support_template,
									R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
								@Override
								public void onPositiveClick() {
									finish();
								}

								@Override
								public void onNegativeClick() {
									finish();
								}
							});
						}
					});
				}
			}
		});
		workerThread.start();
	}

	//加载模板素材
	private void loadMaterialPictures(TemplateInfo template) {
		// Only materials with style 1 carry pictures. Any other case clears both drawables and
		// switches the bar to the plain image style, so it shows numbers.
		if (template != null &&
				template.getMaterial() != null &&
				template.getMaterial().getStyle() != null &&
				template.getMaterial().getStyle() == 1) {
			String loadPath = template.getMaterial().getLoadingPicture();
			if (!TextUtils.isEmpty(loadPath)) {
				FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
				fileItem.setData(loadPath);
				fileItem.fitType = 1;
				ImageLoaderUtil.loadImage((Activity) null, fileItem, true, new ITarget() {
					@Override
					public void loadResult(Object result, int from) {
						setLoadedDrawable((Drawable) result, from);
					}

					@Override
					public void loadError(Drawable errorHolder, int from) {
						loadingPictureDrawable = null;
						// The loader may call back on any thread. On the main thread the style is
						// applied directly; otherwise it goes through MainHandler.
						if (getMainLooper() == Looper.myLooper()) {
							setImageProgressStyle();
						} else {
							sendUiMessage(MSG_INIT_WAITTING_WITH_IMAGE_STYLE, null);
						}

					}

					@Override
					public void loadPlaceholder(Drawable placeHolder, int from) {

					}

					public void setLoadedDrawable(Drawable drawable, int from) {
						if (drawable instanceof BitmapDrawable) {
							loadingPictureDrawable = (BitmapDrawable) drawable;
						}
						if (getMainLooper() == Looper.myLooper()) {
							setImageProgressStyle();
						} else {
							sendUiMessage(MSG_INIT_WAITTING_WITH_IMAGE_STYLE, null);
						}
					}
				});
			} else {
				loadingPictureDrawable = null;
			}
			String producePath = template.getMaterial().getProducingPicture();
			if (!TextUtils.isEmpty(producePath)) {
				FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
				fileItem.setData(producePath);
				fileItem.fitType = 1;
				ImageLoaderUtil.loadImage((Activity) null, fileItem, true, new ITarget() {
					@Override
					public void loadResult(Object result, int from) {
						setLoadedDrawable((Drawable) result, from);
					}

					@Override
					public void loadError(Drawable errorHolder, int from) {
						// If the producing picture fails to load, the save bar shows numbers
						// instead.
						producingPictureDrawable = null;
					}

					@Override
					public void loadPlaceholder(Drawable placeHolder, int from) {

					}

					public void setLoadedDrawable(Drawable drawable, int from) {
						if (drawable instanceof BitmapDrawable) {
							producingPictureDrawable = (BitmapDrawable) drawable;
						}
					}
				});
			} else {
				producingPictureDrawable = null;
			}
		} else {
			loadingPictureDrawable = null;
			producingPictureDrawable = null;
			sendUiMessage(MSG_INIT_WAITTING_WITH_IMAGE_STYLE, null);
		}
	}

	/**
	 * Runs on the worker thread. It checks that this module supports the template's version, sets
	 * the photo limits and fills the path list from the template when no album paths exist. It
	 * then downloads the photos and continues in startMakeStory, with progress at 30 once the
	 * photos are ready.
	 */
	private void applyTemplate(TemplateInfo template) {
		// Returns at once if the build has been cancelled.
		if (workerThread == null || workerThread.isInterrupted()) {
			return;
		}
		templateInfo = template;
		if (templateInfo != null) {
			if (templateInfo.getTmpId() != null) {
				templateId = templateInfo.getTmpId();
			}

			// A template with no version, or a newer one, is only logged and the build goes no
			// further.
			if (templateInfo.getVersion() != null &&
					BBStoryModule.getInstance().getBBStroyVersion() >= templateInfo.getVersion()) {

				minFileCount = 3;
				maxFileCount = 20;

				// Whether or not a stored story is being edited, the template's values replace the
				// defaults 3 and 20 when present.
				if (sid > 0) {
					if (templateInfo.getMinFileCount() != null) {
						minFileCount = templateInfo.getMinFileCount();
					}
					if (templateInfo.getMaxFileCount() != null) {
						maxFileCount = templateInfo.getMaxFileCount();
					}
				} else {
					if (templateInfo.getMinFileCount() != null) {
						minFileCount = templateInfo.getMinFileCount();
					}
					if (templateInfo.getMaxFileCount() != null) {
						maxFileCount = templateInfo.getMaxFileCount();
					}
				}

				if (workerThread == null || workerThread.isInterrupted()) {
					return;
				}

				// With no album paths, as in the stored-story flow, the template's own clips
				// supply them.
				if (selectedFilePaths == null || selectedFilePaths.isEmpty()) { //从模板中获取路径
					fileClipList = templateInfo.getFileClipList();
					if (selectedFilePaths == null) {
						selectedFilePaths = new ArrayList<String>();
					} else {
						selectedFilePaths.clear();
					}
					for (int i = 0; i < fileClipList.size(); i++) {
						FileClip fileClip = fileClipList.get(i);
						selectedFilePaths.add(fileClip.getFile());
					}
				} else {
					// Otherwise the album clips replace the template's clip list, so clip i lines
					// up with path i.
					templateInfo.setFileClipList(fileClipList);

					//填充拍摄地信息
					if (fromAlbum && templateInfo.getFileCustomType() != null && templateInfo.getFileCustomType() == 2) {
						BBStoryModule.getInstance().getBBStoryMgr().checkPhotoLocation(templateInfo);
					}

				}

				BBStoryMakeEngine.getInstance().downloadPhotos(selectedFilePaths, new BBStoryMakeEngine.BatchListener() {
					@Override
					public void onComplete(final List<String> photoPaths) {
						sendUiMessage(MSG_UPDATE_PROGRESS, 30);
						//跳过模块或从云相册返回时更新照片信息
						if (skipModule || fromCloudAlbum) {
							// Face data is refreshed from the downloaded paths only in the
							// timeline-save flow or after a cloud album return, the two cases in
							// which handleIntent skipped matchPhotoInfos.
							updatePhotoInfos(photoPaths);
						}
						startMakeStory(photoPaths);
					}

					@Override
					public void onProgress(int current, int total) {
						// Photo downloads fill the range 0 to 30. The integer division happens
						// first, so 7 of 10 gives 70, then 21.
						if (total != 0)
							sendUiMessage(MSG_UPDATE_PROGRESS, (int) (current * 100 / total * 0.3));
					}

					@Override
					public void onError(final Exception e, final String path) {
						// A failed photo shows a dialog whose confirm closes the screen, and the
						// failing path and error message are logged.
						LifeApplication.mHandler.post(new Runnable() {
							@Override
							public void run() {
								hideDownloadProgress();
								DWDialog.showCommonDialog(BBStoryMainActivity.this, getString(R.string.str_prompt), getString(R.string.pic_download_failed), R.layout.bt_custom_hdialog,
										false, getString(R.string.str_confirm), null, new DWDialog.OnDlgClickListener() {
									@Override
									public void onPositiveClick() {
										finish();
									}

									@Override
									public void onNegativeClick() {

									}
								});
								HashMap<String, String> trackInfo = new HashMap<>();
								trackInfo.put("PIC_FILE_DATA", path);
								if (e != null) {
									trackInfo.put("ERROR_MSG", e.getMessage());
								}
								LogEventManager.logBbstoryV3(getPageNameWithId(), "BBSTORY_PIC_DOWNLOAD_ERROR", getLogTrackInfo(), trackInfo);
							}
						});
					}
				});
			} else {
				BTLog.w(logTag, "local Version don't support this template_v" + templateInfo.getVersion());
			}
		}
	}

	/**
	 * 显示所选照片
	 *
	 * @param pathList
	 */
	private void matchPhotoInfos(ArrayList<String> pathList) {
		// Builds bare photo infos holding only the path, with no face data, so the adjust bar and
		// preview show the selection before the build finishes. pathList is read by clip index, so
		// it needs at least as many entries as fileClipList.
		if (fileClipList == null || fileClipList.isEmpty()) {
			return;
		}
		List<FileClipWithUrl> fileClipWithUrls = new ArrayList<FileClipWithUrl>();
		for (int i = 0; i < fileClipList.size(); i++) {
			FileClip fileClip = fileClipList.get(i);
			String path = pathList.get(i);
			FileClipWithUrl fileClipWithUrl = new FileClipWithUrl(fileClip, path);
			fileClipWithUrls.add(fileClipWithUrl);
		}
		final List<TPhotoInfo> photoInfos = new ArrayList<TPhotoInfo>();
		for (int i = 0; i < fileClipWithUrls.size(); i++) {
			String imgPath = fileClipWithUrls.get(i).imgUrl;
			TPhotoInfo photoInfo = new TPhotoInfo();

			photoInfo.imgPath = imgPath;
			photoInfos.add(photoInfo);
		}
		LifeApplication.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adjustBarFragment != null) {
					adjustBarFragment.setTPhotoInfoList(photoInfos, -1);
				}
				if (previewFragment != null && !photoInfos.isEmpty()) {
					TPhotoInfo tPhotoInfo = photoInfos.get(0);
					previewFragment.setEditMode(tPhotoInfo, false);
				}
			}
		});
	}

	/**
	 * Works like matchPhotoInfos but uses the downloaded paths, reuses or fills face data through
	 * the cache, and sorts by the template's sort type in the timeline-save flow.
	 */
	private void updatePhotoInfos(List<String> paths) {
		if (paths == null) {
			return;
		}
		if (paths.isEmpty()) {
			return;
		}
		final List<FileClipWithUrl> fileClipWithUrls = new ArrayList<FileClipWithUrl>();
		// Pairs template clip i with downloaded path i, so paths needs at least as many entries as
		// the clip list.
		for (int i = 0; i < templateInfo.getFileClipList().size(); i++) {
			FileClip fileClip = templateInfo.getFileClipList().get(i);
			String path = paths.get(i);
			FileClipWithUrl fileClipWithUrl = new FileClipWithUrl(fileClip, path);
			fileClipWithUrls.add(fileClipWithUrl);
		}
		//界面中新增特殊规则排序
		if (skipModule) {
			SortUtils.sortFileClips(fileClipWithUrls, templateInfo.getFileClipSortType());
		}
		final List<TPhotoInfo> photoInfos = new ArrayList<TPhotoInfo>();
		for (int i = 0; i < fileClipWithUrls.size(); i++) {
			String imgPath = fileClipWithUrls.get(i).imgUrl;
			TPhotoInfo photoInfo = null;
			if (photoInfoCache != null) {
				photoInfo = photoInfoCache.get(imgPath);
			}
			if (photoInfo == null) {
				photoInfo = new TPhotoInfo();
				photoInfo.imgPath = imgPath;
				BBStoryMakeEngine.getInstance().fillFaces(photoInfo, fileClipWithUrls.get(i));
				photoInfos.add(photoInfo);
				if (photoInfoCache != null) {
					photoInfoCache.put(imgPath, photoInfo);
				}

			} else {
				photoInfos.add(photoInfo);
			}
		}
		LifeApplication.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adjustBarFragment != null) {
					adjustBarFragment.setTPhotoInfoList(photoInfos, -1);
				}
				if (previewFragment != null && !photoInfos.isEmpty()) {
					TPhotoInfo tPhotoInfo = photoInfos.get(0);
					previewFragment.setEditMode(tPhotoInfo, false);
				}
			}
		});
	}

	/**
	 * Gets the template resources ready and calls makeStory once a .thm or .json file is found. A
	 * downloaded template is only unzipped; otherwise it is downloaded first. The callback moves
	 * progress to 70 and then 80 before makeStory.
	 */
	private void startMakeStory(final List<String> photoPaths) {
		BBStoryMakeEngine.TemplateCallback callback = new BBStoryMakeEngine.TemplateCallback() {
			@Override
			public void onComplete(String music, String template) {
				// Read later by prepareStory for the music track.
				musicPath = music;
				sendUiMessage(MSG_UPDATE_PROGRESS, 70);
				if (template != null) {
					sendUiMessage(MSG_INIT_WAITTING, null);
				}
			}

			@Override
			public void onUnzipped(String music, String unZipPath) {
				sendUiMessage(MSG_UPDATE_PROGRESS, 80);
				File thumbFile = new File(unZipPath);
				boolean hasThumb = false;
				if (thumbFile.exists() && thumbFile.isDirectory()) {
					templatePath = findThumbFile(thumbFile);
					hasThumb = !TextUtils.isEmpty(templatePath);
				}
				if (hasThumb) {
					// Returning from the cloud album with a kept selection rebuilds without
					// autoplay and keeps that index; otherwise the new story plays at once.
					if (fromCloudAlbum && adjustIndex >= 0) {
						makeStory(photoPaths, false, false, false, adjustIndex);
					} else {
						makeStory(photoPaths, false, true, false, -1);
					}
				} else {
					LifeApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideDownloadProgress();
							DWCommonUtils.showError(BBStoryMainActivity.this, getString(R.string.no_found_thm_file));
						}
					});

				}
			}

			/**
			 * 查找资源文件夹中的thm或者json文件
			 * @param unZipFile
			 * @return
			 */
			private String findThumbFile(final File unZipFile) {
				// A depth-first search in the order listFiles returns entries. The first file
				// whose type is .thm or .json, compared case-insensitively, ends the search,
				// including a match found inside a subfolder. A folder with no match gives null.
				if (unZipFile == null || !unZipFile.exists() || unZipFile.isFile()) {
					return null;
				}
				File[] files = unZipFile.listFiles();
				if (files == null) {
					return null;
				}
				String temp = null;
				for (File file : files) {
					if (file.isFile()) {
						String fileType = FileUtils.getFileType(file.getAbsolutePath());
						if (fileType != null && (fileType.toLowerCase().equals(".thm") || fileType.toLowerCase().equals(".json"))) {
							return file.getAbsolutePath();
						}
					} else if (file.isDirectory()) {
						temp = findThumbFile(file);
						if (!TextUtils.isEmpty(temp)) {
							return temp;
						}
					}

				}
				return temp;
			}

			@Override
			public void onProgress(final long totalWrited, long totalFileLength, long totalLength) {
				int progress = 0;
				if (totalLength > 0) {
					// Download progress fills 30 to 70. The two written counts are summed over
					// totalLength, clamped to 0..100, then scaled by 0.4. For example, a sum of 50
					// over 100 gives 50, which becomes 30 + 20 = 50.
					progress = (int) ((totalWrited + totalFileLength) * 100 / totalLength);
				}
				if (progress > 100) {
					progress = 100;
				} else if (progress < 0) {
					progress = 0;
				}
				sendUiMessage(MSG_UPDATE_PROGRESS, (int) (30 + (double) progress * 0.4));

			}

			@Override
			public void onError(String errorMsg) {
				// A failed download hides the overlay and shows a dialog; only confirm closes the
				// screen.
				sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
				LifeApplication.mHandler.post(new Runnable() {

					@Override
					public void run() {
						DWDialog.showCommonDialog(BBStoryMainActivity.this, R.string.str_prompt, R.string.resource_download_failed,
								R.layout.bt_custom_hdialog, false, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
							@Override
							public void onPositiveClick() {
								finish();
							}

							@Override
							public void onNegativeClick() {

							}
						});
					}
				});

				if (Utils.DEBUG) {
					BTLog.e(logTag, errorMsg);
				}
			}
		};
		// An already downloaded template is only unzipped. A false return means the unzip did not
		// start, so the overlay hides and an error shows.
		if (BBStoryMakeEngine.getInstance().checkTemplateIsDownloaded(templateInfo)) {
			sendUiMessage(MSG_SHOW_DOWNLOAD_PROGESS, null);
			if (hasLoadingStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
				sendUiMessage(MSG_SET_PROGRESS_DESC, templateInfo.getMaterial().getLoadingText());
			} else {
				sendUiMessage(MSG_SET_PROGRESS_DESC, getString(R.string.being_creating));
			}

			boolean zipped = BBStoryMakeEngine.getInstance().onlyUnZipTemplate(templateInfo, callback);
			if (!zipped) {
				sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
				DWCommonUtils.showError(this, getString(R.string.no_found_thm_file));
			}

		} else {
			int taskNo = BBStoryMakeEngine.getInstance().downloadTemplate(templateInfo, callback);
			// -1 means another download task is running; the overlay is not shown then.
			if (taskNo == -1) {
				DWCommonUtils.showError(this, getString(R.string.doing_task));
			} else {
				sendUiMessage(MSG_SHOW_DOWNLOAD_PROGESS, null);
				if (hasLoadingStyle && !TextUtils.isEmpty(templateInfo.getMaterial().getLoadingText())) {
					sendUiMessage(MSG_SET_PROGRESS_DESC, templateInfo.getMaterial().getLoadingText());
				} else {
					sendUiMessage(MSG_SET_PROGRESS_DESC, getString(R.string.being_creating));
				}
			}
		}

	}

	/**
	 * @param photoPaths
	 * @param isThreadTask 是否是线程任务
	 * @param autoPlay     是否自动播放
	 * @param reload       是否只刷新photoInfos数据
	 * @param currentIndex 调整栏选中的位置
	 */
	private void makeStory(final List<String> photoPaths, boolean isThreadTask, final boolean autoPlay, final boolean reload, final int currentIndex) {
		// The last build step. It waits for a pending location lookup, prepares playerParam and
		// gives it to the engine. It then either starts playback or enters edit mode on the main
		// thread, depending on autoPlay and on whether the preview surface exists.
		if (workerThread == null || workerThread.isInterrupted()) {
			return;
		}

		/**
		 * 等待地理位置获取
		 */
		locationRequestId = BBStoryModule.getInstance().getBBStoryMgr().getLocationRequestId();
		// Blocks the calling thread for up to 3 seconds. The location receiver or a back press
		// calls notifyAll on lock to end the wait sooner.
		if (locationRequestId != 0) {
			synchronized (lock) {
				try {
					lock.wait(3000); //最多等3秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		sendUiMessage(MSG_UPDATE_PROGRESS, 85);
		prepareStory(photoPaths, isThreadTask, reload, currentIndex);
		// After a reload or a cloud album return, the preview shows the photo at the adjust bar's
		// selection, or the first photo when nothing is selected.
		if (reload || fromCloudAlbum) {
			LifeApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					//设置预览中的信息
					if (previewFragment != null) {
						int currentFileIndex = 0;
						if (adjustBarFragment != null) {
							currentFileIndex = adjustBarFragment.getCurrentIndex();
							if (currentFileIndex < 0) {
								currentFileIndex = 0;
							}
						}
						try {
							if (playerParam != null && playerParam.photoInfos.size() > 0) {
								previewFragment.setCurTPhotoInfo(playerParam.photoInfos.get(currentFileIndex));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		}

		if (videoEngine != null) {
			// The data source is set even when the check fails; -1 and -2 only choose which
			// missing-picture message is shown.
			int code = BBStoryMakeEngine.getInstance().checkPlayerParam(playerParam);
			videoEngine.setDataSource(playerParam);
			if (code == -1) {
				DWCommonUtils.showError(BBStoryMainActivity.this, getString(R.string.bbstory_pic_not_exist));
			} else if (code == -2) {
				DWCommonUtils.showError(BBStoryMainActivity.this, getString(R.string.bbstory_text_pic_not_exist));
			}
		}
		BBStoryPreviewFragment.hasChanged = false;
		// Autoplay is armed only while the screen has not been stopped.
		BBStoryPreviewFragment.playOnceAvailable = autoPlay && !mStopped;
		sendUiMessage(MSG_UPDATE_PROGRESS, 99);
		if (previewFragment != null) {//先走预览
			// A ready surface texture means the preview can play now. Without it, the preview is
			// only switched to preview mode.
			if (previewFragment.mSurfaceTexture != null) {
				if (autoPlay) {
					LifeApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mStopped) {//onStop后不自动播放
								playBBStory();
							} else {
								hideDownloadProgress();
								if (previewFragment != null) {
									previewFragment.setPlayButtonVisible(true);
								}
							}
							// After a template switch the cached cover is dropped, so the new
							// template's first frame is captured.
							if (shouldResetFrame) {
								shouldResetFrame = false;
								firstFrameBitmap = null;
							}
						}
					});

				} else {
					LifeApplication.mHandler.post(new Runnable() {
						@Override
						public void run() {
							int index = -1;
							if (adjustBarFragment != null) {
								index = adjustBarFragment.getCurrentIndex();
							}
							// With a photo selected in the adjust bar, edit mode receives the
							// caller's reload flag; with none selected it is entered without
							// reload.
							if (index >= 0) {
								previewFragment.setEditMode(previewFragment.getCurrentPhoto(), reload);
							} else {
								previewFragment.setEditMode(previewFragment.getCurrentPhoto(), false);
							}
							hideDownloadProgress();
						}
					});

				}
			} else {
				LifeApplication.mHandler.post(new Runnable() {
					@Override
					public void run() {
						previewFragment.setPreviewMode(true);
						previewFragment.setFirstFrameVisible(false);
						hideDownloadProgress();
					}
				});

			}
		}
	}

	/**
	 * 准备数据
	 *
	 * @param photoPaths
	 * @param isThreadTask
	 */
	private void prepareStory(List<String> photoPaths, boolean isThreadTask, boolean reload, int currentIndex) {
		// Builds a new PlayerParam from musicPath, templatePath and the template's clips paired
		// with photoPaths by index. It adds the text clips, the photo infos and the optional head
		// and tail avatar photos, then queues an adjust bar refresh. The interrupt checks apply
		// only when isThreadTask is true.
		playerParam = new PlayerParam();
		playerParam.musicDir = FileConfig.getBBStoryMusicCachePath();
		playerParam.musicInfo = new TMusicInfo();
		playerParam.musicInfo.musicPath = musicPath;
		playerParam.musicInfo.repeat = true;
		playerParam.templatePath = templatePath;
		// A template path ending in .json gets sdkVersion 4 and any other path gets 0; the engine
		// singleton is told the value before the param is used.
		if (templatePath.endsWith(".json")) {
			playerParam.sdkVersion = 4;
		} else {
			playerParam.sdkVersion = 0;
		}
		BTVideoEngine.getInstance().setSdkVersion(playerParam.sdkVersion);
		List<FileClipWithUrl> fileClipWithUrls = new ArrayList<FileClipWithUrl>();
		// photoPaths needs at least as many entries as the template has clips; any extra paths are
		// ignored.
		for (int i = 0; i < templateInfo.getFileClipList().size(); i++) {
			FileClip fileClip = templateInfo.getFileClipList().get(i);
			String path = photoPaths.get(i);
			FileClipWithUrl fileClipWithUrl = new FileClipWithUrl(fileClip, path);
			fileClipWithUrls.add(fileClipWithUrl);
		}
		BBStoryMakeEngine.BabyAvatarResult babyAvatarResult = BBStoryMakeEngine.getInstance().buildBabyAvatarClips(this, templateInfo.getVersion(),
				templateInfo.getFileCustomType(), BBStoryModule.getInstance().getmCurBid());
		List<FileClipWithUrl> avatarFileClipWithUrls = null;
		List<FileClipWithUrl> extraAvatarFileClipWithUrls = null;
		if (babyAvatarResult != null) {
			// Each avatar group is used only when its paths and clips are both non-empty and equal
			// in size; otherwise that group is left out.
			if (babyAvatarResult.paths != null && !babyAvatarResult.paths.isEmpty() && babyAvatarResult.clips != null && !babyAvatarResult.clips.isEmpty() && babyAvatarResult.paths.size() == babyAvatarResult.clips.size()) {
				avatarFileClipWithUrls = new ArrayList<FileClipWithUrl>();
				for (int i = 0; i < babyAvatarResult.clips.size(); i++) {
					FileClip fileClip = babyAvatarResult.clips.get(i);
					String path = babyAvatarResult.paths.get(i);
					FileClipWithUrl f = new FileClipWithUrl(fileClip, path);
					avatarFileClipWithUrls.add(f);
				}
			}
			if (babyAvatarResult.extraPaths != null && !babyAvatarResult.extraPaths.isEmpty() && babyAvatarResult.extraClips != null && !babyAvatarResult.extraClips.isEmpty() && babyAvatarResult.extraPaths.size() == babyAvatarResult.extraClips.size()) {
				extraAvatarFileClipWithUrls = new ArrayList<FileClipWithUrl>();
				for (int i = 0; i < babyAvatarResult.extraClips.size(); i++) {
					FileClip fileClip = babyAvatarResult.extraClips.get(i);
					String path = babyAvatarResult.extraPaths.get(i);
					FileClipWithUrl f = new FileClipWithUrl(fileClip, path);
					extraAvatarFileClipWithUrls.add(f);
				}
			}

		}
		//生成文字信息
		boolean skipRand = reload || fromCloudAlbum;
		// skipRand is true on reloads and on cloud album returns, so the last argument passed here
		// is false in those cases.
		List<BBStoryTextInfoAndroid> textInfos = BabyStoryTextBuilder.buildTextInfoList(this, fileClipWithUrls, templateInfo.getTextInfoAndroidList(), templateInfo.getVersion(),
				BBStoryModule.getInstance().getmCurBid(), storyType, templateInfo.getFileClipSortType(), templateInfo.getFileCustomType(), skipModule, !skipRand);
		sendUiMessage(MSG_UPDATE_PROGRESS, 90);
		//重置文件地址
		List<FileClip> fileClipList = new ArrayList<FileClip>();
		for (int i = 0; i < fileClipWithUrls.size(); i++) {
			FileClip clip = fileClipWithUrls.get(i).fileClip;
			fileClipList.add(clip);
		}
		//更换数据源
		templateInfo.setFileClipList(fileClipList);
		String tmpPath = templatePath;
		String tmpName = FileUtils.getFileNameByPath(templateInfo.getTemplateUrl());
		// The returned pair holds both text sets: the preview set goes into playerParam below, and
		// the save set is used by saveBBStory.
		textInfoResult = BabyStoryTextBuilder.buildTextClips(tmpPath, tmpName, textInfos,
				sid, BBStoryModule.getInstance().getmCurBid(), secret, screenWidth, screenWidth, screenDensity);

		if (isThreadTask && Thread.currentThread().isInterrupted()) {
			return;
		}
		//设置文字参数
		if (textInfoResult != null) {
			playerParam.textInfos = textInfoResult.cnInfos;
		}

		// 取配置的照片列表
		List<TPhotoInfo> photoInfos = new ArrayList<TPhotoInfo>();

		// Cached photo infos are reused by path, so face data is computed once per image.
		for (int i = 0; i < fileClipWithUrls.size(); i++) {
			String imgPath = fileClipWithUrls.get(i).imgUrl;
			TPhotoInfo photoInfo = null;
			if (photoInfoCache != null) {
				photoInfo = photoInfoCache.get(imgPath);
			}
			if (photoInfo == null) {
				photoInfo = new TPhotoInfo();
				photoInfo.imgPath = imgPath;
				BBStoryMakeEngine.getInstance().fillFaces(photoInfo, fileClipWithUrls.get(i));
				photoInfos.add(photoInfo);
				if (photoInfoCache != null) {
					photoInfoCache.put(imgPath, photoInfo);
				}

			} else {
				photoInfos.add(photoInfo);
			}
		}
		sendUiMessage(MSG_UPDATE_PROGRESS, 95);

		if (isThreadTask && Thread.currentThread().isInterrupted()) {
			return;
		}

		playerParam.photoInfos = photoInfos;
		if (avatarFileClipWithUrls != null && !avatarFileClipWithUrls.isEmpty()) {
			playerParam.headPhotoInfos = new ArrayList<TPhotoInfo>();
			for (FileClipWithUrl f : avatarFileClipWithUrls) {
				TPhotoInfo photoInfo = new TPhotoInfo();
				photoInfo.imgPath = f.imgUrl;
				playerParam.headPhotoInfos.add(photoInfo);
			}
		}
		if (extraAvatarFileClipWithUrls != null && !extraAvatarFileClipWithUrls.isEmpty()) {
			playerParam.tailPhotoInfos = new ArrayList<TPhotoInfo>();
			for (FileClipWithUrl f : extraAvatarFileClipWithUrls) {
				TPhotoInfo photoInfo = new TPhotoInfo();
				photoInfo.imgPath = f.imgUrl;
				playerParam.tailPhotoInfos.add(photoInfo);
			}
		}

		//刷新调整栏的照片列表
		if (!reload && adjustBarFragment != null) {
			// On a reload the adjust bar keeps its current list. Otherwise it receives the new
			// photo infos with currentIndex selected.
			LifeApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					adjustBarFragment.setTPhotoInfoList(playerParam.photoInfos, currentIndex);
				}
			});
		}

		if (!fileClipWithUrls.isEmpty()) {
			// The first clip is compared through its JSON form. A different first clip drops the
			// cached cover so a new one is captured, and a serialisation error also counts as
			// different.
			if (firstFileClip == null) {
				firstFileClip = fileClipWithUrls.get(0).fileClip;
			} else {
				Gson gson = GsonUtil.createSimpleGson();
				boolean same = false;
				try {
					same = gson.toJson(firstFileClip).equals(gson.toJson(fileClipWithUrls.get(0).fileClip));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!same) {
					firstFrameBitmap = null;
				}
			}
		}
	}

	/**
	 * The first clip of the earliest build, kept for the cover comparison in prepareStory.
	 */
	private FileClip firstFileClip;

	/**
	 * Callable from worker and engine threads, because the message is queued onto the main looper.
	 * Before onCreate creates the handler, messages are dropped.
	 */
	private void sendUiMessage(int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			if (obj != null) {
				msg.obj = obj;
			}
			handler.sendMessage(msg);
		}
	}

	private void sendPlayProgressMessage(int what, int position, int duration) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = position;
			msg.arg2 = duration;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Inflates the stored-story loading view once. Its touch listener returns true, which keeps
	 * touches from reaching the screen beneath.
	 */
	private void showInitProgress(){
		if (initProgressView == null && initProgressStub != null) {
			initProgressView = initProgressStub.inflate();
			DWViewUtils.setOnTouchListenerReturnTrue(initProgressView);
			initProgressStub = null;
		}
	}

	/**
	 * Inflates the progress overlay once and caches its child views. Callers may invoke it
	 * repeatedly; later calls only fill child views still missing.
	 */
	private void ensureProgressViews() {
		if (progressView == null) {
			if (progressViewStub != null) {
				progressView = progressViewStub.inflate();
				progressViewStub = null;
			}
			DWViewUtils.setOnTouchListenerReturnTrue(progressView);
		}

		if (progressView != null) {
			if (progressTextView == null) {
				progressTextView = (TextView) progressView.findViewById(R.id.tv_bbstory_main_progress);

			}
			if (progressPercentView == null) {
				progressPercentView = progressView.findViewById(R.id.tv_bbstory_main_progress_percent);

			}

			if (progressDescView == null) {
				progressDescView = (TextView) progressView.findViewById(R.id.tv_bbstory_main_progress_des);
			}
			if (progressBar == null) {
				progressBar = (BTProgressBar) progressView.findViewById(R.id.pb_bbstory_main);
			}
		}
	}

	private void updateProgressViews(int progress) {
		if (progressView == null) {
			ensureProgressViews();
		}

		if (progressTextView != null) {
			// A negative value clears the number, hides the percent sign and empties the bar.
			if (progress < 0) {
				progressTextView.setText("");
				DWViewUtils.setViewGone(progressPercentView);
				progressBar.setProgress(0);
			} else {
				// The bar takes the raw value, and only the shown number is halved on the 200
				// scale. For example, 150 shows as 75.
				progressBar.setProgress(progress, true);
				if(progressBar.getMaxProgress() == 200){ //保存时进度最大值为200
					progress = progress/2;
				}
				progressTextView.setText(String.valueOf(progress));
			}
		}
	}

	private boolean isProgressVisible(){
		return progressView != null && progressView.getVisibility() == View.VISIBLE;
	}

	public void setProgressDescription(final String description) {
		if (progressView == null) {
			ensureProgressViews();
		}
		if (progressDescView != null) {
			progressDescView.setText(description);
		}
	}

	/**
	 * 交换两个文件位置
	 *
	 * @param indexA
	 * @param indexB
	 */
	public void changePhotoIndex(int indexA, int indexB) {
		// Moves the item at indexA to indexB rather than swapping the two: [a, b, c, d] with 0 and
		// 2 becomes [b, c, a, d]. The move is applied by index to the photo infos and template
		// clips, and by matching the clip's file to selectedFilePaths and fileClipList. The story
		// is then rebuilt with reload true.
		pauseBBStory();
		if (playerParam == null || playerParam.photoInfos == null) {
			return;
		}
		TPhotoInfo photoInfo = playerParam.photoInfos.remove(indexA);
		playerParam.photoInfos.add(indexB, photoInfo);
		if (templateInfo == null || templateInfo.getFileClipList() == null) {
			return;
		}
		//本地文件切换顺序，切换路径顺序
		FileClip fileClip = templateInfo.getFileClipList().remove(indexA);
		templateInfo.getFileClipList().add(indexB, fileClip);
		if (selectedFilePaths != null) {
			for (String p : selectedFilePaths) {
				// The removal inside the for-each is followed straight by break, so the loop never
				// advances over the changed list.
				if (p != null && p.equals(fileClip.getFile())) {
					selectedFilePaths.remove(p);
					selectedFilePaths.add(indexB,p);
					break;
				}
			}
		}
		if (fileClipList != null) {
			for (FileClip f : fileClipList) {
				if (f.getFile() != null && f.getFile().equals(fileClip.getFile())) {
					fileClipList.remove(f);
					fileClipList.add(indexB,f);
					break;
				}
			}
		}
        // A transparent overlay at 85 blocks input while the rebuild runs.
        setProgressViewTransparent(true);
        sendUiMessage(MSG_SHOW_DOWNLOAD_PROGESS, null);
        sendUiMessage(MSG_UPDATE_PROGRESS, 85);
        if (workerThread != null && !workerThread.isInterrupted()) {
            workerThread.interrupt();
            workerThread = null;
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (playerParam != null) {
                    List<String> paths = new ArrayList<String>();
                    for (int i = 0; i < playerParam.photoInfos.size(); i++) {
                        String path = playerParam.photoInfos.get(i).imgPath;
                        paths.add(path);
                    }
                    makeStory(paths, true, false, true, -1);
                    sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
                    // Clears the field only if no newer rebuild has replaced this thread.
                    if (workerThread == Thread.currentThread()) {
                        workerThread = null;
                    }
                } else {
                    sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
                }
            }
        });
        workerThread.start();
	}

	//删除图片
	public void deletePhoto() {
		// The adjust bar removes its selected item and returns its position, negative when nothing
		// was removed. That position is removed from the photo infos and the template clips, and
		// the matching entries leave the path and clip lists. The story is then rebuilt with
		// reload false, so the adjust bar gets the new list.
		pauseBBStory();
		if (adjustBarFragment != null) {
			int position = adjustBarFragment.deletePhoto();
			if (position < 0) {
				return;
			}
			if (playerParam == null || playerParam.photoInfos == null) {
				return;
			}
			playerParam.photoInfos.remove(position);
			if (templateInfo == null || templateInfo.getFileClipList() == null) {
				return;
			}
			if (position >= templateInfo.getFileClipList().size()) {
				return;
			}
			//移除对应的文件和路径
			FileClip fileClip = templateInfo.getFileClipList().remove(position);
			if (selectedFilePaths != null) {
				for (String p : selectedFilePaths) {
					if (p != null && p.equals(fileClip.getFile())) {
						selectedFilePaths.remove(p);
						break;
					}
				}
			}
			if (fileClipList != null) {
				for (FileClip f : fileClipList) {
					if (f.getFile() != null && f.getFile().equals(fileClip.getFile())) {
						fileClipList.remove(f);
						break;
					}
				}
			}
            setProgressViewTransparent(true);
            sendUiMessage(MSG_SHOW_DOWNLOAD_PROGESS, null);
            sendUiMessage(MSG_UPDATE_PROGRESS, 85);
            if (workerThread != null && !workerThread.isInterrupted()) {
                workerThread.interrupt();
                workerThread = null;
            }
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (playerParam != null) {
                        List<String> paths = new ArrayList<String>();
                        for (int i = 0; i < playerParam.photoInfos.size(); i++) {
                            String path = playerParam.photoInfos.get(i).imgPath;
                            paths.add(path);
                        }
                        makeStory(paths, true, false, false, -1);
                        sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
                        if (workerThread == Thread.currentThread()) {
                            workerThread = null;
                        }
                    } else {
                        sendUiMessage(MSG_HIDE_DOWNLOAD_PROGESS, null);
                    }
                }
            });
            workerThread.start();
		}
	}

	/**
	 * 视频保存完成
	 */
	private void onSaveVideoDone(String filePath) {
		// Runs once per save because of getAndSet. It registers the file in the media store and
		// logs the save, then hands the file on. A special set returns it as the activity result,
		// and the timeline-save flow opens the new-entry page and the timeline. A currentFrom of 1
		// sends an edit-done result, and any other case opens the add-record page and restores the
		// preview.
		if (!savingFlag.getAndSet(true)) {
			mSavingBBStory = false;
			TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(filePath);
			try {
				// Media store failures are printed and do not stop the hand-off below.
				MediaStoreMgr.saveVideoToMediaStore(filePath, mediaInfo.mDuration);
				long mapId = MediaStoreMgr.getMapId(filePath);
				MediaFileConfig.getInstance().saveMediaFileId(mapId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (templateInfo != null) {
				int pNum = selectedFilePaths == null ? 0 : selectedFilePaths.size();
				int editPnum = previewFragment != null ? previewFragment.getEditFileNum() : 0;
				addLog("Save", templateInfo.getLogTrackInfo(), getBbstorySaveLogExtInfo(String.valueOf(pNum),
						String.valueOf(editPnum), BBStoryModule.getInstance().getmBBStoryFrom()));
			}
			// The result carries the file name, the duration, the thumb time when the template has
			// one, and the template id.
			if (specialId > 0) {
				Log.i(logTag, "saveDone: 特殊mv");
				Intent intent = new Intent();
				intent.putExtra("file_name", filePath);
				intent.putExtra("duration", mediaInfo.mDuration);
				if (templateInfo != null && templateInfo.getThumbTiming() != null) {
					intent.putExtra("video_thumb_pos", templateInfo.getThumbTiming().intValue());
				}
				intent.putExtra("current_template_id",templateId);
				if (videoEngine != null) {
					videoEngine.unInitVideoProducer();
				}
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (templateInfo != null && skipModule) {//回到时间轴
					launchNewActivity(filePath);
					if (videoEngine != null) {
						videoEngine.unInitVideoProducer();
					}
					finish();
					jumpToTimeline(true);
				} else {
					if (BBStoryState.currentFrom == 1) {
						finishWithVideoDone(filePath, mediaInfo);
					} else {
						openAddRecorder(filePath, mediaInfo);
					}
					if (videoEngine != null) {
						videoEngine.unInitVideoProducer();
						// The screen stays open in this branch, so the preview text set goes back
						// on the engine for further playback.
						if (textInfoResult != null && playerParam != null) {
							playerParam.textInfos = textInfoResult.cnInfos;
							videoEngine.setDataSource(playerParam);
						}
					}
				}
			}
		}
	}

	/**
	 * 跳转到新建页面
	 */
	private void launchNewActivity(final String filePath) {

		BBStoryMgr.isNewYearMv(templateInfo);
		// Thumb time, story type and log info fall back to 0, -1 and null when no template is
		// held.
		int thumbTiming = 0;
		if (templateInfo != null && templateInfo.getThumbTiming() != null) {
			thumbTiming = templateInfo.getThumbTiming();
		}
		int storyTypeFile = -1;
		if (templateInfo != null && templateInfo.getStoryType() != null) {
			storyTypeFile = templateInfo.getStoryType();
		}
		String logTrackInfo = templateInfo != null ? templateInfo.getLogTrackInfo() : null;

		ProviderManager.newActivityDirect(this, filePath, templateId, BBStoryModule.getInstance().getmCurBid(), BBStoryModule.getInstance().getmBBStoryFrom(), mBBStoryTiming, thumbTiming, getPageNameWithId(),storyTypeFile,logTrackInfo);
	}

	/**
	 * 跳转到添加记录页
	 */
	private void openAddRecorder(final String filePath, TMediaInfo mediaInfo) {
		int duration = 0;
		if (mediaInfo != null) {
			duration = mediaInfo.mDuration;
		}
		int thumb = 0;
		// The thumb time is used only when the duration is known and the thumb lies within it. For
		// a duration of 10000, a thumb of 12000 falls back to 0.
		if (templateInfo != null && templateInfo.getThumbTiming() != null
				&& duration > 0 && templateInfo.getThumbTiming() <= duration) {//封面为空，时长为0，异常保护
			thumb = templateInfo.getThumbTiming();
		}
		int storyTypeFile = -1;
		if (templateInfo != null && templateInfo.getStoryType() != null) {
			storyTypeFile = templateInfo.getStoryType();
		}
		String logTrackInfo = templateInfo != null ? templateInfo.getLogTrackInfo() : null;
		mBBStoryTiming = BBStoryModule.getInstance().getSceneId();//当前最新的
		ProviderManager.jumpToAddBabyRecorder(this, CodeConstant.REQUEST_NEW_ACTI, templateId, BBStoryModule.getInstance().getmCurBid(), BBStoryModule.getInstance().getmBBStoryFrom(), 640, 640, filePath, duration, thumb, mBBStoryTiming,storyTypeFile,logTrackInfo);
	}

	/**
	 * 回传视频编辑完成结果
	 */
	private void finishWithVideoDone(String filePath, TMediaInfo mediaInfo) {
		// Resets currentFrom to 0 so a later save takes the add-record path, then returns the file
		// using the same thumb rule as openAddRecorder.
		BBStoryState.currentFrom = 0;
		int duration = 0;
		if (mediaInfo != null) {
			duration = mediaInfo.mDuration;
		}
		int thumb = 0;
		if (templateInfo != null && templateInfo.getThumbTiming() != null
				&& duration > 0 && templateInfo.getThumbTiming() <= duration) {//封面为空，时长为0，异常保护
			thumb = templateInfo.getThumbTiming();
		}
		ProviderManager.sendVideoEditDone(this, filePath, duration, thumb);
		finish();
	}

	private void noOp() {
	}

	public int getSelectedPhotoCount() {
		return selectedFilePaths == null ? 0 : selectedFilePaths.size();
	}

	/**
	 * Set by applyTemplate; both limits stay 0 until a template has been applied.
	 */
	public int getMaxPhotos() {
		return maxFileCount;
	}

	public int getMinPhotos() {
		return minFileCount;
	}

	public void selectPhotosFromCloudAlbum(boolean keepPosition) {
		// Records whether the story was playing, pauses it and optionally keeps the adjust bar
		// selection. It then opens the picker with the current limits and clips; the answer
		// arrives in onActivityResult under REQUEST_CODE_BACK_TO_BBSTORY_EDIT. A false return or a
		// missing activity shows a no-app tip.
		try {
			if (previewFragment != null) {
				resumeFromSwitch = !previewFragment.isPlayButtonVisible();
			}
			pauseBBStory();
			adjustIndex = -1;
			if (keepPosition) {
				adjustIndex = adjustBarFragment.getCurrentIndex();
			}

			boolean result = ProviderManager.selectPhotosFromCloudAlbum(this, CodeConstant.REQUEST_CODE_BACK_TO_BBSTORY_EDIT, BBStoryModule.getInstance().getmCurBid(), maxFileCount, minFileCount, templateId, storyType, templateInfo.getFileClipList(), adjustIndex);
			if (!result) {
				DWCommonUtils.showTipInfo(this, getString(R.string.no_app));
			}
		} catch (ActivityNotFoundException e) {
			DWCommonUtils.showTipInfo(this, getString(R.string.no_app));
		}
	}

	private void setupTitleBar() {
		// Replaces the right button on each call. In the timeline-save flow it reads save with 40
		// px side padding; otherwise it reads next with 20.
		titleBar.removeRight();

		//添加下一步按钮
		TextView textView = titleBar.addRightText(skipModule ? R.string.str_save : R.string.str_title_bar_rbtn_next, getResources().getColor(R.color.text_Y1));

		if (textView != null) {
			textView.setBackgroundResource(R.drawable.shape_bbstory_main_next_bg);
			Resources r = this.getResources();
			int padding = skipModule ? 40 : 20;
			textView.setPadding(padding, 8, padding, 8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			int titleBarRightMarginV1 = r.getDimensionPixelOffset(R.dimen.titlebar_to_v1_right_text_margin);
			DWViewUtils.setTitleBarRightBg(textView, titleBarRightMarginV1);
		}

		titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
			@Override
			public void onRightItemClick(View rightItemView) {
				// Tapping the button pauses playback and starts the save, and it logs a click when
				// a template is loaded.
				pauseBBStory();
				saveBBStory();
				if (BBStoryMainActivity.this.templateInfo != null) {
					int pNum = selectedFilePaths == null ? 0 : selectedFilePaths.size();
					int editPnum = previewFragment != null ? previewFragment.getEditFileNum() : 0;
					HashMap<String, String> extraInfo = getBbstorySaveLogExtInfo(String.valueOf(pNum),
							String.valueOf(editPnum), BBStoryModule.getInstance().getmBBStoryFrom());
					addLog("Click", templateInfo.getLogTrackInfo(), extraInfo);
				}
			}
		});
		updateTitleText();
	}

	private void updateTitleText() {
		if (titleBar != null) {
			titleBar.setTitleText(getString(R.string.bbstory));
		}
	}

	private void showInvalidView(boolean netError) {
		MonitorTextView promptView = null;
		// Inflates the invalid layout once and sets its text only on that first inflation; later
		// calls just show it again. The right button is removed so no save can start.
		if (invalidView == null) {
			if (invalidLayoutStub != null) {
				invalidView = invalidLayoutStub.inflate();
				DWViewUtils.setOnTouchListenerReturnTrue(invalidView);
				invalidLayoutStub = null;
			}
			if (invalidView != null) {
				promptView = (MonitorTextView) invalidView.findViewById(R.id.tv_empty_prompt);
			}
		}
		if (promptView != null) {
			if (netError) {
				promptView.setText(R.string.str_net_not_avaliable);
			} else {
				promptView.setText(R.string.resource_invalid);
			}
		}
		if (titleBar != null) {
			titleBar.removeRight();
		}
		DWViewUtils.setViewVisible(invalidView);
	}

	public void changeCurTemplate(long tmpId) {
		// Switching to a different id marks the cover for reset. The story's original template is
		// reused from lastTemplateInfo, and a special set is searched by id, keeping the held
		// template when no id matches. Otherwise the id is looked up in the database.
		if (templateId != tmpId) {
			shouldResetFrame = true;
		} else {
			shouldResetFrame = false;
		}
		pauseBBStory();
		templateId = tmpId;
		if (lastTemplateInfo != null && tmpId == lastTemplateInfo.getTmpId().longValue()) {
			loadTemplate(lastTemplateInfo);
		} else if (specialId > 0) {
			List<TemplateInfo> templateInfos = BBStoryModule.getInstance().getBBStoryMgr().getSpecialMvTemplates(specialId);
			if (templateInfos != null) {
				for (TemplateInfo t : templateInfos) {
					if (t.getTmpId() != null && t.getTmpId() == tmpId) {
						templateInfo = t;
						break;
					}
				}
			}
			loadTemplate(templateInfo);
		} else {
			loadTemplate((TemplateInfo) null);
		}
	}

	//保存时的进度样式
	private void setVideoProgressStyle() {
		// Save scale: a maximum of 200 with the producing picture as the thumb; the number shows
		// only when there is no picture.
		if (progressBar != null) {
			progressBar.setMaxProgress(200);
			progressBar.setThumbDrawable(producingPictureDrawable);
		}
		if (producingPictureDrawable == null) {
			DWViewUtils.setViewVisible(progressTextView);
			DWViewUtils.setViewVisible(progressPercentView);
		} else {
			DWViewUtils.setViewGone(progressTextView);
			DWViewUtils.setViewGone(progressPercentView);
		}
	}

	//加载时的进度样式
	private void setImageProgressStyle() {
		// Loading scale: a maximum of 100 with the loading picture as the thumb; the number shows
		// only when there is no picture.
		if (progressBar != null) {
			progressBar.setMaxProgress(100);
			progressBar.setThumbDrawable(loadingPictureDrawable);
		}
		if (loadingPictureDrawable == null) {
			DWViewUtils.setViewVisible(progressTextView);
			DWViewUtils.setViewVisible(progressPercentView);
		} else {
			DWViewUtils.setViewGone(progressTextView);
			DWViewUtils.setViewGone(progressPercentView);
		}
	}

	public static Intent buildIntent(Context context, List<FileClip> fileClipList, boolean fromMv, long bid, long templateId, boolean coverChanged, int storyType) {
		// Album launch with the defaults: allow mode SWITCH_AUTO (0), template source 0 and no
		// special set (-1).
		return buildIntent(context, fileClipList, fromMv, bid, templateId, coverChanged, storyType, 0, 0, -1);
	}

	public static Intent buildIntent(Context context, List<FileClip> fileClipList, boolean fromMv, long bid, long templateId, boolean coverChanged, int storyType, int allowMode, int templateFrom, long specialId) {
		// Always marks the launch as coming from the album; fromMv fills extra_from_preview.
		Intent intent = new Intent(context, BBStoryMainActivity.class);
		intent.putExtra("extra_from_preview", fromMv);
		intent.putExtra("extra_from_album", true);
		intent.putExtra("extra_fileclip_list", (Serializable) fileClipList);
		intent.putExtra("extra_template", templateId);
		intent.putExtra("extra_first_file_changed", coverChanged);
		intent.putExtra("extra_bid", bid);
		intent.putExtra("extra_story_type", storyType);
		intent.putExtra("extra_allow_switch", allowMode);
		intent.putExtra("extra_template_from", templateFrom);
		intent.putExtra("extra_special_id", specialId);
		return intent;
	}

	public static Intent buildIntent(Context context, long sid, String secret) {
		// Stored-story launch: the timeline-save flow, switching disabled, not from the album, and
		// fromPreview false so handleIntent takes the sid path.
		Intent intent = new Intent(context, BBStoryMainActivity.class);
		intent.putExtra("extra_sid", sid);
		intent.putExtra("extra_secret", secret);
		intent.putExtra("extra_module_skip", true);
		intent.putExtra("extra_allow_switch", SWITCH_DISABLE);
		//不允许切换，仅预览
		intent.putExtra("extra_from_album", false);
		intent.putExtra("extra_from_preview", false);
		return intent;
	}

	@Override
	public String getPageName() {
		return "Bbstory_Main";
	}

	public HashMap<String, String> getBbstorySaveLogExtInfo(String Pnum, String editorPnum, String from) {
		// Empty values are left out, and timing is added only when it is 0 or more.
		HashMap<String, String> trackInfo = new HashMap<>();
		trackInfo.put("templateId", String.valueOf(templateId));
		if (!TextUtils.isEmpty(Pnum)) {
			trackInfo.put("Use_Pnum", Pnum);
		}
		if (!TextUtils.isEmpty(editorPnum)) {
			trackInfo.put("Editor_Pnum", editorPnum);
		}
		if (!TextUtils.isEmpty(from)) {
			trackInfo.put("from", from);
		}
		if (mBBStoryTiming >= 0) {
			trackInfo.put("timing", String.valueOf(mBBStoryTiming));
		}

		return trackInfo;
	}

	@Override
	public String getLogTrackInfo() {
		return templateInfo == null ? null : templateInfo.getLogTrackInfo();
	}

	public void addLog(String event, String logTrackInfo, HashMap<String, String> trackInfo) {
		// Logs only while specialId is negative, so screens for a special set send nothing through
		// here.
		if (specialId < 0) {
			LogEventManager.logBbstoryV3(getPageNameWithId(), event, logTrackInfo, trackInfo);
		}
	}
}
