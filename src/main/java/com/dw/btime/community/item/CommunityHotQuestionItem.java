/*
 * Holds a recommended-questions block: a title, a url for more, and the question list from a
 * CommunityQuestionReco, plus a user cache helper kept for whoever renders the entries.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.CommunityQuestionReco;
import com.dw.btime.dto.community.QuestionAnswerSimple;

import java.util.List;

public class CommunityHotQuestionItem extends BaseItem {
    public String title;
    public String moreUrl;
    public List<QuestionAnswerSimple> questionAnswerSimpleList;

    public CommunityUserCacheHelper userCacheHelper;
    /**
     * Starts false, and this class never changes it, updateList included.
     */
    public boolean isUpdateList = false;

    public CommunityHotQuestionItem(int type, CommunityQuestionReco reco, CommunityUserCacheHelper userCacheHelper) {
        super(type);
        this.userCacheHelper = userCacheHelper;
        if (reco != null) {
            title = reco.getTitle();
            moreUrl = reco.getUrl();
            questionAnswerSimpleList = reco.getList();
        }
    }

    /**
     * Replaces title, url and list from a newer reco; a null reco leaves them as they are.
     */
    public void updateList(CommunityQuestionReco reco){
        if (reco != null){
            title = reco.getTitle();
            moreUrl = reco.getUrl();
            questionAnswerSimpleList = reco.getList();
        }
    }
}
