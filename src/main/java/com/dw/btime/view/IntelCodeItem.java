/*
 * List item model for one international dialing code, built from an IntlPhoneCode and refreshed by
 * update with the same steps. Each pass copies the country and code, converts the country name to
 * pinyin, and keeps the upper-cased first character as sortLetters when it matches
 * RegexUtils.CAPITAL_LETTER, otherwise '#'.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.util.BTPinyinUtils;

import java.util.regex.Matcher;

public class IntelCodeItem extends BaseItem {
    private Context context;

    public boolean canAdd = false;
    public long id;
    // 国家
    public String countryName;
    // 区号
    public String code;
    //国家名字的汉字转化为拼音字符
    public String sortLetters;

    /**
     * Read by IntelCodeItemView.setInfo: first hides the row's divider, and last shows the end
     * line.
     */
    public boolean first;
    public boolean last;

    public IntelCodeItem(Context context, int itemType, IntlPhoneCode data) {
        super(itemType);
        this.context = context;
        if (data != null) {
            // A null id keeps the previous value, which is 0 for a new item.
            if (data.getId() != null) {
                this.id = data.getId();
            }
            this.countryName = data.getCountry();
            this.code = data.getCode();
            String charPinyin = BTPinyinUtils.getPinyin(context, countryName);
            // With an empty pinyin result, sortLetters is left unchanged: null for a new item, or
            // the old letter after update.
            if(!TextUtils.isEmpty(charPinyin)) {
                String firLetter = charPinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(firLetter)) {
                    Matcher matcher = RegexUtils.CAPITAL_LETTER.matcher(firLetter);

                    // For example, a pinyin string such as "faguo" gives "F", which is kept only
                    // if it matches CAPITAL_LETTER.
                    if (matcher.find()) { // 仅仅取首字母为大写字母
                        sortLetters = firLetter;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }

    /**
     * Repeats the constructor's steps on an existing item, using the context stored at
     * construction for the pinyin lookup.
     */
    public void update(IntlPhoneCode data) {
        if (data != null) {
            if (data.getId() != null) {
                this.id = data.getId();
            }
            this.countryName = data.getCountry();
            this.code = data.getCode();
            String charPinyin = BTPinyinUtils.getPinyin(context, countryName);
            if(!TextUtils.isEmpty(charPinyin)) {
                String firLetter = charPinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(firLetter)) {
                    Matcher matcher = RegexUtils.CAPITAL_LETTER.matcher(firLetter);

                    if (matcher.find()) { // 仅仅取首字母为大写字母
                        sortLetters = firLetter;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }


}
