/*
 * Hosts exactly one timeline-related fragment, chosen by an integer route passed in the launching
 * intent, inside a single container layout. The activity reads the route in onCreate, configures
 * status bar, background and soft-input mode for that route, and then reuses a restored fragment
 * or creates and attaches a new one under its class name as tag. That tag is saved with the
 * instance state so a recreated activity finds the same fragment instead of stacking a second one.
 * Afterwards key events, activity results, permission callbacks, page naming and back logging are
 * forwarded to the hosted fragment through the shared currentFragment field. Static helpers build
 * or start the intents that carry the route and any extras a route expects.
 */
package com.dw.btime.fragment.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentManager;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.fragment.TimeLineCellFragment;
import com.dw.btime.fragment.TimeLineLocalFragment;
import com.dw.btime.fragment.TimelineCalenderSearchResultListFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.TimelineMonthFragment;
import com.dw.btime.fragment.TimelineSearchCalenderFragment;
import com.dw.btime.fragment.TimelineSearchFragment;
import com.dw.btime.fragment.UploadRecorderFragment;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.timelinetag.TimelineTagActivityListFragment;
import com.dw.btime.timelinetag.TimelineWorksActivityListFragment;
import com.dw.btime.util.BTStatusBarUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic container screen whose content depends entirely on the ROUTER_VALUE intent extra; one
 * activity instance hosts one fragment for its whole life.
 */
public class ActiListContainerActivity extends BTListBaseActivity {

    /**
     * Intent extra key holding one of the ROUTER_ constants; onCreate defaults to -1 when it is
     * absent, which falls into the default branch and finishes the activity.
     */
    public static final String ROUTER_VALUE = "router_value";

