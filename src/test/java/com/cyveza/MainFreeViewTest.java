/*
 * Drives the app's live tab against a DashCam. Each test opens the app the way a user does, acts
 * on buttons, tabs or keys, and checks both the commands the DashCam logged and what the screen
 * shows. Picture checks read single pixels of the shown bitmap against two known colours, so
 * position and mirroring both show up. Waiting goes through await, which runs the main looper in
 * real time until a condition holds. The receive-loop tests put a Link between app and DashCam to
 * split, inject or cut the bytes the app reads.
 */
package com.cyveza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveza.stub.DashCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live view (MainFreeView, tab 0 of MainActivity) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFreeViewTest {
    /** The colours the renderer stand-in paints: the picture, and its top left quarter. */
    private static final int FRAME = 0xFF203040, MARK = 0xFFC0D0E0;

    /**
     * Each test starts this through startCamera, and stop() stops it afterwards.
     */
    private DashCam camera;
    /**
     * Only the receive-loop tests create one. While it is set, MainProtocol.SERVERPORT points at
     * the Link instead of the DashCam.
     */
    private Link link;

    /**
     * App statics live on between tests in the same JVM. This puts each test back on tab 0, with
     * flag_CH at 1 and the DashCam's command port, since a Link test moves the port.
     */
    @Before
    public void reset() {
        MainActivity.currentclassNum = 0;
        MainFreeView.flag_CH = 1;
        MainProtocol.SERVERPORT = DashCam.CMD_PORT;
    }

    @After
    public void stop() throws IOException {
        // The flag is raised before any socket closes. The Link and the DashCam then go down
        // before the app's own socket, and the port is restored for the next test.
        MainFreeView.freeviewstop_flag = 1;
        if (link != null) link.close();
        if (camera != null) camera.stop();
        MainProtocol.finishSocket();
        MainProtocol.SERVERPORT = DashCam.CMD_PORT;
    }

    /**
     * The first commands are checked by payload: 41022 carries the little-endian ints 4 and 1, and
     * 8193 carries 4. Commands 41012 and 511 must also have arrived.
     */
    @Test
    public void a_connectsAndShowsLiveVideo() throws Exception {
        camera = startCamera(null);
        Activity main = open();
        assertArrayEquals(new byte[] {4, 0, 0, 0, 1, 0, 0, 0}, sent(41022));
        assertArrayEquals(new byte[] {4, 0, 0, 0}, sent(8193));
        assertTrue(camera.received().containsAll(Arrays.asList(41012, 511)));
        // This only waits for 41018; its payload is not checked.
        sent(41018);
        // MARK fills the top-left quarter. A point at 10%/10% must therefore be MARK and one at
        // 90%/90% FRAME; a mirrored or missing picture fails either way.
        assertTrue(await(() -> pixel(main, 0.1f, 0.1f) == MARK && pixel(main, 0.9f, 0.9f) == FRAME));

        Animation rec = main.findViewById(R.id.live_rec).getAnimation();
        assertTrue(rec instanceof AlphaAnimation && rec.getRepeatCount() == Animation.INFINITE);
        assertEquals(main.getString(R.string.blackbox_view_camera_front), text(main, R.id.main_ch));
        assertEquals("\"" + Host.SSID + "\"", text(main, R.id.main_ssid));

        // The 40977 payload is six little-endian ints, read in LocalDateTime.of order. The time
        // they give must lie within 60 s of the test's clock.
        ByteBuffer t = ByteBuffer.wrap(sent(40977)).order(ByteOrder.LITTLE_ENDIAN);
        LocalDateTime set = LocalDateTime.of(t.getInt(), t.getInt(), t.getInt(), t.getInt(), t.getInt(), t.getInt());
        assertTrue(Math.abs(Duration.between(set, LocalDateTime.now()).getSeconds()) < 60);
        Host.run(1000);
        // After another second, 40977 has still been sent only once.
        assertEquals(1, Collections.frequency(camera.received(), 40977));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each click on edit_button2 sends 41014 with two zero ints and flips the channel label, first
     * to rear and then back to front. Two clicks leave exactly two 41014 in the log.
     */
    @Test
    public void b_switchesFrontAndRearCamera() throws Exception {
        camera = startCamera(null);
        Activity main = open();
        click(main, R.id.edit_button2);
        assertArrayEquals(new byte[] {4, 0, 0, 0, 0, 0, 0, 0}, sent(41014));
        assertTrue(await(() -> main.getString(R.string.blackbox_view_camera_rear).equals(text(main, R.id.main_ch))));
        click(main, R.id.edit_button2);
        assertTrue(await(() -> main.getString(R.string.blackbox_view_camera_front).equals(text(main, R.id.main_ch))));
        assertEquals(2, Collections.frequency(camera.received(), 41014));
    }

    /**
     * The DashCam starts with one JPEG only. After edit_button4 sends 40904, a second file in its
     * folder shows that the photo was taken.
     */
    @Test
    public void c_takesPhotoOnTheCamera() throws Exception {
        File folder = Files.createTempDirectory("dashcam").toFile();
        Files.copy(new File("stubs/dashcam/sample/20240101_121000_JA.jpg").toPath(), new File(folder, "20240101_121000_JA.jpg").toPath());
        camera = startCamera(folder);
        Activity main = open();
        click(main, R.id.edit_button4);
        assertArrayEquals(new byte[] {4, 0, 0, 0, 0, 0, 0, 0}, sent(40904));
        assertTrue(await(() -> folder.list().length == 2));
        Host.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * At first the voice button is enabled and shows the sound-on icon. A click sends 40973 with
     * int 1, the icon turns to sound-off, and the DashCam's configInt(16) reads 1.
     */
    @Test
    public void d_voiceRecordingFollowsTheCamerasMute() throws Exception {
        camera = startCamera(null);
        Activity main = open();
        Button voice = main.findViewById(R.id.edit_button);
        assertTrue(await(() -> voice.isEnabled() && shows(voice, R.drawable.icon_video_sound_on_normal2)));
        click(main, R.id.edit_button);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, sent(40973));
        assertTrue(await(() -> voice.isEnabled() && shows(voice, R.drawable.icon_video_sound_off_normal)));
        assertEquals(1, camera.configInt(16));
    }

    /**
     * Mirroring is tested on the rear channel. After edit_button3, MARK moves to the top right
     * (90%/10%) and the top left shows FRAME.
     */
    @Test
    public void e_mirrorsTheRearImageAndGoesFullScreen() throws Exception {
        camera = startCamera(null);
        Activity main = open();
        click(main, R.id.edit_button2);
        assertTrue(await(() -> main.getString(R.string.blackbox_view_camera_rear).equals(text(main, R.id.main_ch))));
        click(main, R.id.edit_button3);
        assertTrue(await(() -> pixel(main, 0.9f, 0.1f) == MARK && pixel(main, 0.1f, 0.1f) == FRAME));
        assertTrue(shows(main.findViewById(R.id.edit_button3), R.drawable.icon_cam_right_reversed));
        // The default of 1 passed to getInt means a missing key also fails the check for 2.
        assertEquals(2, main.getSharedPreferences("seve_camreversed", 0).getInt("seve_camreversed", 1));

        click(main, R.id.btn_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The landscape that the button asks for comes back as a configuration change: full screen stays.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(land);
        assertEquals(View.GONE, MainActivity.mTabHost.getTabWidget().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_linearlayout).getVisibility());
        // In full screen the tab widget and the bottom bar are gone and the picture is 1280 wide.
        // A second click brings the tabs back and a 780-wide picture that is still mirrored.
        assertTrue(await(() -> picture(main) != null && picture(main).getWidth() == 1280));
        click(main, R.id.btn_full_screen);
        assertEquals(View.VISIBLE, MainActivity.mTabHost.getTabWidget().getVisibility());
        assertTrue(await(() -> picture(main).getWidth() == 780 && pixel(main, 0.9f, 0.1f) == MARK));
    }

    /**
     * The app must answer with 40887 while the DashCam is set to heartbeat(200). After
     * sendDeviceStop it sends 40889 and shows the blackbox_error_stop alert under the error title.
     */
    @Test
    public void f_answersTheHeartbeatAndShowsTheCamerasStop() throws Exception {
        camera = startCamera(null);
        open();
        camera.heartbeat(200);
        sent(40887);
        camera.heartbeat(0);
        camera.sendDeviceStop();
        sent(40889);
        assertTrue(await(() -> alertShows(R.string.blackbox_error_stop)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.blackbox_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void g_offTheCamerasWifiTheDialogOpensWifiSettingsOrCloses() throws Exception {
        camera = startCamera(null);
        Host.grantPermissions();
        Host.joinWifi("192.168.1.1", "HOME");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.run(1000);
        assertEquals(main.getString(R.string.wifi_connection_required), text(main, R.id.main_ssid));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        buttons(dialog).get(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        controller.pause().resume();
        Host.run(500);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        buttons(again).get(1).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(camera.received().isEmpty());
    }

    /**
     * After clearLog, moving to tab 1 must send exactly 41018 and then 8194, in that order. Coming
     * back to tab 0 sends 511 again. A back press (down and up) asks app_exit_quest. Yes sends
     * only 41022 with int 0, closes every connection, clears MainProtocol.mSock and kills the
     * process.
     */
    @Test
    public void h_leavingTheTabStopsThePreviewAndBackLeavesTheApp() throws Exception {
        camera = startCamera(null);
        Activity main = open();
        sent(40977);
        camera.clearLog();
        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(await(() -> camera.received().contains(8194)));
        assertEquals(Arrays.asList(41018, 8194), camera.received());

        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
        assertTrue(await(() -> camera.received().contains(511) && !ShadowDialog.getLatestDialog().isShowing()));
        camera.clearLog();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_exit_quest), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> camera.connections() == 0));
        assertEquals(Arrays.asList(41022), camera.received());
        // The log was cleared, so the first 41022 here is the one sent on exit.
        assertArrayEquals(new byte[] {0, 0, 0, 0}, sent(41022));
        assertNull(MainProtocol.mSock);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The Link hands each payload to the app in 8-byte pieces, 10 ms apart. The voice button only
     * reaches its enabled sound-on state, and the heartbeat is only answered, if the app joins the
     * pieces back together.
     */
    @Test
    public void receiveLoopJoinsAPayloadSplitAcrossReads() throws Exception {
        camera = startCamera(null);
        link = new Link(8);
        Activity main = open();
        Button voice = main.findViewById(R.id.edit_button);
        assertTrue(await(() -> voice.isEnabled() && shows(voice, R.drawable.icon_video_sound_on_normal2)));
        camera.heartbeat(200);
        sent(40887);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The three injected frames arrive in one write: 40888 and 40886 with empty payloads, then
     * 40886 with four zero bytes. Exactly one 40887 must follow, with no 40889 and no dialog, so
     * the loop reads past the empty frames.
     */
    @Test
    public void receiveLoopDispatchesNoEmptyPayloadAndReadsOnAfterIt() throws Exception {
        camera = startCamera(null);
        link = new Link(0);
        open();
        link.toPhone(frame(40888, new byte[0]), frame(40886, new byte[0]), frame(40886, new byte[4]));
        sent(40887);
        Host.run(500);
        assertEquals(1, Collections.frequency(camera.received(), 40887));
        assertFalse(camera.received().contains(40889));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void receiveLoopGivesAReplyOnlyToTheScreenThatWaits() throws Exception {
        openThroughLinkOnSettings();
        // The settings screen waits for the config: the live view must not take it and restart.
        MainProtocol.targetActivity = 2;
        link.toPhone(frame(41013, camera.config()));
        // One second is enough for a reply that went to the wrong screen to restart the preview,
        // which would show up as 8193.
        Host.run(1000);
        assertFalse(camera.received().contains(8193));
        // The same reply while the live view waits starts its preview.
        MainProtocol.targetActivity = 0;
        link.toPhone(frame(41013, camera.config()));
        sent(8193);
    }

    /**
     * A 300-byte frame with command 1 goes in the same write as the first 3 bytes of the config
     * frame. The loop must skip that frame, wait for the rest of the header and then dispatch the
     * config, which shows up as 8193.
     */
    @Test
    public void receiveLoopWaitsForASplitHeaderAndEndsOnACutPayload() throws Exception {
        openThroughLinkOnSettings();
        MainProtocol.targetActivity = 0;
        byte[] config = frame(41013, camera.config());
        // A frame of no known command, and of another size, comes before the split header.
        link.toPhone(frame(1, new byte[300]), Arrays.copyOf(config, 3));
        Host.run(300);
        link.toPhone(Arrays.copyOfRange(config, 3, config.length));
        sent(8193);

        // The camera goes away in the middle of a payload: the loop ends and says so.
        link.toPhone(Arrays.copyOf(frame(1, new byte[50000]), 40007));
        link.endToPhone();
        assertTrue(await(() -> alertShows(R.string.file_list_title2)));
    }

    // ---- helpers ----

    /** Opens the app with a Link in the camera's place, then the settings tab, which stops the preview. */
    private void openThroughLinkOnSettings() throws Exception {
        // The Link is created before open(), so the app's first connection already goes through
        // it. Tab 3 stops the preview, which shows up as 8194, and clearLog leaves only later
        // commands to check.
        camera = startCamera(null);
        link = new Link(0);
        open();
        sent(40977);
        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
        assertTrue(await(() -> camera.received().contains(8194)));
        camera.clearLog();
    }

    /**
     * With a null folder, Host copies the sample folder. heartbeat(0) is set before the app
     * connects.
     */
    private static DashCam startCamera(File folder) throws IOException {
        DashCam camera = folder == null ? Host.startCamera() : DashCam.start(folder);
        camera.heartbeat(0);
        return camera;
    }

    /** Opens the app on the camera's Wi-Fi as its user does and waits for the live picture. */
    private Activity open() throws Exception {
        Host.grantPermissions();
        Host.joinDeviceWifi();
        Activity main = Host.startApp();
        // Opening counts as done once 511 has arrived and the picture's lower right shows FRAME.
        assertTrue(await(() -> camera.received().contains(511) && pixel(main, 0.9f, 0.9f) == FRAME));
        return main;
    }

    /** The payload of the first command cmd the camera got, running the app until it comes. */
    private byte[] sent(int cmd) throws InterruptedException {
        assertTrue(await(() -> camera.received().contains(cmd)));
        // waitFor is only reached after await has seen the command, so it returns the payload that
        // was logged first.
        return camera.waitFor(cmd, 0);
    }

    /**
     * This allows up to 100 rounds of 100 ms (about 10 s) and then one last check. It returns
     * false instead of failing, so callers wrap it in assertTrue.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.run(100);
        }
        return done.getAsBoolean();
    }

    /** A click as the user's: the app ignores a click within a second of the one before. */
    private static void click(Activity main, int id) throws InterruptedException {
        // The 1100 ms run comes before the click to get past that second. The 200 ms after it lets
        // the click's posted work start.
        Host.run(1100);
        main.findViewById(id).performClick();
        Host.run(200);
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while the image view holds no BitmapDrawable, for example before the first
     * frame.
     */
    private static Bitmap picture(Activity main) {
        Drawable d = ((ImageView) main.findViewById(R.id.musicimage)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The live picture's colour at these fractions of its width and height; 0 without a picture. */
    private static int pixel(Activity main, float x, float y) {
        Bitmap b = picture(main);
        // For example, on a 780-wide picture x 0.9 reads column 702.
        return b == null ? 0 : b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    private static boolean shows(View v, int icon) {
        // The background is compared by pixels with sameAs, since it is a different object from a
        // freshly loaded drawable with the same icon.
        Bitmap want = ((BitmapDrawable) v.getResources().getDrawable(icon, null)).getBitmap();
        return v.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) v.getBackground()).getBitmap().sameAs(want);
    }

    /** A device frame: 0x01, cmd, payload length, payload, 0x03, XOR of the bytes before. */
    private static byte[] frame(int cmd, byte[] payload) {
        // For command 41013 (0xA035) the bytes are 01, A0, 35, then the length as a little-endian
        // int, the payload, 03 and the XOR. An empty payload gives 9 bytes.
        ByteBuffer f = ByteBuffer.allocate(payload.length + 9).order(ByteOrder.LITTLE_ENDIAN);
        f.put((byte) 1).put((byte) (cmd >> 8)).put((byte) cmd).putInt(payload.length).put(payload).put((byte) 3);
        byte x = 0;
        // Absolute get(i) leaves the position at the last byte, so the XOR covers all the bytes
        // before it and lands at the end.
        for (int i = 0; i < f.capacity() - 1; i++) x ^= f.get(i);
        return f.put(x).array();
    }

    private static boolean alertShows(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", which never equals the resource text.
        return d != null && d.isShowing()
                && RuntimeEnvironment.getApplication().getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    /**
     * The search is breadth-first from the decor view, so the buttons come level by level in child
     * order. Test g relies on index 0 and index 1 of that order.
     */
    private static List<View> buttons(Dialog dialog) {
        List<View> found = new ArrayList<>();
        List<View> todo = new ArrayList<>(Collections.singletonList(dialog.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (v instanceof Button) found.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    /**
     * A link between the app and the camera stand-in, in place of the stand-in's command port: it
     * passes the app's bytes on as they come, and the camera's frames back with each payload in
     * pieces of the given size (0: each frame in one piece); toPhone adds a frame of its own.
     */
    private static final class Link implements Closeable {
        /**
         * Port 0 picks any free port, and the backlog of 1 allows one pending connection. The
         * socket is bound to MainProtocol.SERVERIP, so the app reaches it at the address it
         * already uses.
         */
        private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(MainProtocol.SERVERIP));
        /**
         * The app socket is at index 0 and the DashCam socket at index 1. endToPhone relies on
         * this order.
         */
        private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
        private final int piece;
        /**
         * It is written by the Link's thread on accept and read by the test thread in toPhone. It
         * stays null until the app connects.
         */
        private volatile OutputStream phone;

        Link(int piece) throws IOException {
            this.piece = piece;
            // The port must be set before open(), or the app connects straight to
            // DashCam.CMD_PORT. The thread is a daemon so that its blocking accept cannot keep the
            // JVM alive.
            MainProtocol.SERVERPORT = server.getLocalPort();
            Thread t = new Thread(this::run);
            t.setDaemon(true);
            t.start();
        }

        private void run() {
            try {
                // Only the first connection from the app is accepted. The Link then makes its own
                // connection to the DashCam's command port.
                Socket app = server.accept(), cam = new Socket(MainProtocol.SERVERIP, DashCam.CMD_PORT);
                sockets.add(app);
                sockets.add(cam);
                // Without Nagle's coalescing, each piece written below leaves as its own segment.
                // Together with the 10 ms sleep, this lets the app see split reads.
                app.setTcpNoDelay(true);
                phone = app.getOutputStream();
                // Bytes from the app to the DashCam pass through unchanged. transferTo ends when
                // either socket closes.
                Thread up = new Thread(() -> {
                    try {
                        app.getInputStream().transferTo(cam.getOutputStream());
                    } catch (IOException e) {
                        // closed
                    }
                });
                up.setDaemon(true);
                up.start();
                DataInputStream in = new DataInputStream(cam.getInputStream());
                while (true) {
                    byte[] frame = new byte[7];
                    // The header is 7 bytes: start byte, two command bytes and the little-endian
                    // length at offset 3. The frame is then grown to len + 9 bytes, and the
                    // remaining len + 2 bytes (payload, 03, XOR) are read. For example, len 4
                    // gives 13 bytes, 6 of them read here.
                    in.readFully(frame);
                    int len = ByteBuffer.wrap(frame, 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    frame = Arrays.copyOf(frame, len + 9);
                    in.readFully(frame, 7, len + 2);
                    // Holding the lock keeps toPhone's frames from landing in the middle of a
                    // forwarded frame.
                    synchronized (this) {
                        // The header whole, then the payload in pieces, the trailer with the last one.
                        int at = piece == 0 ? frame.length : 7;
                        phone.write(frame, 0, at);
                        for (int n; at < frame.length; at += n) {
                            // The last piece carries up to piece + 2 bytes so the trailer rides
                            // with it. For example, piece 8 and len 20 give a 29-byte frame sent
                            // as 7, 8, 8 and 6 bytes. With piece 0, at already equals frame.length
                            // and the loop is skipped.
                            n = frame.length - at <= piece + 2 ? frame.length - at : piece;
                            Thread.sleep(10);
                            phone.write(frame, at, n);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                // closed
            }
        }

        /** Sends the app these frames in one piece. */
        synchronized void toPhone(byte[]... frames) throws IOException {
            // The frames are joined into one write so the app can receive them in a single read.
            // Both the three-frame test and the split-header test depend on this.
            ByteBuffer all = ByteBuffer.allocate(Arrays.stream(frames).mapToInt(f -> f.length).sum());
            Arrays.stream(frames).forEach(all::put);
            phone.write(all.array());
        }

        /** Ends the stream to the app, as a camera that closes its side. */
        synchronized void endToPhone() throws IOException {
            // shutdownOutput sends end-of-stream to the app while the Link keeps its reading side
            // open.
            sockets.get(0).shutdownOutput();
        }

        @Override
        public void close() throws IOException {
            // Closing the server and both sockets makes the accept, forwarding and reading calls
            // throw, which ends both threads.
            server.close();
            for (Socket s : sockets) s.close();
        }
    }
}
