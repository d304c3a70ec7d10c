package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MyApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 生活圈的管理类，用于缓存生活圈的列表，以及上传处理生活圈
 *
 */
public class ActivityMgr extends BaseMgr {
	private static long sLastTime;
	private static MMKV sMmkv;
	private static final Object sLock = new Object();
	private Thread workThread;
	private Context context;
	private ArrayList<ActivityContainer> containers;
	private IActivityUploader uploader;
	private ArrayMap<String, List<ActivityViewRange>> viewRangeCache;

	// 将生活帖子中的图片和视频文件登记到媒体库记录
	private void addActivityMediaStoreIds(Activity activity) {
		List<ActivityItem> itemList = activity.getItemList();
		if (itemList != null) {
			List<MediaCloudFile> cloudFileList = new ArrayList<>();
			for (ActivityItem item : itemList) {
				if (item.getType() != null && (item.getType() == 1 || item.getType() == 0)) {
					LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
					if (localFileData != null) {
						MediaCloudFile cloudFile = new MediaCloudFile();
						String filePath = localFileData.getSrcFilePath();
						// Empty paths or URIs leave the field unset. The media store is called
						// only when at least one file was collected.
						if (!TextUtils.isEmpty(filePath)) {
							cloudFile.filePath = filePath;
						}
						String fileUri = localFileData.getFileUri();
						if (!TextUtils.isEmpty(fileUri)) {
							cloudFile.fileUri = fileUri;
						}

						cloudFileList.add(cloudFile);
					}
				}
			}
			if (cloudFileList.size() > 0) {
				MediaStoreMgr.addMediaStoreIds(cloudFileList);
			}
		}
	}

	/**
	 * 增加一条生活帖子
	 *
	 * @param upload 是否立即开始上传
	 */
	public boolean addActivity(Activity activity, boolean upload) {
		updateActivityFlags(activity);
		// If the database insert fails, the method stops before the media store, the container or
		// the upload are touched.
		if (ActivityDao.Instance().insert(activity) <= 0) {
			return false;
		}
		List<ActivityItem> itemList = null;
		long bid = 0;
		if (activity != null) {
			itemList = activity.getItemList();
			bid = V.tl(activity.getBID());
//			添加生活记录, 需要多于10个文件上传开关
			if (getActFileNum(activity) >= 10) {
				if (!BTEngine.singleton().getSpMgr().isActivityUploadTip()) {
					BTEngine.singleton().getActivityMgr().setActivityUploadTip(true);
				}
				BTEngine.singleton().getActivityMgr().setShowActivityMultUpload(true);
			}
		}

		if (itemList != null) {
			List<MediaCloudFile> cloudFileList = new ArrayList<>();
			for (ActivityItem item : itemList) {
				if (item.getType() != null && (item.getType() == 1
						|| item.getType() == 0)) {

					LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
					if (localFileData != null) {
						MediaCloudFile cloudFile = new MediaCloudFile();
						String filePath = localFileData.getSrcFilePath();
						if (!TextUtils.isEmpty(filePath)) {
							cloudFile.filePath = filePath;
						}
						String fileUri = localFileData.getFileUri();
						if (!TextUtils.isEmpty(fileUri)) {
							cloudFile.fileUri = fileUri;
						}

						cloudFileList.add(cloudFile);
					}
				}
			}
			if (cloudFileList.size() > 0) {
				MediaStoreMgr.addMediaStoreIds(cloudFileList);
			}
		}

		ActivityContainer container = getContainer(bid);
		container.addNewActivity(activity);
		checkActivityLocalState(activity);

		if (upload) {
			startUpload();
		}

		return true;
	}
	
