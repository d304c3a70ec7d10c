/*
 * Lets the user pick a baby, either one baby or several for a sync, and either returns the choice
 * to the caller or continues into another screen. onCreate reads its intent extras before calling
 * the base onCreate, because the base builds the list through the overridden updateBabyList, which
 * filters by those extras. The router value decides what onBidSelected does with a picked bid, and
 * onActivityResult decides whether the result of that next screen closes this one too. The back
 * key, the title bar cancel and the cancel dialog all end in cancelAndExit, which returns
 * RESULT_CANCELED.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bbbook.BBBookDateSelectActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.TemplateSampleInfo;
import com.dw.btime.dto.event.EventMVTemplateInfo;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.event.config.EventConfig;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择宝宝的界面
 */
public class SelectBabyActivity extends SelectBabyBaseActivity {
    /**
     * Request code for the date selection screen opened when router is 2; onActivityResult only
     * finishes on RESULT_OK for it.
     */
    public final static int REQUEST_BOOK_MAKE = 100;
    public final static int REQUEST_SYNC_BABY_ZOOM = 101;
    /**
     * Request code for the cloud album picker opened when router is 1 or 3; any result other than
     * canceled is passed straight back to the caller.
     */
    public final static int REQUEST_CODE_TO_BBSTORY_EDIT = 102;
    public static final String EXTRA_MULTI_SELECT_MODE = "extra_multi_select_mode";
    /**
     * Carries the chosen bids as a JSON array of longs, both in the incoming intent and in the
     * result of the sync save button.
     */
    public static final String EXTRA_MULTI_SELECT_BID_LIST = "extra_multi_select_bid_list";

    /**
     * Used only when filterRight is 3, together with EXTRA_BABY_FILTER_BID, to ask BabyMgr for
     * babies with the same relationship.
     */
    public static final String EXTRA_BABY_FILTER_RELATION_SHIP = "EXTRA_BABY_FILTER_RELATION_SHIP";
    public static final String EXTRA_BABY_FILTER_BID = "extra_baby_filter_bid";

