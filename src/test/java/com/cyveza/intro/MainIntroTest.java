/*
 * Runs the intro screen under Robolectric, with Host setting the permission and wifi state
 * beforehand. One test grants everything and follows the intent the intro starts into
 * MainActivity, checking its tab bar. The other two answer the intro's permission request with
 * denials, fully or partly, and expect the authority dialog instead of a next screen.
 */
package com.cyveza.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyveza.Host;
import com.cyveza.MainActivity;
import com.cyveza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainIntroTest {
    @Test
    public void grantedShowsVersionAndOpensMainActivityWithFourTabs() throws Exception {
        Host.grantPermissions();
        // With permissions granted and this wifi state, the checks below expect the firmware text
        // at once and the move to MainActivity after time is run.
        Host.joinWifi("0.0.0.0", "<unknown ssid>");
        MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
        assertEquals("1.1.5", ((TextView) intro.findViewById(R.id.textview_firmware)).getText().toString());

        // After 1.2 s of run time the intro must have started MainActivity and be finishing
        // itself.
        Host.run(1200);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // MainActivity is built from the very intent the intro started, so it gets whatever that
        // intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // mTabHost is static, so it is read from the class once setup has run onCreate.
        TabWidget tabs = MainActivity.mTabHost.getTabWidget();
        assertEquals(4, tabs.getTabCount());
        // Index 3 is the settings tab; its label is read from the tab view's android.R.id.title.
        assertEquals(main.getString(R.string.tab_setting),
                ((TextView) tabs.getChildTabViewAt(3).findViewById(android.R.id.title)).getText().toString());
        assertEquals(0, MainActivity.mTabHost.getCurrentTab());
    }

    @Test
    public void deniedAsksForEveryCheckedPermissionThenShowsAuthorityDialogAndFinishes() throws Exception {
        // No permissions are granted here, so setup makes the intro request them, and the last
        // request is the one checked.
        MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertTrue(asked.contains(Manifest.permission.NEARBY_WIFI_DEVICES));

        // Every requested permission is answered as denied, fed back with the same request code
        // the intro used.
        int[] results = new int[asked.size()];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.run(100);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.App_authority), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void grantingOnlyTheMediaPermissionsStillShowsTheAuthorityDialog() throws Exception {
        MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // Empties the started-activity queue, so the assertNull below only sees activities started
        // after the results come in.
        shadowOf(intro).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Only the first two requested permissions, which the test name calls the media ones, are
        // granted.
        results[0] = results[1] = PackageManager.PERMISSION_GRANTED;
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.run(1200);

        // Even after 1.2 s nothing is started, and the authority dialog shows instead.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals(intro.getString(R.string.App_authority), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
