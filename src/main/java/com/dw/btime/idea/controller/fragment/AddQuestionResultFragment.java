/*
 * Inflates the result layout and sets the title text. Both the title bar's left item and the OK
 * button call finish, so either leaves the page the same way. getPageName returns a fixed page
 * name.
 */
package com.dw.btime.idea.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.parent.R;

/**
 * Shown after a question was published (IdeaContainerActivity's router 7): says so, and its title
 * bar's back and its button close the page.
 */
public class AddQuestionResultFragment extends BaseFragment {

    public static AddQuestionResultFragment newInstance() {
        return new AddQuestionResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_question_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain both title_bar and btn_add_question_result_ok, or these lookups
        // return null.
        TitleBarV1 titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.ask_question);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.btn_add_question_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "Idea_Add_Question_Result";
    }
}
