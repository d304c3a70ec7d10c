/*
 * Holds WeChat auth data: token, expiry text, open id, screen name and auth time. Strings start
 * null and auth time starts at 0.
 */
package com.dw.btime.engine;

public class WeiXinAuthInfo {
	private String token = null;
	private String expires = null;
	private String openId = null;
	private String screenName = null;
	private long authTime = 0;
	
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String uid) {
		this.openId = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public long getAuthTime() {
		return authTime;
	}
	public void setAuthTime(long authTime) {
		this.authTime = authTime;
	}
	
}
