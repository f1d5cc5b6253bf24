/*
 * Drives the settings tab and the screens it opens, with a DashCam started per test by
 * Host.startCamera. openSettings brings the app up to the settings list and waits on command
 * numbers in camera.received(). Each test then clicks rows, builds the started screen with open,
 * and checks the payloads from camera.waitFor and the camera's config through configInt and
 * configText. Static app state is reset in setUp and the MainProtocol socket closed in tearDown,
 * so tests don't see each other's connection. rebootWait checks the timed restart that several
 * actions end in.
 */
package com.cyveza.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyveza.Host;
import com.cyveza.MainActivity;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.db.WiFiDBHelper;
import com.cyveza.stub.DashCam;
import com.cyveza.utils.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The settings tab and the screens it opens, against the camera stand-in, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySettingTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    private DashCam camera;
    /**
     * Set only by openSettings; tests that never call it leave main and list null.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        camera = Host.startCamera();
        MainActivity.currentclassNum = 0;
        MainProtocol.targetActivity = 0;
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        camera.stop();
        // Closes MainProtocol's static socket, so no connection from this test is left in that
        // shared state.
        MainProtocol.finishSocket();
    }

    /**
     * Polls up to 200 times with Host.run(100) between tries, then asserts once more, so a
     * condition that turns true on the last step still passes.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.run(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The app as its user starts it: live tab connected, then the settings tab loaded. */
    private void openSettings() throws Exception {
        Host.grantPermissions();
        Host.joinDeviceWifi();
        main = (MainActivity) Host.startApp();
        // Waits for command 40977 from the live tab, then clears the log so later received()
        // checks see only traffic from after this point.
        until(() -> camera.received().contains(40977));
        camera.clearLog();
        MainActivity.mTabHost.setCurrentTab(3);
        until(() -> camera.received().contains(8194));   // the live tab's last command, 1.5 s after it left
        list = main.findViewById(R.id.setting_listview);
    }

    private String subTitle(int row) {
        // Asks the adapter for a fresh row view, so the text reflects the adapter's current data
        // without waiting for the list to lay itself out again.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textViewSubTitle)).getText().toString();
    }

    /** Clicks a settings row and builds the screen it starts. */
    private Activity open(int row) {
        // The click passes a null view and id 0; only the position matters to the list's item
        // listener.
        list.performItemClick(null, row, 0);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The started screen is built from the same intent and taken through setup, so it runs
        // onCreate through onResume.
        return Robolectric.buildActivity(classOf(next.intent), next.intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A class name that can't be found becomes an AssertionError, so the test fails rather
            // than erroring out.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shown(String message) {
        // Checks every dialog shown so far, not just the latest, and passes only for an
        // AlertDialog still showing with exactly this message.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(message((AlertDialog) d))) return true;
        }
        return false;
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void press(AlertDialog d, int which) throws InterruptedException {
        d.getButton(which).performClick();
        // Runs 200 ms after the click, so work the click starts has time to act before the
        // caller's next check.
        Host.run(200);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        Host.run(200);
    }

    private static void back(Activity a) {
        // Sends both halves of the key press, since Activity handles back on the key-up that
        // follows a tracked key-down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The device restart wait: runs the delayed restart at once and checks what it does. */
    private void rebootWait(int seconds) throws Exception {
        // Called once the restart progress dialog is up; the latest dialog must carry the reboot
        // info message.
        assertEquals(main.getString(R.string.blackbox_reboot_info), message((AlertDialog) ShadowDialog.getLatestDialog()));
        camera.clearLog();
        // Moves the main looper's clock to one second short of the wait. For example, with 45 s it
        // stops at 44 s, when no 41022 may have been sent and the process must still be alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 1));
        assertNull(camera.waitFor(41022, 100));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The last second lets the delayed restart run. It must send 41022 with four zero bytes,
        // drop the socket and kill the app's own process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new byte[4], camera.waitFor(41022, 2000));
        assertNull(MainProtocol.mSock);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aPasswordFirstThenRowsShowTheConfig() throws Exception {
        // Offsets follow the layout the config helper below writes: 0 holds the record quality and
        // 244 the value parsed into app_pw_onoff. With 244 at 0, the settings tab asks for the
        // password first.
        camera.setConfigInt(244, 0);
        camera.setConfigInt(0, 2);
        camera.setConfigInt(12, 3);
        openSettings();
        // Loading the settings tab shows up as command 41012 at the camera.
        assertTrue(camera.received().contains(41012));
        AlertDialog login = alert();
        assertEquals(main.getString(R.string.Config_Login_Info), message(login));
        assertEquals("On", subTitle(2));
        assertEquals("Low", subTitle(6));
        assertEquals("High", subTitle(8));

        // While the login dialog is unanswered, clicking row 1 starts nothing.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) shadowOf(login).getView()).setText("87654321");
        press(login, DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert().isShowing());
        list.performItemClick(null, 1, 0);
        assertEquals(ActivityChangeSetPwd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bOptionIsSentCheckedAndShownOnTheList() throws Exception {
        openSettings();
        // Row 8 opens an ActivitySelect list, and option 3 is sent as the little-endian int 3
        // under command 40866.
        Activity select = open(8);
        ListView options = select.findViewById(R.id.setting_select_listview);
        options.performItemClick(null, 3, 0);
        assertArrayEquals(new byte[] {3, 0, 0, 0}, camera.waitFor(40866, 2000));
        // The accept mark moves to option 3 only after the reply comes, so this polls; option 2's
        // mark must then be gone.
        until(() -> options.getChildAt(3).findViewById(R.id.imageViewNavigationAccept).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, options.getChildAt(2).findViewById(R.id.imageViewNavigationAccept).getVisibility());
        assertEquals(3, camera.configInt(12));

        back(select);
        assertTrue(select.isFinishing());
        // Hands the select screen's result code and intent to main by hand, as when the user
        // returns; row 8 then reads High.
        shadowOf(main).receiveResult(new Intent(main, ActivitySelect.class), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("High", subTitle(8));
    }

    @Test
    public void cRecordQualityAsksSendsAndWaitsForTheRestart() throws Exception {
        openSettings();
        Activity quality = open(6);
        ((ListView) quality.findViewById(R.id.setting_select_listview)).performItemClick(null, 2, 0);
        assertEquals(main.getString(R.string.setting_recorder_quality_info), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[] {2, 0, 0, 0}, camera.waitFor(40961, 2000));
        // The progress dialog appears after the send, and the camera's quality field at offset 0
        // then reads 2, before the 45 s restart wait is checked.
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(2, camera.configInt(0));
        rebootWait(45);
    }

    @Test
    public void cPartitionAsksSendsAndWaitsForTheRestart() throws Exception {
        openSettings();
        // Row 21 opens ActivityPartitionSelect; option 1 goes out under 40882 and lands at offset
        // 60, followed by a 30 s restart wait.
        Activity partition = open(21);
        assertTrue(partition instanceof ActivityPartitionSelect);
        ((ListView) partition.findViewById(R.id.setting_select_listview)).performItemClick(null, 1, 0);
        assertEquals(main.getString(R.string.setting_partition_info), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, camera.waitFor(40882, 2000));
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, camera.configInt(60));
        rebootWait(30);
    }

    @Test
    public void dSettingsPasswordChangesAndResets() throws Exception {
        openSettings();
        Activity pwd = open(1);
        type(pwd, R.id.edittext_pwd, "11112222");
        type(pwd, R.id.edittext_pwd_confirm, "11112223");
        // A confirm that differs in its last digit is refused with the not-match message before
        // anything is sent.
        click(pwd, R.id.button_pwd_confirm);
        assertEquals(pwd.getString(R.string.setting_pwd_not_match), message(alert()));
        type(pwd, R.id.edittext_pwd_confirm, "11112222");
        click(pwd, R.id.button_pwd_confirm);
        // The new password is sent as its 8 ASCII bytes under 41088, then shown with two spaces
        // after "PASSWORD:" and stored in the 8 bytes at offset 236.
        assertArrayEquals("11112222".getBytes(StandardCharsets.US_ASCII), camera.waitFor(41088, 2000));
        until(() -> shown("PASSWORD:  11112222"));
        assertEquals("11112222", camera.configText(236, 8));

        // The reset puts the password back to 87654321, shown after the setting_pwd_name text.
        click(pwd, R.id.button_pwd_reset);
        until(() -> shown(pwd.getString(R.string.setting_pwd_name) + " 87654321"));
        assertEquals("87654321", camera.configText(236, 8));
    }

    @Test
    public void eWifiPasswordIsSentAndSaved() throws Exception {
        openSettings();
        Activity wifi = open(4);
        // Seven characters are refused with the length message; eight are accepted.
        type(wifi, R.id.edittext_wifi_password, "abcd123");
        type(wifi, R.id.edittext_wifi_password_confirm, "abcd123");
        click(wifi, R.id.button_wifi_password_confirm);
        assertEquals(wifi.getString(R.string.setting_wifi_password_length), message(alert()));
        type(wifi, R.id.edittext_wifi_password, "abcd1234");
        type(wifi, R.id.edittext_wifi_password_confirm, "abcd1234");
        click(wifi, R.id.button_wifi_password_confirm);
        // The payload is 16 bytes for an 8-character password, matching the 16-byte field read
        // back at offset 124.
        assertEquals(16, camera.waitFor(41009, 2000).length);
        until(() -> shown(wifi.getString(R.string.setting_wifi_password_conplete2)));
        assertEquals("abcd1234", camera.configText(124, 16));
        // The password is also saved in the app's wifilist table under the ssid Host uses.
        try (Cursor c = new WiFiDBHelper(wifi).getReadableDatabase()
                .rawQuery("select password from wifilist where ssid=?", new String[] {Host.SSID})) {
            assertTrue(c.moveToFirst());
            assertEquals("abcd1234", c.getString(0));
        }
    }

    @Test
    public void fDateAndTimeChecksAndSends() throws Exception {
        openSettings();
        Activity date = open(10);
        DatePicker day = date.findViewById(R.id.datepicker_date);
        TimePicker time = date.findViewById(R.id.timepicker_time);
        // A date in 2040 is refused with a titled error dialog, and no 40977 arrives within 100
        // ms.
        day.updateDate(2040, 0, 1);
        click(date, R.id.button_date_and_time_confirm);
        assertEquals(date.getString(R.string.setting_date_and_time_title), shadowOf(alert()).getTitle().toString());
        assertEquals(date.getString(R.string.setting_date_and_time_error), message(alert()));
        assertNull(camera.waitFor(40977, 100));
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        // DatePicker months count from 0, so 5 is June. The payload is six little-endian ints:
        // 2025 (0x07e9 gives e9 07), month 6, day 7, hour 10, minute 20 and seconds 0, 24 bytes in
        // all.
        day.updateDate(2025, 5, 7);
        time.setHour(10);
        time.setMinute(20);
        click(date, R.id.button_date_and_time_confirm);
        byte[] sent = camera.waitFor(40977, 2000);
        assertArrayEquals(new byte[] {(byte) 0xe9, 7, 0, 0, 6, 0, 0, 0, 7, 0, 0, 0, 10, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0}, sent);
        until(() -> shown(date.getString(R.string.setting_date_and_time_conplete)));
    }

    /**
     * For rows that ask for confirmation straight from the list. The positive button sends cmd
     * with four zero bytes, then the progress dialog and a 50 s restart wait follow.
     */
    private void confirmAndRestart(int row, int info, int cmd) throws Exception {
        openSettings();
        list.performItemClick(null, row, 0);
        assertEquals(main.getString(info), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[4], camera.waitFor(cmd, 2000));
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        rebootWait(50);
    }

    @Test
    public void gSdCardFormatAsksSendsAndWaitsForTheRestart() throws Exception {
        confirmAndRestart(20, R.string.setting_sdcard_format_info, 40991);
    }

    @Test
    public void gFactoryResetAsksSendsAndWaitsForTheRestart() throws Exception {
        // Offset 12, set to 3 here, must read 2 after the factory reset.
        camera.setConfigInt(12, 3);
        confirmAndRestart(22, R.string.setting_factory_format_info, 41044);
        assertEquals(2, camera.configInt(12));
    }

    @Test
    public void hFirmwareAndAppInformationShowTheirVersions() throws Exception {
        openSettings();
        Activity firmware = open(24);
        // The firmware screen shows the camera's firmware string; back finishes it before the app
        // information row is opened.
        assertTrue(Host.texts(firmware.getWindow().getDecorView()).contains("V1.0-T5S-STUB"));
        back(firmware);
        assertTrue(firmware.isFinishing());
        Activity info = open(25);
        // The app information screen shows 1.1.5, the same version the intro test reads.
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains("1.1.5"));
    }

    @Test
    public void iBackOnTheSettingsTabAsksToExit() throws Exception {
        openSettings();
        // Back on the settings tab doesn't finish the activity; it asks the exit question first.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.app_exit_quest), message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Confirming sends 41022 with four zero bytes, as the timed restart does, clears mSock and
        // finishes main.
        assertArrayEquals(new byte[4], camera.waitFor(41022, 2000));
        assertNull(MainProtocol.mSock);
        assertTrue(main.isFinishing());
    }

    private static byte[] config(int quality, String firmware, String pwd, int crc) {
        // Builds a 256-byte little-endian config block: quality at 0, 1 at 160 and at 244, crc at
        // 252, the firmware ASCII from 100 and the password ASCII from 236.
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, quality).putInt(160, 1).putInt(244, 1).putInt(252, crc);
        // The absolute putInt calls leave the position at 0, so it is set before each relative put
        // of the strings.
        b.position(100);
        b.put(firmware.getBytes(StandardCharsets.US_ASCII));
        b.position(236);
        b.put(pwd.getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    @Test
    public void configParseKeepsOldValuesOnAShortPayloadAndReadsTheFirmwareString() {
        byte[] b = config(2, "V1.2-T5S", "12345678", 7);
        CNSConfig config = new CNSConfig();
        // The static fields that parsing sets are reset first, so the asserts below show values
        // set by this parse.
        MainProtocol.SDriveOn = false;
        MainProtocol.VER_CHECK = 0;
        Logger.enableLog();
        try {
            config.setBytes(b);
        } finally {
            Logger.disableLog();
        }
        // Parsing must log an app_pw line, but no log line may contain the password itself.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("app_pw")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("12345678"));
        assertEquals(2, config.nRecordQuality);
        assertEquals(1, config.uDisableGsensor);
        assertEquals("12345678", config.Setting_PWD());
        assertEquals(1, config.app_pw_onoff);
        assertEquals(7, config.nCRC);
        assertTrue(MainProtocol.SDriveOn);
        // Firmware V1.2-T5S gives VER_CHECK 1; the next block with V2.0 gives 2.
        assertEquals(1, MainProtocol.VER_CHECK);

        config.setBytes(config(0, "V2.0", "00000000", 0));
        assertEquals(2, MainProtocol.VER_CHECK);
        // A 255-byte block, one byte short, changes nothing: quality stays 0, the password stays
        // 00000000 and VER_CHECK stays 2.
        config.setBytes(Arrays.copyOf(config(1, "V1.0", "11111111", 0), 255));
        assertEquals(0, config.nRecordQuality);
        assertEquals("00000000", config.Setting_PWD());
        assertEquals(2, MainProtocol.VER_CHECK);
    }

    private static void checks(Activity a, int pwd, int confirm, int button, int... messages) {
        // Seven password/confirm pairs, in order: empty password, empty confirm, 7 characters,
        // 9-character confirm, a space in the password, a space in the confirm, and a mismatch.
        // The messages must be passed in the same order.
        String[][] entries = {{"", "11112222"}, {"11112222", ""}, {"1111222", "11112222"}, {"11112222", "111122223"},
                {"1111 222", "11112222"}, {"11112222", "1111 222"}, {"11112222", "22221111"}};
        for (int i = 0; i < entries.length; i++) {
            type(a, pwd, entries[i][0]);
            type(a, confirm, entries[i][1]);
            // No time is run after the click, so each refusal must show its dialog at once; the
            // assert message names the failing pair.
            a.findViewById(button).performClick();
            assertEquals(entries[i][0] + "/" + entries[i][1], a.getString(messages[i]), message(alert()));
        }
    }

    @Test
    public void passwordChecksRefuseWithTheirMessages() throws Exception {
        camera.setConfigInt(244, 0);
        openSettings();
        String[] entries = {"", "1234", "12345679"};
        int[] toasts = {R.string.setting_wifi_password_empty, R.string.setting_wifi_password_length,
                R.string.setting_wifi_password_not_match};
        // Empty, 4-character and wrong 8-character entries give their toasts, and each refusal
        // replaces the login dialog with a new showing one.
        for (int i = 0; i < entries.length; i++) {
            AlertDialog login = alert();
            ((EditText) shadowOf(login).getView()).setText(entries[i]);
            press(login, DialogInterface.BUTTON_POSITIVE);
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(alert() != login && alert().isShowing());
        }
        // Cancelling the login goes back to tab 0.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, MainActivity.mTabHost.getCurrentTab());

        // Both password screens are built without an intent and must refuse all seven pairs.
        checks(Robolectric.buildActivity(ActivityChangeSetPwd.class).setup().get(), R.id.edittext_pwd,
                R.id.edittext_pwd_confirm, R.id.button_pwd_confirm, R.string.setting_pwd_empty,
                R.string.setting_pwd_confirm_empty, R.string.setting_pwd_length, R.string.setting_pwd_confirm_length,
                R.string.setting_pwd_space, R.string.setting_pwd_confirm_space, R.string.setting_pwd_not_match);
        checks(Robolectric.buildActivity(ActivityWifiPassword.class).setup().get(), R.id.edittext_wifi_password,
                R.id.edittext_wifi_password_confirm, R.id.button_wifi_password_confirm,
                R.string.setting_wifi_password_empty, R.string.setting_wifi_password_confirm_empty,
                R.string.setting_wifi_password_length, R.string.setting_wifi_password_confirm_length,
                R.string.setting_wifi_password_space, R.string.setting_wifi_password_confirm_space,
                R.string.setting_wifi_password_not_match);
        // Zero-timeout waits show that no password command was sent at any point in this test.
        assertNull(camera.waitFor(41088, 0));
        assertNull(camera.waitFor(41009, 0));
    }

    @Test
    public void failedRepliesAndSendsShowTheirErrors() throws Exception {
        // A result of -1 set for a command makes the camera refuse it.
        camera.setResult(40866, -1);
        camera.setResult(40977, -1);
        openSettings();
        Activity select = open(8);
        ListView options = select.findViewById(R.id.setting_select_listview);
        options.performItemClick(null, 3, 0);
        // After the refused send, the accept mark stays on option 2 and the camera's offset 12
        // keeps 2.
        until(() -> shown(select.getString(R.string.setting_save_error)));
        assertEquals(View.VISIBLE, options.getChildAt(2).findViewById(R.id.imageViewNavigationAccept).getVisibility());
        assertEquals(View.GONE, options.getChildAt(3).findViewById(R.id.imageViewNavigationAccept).getVisibility());
        assertEquals(2, camera.configInt(12));
        back(select);

        Activity date = open(10);
        ((DatePicker) date.findViewById(R.id.datepicker_date)).updateDate(2025, 5, 7);   // the host's clock says 1970
        click(date, R.id.button_date_and_time_confirm);
        // The date is sent but refused, so the same error dialog shows.
        assertNotNull(camera.waitFor(40977, 2000));
        until(() -> shown(date.getString(R.string.setting_date_and_time_error)));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // With the socket closed, the next confirm shows the titled error dialog at once, without
        // running any time.
        MainProtocol.finishSocket();
        date.findViewById(R.id.button_date_and_time_confirm).performClick();
        assertEquals(date.getString(R.string.setting_date_and_time_title), shadowOf(alert()).getTitle().toString());
        assertEquals(date.getString(R.string.setting_date_and_time_error), message(alert()));
    }
}
