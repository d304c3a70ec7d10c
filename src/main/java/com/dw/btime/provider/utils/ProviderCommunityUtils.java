/*
 * Shows a level badge, either as a TextView's right-hand compound drawable or as an ImageView's
 * image. Level 201 gets the brand drawable, any other positive level the second drawable, and zero
 * or negative clears the badge.
 */
package com.dw.btime.provider.utils;

import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.R;

public class ProviderCommunityUtils {
    /**
     * Non-positive levels remove every compound drawable, including left, top and bottom ones.
     */
    public static void setLevelLabel(TextView txv, long level){
        if (txv == null) return;
        if(level == 201){
            txv.setCompoundDrawablesWithIntrinsicBounds(null, null, txv.getResources().getDrawable(R.drawable.ic_community_brand), null);
        }else if(level > 0){
            txv.setCompoundDrawablesWithIntrinsicBounds(null, null, txv.getResources().getDrawable(R.drawable.ic_community_renzheng), null);
        }else{
            txv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The image is shown only for positive levels. Otherwise it is cleared with resource 0 and the
     * view set to gone.
     */
    public static void setLevelLabel(ImageView view, long level){
        if (view == null) return;
        if (level == 201L){
            DWViewUtils.setViewVisible(view);
            view.setImageResource(R.drawable.ic_community_brand_page);
        }else if (level > 0){
            DWViewUtils.setViewVisible(view);
            view.setImageResource(R.drawable.ic_community_user_renzheng);
        }else{
            view.setImageResource(0);
            DWViewUtils.setViewGone(view);
        }
    }
}
