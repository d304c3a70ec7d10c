/*
 * Length filter for text fields that shows a limit tip whenever input is rejected or cut.
 * Over-long input is cut so that a surrogate pair is not split.
 */
package com.dw.btime.hd.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.hd.R;

public class LengthPromptFilter extends InputFilter.LengthFilter {

   private final int maxLength;

   public LengthPromptFilter(int maxLength) {
       super(maxLength);
       this.maxLength = maxLength;
   }

   @Override
   public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
       // Room left after the replaced range is discarded. With maxLength 10, an 8-character field
       // and 2 characters being replaced, keep = 10 - 6 = 4.
       int keep = maxLength - (dest.length() - (dend - dstart));

       if (keep <= 0) {
           ConfigCommonUtils.showFastTipInfo(LifeApplication.instance, R.string.str_comment_text_count_limit);
           return "";
       } else if (keep >= end - start) {
           // A null return tells the InputFilter framework to accept the source text unchanged.
           return null; // keep original
       } else {
           // Turns keep from a count into an end index inside src.
           keep += start;

           int lasIndex = keep - 1;

           try {

               //针对类似于emoj表情的特殊字符，不能进行android的api截断，原因是截
               // 取位置在这种4个字节的高位的字符一半上会crash
               //只能用char进行笨方法截取，直截取到能完整截取的地方为止，比如char类型的长度2，可能只能截取到1
               if (Character.isHighSurrogate(src.charAt(lasIndex))) {
                   // Drops the dangling high surrogate. If that leaves nothing to insert, the
                   // input is rejected with the tip.
                   if (--keep == start) {
                       ConfigCommonUtils.showFastTipInfo(LifeApplication.instance, R.string.str_comment_text_count_limit);
                       return "";
                   }
               }

               ConfigCommonUtils.showFastTipInfo(LifeApplication.instance, R.string.str_comment_text_count_limit);
               return src.subSequence(start, keep);
           } catch (Exception e) {
               e.printStackTrace();
               return "";
           }
       }
   }
}
