package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.FragmentDocument;
import com.talretra.electronichouse.activity.FragmentStudy;
import com.talretra.electronichouse.activity.FragmentTools;
import com.talretra.electronichouse.activity.FragmentTransistorIC;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.view.ResideLayout;
import com.talretra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** J2: the main screen's bottom tabs, its side pane and its back handling. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The listener does nothing; only the returned main screen is used.
        main = AppDriver.launchToMain((name, screen) -> { });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shownFragment() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the one the current destination shows.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void bottomTabsSwitchTheShownFragment() {
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        int[] tabs = {R.id.navigation_document, R.id.navigation_study, R.id.navigation_tools, R.id.navigation_transistor};
        Class<?>[] fragments = {FragmentDocument.class, FragmentStudy.class, FragmentTools.class, FragmentTransistorIC.class};
        // Before any click, the transistor tab's fragment is the one shown.
        assertTrue(shownFragment() instanceof FragmentTransistorIC);
        for (int i = 0; i < tabs.length; i++) {
            navView.findViewById(tabs[i]).performClick();
            // Settling lets the fragment transaction commit before the three checks.
            AppDriver.settle(100);
            assertEquals(tabs[i], nav.getCurrentDestination().getId());
            assertEquals(tabs[i], navView.getSelectedItemId());
            assertEquals(fragments[i], shownFragment().getClass());
        }
    }

    /** Plays the pane's slide as the frames would (the clock moves on, the draw pass calls computeScroll). */
    private static void slide(ResideLayout pane) {
        // 40 steps of 20 ms move the clock 800 ms, and computeScroll is called after each step as
        // a draw pass would call it.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pane.computeScroll();
        }
    }

    @Test
    public void menuOpensThePaneAndBackClosesItThenNeedsASecondBack() {
        ResideLayout pane = main.findViewById(R.id.reside_layout);
        assertFalse(pane.isOpen());
        // Lets the launch's posted work finish before the menu is tapped.
        AppDriver.settle(600);
        main.findViewById(R.id.iv_left).performClick();
        slide(pane);
        assertTrue(pane.isOpen());

        main.onBackPressed();
        slide(pane);
        assertFalse(pane.isOpen());
        // The first back only closes the pane, so no toast has been shown yet.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        // The second back, with the pane closed, only shows the warning and keeps the activity;
        // the third moves the task back instead of finishing.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // Leaving for real (when the task cannot move back) clears the ad download folder at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD");
        assertTrue(new File(download, ".youmicache").mkdirs());
        // Calling initDirectories directly must remove the download folder together with the
        // nested cache folder made above.
        DeviceUtil.initDirectories();
        assertFalse(download.exists());
    }
}
