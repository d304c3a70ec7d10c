/*
 * Picks localised strings and drawables. Simplified Chinese uses a plain formatted string, while
 * other languages get a plural form chosen by count.
 */
package com.dw.btime.util;

import android.content.Context;

import com.dw.btime.R;
import com.dw.btime.data.LanguageManager;

public class ResourceUtil {

    /**
     * A null context yields an empty string. pluralAmount only selects the plural form, while
     * amount is the value formatted into the text.
     */
    public  static final String getStringOrPlurals(Context context, int formID,
                                                   int pluralFormID, int amount, int pluralAmount) {
        String value = "";
        if (context != null) {
            if (LanguageManager.isAppSimpleChinese()) {
                value = context.getResources().getString(formID, amount);
            } else {
                value = context.getResources().getQuantityString(pluralFormID, pluralAmount, amount);
            }
        }
        return value;
    }

    /**
     * Types other than 1 to 5 give an empty string. Unlike getStringOrPlurals, a null context is
     * not checked here.
     */
    public static String getQuickLikeStr(Context context, int type){
        String str = "";
        if(type == 1){
            str = context.getResources().getString(R.string.str_quicklike_cute_short);
        }else if(type == 2){
            str = context.getResources().getString(R.string.str_quicklike_love_short);
        }else if(type == 5){
            str = context.getResources().getString(R.string.str_quicklike_amaze_short);
        }else if(type == 3){
            str = context.getResources().getString(R.string.str_quicklike_emb_short);
        }else if(type == 4){
            str = context.getResources().getString(R.string.str_quicklike_risus_short);
        }
        return str;
    }

    /**
     * Types 3 and 5 share one drawable, and any unknown type returns 0, meaning no resource.
     */
    public static int getQuickLikeDrawable(int type){
        int res = 0;
        if(type == 1){
            res = R.drawable.ic_new_quicklike_bud1;
        }else if(type == 2){
            res = R.drawable.ic_community_item_liked;
        }else if(type == 5 || type == 3){
            res = R.drawable.ic_new_quicklike_lol1;
        }else if(type == 4){
            res = R.drawable.ic_new_quicklike_happy1;
        }
        return res;
    }
}