	public static void logAddAct(String type, Activity activity){
		if (activity == null || activity.getItemList() == null)
			return;
		StringBuilder builder = new StringBuilder();
		try{
			List<ActivityItem> items = activity.getItemList();
			// The loop runs over a copy, so later changes to the activity's own list do not affect
			// it. Any exception is caught, and the event is still logged with the paths gathered
			// so far.
			List<ActivityItem> tempItems = new ArrayList<>(items);
			for(ActivityItem item : tempItems){
				if(item.getType() != null) {
					String filePath = null;
					if (item.getType() == 0 || item.getType() == 1) {
						LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
						if (fileData != null) {
							filePath = fileData.getSrcFilePath();
						}
					}

					if (filePath != null) {
						File file = new File(filePath);
						builder.append("filePath: ").append(filePath).append("&")
								.append("exist: ").append(file.exists() ? "1" : "0").append("&");
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		AliAnalytics.logAddActivityInfo(type, GsonUtil.createGson().toJson(activity), builder.toString());
	}
	
	/**
	 * Counts items of types 0 and 1. A null activity or a null item list gives 0.
	 */
	public static int getActFileNum(Activity activity) {
		int num = 0;
		if (activity != null && activity.getItemList() != null) {
			List<ActivityItem> photoList = Utils.getActiItems(activity.getItemList(), 0);
			if (photoList != null)
				num += photoList.size();
			List<ActivityItem> videoList = Utils.getActiItems(activity.getItemList(), 1);
			if (videoList != null) {
				num += videoList.size();
			}
		}
		return num;
	}

	public boolean editActivity(Activity activity, Activity newActivity,
			int thisYear, int thisMonth) {
		updateActivityFlags(newActivity);
		// A local activity is updated in its own row. A server activity has its row deleted and
		// the new one inserted, and the method returns false if that insert fails.
		if (isLocal(activity)) {
			ActivityDao.Instance().update(newActivity);
		} else {
			ActivityDao.Instance().deleteAt(activity);
			if (ActivityDao.Instance().insert(newActivity) <= 0) {
				return false;
			}
		}
		
		if (activity != null) {
			ActivityContainer container = getContainer(activity.getBID());
			// When the activity time changes, the activity is removed and added again so the
			// container files it under the new time. Otherwise it is updated in place.
			if (activity.getActiTime().getTime() != newActivity.getActiTime()
					.getTime()) {
				container.deleteActivity(activity, thisYear, thisMonth);
				container.addNewActivity(newActivity);
			} else {
				updateActivity(activity, newActivity, thisYear, thisMonth);
			}
		}

		if (uploader != null) {
			uploader.requestUpdateActivity(newActivity);
		}

		// Upload starts only when a network is available.
		if (BTNetWorkUtils.networkIsAvailable(context)) {
			startUpload();
		}

		return true;
	}
	
	public void reuploadActListAsync(final List<Activity> actList) {
		if (ArrayUtils.isEmpty(actList))
			return;
		// The database work runs on a background executor. Starting the upload is posted back to
		// the main handler.
		BTExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				for (Activity act: actList) {
					Long localId = act.getActid();
					Activity dbAct = ActivityDao.Instance().queryActivity(localId);
					if (dbAct!= null) {
						resetLocalUploadState(dbAct);
						// When the database update fails, the uploader is not reset for that
						// activity and the loop moves to the next one.
						if (ActivityDao.Instance().update(dbAct) <= 0) {
							continue;
						}
					}
					uploader.resetActivityState(dbAct);
					uploader.requestDeleteActivity(dbAct);
				}

				MyApplication.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (BTNetWorkUtils.networkIsAvailable(context)) {
							startUpload();
						}
					}
				});
			}
		});
	}

	public boolean reuploadActivity(Activity activity) {
		// Returns false when there is no actid or when the database update fails.
		if(activity != null && activity.getActid() != null){
			Long localId = activity.getActid();
			Activity dbAct = ActivityDao.Instance().queryActivity(localId);
			if (dbAct!= null) {
				resetLocalUploadState(dbAct);
				if (ActivityDao.Instance().update(dbAct) <= 0) {
					return false;
				}
			}
			uploader.resetActivityState(dbAct);
			uploader.requestDeleteActivity(dbAct);
			if (BTNetWorkUtils.networkIsAvailable(context)) {
				startUpload();
			}
			return true;
		}
		return false;

	}

	/**
	 * Marks the activity and its local items of types 0, 1 and 2 as local again, with retry counts
	 * set to 0. An item keeps its file data as JSON, so the changed LocalFileData must be written
	 * back with setData or the reset is lost.
	 */
	private void resetLocalUploadState(Activity activity){
		if (activity != null) {
			activity.setLocal(1);
			activity.setRetryCount(0);
			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null) {
				Gson gson = GsonUtil.createGson();
				for (ActivityItem item : itemList) {
					if (item != null && isLocal(item) && item.getType() != null &&
							(item.getType() == 2 || item.getType() == 0
									|| item.getType() == 1)) {
						LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
						if (localFileData != null) {
							localFileData.setUploadRetries(0);
							item.setLocal(1);
							item.setData(gson.toJson(localFileData));
						}
					}
				}
			}
		}
	}

	// 检查文件或内容是否存在
	public static boolean hasValidContentActivity(Activity activity) {
		if(activity == null){
			return false;
		}
		// A non-empty description is enough on its own. Otherwise at least one item must be of
		// type 0, 1, 2, 3 or 8. Items with a null type are skipped, and a null or empty list gives
		// false.
		if (!TextUtils.isEmpty(activity.getDes())) {
			return true;
		}
		List<ActivityItem> itemList = activity.getItemList();
		if (itemList != null && !itemList.isEmpty()) {
			for (ActivityItem item : itemList) {
				if (item.getType() == null)
					continue;
				if (item.getType() == 0
						|| item.getType() == 1
						|| item.getType() == 2
						|| item.getType() == 3
						|| item.getType() == 8) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static void deleteMediaIdListWithActivity(Activity activity) {
		// Only local activities, and only their local items of types 0 and 1, are removed from the
		// media store records.
		if (isLocal(activity)) {
			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				List<MediaCloudFile> cloudFileList = new ArrayList<>();
				for (ActivityItem item : itemList) {
					if (isLocal(item) && item.getType() != null &&
							(item.getType() == 1
									|| item.getType() == 0)) {
						LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
						if (localFileData != null) {
							MediaCloudFile cloudFile = new MediaCloudFile();
							String filePath = localFileData.getSrcFilePath();
							if (!TextUtils.isEmpty(filePath)) {
								cloudFile.filePath = filePath;
							}
							String fileUri = localFileData.getFileUri();
							if (!TextUtils.isEmpty(fileUri)) {
								cloudFile.fileUri = fileUri;
							}

							cloudFileList.add(cloudFile);
						}
					}
				}

				if (cloudFileList.size() > 0) {
					MediaStoreMgr.removeMediaStoreIds(cloudFileList);
				}
			}
		}
	}

	public boolean deleteEmptyActivity(final Activity activity) {
		if (activity == null) {
			return false;
		}

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(activity.getActiTime());
		final int thisYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give 1 to 12. For example, March gives 2
		// + 1 = 3.
		final int thisMonth = calendar.get(Calendar.MONTH) + 1;
		// A null BID or actid becomes 0 here and in the message sent below.
		long bid = activity.getBID() != null ? activity.getBID() : 0;
		long tempActId = activity.getActid() != null ? activity.getActid() : 0;
		final long localActId = tempActId;
		final long localBid = bid;
		// Only activities still held locally are removed. For a server activity this method does
		// nothing and returns false.
		if (isLocal(activity)) {
			deleteMediaIdListWithActivity(activity);
			ActivityContainer container = getContainer(bid);
			ActivityDao.Instance().deleteAt(activity);
			container.deleteActivity(activity, thisYear, thisMonth);
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				for (ActivityItem item : itemList) {
					if (isLocal(item) && item.getType() != null) {
						if (item.getType() == 1) {
							LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
							if (localFileData != null) {
								String filepath = localFileData.getSrcFilePath();
								if (!TextUtils.isEmpty(filepath) && filepath.startsWith(FileConfig.getVideoCacheDir())) {
									FileUtils.deleteFile(filepath);
								}
							}
						} else if (item.getType() == 0) {
							FileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
						}
					}

				}
			}

			checkActivityLocalState(activity);

			// notify that the activity was deleted
			final Message message = Message.obtain();
			message.arg1 = 0;
			Bundle data = message.getData();
			data.putLong("actid", localActId);
			data.putLong("bid", localBid);
			// The delete notice is posted to the main handler instead of being sent directly as in
			// deleteActivity. It carries bid as well as actid.
			MyApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", message);
				}
			});

			startUpload();

			return true;
		}

		return false;
	}

	public boolean deleteActivity(final Activity activity, final int thisYear,
			final int thisMonth) {
		if (activity == null) {
			return false;
		}
		long bid = activity.getBID() != null ? activity.getBID() : 0;
		long tempActId = activity.getActid() != null ? activity.getActid() : 0;
		final long localActId = tempActId;
		final long localBid = bid;
		if (isLocal(activity)) {
			deleteMediaIdListWithActivity(activity);
			ActivityContainer container = getContainer(bid);
			ActivityDao.Instance().deleteAt(activity);
			container.deleteActivity(activity, thisYear, thisMonth);
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			List<ActivityItem> itemList = activity.getItemList();
			if (itemList != null && itemList.size() > 0) {
				for (ActivityItem item : itemList) {
					if (isLocal(item) && item.getType() != null) {
						if (item.getType() == 1) {
							LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
							String localFilePath = "";
							String originFilePath = "";
							if (localFileData != null) {
								localFilePath = localFileData.getSrcFilePath();
								// A video-type file is deleted only when it lies inside the video
								// cache directory. Files elsewhere are left on disk.
								if (!TextUtils.isEmpty(localFilePath) && localFilePath.startsWith(FileConfig.getVideoCacheDir())) {
									FileUtils.deleteFile(localFilePath);
								}
								originFilePath = localFileData.getFilePath();
								// The original path is also deleted when it differs from the
								// source path. TextUtils.equals treats two nulls as equal.
								if (!TextUtils.equals(localFilePath, originFilePath)){
									FileUtils.deleteFile(originFilePath);
								}
							}
						} else if (item.getType() == 0) {
							FileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
						}
					}

				}
			}
			checkActivityLocalState(activity);

			// notify that the activity was deleted
			final Message message = Message.obtain();
			message.arg1 = 0;
			Bundle data = message.getData();
			data.putLong("actid", localActId);
			BTEngine.singleton().getMessageLooper().sendMessage("/acti/del/single", message);

			startUpload();

			return true;
		} else {
			// For an activity already on the server, the local upload request, comments and quick
			// likes are removed at once, before the server replies.
			uploader.requestDeleteActivity(activity);
			LocalActCommentDao.Instance().deleteComment(localActId);
			LocalActQuickLikeDao.Instance().deleteQuickLike(localActId);

			HashMap<String, Object> params = new HashMap<String, Object>();
			// bid is sent only when it is positive, because a null BID was turned into 0 above.
			if (bid > 0) {
				params.put("bid", bid);
			}
			params.put("actid", localActId);
			params.put("secret", activity.getSecret());
			CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
				// Runs on the network result and updates only the database: the row, the saved
				// statistics, the refresh time and the user messages. The in-memory container is
				// updated separately in afterResponse.
				@Override
				public void onResponse(int requestCode, int resultCode, Object responseData) {
					if (resultCode == 0) {
						ActivityDao.Instance().deleteAt(activity);
						if (activity.getActid() != null) {
							ActivityStatisDao actStatisDao = ActivityStatisDao.Instance();
							ArrayList<ActivityStatis> statisList = actStatisDao.queryStatisList(localBid, 0, 0);
							removeActivityFromSavedStatis(statisList, activity, localBid, thisYear, thisMonth);
						}
						RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(localBid, 0L);
						MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
						msgMgr.deleteUserMsgByActIdInDb(localActId);
						msgMgr.deleteUserMsgByActIdInCache(localActId);
					}
				}

				// 从统计列表中移除该帖子并重新写入数据库
				private void removeActivityFromSavedStatis(ArrayList<ActivityStatis> statisList, Activity activity, long bid, int thisYear, int thisMonth) {
					if (statisList != null && !statisList.isEmpty()) {
						for (ActivityStatis statis : statisList) {
							if (statis.getDate() != null) {
								int[] date = Utils.getDateSegment(statis.getDate());
								// A statistic matches when its year equals thisYear and its month
								// is either 0, which counts as the whole year, or equal to
								// thisMonth. So one deletion can lower both a yearly entry and a
								// monthly entry.
								if (date[0] == thisYear && (date[1] == 0 || (date[1] == thisMonth))) {
									List<Activity> list = statis.getActList();
									if (list != null && !list.isEmpty()) {
										for (int i = 0; i < list.size(); i++) {
											Activity tp = list.get(i);
											if (tp.getActid() != null && tp.getActid().longValue() == activity.getActid().longValue()) {
												list.remove(i);
												// Only the first entry with the same actid is
												// removed from each statistic.
												break;
											}
										}
									}
									Integer count = statis.getCount();
									if (count != null) {
										// The count is clamped at 0, so a count already at 0 stays
										// 0 and never goes negative.
										statis.setCount(Math.max(0, count - 1));
										// The saved statistics for this baby, year and month are
										// replaced by deleting them and then inserting the updated
										// list.
										ActivityStatisDao.Instance().deleteAll(bid, thisYear, thisMonth);
										ActivityStatisDao.Instance().insert(statisList, thisYear, thisMonth);
									}
								}
							}
						}
					}
				}

				@Override
				public void afterResponse(int requestCode, int resultCode, Object responseData, Bundle extra) {
					if(resultCode == 0) {
						BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(localBid, true);
						ActivityContainer bc = getContainer(localBid);
						bc.deleteActivity(activity, thisYear, thisMonth);
						List<ActivityStatis> statisList = bc.getStatisList(0, 0);
						removeActivityFromStatis(statisList, activity, thisYear, thisMonth);
						BabyData baby = BabyDataMgr.getInstance().getBaby(localBid);
						if (baby != null) {
							// A null actiNum counts as 0, and the decrement is clamped, so 0 stays
							// 0.
							int actiNum = baby.getActiNum() != null ? baby.getActiNum() : 0;
							actiNum--;
							baby.setActiNum(actiNum >= 0 ? actiNum : 0);
							BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
						}
					}
					// actid and bid go into extra whether or not the delete succeeded.
					extra.putLong("actid", activity.getActid());
					extra.putLong("bid", localBid);
				}

				private void removeActivityFromStatis(List<ActivityStatis> statisList, Activity activity, int thisYear, int thisMonth) {
					if (statisList != null && !statisList.isEmpty()) {
						for (ActivityStatis statis : statisList) {
							if (statis.getDate() != null) {
								int[] date = Utils.getDateSegment(statis.getDate());
								if (date[0] == thisYear && (date[1] == 0 || (date[1] == thisMonth))) {
									List<Activity> list = statis.getActList();
									if (list != null && !list.isEmpty()) {
										for (int i = 0; i < list.size(); i++) {
											Activity tp = list.get(i);
											if (tp.getActid() != null && tp.getActid().longValue() == activity.getActid().longValue()) {
												list.remove(i);
												break;
											}
										}
									}
									Integer count = statis.getCount();
									if (count != null) {
										statis.setCount(Math.max(0, count - 1));
									}
								}
							}
						}
					}
				}

			};
			mRPCClient.runPostHttps("/acti/del/single", params, null, CommonRes.class, listener);
		}
		startUpload();
		return true;
	}

}
