/*
 * Tests the launcher screen from a first start. It shows the version and then a policy dialog
 * linking to the agreement and privacy pages. Agreeing goes on through the permission gate to
 * main, and declining ends the process. Tests that grant the install permissions first skip the
 * permission steps. The others leave them ungranted, so the hint dialog, the system request and
 * the refusal dialog all appear, and a refusal is remembered in preferences for the next start.
 */
package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.talretra.electronichouse.activity.ActivityAccess;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.ads.PermissionHintDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.Arrays;

/** J1: the launcher screen, the policy dialog and the permission gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityAccess openToPolicyDialog() {
        ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class).setup().get();
        // The policy dialog appears only after the start screen's version animation, so the test
        // polls for up to 10 s.
        AppDriver.waitFor(() -> AppDriver.latestDialog() != null && AppDriver.latestDialog().isShowing(), 10000);
        assertEquals("版本 v3.1.1", ((TextView) access.findViewById(R.id.id_version)).getText().toString());
        return access;
    }

    /** Clicks the link span over the given words of the policy text; returns the asset page it opened. */
    private static String clickLink(ActivityAccess access, TextView policy, String words) {
        Spanned text = (Spanned) policy.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A link is matched by the exact text its span covers, so the brackets are part of the
            // words.
            if (words.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                AppDriver.settle(600);
                span.onClick(policy);
                // The asset file name given to the HtmlActivity identifies the page behind the
                // link.
                return AppDriver.next(access, HtmlActivity.class).getIntent().getStringExtra("assetFileName");
            }
        }
        // Fails the test when no span covers exactly those words.
        throw new AssertionError("no link over " + words);
    }

    @Test
    public void policyLinksOpenTheirPagesAndAgreeingReachesMain() throws Exception {
        AppDriver.grantInstallPermissions();
        ActivityAccess access = openToPolicyDialog();
        Dialog dialog = AppDriver.latestDialog();
        TextView policy = dialog.findViewById(R.id.tv_policy);
        assertEquals("protocol.html", clickLink(access, policy, "《用户协议》"));
        assertEquals("privacy.html", clickLink(access, policy, "《隐私政策》"));

        dialog.findViewById(R.id.tv_positive).performClick();
        assertFalse(dialog.isShowing());
        AppDriver.waitFor(() -> shadowOf(access).peekNextStartedActivity() != null, 10000);
        AppDriver.next(access, ActivityMain.class);
        assertTrue(access.isFinishing());
        // Agreeing leaves privateService false, while declining sets it true.
        assertFalse(AppPreferences.privateService.getPreference(PreferenceManager.getDefaultSharedPreferences(access)));
    }

    @Test
    public void decliningThePolicyEndsTheApp() {
        AppDriver.grantInstallPermissions();
        ActivityAccess access = openToPolicyDialog();
        // Starts at -1 so that reading 0 afterwards proves System.exit(0) was called.
        int[] exitStatus = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is let through, including the one needed to put the old
            // manager back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Recording the status and throwing stops the exit, and the exception ends the
                // click.
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            AppDriver.latestDialog().findViewById(R.id.tv_cancel).performClick();
        } catch (SecurityException expected) {
            // System.exit was called: the test JVM stays
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(access.isFinishing());
        assertNull(shadowOf(access).peekNextStartedActivity());
        assertTrue(AppPreferences.privateService.getPreference(PreferenceManager.getDefaultSharedPreferences(access)));
    }

    @Test
    public void backDuringTheVersionAnimationEndsTheStart() {
        AppDriver.grantInstallPermissions();
        ActivityController<ActivityAccess> controller = Robolectric.buildActivity(ActivityAccess.class).setup();
        // Back is pressed right after setup, while the version animation is still running, and the
        // screen is then destroyed.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Waiting 3.5 s passes the point where the policy dialog would have appeared, and neither
        // it nor a next screen may show.
        AppDriver.settle(3500);
        assertNull(AppDriver.latestDialog());
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    /** Agrees, answers the hint dialog and refuses the system's request; returns the "授权提示" dialog. */
    private static AlertDialog refusePermissions(ActivityAccess access) {
        // Without granted permissions, agreeing leads to the hint dialog, and its positive button
        // makes the real request.
        AppDriver.latestDialog().findViewById(R.id.tv_positive).performClick();
        AppDriver.waitFor(() -> AppDriver.latestDialog() instanceof PermissionHintDialog, 10000);
        AppDriver.latestDialog().findViewById(R.id.tv_positive).performClick();
        String[] asked = shadowOf(access).getLastRequestedPermission().requestedPermissions;
        // The request covers the whole AdHelper.permissions list at once.
        assertEquals(AdHelper.permissions.length, asked.length);
        shadowOf(access).getNextStartedActivity(); // the system's permission request
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every permission is answered as denied, using request code 1, and the screen then shows
        // its refusal dialog.
        access.onRequestPermissionsResult(1, asked, refused);
        AlertDialog alert = (AlertDialog) AppDriver.latestDialog();
        assertEquals("继续使用", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return alert;
    }

    @Test
    public void refusedPermissionsShowTheHintThenContinueAndAreNotAskedAgain() {
        ActivityAccess access = openToPolicyDialog();
        AlertDialog alert = refusePermissions(access);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(50);
        AppDriver.next(access, ActivityMain.class);

        // The next start remembers the refusal and goes straight on.
        ActivityAccess again = Robolectric.buildActivity(ActivityAccess.class).setup().get();
        AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        AppDriver.next(again, ActivityMain.class);
        assertTrue(AppPreferences.rejectPermission.getPreference(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void permissionsGrantedInTheSettingsGoOn() {
        ActivityAccess access = openToPolicyDialog();
        // The refusal dialog's negative button sends the user to the system settings.
        refusePermissions(access).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(50);
        Intent settings = shadowOf(access).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        AppDriver.grantInstallPermissions();
        // The grants are made before settings returns CANCELED, and main still opens, so the
        // screen acts on what is granted rather than on the result code.
        shadowOf(access).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppDriver.next(access, ActivityMain.class);
    }
}
