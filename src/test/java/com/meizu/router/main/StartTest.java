/*
 * Launches the splash and advances the host so it hands over to MainActivity, then checks that the
 * home tab is showing. It switches the bottom bar to the user tab and checks that this tab shows
 * while home is hidden. Both fragments are found by their simple class names as tags.
 */
package com.meizu.router.main;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.meizu.router.home.HomeFragment;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.user.UserMainFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Open the app: the launcher's splash leads to the main screen and its two fragment tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        HostEnvironment.start();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void splashOpensMainScreenWithHomeAndUserTabs() {
        Activity welcome = HostEnvironment.launch(WelcomeActivity.class);
        // The handover happens only once the host is advanced, and 1000 must cover it.
        HostEnvironment.advance(1000);

        MainActivity main = (MainActivity) HostEnvironment.topActivity();
        // Either state is accepted, since the splash may still be tearing down.
        assertTrue(welcome.isFinishing() || welcome.isDestroyed());
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        assertTrue(home.isVisible());

        main.getBottomBar().setCurrentItem(2);
        // A zero advance lets the tab switch run before the fragment lookup.
        HostEnvironment.advance(0);
        Fragment user = main.getSupportFragmentManager().findFragmentByTag(UserMainFragment2.class.getSimpleName());
        assertNotNull(user);
        assertTrue(user.isVisible());
        assertTrue(home.isHidden());
    }
}