    /**
     * Source-retained annotation, so it only lets lint check that callers such as buildActiIntent
     * pass a listed constant; it has no runtime effect and does not stop other ints arriving
     * through raw intents.
     */
    @IntDef({ROUTER_TIMELINE, ROUTER_TIMELINE_SEARCH,
            ROUTER_TIMELINE_LOCAL, ROUTER_TIMELINE_LITCLASS, ROUTER_TIMELINE_CELL,
            ROUTER_UPLOAD_RECORDER, ROUTER_TIMELINE_SEARCH_CALENDER, ROUTER_TIMELINE_SEARCH_CALENDER_RESULT,
            ROUTER_TIMELINE_TAG_ACTIVITY_LIST, ROUTER_TIMELINE_WORKS_ACTIVITY_LIST, ROUTER_TIMELINE_MONTH_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouterValue {
    }

    /**
     * Route numbers are not contiguous: 2 is not defined, so an intent carrying 2 matches no case
     * and the activity finishes immediately.
     */
    public static final int ROUTER_TIMELINE = 1;
    public static final int ROUTER_TIMELINE_SEARCH = 3;
    public static final int ROUTER_TIMELINE_LOCAL = 4;
    public static final int ROUTER_TIMELINE_LITCLASS = 5;
    public static final int ROUTER_TIMELINE_CELL = 6;
    public static final int ROUTER_UPLOAD_RECORDER = 7;
    public static final int ROUTER_TIMELINE_SEARCH_CALENDER = 8;
    public static final int ROUTER_TIMELINE_SEARCH_CALENDER_RESULT = 9;
    public static final int ROUTER_TIMELINE_TAG_ACTIVITY_LIST = 10;
    public static final int ROUTER_TIMELINE_WORKS_ACTIVITY_LIST = 11;
    public static final int ROUTER_TIMELINE_MONTH_LIST = 12;

    /**
     * The one fragment shown in the container; null until onCreate restores or creates it, and the
     * target of the forwarding methods below, most of which check it for null first.
     */
    BaseFragment currentFragment;
    /**
     * Support fragment manager captured once in onCreate and used for both lookup and the replace
     * transaction.
     */
    FragmentManager fragmentManager;
    /**
     * Root container view; several routes set its background to the page colour while others leave
     * the layout default.
     */
    private View containerView;
    /**
     * Simple class name of the hosted fragment, for example "TimelineFragment"; written to the
     * saved state so a recreated activity can look the fragment up again.
     */
    private String fragmentTag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only present after recreation; on a fresh launch fragmentTag stays null and the lookup
        // below is skipped.
        if (savedInstanceState != null) {
            fragmentTag = savedInstanceState.getString("fragmentTag");
        }
        setStatusBarFlag(0xFFFF0000);
        setContentView(R.layout.layout_act_container);
        containerView = findViewById(R.id.layout_act_container);

        fragmentManager = getSupportFragmentManager();
        // Read before the switch so the route decides all window setup; a missing extra yields -1.
        int value = getIntent().getIntExtra(ROUTER_VALUE, -1);
        Window window = getWindow();
        // After recreation the fragment manager has already re-attached the old fragment, so
        // finding it here keeps every case's null check from adding a duplicate with another
        // replace.
        if (!TextUtils.isEmpty(fragmentTag)) {
            try {
                // The cast is wrapped because a fragment under this tag that is not a BaseFragment
                // would throw; in that case currentFragment stays null and a new fragment is
                // created.
                currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Window and status-bar setup in each case runs on every creation, while fragment creation
        // and argument wiring run only when no restored fragment was found.
        switch (value) {
            case ROUTER_TIMELINE:
                BTStatusBarUtil.setSystemFullScreenSpecial(this, false);
                // Same pattern in every case: create via newInstance, derive the tag from the
                // class name, then replace whatever is in the container so exactly one fragment
                // remains.
                if (currentFragment == null) {
                    currentFragment = TimelineFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;

            case ROUTER_TIMELINE_LOCAL:
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                if (currentFragment == null) {
                    currentFragment = TimeLineLocalFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    // Extras are read only for a freshly created fragment; a restored fragment
                    // keeps the state it already had. The cast is unchecked and yields null when
                    // the extra is missing.
                    ArrayList<Long> clipedIds = (ArrayList<Long>) getIntent().getSerializableExtra("video_cliped_ids");
                    boolean newBabyFd = getIntent().getBooleanExtra("new_baby_fd", false);
                    boolean firstAct = getIntent().getBooleanExtra("new_baby_fd_first_activity", false);
                    boolean noPermissionCanGo = getIntent().getBooleanExtra("noPermissionCanGo", false);
                    // Keeps the screen on while this route's new fragment runs; the flag is added
                    // only when the intent sets new_baby_fd.
                    if (newBabyFd) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    ((TimeLineLocalFragment) currentFragment).setClipedIds(clipedIds);
                    ((TimeLineLocalFragment) currentFragment).setNewBabyFd(newBabyFd);
                    ((TimeLineLocalFragment) currentFragment).setFirstAct(firstAct);
                    ((TimeLineLocalFragment) currentFragment).setNoPermissionCanGo(noPermissionCanGo);
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;
            case ROUTER_TIMELINE_LITCLASS:
                if (currentFragment == null) {
                    currentFragment = LitClassZoneFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;
            case ROUTER_TIMELINE_SEARCH:
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimelineSearchFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;
            case ROUTER_UPLOAD_RECORDER:
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = UploadRecorderFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;
            case ROUTER_TIMELINE_CELL:
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimeLineCellFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;

            // Unlike the neighbouring routes, this one only hides the soft keyboard: it neither
            // sets the page background nor adds the resize adjustment.
            case ROUTER_TIMELINE_SEARCH_CALENDER: {
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (currentFragment == null) {
                    currentFragment = TimelineSearchCalenderFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
            }
            break;
            case ROUTER_TIMELINE_SEARCH_CALENDER_RESULT: {
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimelineCalenderSearchResultListFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
            }
            break;
            case ROUTER_TIMELINE_TAG_ACTIVITY_LIST: {
                // Missing extras give 0 for both ids and null for the name; these values are
                // passed straight into the fragment factory, which startTimelineTagActivityList
                // fills under the same keys.
                long bid = getIntent().getLongExtra("babyId", 0L);
                long tagId = getIntent().getLongExtra("tagId", 0);
                String tagName = getIntent().getStringExtra("tagName");
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimelineTagActivityListFragment.newInstance(bid,tagId,tagName);
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
            }
            break;
            case ROUTER_TIMELINE_WORKS_ACTIVITY_LIST: {
                long bid = getIntent().getLongExtra("babyId", 0L);
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimelineWorksActivityListFragment.newInstance(bid);
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
            }
            break;
            case ROUTER_TIMELINE_MONTH_LIST: {
                BTStatusBarUtil.setSwitchFullScreen(this, getResources().getColor(R.color.status_bar_white));
                containerView.setBackgroundResource(R.color.bg_page);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (currentFragment == null) {
                    currentFragment = TimelineMonthFragment.newInstance();
                    fragmentTag = currentFragment.getClass().getSimpleName();
                    fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, fragmentTag).commit();
                }
                break;
            }

            // Any route not listed, including -1 from a missing extra, closes the screen without
            // attaching a fragment, so currentFragment stays null for the remaining callbacks.
            default:
                finish();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a bare route intent without extras; routes that read extras, such as the tag list,
     * need those added by the caller or one of the start helpers below.
     */
    public static Intent buildActiIntent(Context context, @RouterValue int value) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, value);
        return intent;
    }

    /**
     * Puts the baby id under "bid" and the search type under "act_search_type"; onCreate itself
     * reads neither for this route. Any exception from startActivity is printed and swallowed, so
     * the caller gets no failure signal.
     */
    public static void startTimelineSearch(Context context, int actSearchActive,long bid) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, ROUTER_TIMELINE_SEARCH);
        intent.putExtra("bid", bid);
        intent.putExtra("act_search_type", actSearchActive);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "babyId", "tagId" and "tagName" keys that the ROUTER_TIMELINE_TAG_ACTIVITY_LIST
     * case reads; a launch failure is printed and ignored.
     */
    public static void startTimelineTagActivityList(Context context, long bid,long tagId,String tagName) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, ROUTER_TIMELINE_TAG_ACTIVITY_LIST);
        intent.putExtra("babyId", bid);
        intent.putExtra("tagId", tagId);
        intent.putExtra("tagName", tagName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Supplies "babyId" for the works list route, which reads only that extra; launch failures are
     * printed and ignored.
     */
    public static void startTimelineWorksActivityList(Context context, long bid) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, ROUTER_TIMELINE_WORKS_ACTIVITY_LIST);
        intent.putExtra("babyId", bid);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment gets first refusal: if it reports the key as handled the activity's default
     * handling, such as back navigation, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors onKeyDown so a fragment that consumes a key-down can also consume the matching
     * key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentFragment != null && currentFragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Results are filtered before any fragment sees them: only RESULT_OK passes, and only the
     * listed request codes are acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so neither the share branch nor the forwarded
        // codes below ever receive them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A baby id of 0, from missing data or a missing "bid" extra, means no target was picked
        // and nothing happens.
        if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            if (bid != 0) {
                if (currentFragment != null) {
                    // Dispatches by concrete type because the share handler is declared on each
                    // fragment rather than on BaseFragment; hosted types not listed, such as the
                    // local or upload fragments, ignore the result.
                    if (currentFragment instanceof TimelineFragment) {
                        ((TimelineFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof LitClassZoneFragment) {
                        ((LitClassZoneFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimelineSearchFragment) {
                        ((TimelineSearchFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimeLineCellFragment) {
                        ((TimeLineCellFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimelineCalenderSearchResultListFragment) {
                        ((TimelineCalenderSearchResultListFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimelineTagActivityListFragment) {
                        ((TimelineTagActivityListFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimelineWorksActivityListFragment) {
                        ((TimelineWorksActivityListFragment) currentFragment).onClickShare2Timeline(bid);
                    } else if (currentFragment instanceof TimelineMonthFragment) {
                        ((TimelineMonthFragment) currentFragment).onClickShare2Timeline(bid);
                    }
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE) {
            // nothing to do for this request
        } else if (requestCode == 201) {
            // These two request codes are passed through unchanged so the hosted fragment can read
            // the returned data itself.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 212) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The base activity is notified first, then the grant is passed on only to the timeline and
     * local fragments; other hosted fragments never receive it.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (currentFragment != null) {
            if (currentFragment instanceof TimelineFragment) {
                ((TimelineFragment) currentFragment).onPermissionsAllGranted(requestCode, perms);
            } else if (currentFragment instanceof TimeLineLocalFragment) {
                ((TimeLineLocalFragment) currentFragment).onPermissionsAllGranted(requestCode, perms);
            }
        }
    }

    /**
     * Unlike the grant path, this does not call the base implementation; only the timeline and
     * local fragments hear about denial.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean always) {
        if (currentFragment != null) {
            if (currentFragment instanceof TimelineFragment) {
                ((TimelineFragment) currentFragment).onPermissionsDenied(requestCode, perms, always);
            } else if (currentFragment instanceof TimeLineLocalFragment) {
                ((TimeLineLocalFragment) currentFragment).onPermissionsDenied(requestCode, perms, always);
            }
        }
    }

    /**
     * Reports the hosted fragment's page name so each route is logged under its own name; before a
     * fragment exists the base name is used.
     */
    @Override
    public String getPageName() {
        if (currentFragment != null) {
            return currentFragment.getPageName();
        }
        return super.getPageName();
    }


    /**
     * Resets the fragment's creation time instead of any activity-level timer, which keeps timing
     * tied to the visible content.
     */
    @Override
    public void resetBackTime() {
        if (currentFragment != null) {
            currentFragment.resetFragmentCreateTime();
        }
    }


    /**
     * Back logging is delegated to the fragment, and nothing is logged when no fragment was
     * attached.
     */
    @Override
    public void addBackLog() {
        if (currentFragment != null) {
            currentFragment.addBackLog();
        }
    }

    /**
     * Fixed to false for every route, independent of which fragment is hosted.
     */
    @Override
    public boolean needMonitorBack() {
        return false;
    }

    /**
     * Also fixed to false regardless of the hosted fragment.
     */
    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the tag read back at the top of onCreate; it may be null if the activity
        // finished in the default branch before any fragment was attached.
        outState.putString("fragmentTag", fragmentTag);
    }
}
