/*
 * Hosts a two-page pager for one sensor device, a scene list page and a history record page, with
 * a tab strip, a follow star in the title bar and an image that shows off on the first page and on
 * on the other. The device arrives through onDeviceChanged, which keeps sensorDevice and deviceId
 * current and refreshes the title. deviceId also starts from the "device_id" argument read in
 * onCreate, and whichever value it holds when onViewCreated builds the adapter is what the two
 * child fragments receive.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.widget.PagerSlidingTabStrip;
import com.meizu.router.lib.widget.TitleBarLayout;

public class HomeSceneMainFragment extends HomeDetailAbsFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTabStrip;
    private SceneMainPagerAdapter pagerAdapter;
    private ImageView magneticImageView;
    private SensorDevice sensorDevice;
    private String deviceId;
    private BaseFragment sceneListFragment;
    private BaseFragment sceneHistoryFragment;

    /**
     * Does nothing until a device is set, then toggles the follow state and star like the bulb
     * page does.
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sensorDevice != null) {
                TitleBarLayout titleBarLayout = getTitleBarLayout();
                if (HomeFollowDb.isFollowed(sensorDevice.getDeviceId(), getActivity())) {
                    HomeFollowDb.removeFollow(sensorDevice.getDeviceId(), getActivity());
                    titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
                } else {
                    DeviceRecord record = new DeviceRecord(sensorDevice.getDeviceId(), sensorDevice.getName(), sensorDevice.getFirstAddress(), sensorDevice.getType(), System.currentTimeMillis(), sensorDevice.isSwitchOn());
                    HomeFollowDb.saveFollow(record, getActivity());
                    titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
                }
            }
        }
    };

    /**
     * Shows the device name unless it is empty or equals "Meizu_guard"; in those cases it shows
     * deviceId.
     */
    public void refreshTitle() {
        if (sensorDevice != null) {
            String deviceName = sensorDevice.getName();
            if (!TextUtils.isEmpty(sensorDevice.getName()) && !TextUtils.equals(deviceName, "Meizu_guard")) {
                getTitleBarLayout().setTitleText(deviceName);
            } else {
                getTitleBarLayout().setTitleText(deviceId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_main, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setTitleBackground(0xC0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleRightButtonVisibility(View.VISIBLE);
        titleBarLayout.setTitleRightButtonText(getString(R.string.home_device_follow));
        titleBarLayout.setTitleRightButtonOnClickListener(favoriteListener);
        // Without a device the star starts in its disabled look.
        if (sensorDevice != null && HomeFollowDb.isFollowed(sensorDevice.getDeviceId(), getActivity())) {
            titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
        } else {
            titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
        }
        magneticImageView = (ImageView) view.findViewById(R.id.magneticImageView);

        pagerTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new SceneMainPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pagerTabStrip.setViewPager(viewPager);
        pagerTabStrip.setOnPageChangeListener(this);
        // The page listener fires only on changes, so this call sets the image once for the
        // starting page.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        sensorDevice = (SensorDevice) device;
        if (sensorDevice != null) {
            // Replaces the argument value with the device's first address, which the title
            // fallback then shows.
            deviceId = sensorDevice.getFirstAddress();
            refreshTitle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. bundle is used without a null check, so the fragment must be
        // created with arguments.
        Bundle bundle = getArguments();
        deviceId = bundle.getString("device_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        DensityUtil.setWindowStyle(getActivity().getWindow(), false);
        refreshTitle();
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the off image and every other page shows the on image.
        if (position == 0) {
            magneticImageView.setImageResource(R.drawable.bg_magnetic_off);
        } else {
            magneticImageView.setImageResource(R.drawable.bg_magnetic_on);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds both child fragments once in its constructor, stores them in the outer fields and
     * registers them with the activity's support FragmentManager. FragmentPagerAdapter calls
     * getItem only when no fragment exists yet for a position.
     */
    public class SceneMainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final BaseFragment[] fragments;

        public SceneMainPagerAdapter() {
            super(HomeSceneMainFragment.this.getActivity().getSupportFragmentManager());
            sceneListFragment = HomeSceneMyFragment.newInstance(deviceId);
            sceneHistoryFragment = HomeSceneRecordFragment.newInstance(deviceId);
            fragments = new BaseFragment[]{
                    sceneListFragment,
                    sceneHistoryFragment
            };
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public BaseFragment getFragment(int position) {
            // Valid positions are 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // Position 0 is titled as the user's scenes and any other position as the history
            // record.
            if (position == 0) {
                // The magnetic image changes when a page is selected, in onPageSelected.
                title = HomeSceneMainFragment.this.getString(R.string.home_scene_my);
            } else {
                title = HomeSceneMainFragment.this.getString(R.string.home_device_historical_record);
            }
            return title;
        }
    }
}
