/*
 * Binds the pregnancy header item. A tools row is shown only when the nav item has tools, and a
 * divider is shown in its place otherwise. Loading of the baby info view, its avatar click and its
 * edit click are all passed to an OnBabyInfoListener. The page name, extra info and analytics are
 * pushed into the nav view on every setInfo, so setPageNameWithId, setExtInfo and setListener
 * should be called before binding.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.interfaces.OnBabyInfoListener;
import com.dw.btime.pregnant.item.ParentingPregTipItem;
import com.dw.btime.pregnant.view.PgntBabyInfoView;
import com.dw.btime.pregnant.view.PgntListNavItemView;

import java.util.HashMap;

public class NewPregHeadHolder extends BaseRecyclerHolder {
    private PgntListNavItemView navItemView;
    private PgntBabyInfoView babyInfoView;
    private LinearLayout contentInfoLayout;
    private TextView tipTv;
    private OnBabyInfoListener babyInfoListener;

    private String pageName;
    private HashMap<String, String> extInfo;

    /**
     * Default analytics object, replaced by the constructor argument unless that argument is null.
     */
    private AliAnalytics aliAnalytics = AliAnalytics.instance;
    /**
     * Kept from the last bound item so the avatar click reports the current fetus info.
     */
    private FetusInfo fetusInfo;

    private View headDivideView;

    public NewPregHeadHolder(View itemView, AliAnalytics aliAnalytics) {
        super(itemView);
        if (aliAnalytics != null) {
            this.aliAnalytics = aliAnalytics;
        }
        contentInfoLayout = itemView.findViewById(R.id.ll_content_info);
        babyInfoView = itemView.findViewById(R.id.temp_baby_info_view);
        tipTv = itemView.findViewById(R.id.tv_tip);
        navItemView = itemView.findViewById(R.id.nav_item_view);
        headDivideView = itemView.findViewById(R.id.v_pgnt_head_divide);
    }

    public PgntBabyInfoView getBabyInfoView() {
        return babyInfoView;
    }

    public LinearLayout getLlContentInfo() {
        return contentInfoLayout;
    }

    public TextView getTipTv() {
        return tipTv;
    }

    public void setInfo(ParentingPregTipItem info) {
        if (info == null) {
            return;
        }

        navItemView.setAliLog(aliAnalytics);
        navItemView.setPageNameWithId(pageName);
        navItemView.setExtInfo(extInfo);
        // After this branch exactly one of the tools row and the divider is visible.
        if (info.mPgntNavItem == null || info.mPgntNavItem.tools == null || info.mPgntNavItem.tools.isEmpty()) {
            IdeaViewUtils.setViewGone(navItemView);
            IdeaViewUtils.setViewVisible(headDivideView);
        } else {
            IdeaViewUtils.setViewVisible(navItemView);
            IdeaViewUtils.setViewGone(headDivideView);
            navItemView.setInfo(true, info.mPgntNavItem);
            ImageLoaderUtil.loadImages(getContext(), info.mPgntNavItem.fileItemList, navItemView);
        }

        fetusInfo = info.mFetusInfo;
        // Without a listener the baby info is not loaded at all.
        if (babyInfoListener != null) {
            babyInfoListener.loadBabyInfo(fetusInfo);
        }

        // The avatar image may be missing, in which case no avatar click is wired.
        if (babyInfoView.getAvatarImage() != null) {
            babyInfoView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after binding still
                    // receives the click.
                    if (babyInfoListener != null) {
                        babyInfoListener.onAvatarClick(fetusInfo);
                    }
                }
            });
        }

        babyInfoView.setEditOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (babyInfoListener != null) {
                    babyInfoListener.onEdit();
                }
            }
        });
    }

    public void setListener(PgntListNavItemView.onNavItemClickListener listener, OnBabyInfoListener babyInfoListener) {
        if (navItemView != null) {
            // The nav listener is set only when the nav view exists. The baby info listener is
            // stored either way.
            navItemView.setListener(listener);
        }
        this.babyInfoListener = babyInfoListener;
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    public void setExtInfo(HashMap<String, String> extInfo) {
        this.extInfo = extInfo;
    }
}
