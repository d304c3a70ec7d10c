/*
 * Sends ad tracking URLs as GET requests and logs each outcome as an analytics event. A list of
 * track entries passes through dispatchTrackApi, which picks the view or click URL; click URLs get
 * their click-region placeholders filled first. reportUrl then fills device and app placeholders
 * through getRealUrl and queues the result on a static pool of three threads, where reportData
 * makes the request. The device-info delegate is static shared state and should be set with
 * initDeviceInfoDelegate before reporting, otherwise OAID and device model placeholders stay
 * unreplaced. After unInitMonitorService the pool is rebuilt on the next submit.
 */
package com.dw.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWDeviceInfoUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.MD5Digest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdMonitor {

	private static DeviceInfoDelegate deviceInfoDelegate;
	public static void initDeviceInfoDelegate(DeviceInfoDelegate deviceInfoDelegate) {
		AdMonitor.deviceInfoDelegate = deviceInfoDelegate;
	}

	/**
	 * Returns null when no delegate has been registered, and getRealUrl then skips the model
	 * placeholder.
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		if (deviceInfoDelegate != null) {
			return deviceInfoDelegate.getDeviceInfo(context);
		}
		return null;
	}

	/**
	 * Swaps each click placeholder for the matching ClickRegion field, for example downX 120 turns
	 * "__QBB_DOWN_X__" into "120"; unset fields appear as "-999". An empty URL or null region
	 * returns the URL unchanged.
	 */
	public static String replaceAdUrl(String url, ClickRegion clickRegion) {
		try {
			if (!TextUtils.isEmpty(url) && clickRegion != null) {
				url = url.replace("__QBB_REQ_WIDTH__", String.valueOf(clickRegion.reqWidth));
				url = url.replace("__QBB_REQ_HEIGHT__", String.valueOf(clickRegion.reqHeight));
				url = url.replace("__QBBWIDTH__", String.valueOf(clickRegion.displayWidth));
				url = url.replace("__QBBHEIGHT__", String.valueOf(clickRegion.displayHeight));
				url = url.replace("__QBB_DOWN_X__", String.valueOf(clickRegion.downX));
				url = url.replace("__QBB_DOWN_Y__", String.valueOf(clickRegion.downY));
				url = url.replace("__QBB_UP_X__", String.valueOf(clickRegion.upX));
				url = url.replace("__QBB_UP_Y__", String.valueOf(clickRegion.upY));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	//Monitor service
	private final static AtomicInteger threadCounter = new AtomicInteger();
	/**
	 * Unbounded, so submitted tasks wait rather than being rejected; it is read here only for the
	 * debug size log.
	 */
	private static LinkedBlockingQueue<Runnable> taskQueue;
	private static ExecutorService executor;

	/**
	 * Null entries are skipped, and no click region is passed, so click URLs keep their click
	 * placeholders.
	 */
	public static void addMonitorLog(final Context context, List<AdTrackApi> infoList, final int from) {
		if (infoList != null && !infoList.isEmpty()) {
			for (AdTrackApi info : infoList) {
				if (info != null) {
					dispatchTrackApi(context, info, from, null);
				}
			}
		}
	}

	public static void addMonitorLog(final Context context, List<AdTrackApi> infoList, final int from, final ClickRegion clickRegion) {
		if (infoList != null && !infoList.isEmpty()) {
			for (AdTrackApi info : infoList) {
				if (info != null) {
					dispatchTrackApi(context, info, from, clickRegion);
				}
			}
		}
	}

	// from: 1 = view, 2 = click
	private static void dispatchTrackApi(final Context context, AdTrackApi trackApi, final int from, final ClickRegion clickRegion) {
		// Any from value other than 1 or 2 leaves url null, and reportUrl then returns without
		// sending.
		if (trackApi != null) {
			String url = null;
			if (from == 1) {
				url = trackApi.getAndroidViewApi();
			} else if (from == 2) {
				url = trackApi.getAndroidClickApi();
				if (clickRegion != null) {
					url = replaceAdUrl(url, clickRegion);
				}
			}
			reportUrl(context, url);
		}
	}

	public static void reportUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return ;
		}
		url = getRealUrl(context, url);
		AdMonitor.submitReport(url);
	}

	/**
	 * shutdownNow interrupts running requests and drops queued ones; a later submitTask builds a
	 * fresh executor.
	 */
	public static void unInitMonitorService(){
		if(executor != null){
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Rebuilt when missing or shut down; the pool keeps exactly three threads, named admonitor0,
	 * admonitor1 and so on from a counter that never resets, at priority 10, the highest Java
	 * allows.
	 */
	private static void ensureExecutor(){
		if(executor == null || executor.isShutdown()){
			taskQueue = new LinkedBlockingQueue<Runnable>();
			executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MICROSECONDS, taskQueue,
					new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r ,"admonitor"+ threadCounter.getAndIncrement());
							t.setPriority(10);
							return t;
						}
					});
		}
	}

	/**
	 * State is 1 for success and 0 for failure; ErrorInfo is added only when the exception message
	 * is non-empty.
	 */
	private static void reportPageState(String url, int state, String errorInfo) {
		HashMap<String, String> ht = new HashMap<>();
		ht.put("Url", url);
		ht.put("State", String.valueOf(state));
		if (!TextUtils.isEmpty(errorInfo))
			ht.put("ErrorInfo", errorInfo);
		logAnalyticsEvent("Qbb_Third_AD_Report", ht);
	}

	private static void logAnalyticsEvent(String name, HashMap<String, String> ht) {
		AliAnalytics.logEventV3("AppMonitor", "Page_AppMonitor",
				name, null, ht);
	}

	private static void reportData(String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		if(DWUtils.DEBUG){
			BTLog.i("AdMonitor", "----reportData url : " + url);
		}

		HttpURLConnection conn = null;
		// Assumes success and is set to 0 by any exception, so connect, timeout and HTTP errors
		// all count as failures.
		int state = 1;
		String errorInfo = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(15000);
			conn.connect();
			// Reading the stream makes the request complete; HttpURLConnection throws here for
			// error status codes, which marks the report failed.
			conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			state = 0;
			errorInfo = e.getMessage();
		} finally {
			if(conn != null){
				conn.disconnect();
			}
			// In finally so each attempted request produces exactly one analytics event, whether
			// it succeeded or failed.
			reportPageState(url, state, errorInfo);
		}
	}

	static class UrlReportTask implements Runnable {
		private String url;

		public UrlReportTask(String url) {
			super();
			this.url = url;
		}

		public void run() {
			reportData(url);
		}
	}

	private static void submitReport(String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		UrlReportTask task = new UrlReportTask(url);
		submitTask(task);
	}

	private static void submitTask(Runnable r){
		ensureExecutor();
		if(executor != null){
			executor.submit(r);
			if(DWUtils.DEBUG){
				BTLog.d("AdMonitor", "AdMonitor waitingQueueList size : " + taskQueue.size());
			}
		}
	}

	/**
	 * Returns null for empty input or when MD5 is unavailable, and callers then leave that
	 * placeholder untouched.
	 */
	private static String md5Hash(String input) {
		if (!TextUtils.isEmpty(input)) {
			try {
				MD5Digest digest = new MD5Digest();
				return digest.md5crypt(input);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Replaces each device and app placeholder only when its value is available; missing values
	 * leave the placeholder in place. __QBBOS__ always becomes 0. Because url is reassigned step
	 * by step, an exception partway returns the replacements made so far.
	 */
	public static String getRealUrl(Context context, String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
				url = url.replace("__QBBOS__", "0");

				String oaid = null;
				if(deviceInfoDelegate != null){
					oaid = deviceInfoDelegate.getOaid();
				}
				if(!TextUtils.isEmpty(oaid)) {
					url = url.replace("__QBBOAID__", oaid);
				}

				//IMEI
				String imei = DeviceInfoUtils.getIMEI(context);
				String mdChip = md5Hash(imei);
				if(!TextUtils.isEmpty(mdChip)){
					url = url.replace("__QBBIMEI__", mdChip);
				}
				//AndroidID
				String androidId = null;
				try {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}catch (Exception e){
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(androidId)){
					// The raw ID goes into __QBBANDROIDID1__, and its MD5 goes into
					// __QBBANDROIDID__.
					url = url.replace("__QBBANDROIDID1__", androidId);
					mdChip = md5Hash(androidId);
					if(!TextUtils.isEmpty(mdChip)){
						url = url.replace("__QBBANDROIDID__", mdChip);
					}
				}
				//Mac
				String mac = DWDeviceInfoUtils.getMac(context);
				if(!TextUtils.isEmpty(mac)){
					// Normalises before hashing: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", so
					// the hash does not depend on separators or letter case.
					if(mac.contains(":")){
						mac = mac.replaceAll(":", "");
					}
					mac = mac.toUpperCase();
					mdChip = md5Hash(mac);
					if(!TextUtils.isEmpty(mdChip)){
						url = url.replace("__QBBMAC__", mdChip);
					}
				}
				//AppName
				String appName = AppUtils.getAppName(context, context.getPackageName());
				if(!TextUtils.isEmpty(appName)){
					// UTF-8 URL encoding keeps spaces and non-ASCII characters from breaking the
					// query string.
					appName = URLEncoder.encode(appName, "UTF-8");
					url = url.replace("__QBBAPP__", appName);
				}
				//Version code
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					if (packageInfo != null) {
						url = url.replace("__QBBOSVS__", String.valueOf(packageInfo.versionCode));
				}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
				//Device model
				DeviceInfo deviceInfo = AdMonitor.getDeviceInfo(context);
				if (deviceInfo != null) {
					String model = deviceInfo.getModel();
					if (!TextUtils.isEmpty(model)) {
						url = url.replace("__QBBTERM__", URLEncoder.encode(model, "UTF-8"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Supplies the device info and OAID that getRealUrl writes into tracking URLs.
	 */
	public interface DeviceInfoDelegate {
		DeviceInfo getDeviceInfo(Context context);
		String getOaid();
	}
}
