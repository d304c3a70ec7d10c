/*
 * Hosts a two-page location picker: page 0 shows the photo location and page 1 the current
 * location, with the ViewPager and the TabLayout kept in step. Intent extras are read once in
 * onCreate and passed into both page views. They also decide which page opens first and whether
 * the manual-entry screen is launched at once. onResume checks location permissions a single time,
 * then either asks for them or starts the current-location lookup, which runs at most once per
 * instance. A location picked from a page, from search or from manual entry is handed back through
 * setResult, and the activity finishes.
 */
package com.dw.btime;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.location.LatLong;
import com.dw.btime.view.LocationBaseView;
import com.dw.btime.view.LocationCurrentView;
import com.dw.btime.view.LocationPhotoView;

import java.util.ArrayList;
import java.util.List;

public class LocationTabActivity extends BaseActivity implements LocationBaseView.OnLocationTabListItemClickListener{

    /**
     * Passed to PermissionTool.requestPermissions and matched again in onActivityResult, where a
     * return for this code starts the lookup if both location permissions are then held.
     */
    public static final int REQUEST_LOCATION_PERMISSION_CODE = 0x1771;

    private int currentTab = 0;
    private View[] pageViews;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String title;
    private String address;
    private String distance;
    /**
     * These coordinates stay 0 unless the matching LatLong extra is present, and 0 is passed on to
     * the page views as is.
     */
    private double activityLatitude = 0;
    private double activityLongitude = 0;
    private double photoLatitude = 0;
    private double photoLongitude = 0;
    private LatLong photoLocation;
    private LatLong activityLocation;
    /**
     * Whether the current-location page opens first; readIntentExtras may force it to true.
     */
    private boolean isCurrent = false;
    /**
     * True when a photo location came in, or when an activity location came in while isCurrent was
     * false.
     */
    private boolean hasLocation = false;
    /**
     * When true, onCreate opens the manual-entry screen and onResume skips the whole permission
     * check.
     */
    private boolean manual = false;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private PermissionObj coarsePermission;
    private PermissionObj finePermission;
    /**
     * Refilled on each permission check and then replaced by the list that
     * PermissionTool.checkPermissions returns.
     */
    private List<PermissionObj> permissions = new ArrayList<>();
    private boolean unusedFlag;
    /**
     * Cleared after the first check in onResume, so permissions are checked and requested once per
     * instance rather than on every resume.
     */
    private boolean needsPermissionCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_tab);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_location);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finishActivity();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                Intent intent = new Intent(LocationTabActivity.this, LocationSearchActivity.class);
                intent.putExtra("city", getCity());
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SEARCH_LOCATION);
            }
        });
        // Must run before initPageViews and the isCurrent check below, since both use the
        // fields read from the intent here.
        readIntentExtras();

        tabLayout = (TabLayout) findViewById(R.id.location_tab);
        if (tabLayout != null) {
            // Titles are added only when the list is empty, in page order: photo first, then
            // current.
            if (tabTitles.isEmpty()) {
                tabTitles.add(getResources().getString(R.string.str_location_photo));
                tabTitles.add(getResources().getString(R.string.str_location_current));
                tabLayout.setTabs(tabTitles);
            }
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    if (position >= 0) {
                        switch (position) {
                            case 0:
                                // Returning early for the tab that is already current avoids
                                // calling switchToTab, and with it the page's onTabSelected hook,
                                // a second time.
                                if (currentTab == 0) {
                                    return;
                                }
                                switchToTab(0);
                                currentTab = 0;
                                break;
                            case 1:
                                if (currentTab == 1) {
                                    return;
                                }
                                switchToTab(1);
                                currentTab = 1;
                                break;
                        }
                    }
                }

                @Override
                public void onTabReselected(int position) {
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new LocationPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes onto the tab strip, so the selected tab follows the visible page.
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initPageViews();

        // isCurrent may have been forced true in readIntentExtras when no usable location came
        // in.
        if (isCurrent) {
            // Jumps straight to the current-location page and runs its onTabSelected hook;
            // currentTab itself is not updated here.
            switchToTab(1);
        } else {
            switchToTab(0);
        }

        // Both permission objects are built here but are only put into the request list in
        // onResume.
        coarsePermission = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION
                , getString(R.string.location_coarse_des));
        finePermission = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION
                , getString(R.string.location_fine_des));

        if (manual) {
            Intent intent = new Intent(this, LocationManualActivity.class);
            intent.putExtra("title", title);
            // Request code 94 is matched in onActivityResult, where the address from the manual
            // screen becomes this activity's result.
            startActivityForResult(intent, 94);
        }
    }

    /**
     * Set by the first requestCurrentLocation call even when no page view was available, so later
     * grants or results never start a second lookup.
     */
    private boolean locationRequested = false;
    @Override
    public void onResume() {
        super.onResume();
        // The list can be null here because it is overwritten with the return value of
        // PermissionTool.checkPermissions, which the code below also treats as possibly null.
        if (permissions == null) {
            permissions = new ArrayList<>();
        } else {
            permissions.clear();
        }
        if (!manual && needsPermissionCheck) {
            permissions.add(coarsePermission);
            permissions.add(finePermission);
            permissions = PermissionTool.checkPermissions(this, permissions);
            // If the returned list holds both permissions, the request dialog is shown only when
            // it has not been shown before; if it has, nothing more happens, since
            // needsPermissionCheck is cleared below. Any other result, including null, goes
            // straight to the location lookup.
            if (permissions != null && permissions.size() == 2) {
                if (!ConfigSp.getInstance().isLocationPermissionDialogShowed()) {
                    PermissionTool.requestPermissions(this, REQUEST_LOCATION_PERMISSION_CODE, permissions);
                }
            } else {
                requestCurrentLocation();
            }
            needsPermissionCheck = false;
        }
    }
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        requestCurrentLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isForever) {
        super.onPermissionsDenied(requestCode, perms, isForever);
        // Recording the denial makes the check in onResume skip the request dialog on later
        // openings of this screen.
        ConfigSp.getInstance().setLocationPermissionDialogShowed();
    }

    /**
     * Hides the empty state on the current-location page and asks that page for a location.
     */
    private void requestCurrentLocation() {
        if (!locationRequested && pageViews != null) {
            for (View view : pageViews) {
                if (view instanceof LocationCurrentView) {
                    ((LocationCurrentView) view).setEmptyVisible(false);
                    ((LocationCurrentView) view).getLocation();
                }
            }
        }
        locationRequested = true;
    }

    /**
     * Worked cases: with no location extras, hasLocation stays false, so isCurrent is forced true
     * and page 1 opens first. With only activity_loc and isCurrent true, hasLocation also stays
     * false and isCurrent stays true. With photo_loc present, hasLocation is true and isCurrent
     * keeps its extra value.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        address = intent.getStringExtra("address");
        distance = intent.getStringExtra("distance");
        isCurrent = intent.getBooleanExtra("isCurrent", false);
        manual = intent.getBooleanExtra("manual", false);
        photoLocation = (LatLong) intent.getSerializableExtra("photo_loc");
        activityLocation = (LatLong) intent.getSerializableExtra("activity_loc");
        if (photoLocation != null) {
            photoLatitude = photoLocation.latitude;
            photoLongitude = photoLocation.longitude;
            hasLocation = true;
        }
        if (activityLocation != null) {
            activityLatitude = activityLocation.latitude;
            activityLongitude = activityLocation.longitude;
            // An activity location counts toward hasLocation only when the caller did not set
            // isCurrent.
            if (!isCurrent) {
                hasLocation = true;
            }
        }
        if (!hasLocation) {
            isCurrent = true;
        }

    }

    /**
     * Index order must match the tab titles and the adapter: 0 is the photo page and 1 the current
     * page. The photo page gets the photo coordinates plus hasLocation. The current page gets the
     * activity coordinates without hasLocation.
     */
    private void initPageViews() {
        pageViews = new View[2];
        LocationPhotoView photoView = new LocationPhotoView(this);
        photoView.setValues(title, address, distance, photoLatitude, photoLongitude,
                isCurrent, hasLocation, manual);
        photoView.setListener(this);
        pageViews[0] = photoView;

        LocationCurrentView currentView = new LocationCurrentView(this);
        currentView.setValues(title, address, distance, activityLatitude, activityLongitude,
                isCurrent, manual);
        currentView.setListener(this);
        pageViews[1] = currentView;
    }

    /**
     * Asks the visible page for its city, which is sent to the search screen as "city". Returns
     * null when the pager is not set up or the page is not a LocationBaseView.
     */
    private String getCity() {
        if (viewPager == null) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        if (position >= 0 && position < pageViews.length) {
            View view = pageViews[position];
            if (view instanceof LocationBaseView) {
                return ((LocationBaseView) view).getCity();
            }
        }
        return null;
    }

    private void switchToTab(int position) {
        if (viewPager != null) {
            // Passing false to setCurrentItem jumps to the page without a scroll animation.
            viewPager.setCurrentItem(position, false);
        }
        notifyTabSelected(position);
    }

    private void notifyTabSelected(int position) {
        // The bound of 2 matches the two pages; out-of-range positions and pages not yet built are
        // ignored.
        if (position >= 0 && position < 2 && pageViews != null) {
            View view = pageViews[position];
            if (view != null && view instanceof LocationBaseView) {
                ((LocationBaseView) view).onTabSelected();
            }
        }
    }

    private void finishActivity() {
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each page gets its onDestroy hook first. The array is then dropped and the adapter
        // detached, so the pager no longer holds the pages.
        if (pageViews != null) {
            for (int i = 0; i < pageViews.length; i++) {
                View view = pageViews[i];
                if (view instanceof LocationBaseView) {
                    ((LocationBaseView) view).onDestroy();
                }
            }
            pageViews = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void tabListItemClick(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission return is handled before the resultCode test, so the lookup can start
        // whatever result code came back.
        if (requestCode == REQUEST_LOCATION_PERMISSION_CODE) {
            if (PermissionTool.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestCurrentLocation();
            }
        }
        if (resultCode != RESULT_OK) {
            return;
        } else {
            // The manual screen's "address" is returned under the "title" key together with its
            // manual flag; with no data, nothing is returned and the activity stays open.
            if (requestCode == 94) {
                if (data != null) {
                    address = data.getStringExtra("address");
                    boolean manual = data.getBooleanExtra("manual", false);
                    Intent intent = new Intent();
                    intent.putExtra("title", address);
                    intent.putExtra("manual", manual);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }  else if (requestCode == CommonUI.REQUEST_CODE_TO_SEARCH_LOCATION) {
                // Search results are passed through unchanged as this activity's result.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public String getPageName() {
        return "Act_Location_Tab";
    }

    /**
     * Fixed two-page adapter over pageViews. Each page object is the View itself, so
     * isViewFromObject compares by identity.
     */
    class LocationPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fallback views created here get no values or listener. Normally the views from
            // initPageViews are used.
            if (pageViews == null) {
                pageViews = new View[2];
            }
            View view = null;
            if (position >= 0 && position < pageViews.length) {
                view = pageViews[position];
            }
            if (view == null) {
                if (position == 0) {
                    view = new LocationPhotoView(LocationTabActivity.this);
                } else if (position == 1) {
                    view = new LocationCurrentView(LocationTabActivity.this);
                }
                // A created fallback view is stored back in pageViews, so later calls and
                // destroyItem find the same instance.
                pageViews[position] = view;
            }
            if (view != null) {
                container.addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view held in pageViews for that position rather than the passed object.
            // The view stays in the array, so instantiateItem can add it back later.
            if (pageViews != null && position >= 0 && position < pageViews.length) {
                View viewToRemove = pageViews[position];
                if (viewToRemove != null) {
                    container.removeView(viewToRemove);
                }
            }
        }
    }
}
