/*
 * Hosts one screen of the idea section, chosen by the integer "router" extra. onCreate builds the
 * matching fragment from the intent's other extras and places it in the single container. The
 * static builders at the bottom set router and those extras, so each key they write must match the
 * key read in onCreate. The fragment's tag is saved across recreation so an existing fragment is
 * found again instead of rebuilt. Back presses, touches, page names and back logging are forwarded
 * to the hosted fragment when there is one.
 */
package com.dw.btime.idea.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.idea.controller.fragment.AddQuestionFragment;
import com.dw.btime.idea.controller.fragment.AddQuestionResultFragment;
import com.dw.btime.idea.controller.fragment.AnswerDetailFragment;
import com.dw.btime.idea.controller.fragment.AnswerFragment;
import com.dw.btime.idea.controller.fragment.HotIdeaFragment;
import com.dw.btime.idea.controller.fragment.NewestIdeaFragment;
import com.dw.btime.idea.controller.fragment.NewestProIdeaFragment;
import com.dw.btime.idea.controller.fragment.ParentHotIdeaFragment;
import com.dw.btime.idea.controller.fragment.QuestionDetailFragment;
import com.dw.btime.parent.R;

/**
 * hot: key_puid, key_is_from_hot
 * newest: key_puid
 * question detail: key_qid
 * answer detail: key_qid, key_aid
 * add question
 * add answer
 */
public class IdeaContainerActivity extends BaseActivity {

