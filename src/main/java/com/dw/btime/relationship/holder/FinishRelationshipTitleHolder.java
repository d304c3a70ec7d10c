/*
 * Sets the heading text of the finish-relationship list, naming the baby only when
 * LanguageConfig.mCurrentLang is "lang_zh".
 */
package com.dw.btime.relationship.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.relationship.item.FinishRelationshipTitleItem;

public class FinishRelationshipTitleHolder extends BaseRecyclerHolder {
    private TextView titleText;

    public FinishRelationshipTitleHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
    }

    public void setInfo(FinishRelationshipTitleItem baseItem) {
        if (baseItem == null) {
            return;
        }
        String lang = LanguageConfig.mCurrentLang;
        String title = null;
        // For "lang_zh" the nickname fills the format string, falling back to the generic baby
        // string when the nickname is null or empty. Any other language, including a null one,
        // gets a title without a name.
        if ("lang_zh".equals(lang)) {
            if (TextUtils.isEmpty(baseItem.babyNickname)) {
                String babyName = getResources().getString(R.string.str_baby);
                title = getResources().getString(R.string.str_finish_relationship_title_format, babyName);
            } else {
                title = getResources().getString(R.string.str_finish_relationship_title_format, baseItem.babyNickname);
            }
        } else {
            title = getResources().getString(R.string.str_finish_relationship_title);
        }
        titleText.setText(title);
    }
}
