/*
 * Turns the launch-screen flag on or off together for the five types 1001 through 1005 in the
 * AdHelper singleton; each type is set independently, so call order does not affect the result.
 */
package com.dw.ad.utils;

/**
 * 与广告有关的通用方法工具类。
 */
public class AdUtils {
	/**
	 * 设置各种广告页开关
	 */
	public static void setNeedAdScreenLaunch(boolean on) {
		AdHelper adHelper = AdHelper.getInstance();
		if (on) {
			adHelper.setAdScreenLaunchIntent(1001, true);
			adHelper.setAdScreenLaunchIntent(1004, true);
			adHelper.setAdScreenLaunchIntent(1002, true);
			adHelper.setAdScreenLaunchIntent(1005, true);
			adHelper.setAdScreenLaunchIntent(1003, true);
		} else {
			adHelper.setAdScreenLaunchIntent(1001, false);
			adHelper.setAdScreenLaunchIntent(1003, false);
			adHelper.setAdScreenLaunchIntent(1004, false);
			adHelper.setAdScreenLaunchIntent(1002, false);
			adHelper.setAdScreenLaunchIntent(1005, false);
		}
	}
}
