/*
 * Holds two HDHomeThemeItem values, one for liked audio and one for liked themes, in a single
 * object built on HDBaseObj.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.hardware.base.HDBaseObj;
import com.dw.btime.dto.hardware.home.HDHomeThemeItem;

public class HDThemeLikeDetail extends HDBaseObj{

	/**
	 * Both fields share a type, so only the field name separates audio data from theme data.
	 */
	private HDHomeThemeItem audioLikeData;
	private HDHomeThemeItem themeLikeData;

	public HDHomeThemeItem getAudioLikeData() {
		return audioLikeData;
	}

	public void setAudioLikeData(HDHomeThemeItem audioLikeData) {
		this.audioLikeData = audioLikeData;
	}

	public HDHomeThemeItem getThemeLikeData() {
		return themeLikeData;
	}

	public void setThemeLikeData(HDHomeThemeItem themeLikeData) {
		this.themeLikeData = themeLikeData;
	}
}
