package com.dw.btime.idea.controller.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.parent.R;

/**
 * Shown after a question was published: says it succeeded, and its button closes the page.
 */
public class AddQuestionResultFragment extends BaseFragment {

    public static AddQuestionResultFragment newInstance() {
        return new AddQuestionResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);

        TextView messageTv = new TextView(inflater.getContext());
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setText(R.string.str_oper_succeed);
        root.addView(messageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = pad;
        root.addView(okBtn, btnParams);
        return root;
    }
}