    /**
     * Chooses the filter in updateBabyList: 1, 2 or 3 pick a rule there, and any other value uses
     * the default rule.
     */
    private int filterRight;
    /**
     * Shown in the cancel prompt text; the prompt only appears when this is above zero and
     * needCancelPrompt is set.
     */
    private int count = 0;
    /**
     * Selects the branch in onBidSelected: 1 and 3 open the album picker, 2 opens the date
     * selection screen, and anything else returns the bid.
     */
    private int router;
    private boolean needCancelPrompt;
    private int filterRelationship;
    private long filterBid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields must be set before super.onCreate, because the base onCreate calls
        // updateBabyList right away and the override reads filterRight, filterRelationship and
        // filterBid.
        filterRight = getIntent().getIntExtra("extra_baby_filter_right", 0);
        count = getIntent().getIntExtra("count", 0);
        needCancelPrompt = getIntent().getBooleanExtra("extra_need_cancel_prompt", false);
        router = getIntent().getIntExtra("extra_router", 0);
        isMultiSelectMode = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT_MODE, false);
        filterRelationship = getIntent().getIntExtra(EXTRA_BABY_FILTER_RELATION_SHIP, -1);
        filterBid = getIntent().getLongExtra(EXTRA_BABY_FILTER_BID, -1);

        String multiBids = getIntent().getStringExtra(EXTRA_MULTI_SELECT_BID_LIST);
        // The bid list is only read in multi-select mode; if the JSON cannot be parsed,
        // mMultiSelectBidList keeps whatever value it already had.
        if (isMultiSelectMode && !TextUtils.isEmpty(multiBids)) {
            try {
                Type collectionType = new TypeToken<List<Long>>() {}.getType();
                mMultiSelectBidList = GsonUtil.createGson().fromJson(multiBids, collectionType);
            } catch (Exception e) {
            }
        }

        super.onCreate(savedInstanceState);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // In single mode this cancel text is the right item; multi-select mode removes it and puts
        // a save button there instead.
        titleBar.addRightText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));

        if (isMultiSelectMode) {
            titleBar.setTitleText(getString(R.string.str_sync));
            titleBar.removeRight();
            titleBar.addRightButton(R.string.str_sync_save);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    Intent intent = new Intent();
                    // An empty or missing selection still returns RESULT_OK, just without the bid
                    // list extra, so the caller must treat an absent extra as no babies chosen.
                    if (mMultiSelectBidList != null && mMultiSelectBidList.size() > 0) {
                        intent.putExtra(EXTRA_MULTI_SELECT_BID_LIST, GsonUtil.createGson().toJson(mMultiSelectBidList));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            titleBar.removeLeft();
            titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_assist));
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    cancelAndExit();
                }
            });
            // The top padding with clipping turned off lets the first row start 10dp below the
            // title while still scrolling under it.
            if (mListView != null) {
                int top = BTScreenUtils.dp2px(this, 10F);
                mListView.setPadding(0, top, 0, 0);
                mListView.setClipToPadding(false);
            }
        } else {
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    // Same rule as the back key: ask first only when a prompt was requested and
                    // count is above zero; otherwise leave at once.
                    if (needCancelPrompt) {
                        if (count > 0) {
                            showCancelDialog();
                        } else {
                            cancelAndExit();
                        }
                    } else {
                        cancelAndExit();
                    }
                }
            });
        }
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                //标题双击滚动到顶部
                BTViewUtils.moveRecyclerListViewToTop(mListView);
            }
        });

        // only one baby: select it automatically
        if (router == 1
                || router == 3 ) {
            // Auto-selection only happens when exactly one list item exists and its itemType is 0;
            // the flag is set before onBidSelected so the picker and onActivityResult can see it.
            if (mItems != null && mItems.size() == 1) {
                BaseItem item = mItems.get(0);
                if (item.itemType == 0) {
                    autoSelected = true;
                    long bid = 0;
                    try {
                        // If the item is not a BabyItem the cast fails and bid stays 0, which is
                        // still passed on.
                        bid = ((BabyItem) item).babyId;
                    } catch (Exception e) {
                    }
                    onBidSelected(bid);
                }
            }
        }
    }

    /**
     * Found lazily in initEmptyViewStub; displayEmpty only changes it when it is not null.
     */
    private TextView emptyPromptView;
    /**
     * True only when the single baby was picked for the user; a canceled picker then also closes
     * this screen instead of leaving the one-item list showing.
     */
    private boolean autoSelected;

    @Override
    protected void initEmptyViewStub() {
        super.initEmptyViewStub();
        // Each view is looked up only if the base did not already set it, so calling this more
        // than once does not repeat the search.
        if (mEmpty == null) {
            mEmpty = findViewById(R.id.empty);
        }
        if (emptyPromptView == null) {
            emptyPromptView = findViewById(R.id.tv_empty_prompt);
        }
    }

    @Override
    protected void displayEmpty(boolean anim) {
        setLoadingVisible(false);
        // When the story topic has action 11, the empty view gets a text-only prompt with its
        // drawables cleared, and true is passed as the last argument whatever anim is.
        if (EventConfig.mBBStoryTopic != null
                && EventConfig.mBBStoryTopic.getAction() != null
                && EventConfig.mBBStoryTopic.getAction().intValue() == 11) {
            setEmptyVisible(true, false, true);
            if (emptyPromptView != null) {
                emptyPromptView.setCompoundDrawables(null, null, null, null);
                emptyPromptView.setText(R.string.str_babylist_empty_2);
            }
        } else {
            setEmptyVisible(true, false, anim);
        }
        setTextEmptyVisible(false);
    }

    /**
     * The result carries no data, so callers see a plain cancel on every exit path that uses this.
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
       // Leaves without the cancel prompt, unlike the back key handled in onKeyUp.
       cancelAndExit();
    }

    private void showCancelDialog() {
        // The count is formatted into the prompt string; confirming cancels out, while the
        // negative button just closes the dialog.
        String desc = getResources().getString(R.string.str_mall_customize_photo_cancel_prompt, count);

        BTDialog.showCommonDialog(
                this,
                getResources().getString(
                        R.string.str_prompt), desc,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        cancelAndExit();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }


    /**
     * Set on back key down so that onKeyUp only reacts to a back press that started in this
     * activity.
     */
    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            // Consuming the down event keeps the default back handling from running before onKeyUp
            // decides.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A key-up with no matching down is passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;

            if (needCancelPrompt ) {
                if (count > 0) {
                    showCancelDialog();
                } else {
                    cancelAndExit();
                }
            } else {
                cancelAndExit();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void updateBabyList(List<BabyData> babyList, boolean isThumb, boolean isFromShare) {
        // A null list gives an empty showList, which is still passed to the base so it can show
        // the empty state.
        List<BabyData> showList = new ArrayList<>();
        if (babyList != null) {
            // Rule 2 keeps babies whose right is 1 or 0.
            if (filterRight == 2) {
                for (BabyData baby : babyList) {
                    if (BabyDataUtils.getBabyRight(baby) == 1
                            || BabyDataUtils.getBabyRight(baby) == 0) {
                        showList.add(baby);
                    }
                }
            } else if (filterRight == 1) {
                for (BabyData baby : babyList) {
                    // Rule 1 keeps babies with a relationship above 0.
                    if (BabyDataUtils.getRelativeship(baby) > 0) {
                        showList.add(baby);
                    }
                }
            } else if (filterRight == 3) {
                // Rule 3 ignores the given list and replaces it with BabyMgr's list for the filter
                // relationship and bid, though only when babyList is not null.
                List<BabyData> sameBabies = BabyMgr.getSameRelationShipBabies(filterRelationship, filterBid);
                showList = sameBabies;
            } else {
                // The default rule keeps a baby whose right is 1, or whose relationship
                // ConfigUtils.isOlder accepts.
                for (BabyData baby : babyList) {
                    if (BabyDataUtils.getBabyRight(baby) == 1
                            || ConfigUtils.isOlder(BabyDataUtils.getRelativeship(baby))) {
                        showList.add(baby);
                    }
                }
            }
        }
        super.updateBabyList(showList, isThumb, isFromShare);
    }

    @Override
    protected void onBidSelected(long bid) {
        if (router == 1) {
            EventTopic topic = EventConfig.mBBStoryTopic;
            // Without a topic that has a tid, action 11 and template info, the pick is ignored and
            // the screen stays open.
            if (topic == null
                    || topic.getTid() == null
                    || topic.getAction() == null
                    || topic.getAction().intValue() != 11
                    || topic.getBbStoryTemplateSampleInfo() == null) {
                return;
            }
            EventMVTemplateInfo templateMV = topic.getBbStoryTemplateSampleInfo();
            // The limits fall back to 3 and 20 when the template leaves them null; a template with
            // min null and max 9 opens the picker with max 9 and min 3.
            int minFile = 3;
            if (templateMV.getMinFileCount() != null) {
                minFile = templateMV.getMinFileCount();
            }
            int maxFile = 20;
            if (templateMV.getMaxFileCount() != null) {
                maxFile = templateMV.getMaxFileCount();
            }
            MediaPickerHandler.selectPhotoFromCloudAlbum(this, true, bid,
                    maxFile, minFile, 0, true,
                    1, autoSelected, 1, REQUEST_CODE_TO_BBSTORY_EDIT);
        } else if (router == 3) {
                // Same flow as router 1 but reading the community post tag, with no action check.
                PostTag postTag = CommunityNewTopicActivity.mBBStoryPostTag;
                if (postTag == null
                        || postTag.getTid() == null
                        || postTag.getBbStoryTemplateSampleInfo() == null) {
                    return;
                }
                TemplateSampleInfo templateMV = postTag.getBbStoryTemplateSampleInfo();
                int minFile = 3;
                if (templateMV.getMinFileCount() != null) {
                    minFile = templateMV.getMinFileCount();
                }
                int maxFile = 20;
                if (templateMV.getMaxFileCount() != null) {
                    maxFile = templateMV.getMaxFileCount();
                }
                MediaPickerHandler.selectPhotoFromCloudAlbum(this, true, bid,
                        maxFile, minFile, 0, true,
                        1, autoSelected, 1, REQUEST_CODE_TO_BBSTORY_EDIT);
        } else if (router == 2) {
            Intent intent = new Intent(this, BBBookDateSelectActivity.class);
            // All extras this activity was started with are forwarded, plus the picked bid.
            intent.putExtras(getIntent());
            intent.putExtra("bid", bid);
            startActivityForResult(intent, REQUEST_BOOK_MAKE);
        } else {
            // Any other router value falls back to returning the bid to the caller.
            super.onBidSelected(bid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TO_BBSTORY_EDIT) {
            // Any non-canceled result and its data go straight to the caller; a cancel only closes
            // this screen when the baby was auto-selected, otherwise the user can pick again.
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            } else {
                if (autoSelected) {
                    setResult(resultCode, data);
                    finish();
                }
            }
        } else if (requestCode == REQUEST_BOOK_MAKE) {
            // Only success closes this screen, and the caller receives RESULT_OK without the date
            // screen's data.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public static Intent buildIntent(Context context, int filterRight, int count, boolean needCancelPrompt) {
        // Uses router 0, so a picked bid is returned directly.
        return buildIntent(context, filterRight, count, needCancelPrompt, 0, null);
    }

    public static Intent buildIntent(Context context, int filterRight, int count,
                                     boolean needCancelPrompt, int router, Intent intent) {
        Intent newIntent = new Intent(context, SelectBabyActivity.class);
        newIntent.putExtra("extra_baby_filter_right", filterRight);
        newIntent.putExtra("count", count);
        newIntent.putExtra("extra_need_cancel_prompt", needCancelPrompt);
        newIntent.putExtra("extra_router", router);
        if (intent != null) {
            // Extras from the passed intent are added last, so any key it shares with those above,
            // such as extra_router, replaces the value set here.
            newIntent.putExtras(intent);
        }
        return newIntent;
    }

}