    /**
     * Stays -1 until onCreate reads the extra. An intent without a router extra reads as 0 and
     * reaches the default case.
     */
    private int router = -1;
    /**
     * The hosted fragment, either found by tag after recreation or created in onCreate. It stays
     * null when routing finishes the activity.
     */
    private BaseFragment fragment;
    /**
     * Simple class name of the hosted fragment; it serves as the fragment's tag and is saved in
     * onSaveInstanceState.
     */
    private String fragmentTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved tag is used to look up the fragment the manager restored, so the
        // switch below is skipped and that fragment is kept.
        if(savedInstanceState != null){
            fragmentTag = savedInstanceState.getString("fragmentTag");
        }
        setContentView(R.layout.activity_fragment_container);
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        if(!TextUtils.isEmpty(fragmentTag)){
            // The cast sits inside the try, so a tag bound to a non-BaseFragment leaves fragment
            // null, and a new fragment is built below.
            try{
                fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Read on every creation, restored or not, because setUpStatusBar checks it.
        router = intent.getIntExtra("router", 0);
        if(fragment == null){
            // Each case builds its fragment from its own extras, with 0, -1, false or null used
            // when an extra is absent. It tags the fragment with the class simple name and
            // replaces the container contents. No builder here sets router 1 or 8.
            switch (router){
                case 1: {
                    HotIdeaFragment hotFragment = HotIdeaFragment.newInstance(intent.getIntExtra("key_puid", 0),
                            intent.getBooleanExtra("key_is_from_hot", false));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = HotIdeaFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, hotFragment, fragmentTag).commit();
                    fragment = hotFragment;
                    break;
                }
                case 2: {
                    NewestIdeaFragment newestFragment = NewestIdeaFragment.newInstance(intent.getIntExtra("key_puid", 0));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = NewestIdeaFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, newestFragment, fragmentTag).commit();
                    fragment = newestFragment;
                    break;
                }
                case 3: {
                    // buildIntentToQuestionDetail writes only key_qid, so there the answer id
                    // reads -1 and both flags read false. The ByAid overloads write all four
                    // extras.
                    QuestionDetailFragment questionDetailFragment = QuestionDetailFragment.newInstance(intent.getLongExtra("key_qid", -1),
                            intent.getLongExtra("key_aid", -1),
                            intent.getBooleanExtra("key_show_local", false),
                            intent.getBooleanExtra("key_is_need_answer_top", false));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = QuestionDetailFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, questionDetailFragment, fragmentTag).commit();
                    fragment = questionDetailFragment;
                    break;
                }
                case 4: {
                    AnswerDetailFragment answerDetailFragment = AnswerDetailFragment.newInstance(
                            intent.getLongExtra("key_qid", -1),
                            intent.getLongExtra("key_aid", -1),
                            intent.getBooleanExtra("key_answer_detail_single_mode", false),
                            intent.getBooleanExtra("key_scroll_to_comment", false),
                            intent.getBooleanExtra("key_from_question_detail", false),
                            intent.getLongExtra("key_question_detail_key", -1));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = AnswerDetailFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, answerDetailFragment, fragmentTag).commit();
                    fragment = answerDetailFragment;
                    break;
                }
                // bid is set only by buildIntentToAddQuestionWithBid, so buildIntentToAddQuestion
                // yields -1. No builder here writes "From", so it reads null unless the caller
                // adds it.
                case 5: {
                    AddQuestionFragment addQuestionFragment = AddQuestionFragment.newInstance(
                            intent.getStringExtra("key_question"),
                            intent.getStringExtra("From"),
                            intent.getLongExtra("bid", -1));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = AddQuestionFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, addQuestionFragment, fragmentTag).commit();
                    fragment = addQuestionFragment;
                    break;
                }
                case 6: {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The builder adds key_question_content only when it is non-null and
                    // logTrackInfo only when it is non-empty. When absent, the fragment receives
                    // null for either.
                    AnswerFragment answerFragment = AnswerFragment.newInstance(
                            intent.getLongExtra("key_qid", -1),
                            intent.getStringExtra("key_question"),
                            intent.getStringExtra("logTrackInfo"),
                            intent.getByteArrayExtra("key_question_content"),
                            intent.getBooleanExtra("key_from_question_detail", false));
                    fragmentTag = AnswerFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, answerFragment, fragmentTag).commit();
                    fragment = answerFragment;
                    break;
                }
                case 7: {
                    AddQuestionResultFragment addQuestionResultFragment = AddQuestionResultFragment.newInstance();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = AddQuestionResultFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, addQuestionResultFragment, fragmentTag).commit();
                    fragment = addQuestionResultFragment;
                    break;
                }
                case 8: {
                    // No builder here writes scope, so it is 0 unless the caller adds it.
                    ParentHotIdeaFragment hotFragment = ParentHotIdeaFragment.newInstance(intent.getLongExtra("bid", -1),
                            intent.getIntExtra("scope", 0));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = ParentHotIdeaFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, hotFragment, fragmentTag).commit();
                    fragment = hotFragment;
                    break;
                }
                case 9: {
                    NewestProIdeaFragment newestFragment = NewestProIdeaFragment.newInstance(intent.getLongExtra("bid", -1));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    fragmentTag = NewestProIdeaFragment.class.getSimpleName();
                    transaction.replace(R.id.layout_container_root, newestFragment, fragmentTag).commit();
                    fragment = newestFragment;
                    break;
                }
                default:{
                    // An unknown or missing router closes the activity and leaves fragment null,
                    // so the forwarding methods fall back to the base class.
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag may be null if routing failed; onCreate then skips the lookup.
        outState.putString("fragmentTag", fragmentTag);
    }

    @Override
    public void setUpStatusBar() {
        // The two detail screens, routers 3 and 4, get the large-view status bar; every other
        // router uses the base setup.
        if(router == 4 ||
                router == 3){
            DWStatusBarUtils.setLargeViewStatusBar(this);
        } else {
            super.setUpStatusBar();
        }
    }


    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back. The activity handles back only when the
        // fragment returns false.
        if(fragment != null){
            if(!fragment.onBackPressed()){
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees each touch first, but its return value does not change the result,
        // since both paths end in super.dispatchTouchEvent.
        if(fragment != null){
            if(!fragment.dispatchTouchEvent(ev)){
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String getPageNameWithId() {
        // Page names come from the hosted fragment so logs name the shown screen, falling back to
        // the activity's names when none is hosted.
        if(fragment != null){
            return fragment.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public String getPageName() {
        if(fragment != null){
            return fragment.getPageName();
        }
        return super.getPageName();
    }

    @Override
    public void resetBackTime() {
        // Back timing and back logging go entirely to the fragment. With no fragment both do
        // nothing, and the base implementation is not called.
        if(fragment != null){
            fragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        if(fragment != null){
            fragment.addBackLog();
        }
    }

    public static Intent buildIntentToNewestPro(Context context, long bid){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 9);
        intent.putExtra("bid", bid);
        return intent;
    }

    /**
     * puid is written as an int, matching the getIntExtra read for router 2.
     */
    public static Intent buildIntentToNewest(Context context, int puid){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 2);
        intent.putExtra("key_puid", puid);
        return intent;
    }

    public static Intent buildIntentToQuestionDetail(Context context, long qid){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 3);
        intent.putExtra("key_qid", qid);
        return intent;
    }

    public static Intent buildIntentToQuestionDetailByAid(Context context, long qid, long aid) {
        // Defaults: showLocal false and isNeedAnswerTop true.
        return buildIntentToQuestionDetailByAid(context, qid, aid, false, true);
    }

    public static Intent buildIntentToQuestionDetailByAid(Context context, long qid, long aid,
                                                          boolean showLocal, boolean isNeedAnswerTop){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 3);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_show_local", showLocal);
        intent.putExtra("key_is_need_answer_top", isNeedAnswerTop);
        return intent;
    }

    public static Intent buildIntentToAnswerDetail(Context context, long qid, long aid, boolean isSingle, long questionDetailKey) {
        // Defaults: toComment false and fromQuestionDetail false.
        return buildIntentToAnswerDetail(context, qid, aid, isSingle, false, false, questionDetailKey);
    }

    public static Intent buildIntentToAnswerDetail(Context context, long qid, long aid, boolean isSingle, boolean toComment, boolean fromQuestionDetail, long questionDetailKey){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 4);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_answer_detail_single_mode", isSingle);
        intent.putExtra("key_scroll_to_comment", toComment);
        intent.putExtra("key_question_detail_key", questionDetailKey);
        intent.putExtra("key_from_question_detail", fromQuestionDetail);
        return intent;
    }

    public static Intent buildIntentToAddQuestion(Context context, String question){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 5);
        intent.putExtra("key_question", question);
        return intent;
    }

    public static Intent buildIntentToAddQuestionWithBid(Context context, String question, long bid){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 5);
        intent.putExtra("key_question", question);
        intent.putExtra("bid", bid);
        return intent;
    }

    public static Intent buildIntentToAddAnswer(Context context, long qid, String question, byte[] questionContent, String logTrackInfo){
        // This overload takes questionContent before logTrackInfo and swaps them when forwarding.
        // It always passes false for isFromQuestionDetail.
        return buildIntentToAddAnswer(context, qid, question, logTrackInfo, questionContent,false);
    }

    public static Intent buildIntentToAddAnswer(Context context,
                                                long qid,
                                                String question,
                                                String logTrackInfo,
                                                byte[] questionContent,
                                                boolean isFromQuestionDetail) {
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        intent.putExtra("router", 6);
        intent.putExtra("key_qid", qid);
        intent.putExtra("key_question", question);
        intent.putExtra("key_from_question_detail", isFromQuestionDetail);
        // Optional extras are written only when present, so the fragment reads null for them
        // otherwise.
        if (questionContent != null) {
            intent.putExtra("key_question_content", questionContent);
        }
        if (!TextUtils.isEmpty(logTrackInfo)) {
            intent.putExtra("logTrackInfo", logTrackInfo);
        }
        return intent;
    }

    public static Intent buildIntentToAddQuestionResult(Context context){
        Intent intent = new Intent(context, IdeaContainerActivity.class);
        // Router 7 carries no other extras.
        intent.putExtra("router", 7);
        return intent;
    }
}
