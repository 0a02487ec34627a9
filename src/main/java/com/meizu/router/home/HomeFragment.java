/*
 * Shows the home screen as a two-tab pager, with all devices on the first tab and common devices
 * on the second, under a title bar whose background depends on the hour. onViewCreated builds
 * HomePagerAdapter, attaches it to the ViewPager and hands the pager to the tab strip, which then
 * forwards page events to this fragment. The title bar's start button opens the record screen with
 * devices from DeviceManager, and its end button opens the scan screen. The adapter writes back
 * into allDevicesFragment and commonDevicesFragment, so those fields follow the instances the
 * pager shows.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.PagerSlidingTabStrip;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final boolean DEBUG = Log.DEBUG;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private BaseFragment allDevicesFragment;
    private BaseFragment commonDevicesFragment;

    // 0: morning (6-12), 1: afternoon (12-18), 2: evening
    private int getDayPeriod() {
        Calendar calendar = Calendar.getInstance();
        // Hours before 6 also fall to the last case: at 5 the method returns 2, at 12 it returns
        // 1, at 18 it returns 2.
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour_of_day >= 6 && hour_of_day < 12) {
            return 0;
        } else if(hour_of_day >= 12 && hour_of_day < 18) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.downloadPagerSlidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.downloadViewPager);
        // The adapter is built here because its constructor reaches the fragment manager through
        // getActivity(), which needs an attached activity.
        pagerAdapter = new HomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color_default));
        tabStrip.setViewPager(viewPager);
        // Page events arrive through the tab strip rather than from the pager directly; the three
        // callbacks below have empty bodies.
        tabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        DensityUtil.setWindowStyle(getActivity().getWindow(), false);
    }

    @Override
    protected void initTitleBar() {
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(0xc0);
            // Example: at 14:00 getDayPeriod returns 1 and the afternoon drawable is used.
            if(getDayPeriod() == 0) {
                titleBarLayout.setTitleBackgroundDrawable(getResources().getDrawable(R.drawable.home_main_title_morning_bg));
            } else if(getDayPeriod() == 1) {
                titleBarLayout.setTitleBackgroundDrawable(getResources().getDrawable(R.drawable.home_main_title_afternoon_bg));
            } else {
                titleBarLayout.setTitleBackgroundDrawable(getResources().getDrawable(R.drawable.home_main_title_evening_bg));
            }
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(null);
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setTitleStartButtonVisibility(View.VISIBLE);
            titleBarLayout.setTitleStartButtonDrawable(R.drawable.home_main_history_entry_selector);
            titleBarLayout.setTitleStartButtonText(getString(R.string.home_record_title));
            titleBarLayout.setTitleStartButtonOnClickListener(historyClickListener);
            titleBarLayout.setTitleEndButtonOnClickListener(addDeviceClickListener);
            titleBarLayout.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.home_add_devices_selector));
            titleBarLayout.setTitleEndButtonText(getString(R.string.main_add_device_to_list));
            titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Gathers the devices from both DeviceManager lookups into one list and converts it with
     * HomeDevice.toImmutableList. The result is copied into a new ArrayList and passed as a
     * parcelable extra under device_list to HomeRecordActivity.
     */
    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList allDevice = new ArrayList<>();
            allDevice.addAll(DeviceManager.getInstance().getDevices(512));
            allDevice.addAll(DeviceManager.getInstance().getDevices(768));
            Intent intent = new Intent(getActivity(), HomeRecordActivity.class);
            intent.putParcelableArrayListExtra("device_list", new ArrayList<>(HomeDevice.toImmutableList(allDevice)));
            startActivity(intent);
        }
    };


    View.OnClickListener addDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), HomeScanActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Fixed two-page adapter: slot 0 holds HomeFragment2 and slot 1 holds CommonDevicesFragment.
     * getCount is always 2 because the array is never resized.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        private final BaseFragment[] fragments;

        public HomePagerAdapter() {
            super(getActivity().getSupportFragmentManager());
            allDevicesFragment = new HomeFragment2();
            commonDevicesFragment = new CommonDevicesFragment();
            fragments = new BaseFragment[]{allDevicesFragment, commonDevicesFragment};
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        /**
         * FragmentPagerAdapter can return a fragment it already holds instead of calling getItem.
         * So the returned instance replaces the array slot and the matching outer field. Without
         * this, getFragment and the outer fields could point at fragments the pager is not
         * showing.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            if (position == 0) {
                allDevicesFragment = fragment;
            } else {
                commonDevicesFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the common tab title.
            return position == 0 ? HomeFragment.this.getString(R.string.main_tab_all) : HomeFragment.this.getString(R.string.main_tab_common);
        }

        public BaseFragment getFragment(int position) {
            return fragments[position];
        }
    }
}
