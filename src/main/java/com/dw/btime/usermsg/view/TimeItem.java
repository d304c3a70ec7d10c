/*
 * A row holding a time span text for a date, using the English formatter when the language config
 * is English. A null date formats the current time instead.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.data.LanguageConfig;

import java.util.Date;

public class TimeItem extends BaseItem {
	public CharSequence time;

	public TimeItem(int type, Date date, Context activity) {
		super(type);
		// Both branches pass milliseconds since the epoch; only the choice of formatter depends on
		// the language.
		if(date != null){
			if(LanguageConfig.isEnglish()){
				time = ConfigDateUtils.getEnglishTimeSpan(activity, date.getTime());
			}else {
				time = ConfigDateUtils.getTimeSpan(activity, date.getTime());
			}
		}else if(LanguageConfig.isEnglish()){
			time = ConfigDateUtils.getEnglishTimeSpan(activity, System.currentTimeMillis());
		}else {
			time = ConfigDateUtils.getTimeSpan(activity, System.currentTimeMillis());
		}
	}
}
