/*
 * Renders a row of up to five navigation tabs from a PgntNavItem, each with an icon, a title and a
 * URL stored as the tab's tag. setInfo decides visibility and text from the non-null tools in
 * order, registers each filled tab with AliAnalytics using the current pageName and extInfo, and
 * keeps the tool list and the item's file list. Icons arrive through the ITarget callbacks:
 * loadResult finds the FileItem whose requestTag matches and writes the drawable to the tab at
 * that item's index, while placeholder and error callbacks show a thumb color. A click maps the
 * tab id to a position, looks up the matching non-null tool's log track info, and passes it with
 * the tab's URL to the listener. setPageNameWithId, setExtInfo and setAliLog only affect
 * registration if called before setInfo.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.pregnant.PregnantTool;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PgntNavItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.HashMap;
import java.util.List;

public class PgntListNavItemView extends LinearLayout implements View.OnClickListener, ITarget<Drawable> {
    private View firstTab;
    private View secondTab;
    private View thirdTab;
    private View fourthTab;
    private View fifthTab;

    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;

    private TextView name1;
    private TextView name2;
    private TextView name3;
    private TextView name4;
    private TextView name5;

    private View bottomDivider;
    private View toolTabView;
    private onNavItemClickListener navItemClickListener;
    /**
     * Tool list from the last setInfo, nulls included; onClick reads it to find log track info.
     */
    private List<PregnantTool> tools;
    /**
     * Image requests of the bound item; loadResult matches their requestTag to place each icon.
     */
    private List<FileItem> fileList;
    private String pageName;
    private HashMap<String,String> extInfo;
    /**
     * Starts as the shared AliAnalytics instance; setAliLog can replace it.
     */
    private AliAnalytics aliAnalytics = AliAnalytics.instance;
    public PgntListNavItemView(Context context) {
        this(context, null);
    }

    public PgntListNavItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntListNavItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PgntListNavItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the lookups below find its tabs, icons and
        // names.
        inflater.inflate(R.layout.pgnt_main_nav_item, this, true);
        bottomDivider = findViewById(R.id.img_bottom_divider);

        firstTab = findViewById(R.id.tab1);
        icon1 = findViewById(R.id.icon1);
        name1 = findViewById(R.id.name1);

        secondTab = findViewById(R.id.tab2);
        icon2 = findViewById(R.id.icon2);
        name2 = findViewById(R.id.name2);

        thirdTab = findViewById(R.id.tab3);
        icon3 = findViewById(R.id.icon3);
        name3 = findViewById(R.id.name3);

        fourthTab = findViewById(R.id.tab4);
        icon4 = findViewById(R.id.icon4);
        name4 = findViewById(R.id.name4);

        fifthTab = findViewById(R.id.tab5);
        icon5 = findViewById(R.id.icon5);
        name5 = findViewById(R.id.name5);

        toolTabView = findViewById(R.id.tab_view);

        // All five tabs share this view as their listener; onClick tells them apart by id.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        fifthTab.setOnClickListener(this);

    }

    /**
     * tool must not be null. All tabs are hidden first so a reused view does not keep tabs from a
     * longer earlier list. Then the first min(non-null tools, 5) tabs are shown; for example, 3 tools show
     * tabs 1 to 3.
     */
    public void setInfo(boolean showBottomDivider, PgntNavItem tool) {
        // Stored first so icon callbacks that arrive later can be matched to this item's files.
        fileList = tool.getAllFileList();
        setBottomDividerShow(showBottomDivider);

        IdeaViewUtils.setViewGone(firstTab);
        IdeaViewUtils.setViewGone(secondTab);
        IdeaViewUtils.setViewGone(thirdTab);
        IdeaViewUtils.setViewGone(fourthTab);
        IdeaViewUtils.setViewGone(fifthTab);

        if (tool.tools != null && tool.tools.size() > 0) {
            // Only non-null tools count, so nulls do not reserve a tab.
            int count = 0;
            for (PregnantTool p : tool.tools) {
                if (p != null) count++;
            }
            // The branches cascade from the top: for example, 7 non-null tools pass count > 4 and
            // all five tabs show, while 1 tool shows only the first.
            if (count > 0) IdeaViewUtils.setViewVisible(firstTab);
            if (count > 4) {
                IdeaViewUtils.setViewVisible(secondTab);
                IdeaViewUtils.setViewVisible(thirdTab);
                IdeaViewUtils.setViewVisible(fourthTab);
                IdeaViewUtils.setViewVisible(fifthTab);
            } else if (count > 3) {
                IdeaViewUtils.setViewVisible(secondTab);
                IdeaViewUtils.setViewVisible(thirdTab);
                IdeaViewUtils.setViewVisible(fourthTab);
            } else if (count > 2) {
                IdeaViewUtils.setViewVisible(secondTab);
                IdeaViewUtils.setViewVisible(thirdTab);
            } else if (count > 1) {
                IdeaViewUtils.setViewVisible(secondTab);
            }

            // index advances only on non-null tools, so [A, null, B] puts B in the second tab with
            // no gap.
            int index = 0;
            for(PregnantTool t : tool.tools) {
                if (t == null) continue;
                if (index == 0) {
                    if (!TextUtils.isEmpty(t.getTitle())) {
                        name1.setText(t.getTitle());
                    } else {
                        // An empty title clears the text so a reused view does not keep an older
                        // label.
                        name1.setText("");
                    }
                    // The URL stored as the tag is read back in onClick and may be null.
                    firstTab.setTag(t.getUrl());
                    // Registration uses pageName and extInfo as they are at this moment; later
                    // setter calls do not change it.
                    aliAnalytics.monitorParentView(firstTab, pageName, t.getLogTrackInfo(), extInfo, null, t.getTrackApiList());
                } else if (index == 1) {
                    if (!TextUtils.isEmpty(t.getTitle())) {
                        name2.setText(t.getTitle());
                    } else {
                        name2.setText("");
                    }
                    secondTab.setTag(t.getUrl());
                    aliAnalytics.monitorParentView(secondTab, pageName, t.getLogTrackInfo(), extInfo, null, t.getTrackApiList());
                } else if (index == 2) {
                    if (!TextUtils.isEmpty(t.getTitle())) {
                        name3.setText(t.getTitle());
                    } else {
                        name3.setText("");
                    }
                    thirdTab.setTag(t.getUrl());
                    aliAnalytics.monitorParentView(thirdTab, pageName, t.getLogTrackInfo(), extInfo, null, t.getTrackApiList());
                } else if (index == 3) {
                    if (!TextUtils.isEmpty(t.getTitle())) {
                        name4.setText(t.getTitle());
                    } else {
                        name4.setText("");
                    }
                    fourthTab.setTag(t.getUrl());
                    aliAnalytics.monitorParentView(fourthTab, pageName, t.getLogTrackInfo(), extInfo, null, t.getTrackApiList());
                } else if (index == 4) {
                    if (!TextUtils.isEmpty(t.getTitle())) {
                        name5.setText(t.getTitle());
                    } else {
                        name5.setText("");
                    }
                    fifthTab.setTag(t.getUrl());
                    aliAnalytics.monitorParentView(fifthTab, pageName, t.getLogTrackInfo(), extInfo, null, t.getTrackApiList());
                }
                index++;
                // Tools after the fifth non-null one are ignored because there are only five tabs.
                if (index > 4) break;
            }
            IdeaViewUtils.setViewVisible(toolTabView);
        } else {
            // With a null or empty list the whole tab container is hidden.
            IdeaViewUtils.setViewGone(toolTabView);

        }
        // Saved even when null or empty, so onClick never reads a list from an earlier bind.
        tools = tool.tools;
    }

    private void setTabIcon(Drawable img, int index) {
        // Indexes outside 0..4 are ignored.
        if (index < 0 || index >= 5) return;
        switch(index) {
            case 0:
                setImageOrDefault(icon1, img);
                break;
            case 1:
                setImageOrDefault(icon2, img);
                break;
            case 2:
                setImageOrDefault(icon3, img);
                break;
            case 3:
                setImageOrDefault(icon4, img);
                break;
            case 4:
                setImageOrDefault(icon5, img);
                break;
        }
    }

    private void setImageOrDefault(ImageView view, Drawable img) {
        if (view == null) return;
        if (img == null) {
            // A null drawable shows the thumb color resource instead of leaving an old icon.
            view.setImageResource(R.color.thumb_color);
        } else {
            view.setImageDrawable(img);
        }
    }

    private void setBottomDividerShow(boolean show) {
        if (show) {
            IdeaViewUtils.setViewVisible(bottomDivider);
        } else {
            IdeaViewUtils.setViewGone(bottomDivider);
        }
    }

    public void setListener(onNavItemClickListener listener) {
        this.navItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Stays -1 for an unknown id; the listener is still called, with null track info.
            int index = -1;
            int id = view.getId();
            if (id == R.id.tab1) {
                index = 0;
            } else if (id == R.id.tab2) {
                index = 1;
            } else if (id == R.id.tab3) {
                index = 2;
            } else if (id == R.id.tab4) {
                index = 3;
            } else if (id == R.id.tab5) {
                index = 4;
            }
            if (navItemClickListener != null) {
                String trackInfo = null;
                // The bounds check uses the full size, nulls included, while the loop counts only
                // non-null tools, as setInfo does: for [null, A, B], tab 2 (index 1) resolves to
                // B; for [A, null], index 1 passes the check but finds nothing, so trackInfo stays
                // null.
                if (tools != null && index >= 0 && index < tools.size()) {
                    int n = 0;
                    for (PregnantTool t : tools) {
                        if (t == null) continue;
                        if (n == index) {
                            trackInfo = t.getLogTrackInfo();
                            break;
                        }
                        n++;
                    }
                }
                // The tag holds the URL set in setInfo for this tab.
                String url = (String) view.getTag();
                navItemClickListener.onNavItemClick(url, trackInfo);
            }
        }
    }

    public interface onNavItemClickListener{
        void onNavItemClick(String url,String logTrackInfo);
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    public void setExtInfo(HashMap<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    public void setAliLog(AliAnalytics log) {
        // A null argument keeps the current instance.
        if (log != null)
            aliAnalytics = log;
    }

    public void onFontChanged() {
    }

    @Override
    public void loadResult(Drawable drawable, int tag) {
        // Results that arrive before setInfo have no file list and are dropped.
        if (fileList == null) return;
        for (FileItem fileItem : fileList) {
            // The first FileItem with a matching tag wins; its index selects the tab.
            if (fileItem != null && fileItem.requestTag == tag) {
                setTabIcon(drawable, fileItem.index);
                break;
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
         // The placeholder drawable is not used; passing null shows the thumb color for that tab.
         loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // Errors also fall back to the thumb color rather than the error drawable.
        loadResult(null, requestTag);
    }
}
