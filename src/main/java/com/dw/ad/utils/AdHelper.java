/*
 * Process-wide singleton that records, per integer ad-screen type, whether its launch screen is
 * wanted. The map is created on the first set and dropped by clear, so lookups before any set,
 * after clear or for an unknown type return false.
 */
package com.dw.ad.utils;

import java.util.HashMap;

/**
 * 广告工具类，保存各广告页类型是否启动广告页的信息。
 */
public class AdHelper {
	private static AdHelper instance;
	private HashMap<Integer, Boolean> screenLaunchIntents;

	/**
	 * 单例
	 */
	public static AdHelper getInstance() {
		if (instance == null) {
			synchronized (AdHelper.class) {
				if (instance == null) {
					instance = new AdHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 判断广告页类型是否有启动广告页意图
	 */
	public boolean adScreenLaunchIntent(int type) {
		if (screenLaunchIntents != null && screenLaunchIntents.containsKey(type)) {
			return screenLaunchIntents.get(type);
		}
		return false;
	}

	/**
	 * 设置广告页类型和是否启动广告页
	 */
	public void setAdScreenLaunchIntent(int type, boolean intent) {
		if (screenLaunchIntents == null) {
			screenLaunchIntents = new HashMap<>();
		}
		// Every type holds at most one entry, and a later call replaces the earlier value.
		screenLaunchIntents.remove(type);
		screenLaunchIntents.put(type, intent);
	}

	public void clear() {
		if (screenLaunchIntents != null) {
			screenLaunchIntents.clear();
			screenLaunchIntents = null;
		}
	}
}
