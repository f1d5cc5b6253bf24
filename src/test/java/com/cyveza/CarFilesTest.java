/*
 * Drives the app's file tab under Robolectric against a stub camera that serves a temporary copy
 * of the sample card, so each test can add or delete files before starting. Each test starts the
 * camera and the app through openCarFiles, then polls with until for the screens or the camera's
 * command log to reach the expected state. Many checks compare the payloads the camera received
 * with the u32 little-endian fields MainProtocol builds, so {1,0,0,0} is the value 1 and a 12-byte
 * payload holds three values. clearLog before an action keeps earlier commands out of the log that
 * later checks read. setUp and tearDown reset the static screen state and the shared socket, since
 * both outlive any one test.
 */
package com.cyveza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveza.stub.DashCam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Tab 2, the camera's files: list, sort, play, download, leave; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarFilesTest {
    private Path folder;
    private DashCam camera;
    private final AtomicInteger audioBytes = new AtomicInteger();
    /**
     * Adds up every byte written to any AudioTrack, so the playback test can see that sound was
     * produced.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (t, b, f) -> audioBytes.addAndGet(b.length);

    @Before
    public void setUp() throws Exception {
        // These screen fields are static and survive from one test to the next, so they are reset
        // first; the lists are nulled so each wait sees a list built in this test and not one left
        // over from the last.
        MainFileListView_blackbox1.flag_black = 2;
        MainActivity.currentclassNum = 0;
        MainFileListView_blackbox2.mListView = null;
        MainFileListView_blackbox3.mListView = null;
        MainFileListView_blackbox5.mListView = null;
        folder = Files.createTempDirectory("card");
        // The samples are copied, not used in place, because tests rename and delete files on the
        // card.
        for (File f : new File("stubs/dashcam/sample").listFiles()) {
            Files.copy(f.toPath(), folder.resolve(f.getName()));
        }
        ShadowAudioTrack.addAudioDataListener(audio);
    }

    @After
    public void tearDown() {
        // Restores the default language, since the listing test switches it to Persian for the
        // whole JVM.
        Locale.setDefault(Locale.US);
        ShadowAudioTrack.removeAudioDataListener(audio);
        if (camera != null) {
            camera.stop();
        }
        // Closes the shared static socket, so the next test's connect opens a new one instead of
        // reusing a dead stream.
        MainProtocol.finishSocket();
    }

    /** Copies a sample file to another name on the camera's card. */
    private void copy(String from, String to) throws Exception {
        Files.copy(folder.resolve(from), folder.resolve(to));
    }

    /** Starts the camera and the app, and opens tab 2 on its normal list. */
    private FragmentActivity openCarFiles() throws Exception {
        camera = DashCam.start(folder.toFile());
        Host.grantPermissions();
        Host.joinDeviceWifi();
        FragmentActivity main = (FragmentActivity) Host.startApp();
        // The app sends 40977, the time command in MainProtocol, during its startup exchange; the
        // tab is opened only after that.
        until(() -> camera.received().contains(40977));
        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
        return main;
    }

    private static void openSubTab(int index) {
        MainFileListView_blackbox1.mTabHost.getTabWidget().getChildTabViewAt(index).performClick();
    }

    private static void until(BooleanSupplier condition) throws Exception {
        // The condition is checked before any waiting, so one that already holds returns at once;
        // otherwise Host.run(100) runs between checks until 20 seconds have passed, then the test
        // fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Host.run(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The names on a list's rows, or "" while there is no list. */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Only rows that are currently laid out are counted, so a row scrolled off screen would be
        // missing from the result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tvCoustId)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean showing(Dialog d, String text) {
        // False for a missing or hidden dialog, so it can be polled before any dialog exists.
        return d != null && d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text);
    }

    private static byte[] read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The published MediaStore item of a collection with this name and folder, or null. */
    private static Uri stored(Activity activity, Uri collection, String name, String folder) {
        try (Cursor c = activity.getContentResolver().query(collection, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND "
                        + MediaStore.MediaColumns.IS_PENDING + " = 0", new String[] {name, folder}, null)) {
            return c.moveToFirst() ? ContentUris.withAppendedId(collection, c.getLong(0)) : null;
        }
    }

    /** Under a language with its own digits (Persian), the gateway still matches the device's address. */
    @Test
    public void listsNormalEventParkAndPhotos() throws Exception {
        copy("20240101_120000_IA.h264", "20240101_124000_PA.h264");
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        openCarFiles();
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_120000_IA.h2"));
        assertFalse(MainFileListView_blackbox2.mProgressDialog2.isShowing());
        // Normal is kind 0, so the list request's payload is u32(0).
        assertArrayEquals(new byte[] {0, 0, 0, 0}, camera.waitFor(40997, 0));

        camera.clearLog();
        openSubTab(1);
        until(() -> names(MainFileListView_blackbox3.mListView).equals("20240101_120500_EA.h2"));
        assertFalse(MainFileListView_blackbox3.mProgressDialog2.isShowing());
        // Each sub-tab asks again with its own kind: event is 1, park 2 and photos 3, matching
        // sendCommandFileList.
        assertArrayEquals(new byte[] {1, 0, 0, 0}, camera.waitFor(40997, 0));

        camera.clearLog();
        openSubTab(2);
        // The park list is read from the same list field as the normal list.
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_124000_PA.h2"));
        assertFalse(MainFileListView_blackbox2.mProgressDialog2.isShowing());
        assertArrayEquals(new byte[] {2, 0, 0, 0}, camera.waitFor(40997, 0));

        camera.clearLog();
        openSubTab(3);
        until(() -> names(MainFileListView_blackbox5.mListView).equals("20240101_121000_JA.jpg"));
        assertFalse(MainFileListView_blackbox5.mProgressDialog2.isShowing());
        assertArrayEquals(new byte[] {3, 0, 0, 0}, camera.waitFor(40997, 0));
    }

    @Test
    public void sortFlipsTheOrderKeepsItAndAsksForTheListAgain() throws Exception {
        copy("20240101_120000_IA.h264", "20240101_121500_IA.h264");
        Activity main = openCarFiles();
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_120000_IA.h2 20240101_121500_IA.h2"));

        camera.clearLog();
        // Each press flips the order, stores it under the save_edit preference (1 after the first
        // press, 0 after the second) and asks the camera for the normal list again.
        MainFileListView_blackbox1.btn_descend.performClick();
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_121500_IA.h2 20240101_120000_IA.h2"));
        assertEquals(1, main.getSharedPreferences("save_edit", 0).getInt("save_edit", -1));
        assertArrayEquals(new byte[] {0, 0, 0, 0}, camera.waitFor(40997, 0));

        camera.clearLog();
        MainFileListView_blackbox1.btn_descend.performClick();
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_120000_IA.h2 20240101_121500_IA.h2"));
        assertEquals(0, main.getSharedPreferences("save_edit", 0).getInt("save_edit", -1));
        assertArrayEquals(new byte[] {0, 0, 0, 0}, camera.waitFor(40997, 0));
    }

    @Test
    public void playsTheRearCameraOfARecordingUntilBack() throws Exception {
        Activity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        ListView list = MainFileListView_blackbox2.mListView;
        // Tapping a recording opens a menu of two cameras; item 1 is the rear camera.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog menu = (AlertDialog) dialog();
        assertEquals(2, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        // The log is cleared after the menu choice but before the player is built, so the 8200
        // checked below is the one the player sends.
        camera.clearLog();
        // Robolectric does not start activities by itself, so the player is built from the intent
        // the list screen started.
        MainFileFreeView play = Robolectric.buildActivity(MainFileFreeView.class, shadowOf(main).getNextStartedActivity()).setup().get();

        TextView duration = play.findViewById(R.id.file_preview_duration);
        ImageView frame = play.findViewById(R.id.musicimage);
        until(() -> duration.getText().toString().equals("00:03") && audioBytes.get() > 0
                && frame.getDrawable() instanceof BitmapDrawable);
        // The download request holds kind 0, file index 0 and channel 1, the rear camera picked
        // from the menu.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0}, camera.waitFor(8200, 0));
        assertEquals(0xFF203040, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(10, 10));
        assertFalse(showing(dialog(), main.getString(R.string.file_playback_error)));

        // Back is sent as a down and up pair, since key handling may act on either event.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(play.isFinishing());
    }

    @Test
    public void downloadsTheRearCameraOfARecordingIntoMovies() throws Exception {
        Activity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        // The row's send button opens the same camera menu; item 1 again picks the rear camera.
        MainFileListView_blackbox2.mListView.getChildAt(0).findViewById(R.id.sendBtn).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        camera.clearLog();

        until(() -> showing(dialog(), main.getString(R.string.file_download_complete)));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0}, camera.waitFor(8200, 0));
        // The progress dialog reads 100 once the whole file has arrived.
        assertEquals(100, MainFileListView_blackbox2.activity.progressDialogDownload.getProgress());
        Uri mp4 = stored(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "20240101_120000_IB.mp4", "Movies/CiEMS Eye T5/Normal/");
        // ISO-8859-1 maps each byte to one char, so byte patterns can be searched in the text and
        // the MP4's box names found.
        String boxes = new String(read(main, mp4), StandardCharsets.ISO_8859_1);
        assertTrue(boxes.contains("ftyp") && boxes.contains("avc1") && boxes.contains("mp4a"));
        // The camera file's first IDR slice (NAL header 0x65 after a start code) stands in the MP4's samples.
        String stream = new String(Files.readAllBytes(folder.resolve("20240101_120000_IB.h264")), StandardCharsets.ISO_8859_1);
        // indexOf returns -1 when no start code is followed by 0x65, which makes idr 2; hence the
        // check idr > 2 below.
        int idr = stream.indexOf("\0\0\1\u0065") + 3;
        // Trailing zero bytes are stripped because they belong to the next, longer start code.
        String slice = stream.substring(idr, stream.indexOf("\0\0\1", idr)).replaceAll("\0+$", "");
        assertTrue("the MP4 holds no video", idr > 2 && boxes.contains(slice));
    }

    @Test
    public void downloadsATwoCameraPhotoIntoPictures() throws Exception {
        // The rear copy turns the photo into a two-camera photo, but the list still shows one row,
        // named after the front file.
        copy("20240101_121000_JA.jpg", "20240101_121000_JB.jpg");
        Activity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        openSubTab(3);
        until(() -> names(MainFileListView_blackbox5.mListView).equals("20240101_121000_JA.jpg"));
        ListView list = MainFileListView_blackbox5.mListView;

        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog menu = (AlertDialog) dialog();
        // Menu item 1 must be labelled with the rear-camera string.
        assertEquals(main.getString(R.string.blackbox_camera_rear), menu.getListView().getItemAtPosition(1));
        menu.dismiss();

        camera.clearLog();
        // The send button downloads directly with channel 0, so the front file is saved and its
        // bytes must match the card's file exactly.
        list.getChildAt(0).findViewById(R.id.sendBtn).performClick();
        until(() -> stored(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "20240101_121000_JA.jpg", "Pictures/CiEMS Eye T5/Photo/") != null);
        // The payload is kind 3 (photo), file index 0 and channel 0.
        assertArrayEquals(new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, camera.waitFor(8200, 0));
        Uri jpeg = stored(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "20240101_121000_JA.jpg", "Pictures/CiEMS Eye T5/Photo/");
        assertArrayEquals(Files.readAllBytes(folder.resolve("20240101_121000_JA.jpg")), read(main, jpeg));
    }

    @Test
    public void backOnACarListAsksToLeaveAndYesLeavesTheCamera() throws Exception {
        Activity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        camera.clearLog();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back does not close the app; it asks first.
        assertFalse(main.isFinishing());
        AlertDialog exit = (AlertDialog) dialog();
        assertTrue(showing(exit, main.getString(R.string.app_exit)));

        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> camera.connections() == 0);
        // Leaving sends 41022 with a zero value, after which the camera sees no connections and
        // the socket field is null.
        assertArrayEquals(new byte[] {0, 0, 0, 0}, camera.waitFor(41022, 0));
        assertNull(MainProtocol.mSock);
    }

    @Test
    public void listPagesAddOnlyNamedEntriesCloseOnTheLastPageAndSortedRowsKeepTheirDeviceIndex() throws Exception {
        FragmentActivity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        openSubTab(3);
        until(() -> names(MainFileListView_blackbox5.mListView).equals("20240101_121000_JA.jpg"));
        // With the camera gone, the pages below reach the screen only through the direct onReceive
        // calls, so no real reply can mix with them.
        camera.stop();
        MainProtocol.finishSocket();
        MainFreeView live = (MainFreeView) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_live_stream));
        MainFileListView_blackbox5 photos = MainFileListView_blackbox5.activity;
        // Both are called on the photo screen before the pages are fed in.
        photos.FilListDialog();
        photos.FileList(1);

        // First of two pages: two named entries show two rows, and the progress dialog stays open
        // while a page is still missing.
        live.onReceive(40998, page(2, 0, "20240102_000000_JA.jp", 0, "20240102_000100_JA.jp", 0));
        until(() -> MainFileListView_blackbox5.mListView.getChildCount() == 2);
        assertTrue(MainFileListView_blackbox5.mProgressDialog2.isShowing());
        // The last page (index 1 of 2) adds only its named entry, closes the dialog, and the rows
        // come out in the reverse of arrival order.
        live.onReceive(40998, page(2, 1, "20240102_000200_JA.jp", 2, "", 0));
        until(() -> names(MainFileListView_blackbox5.mListView)
                .equals("20240102_000200_JA.jpg 20240102_000100_JA.jpg 20240102_000000_JA.jpg"));
        assertFalse(MainFileListView_blackbox5.mProgressDialog2.isShowing());

        ListView list = MainFileListView_blackbox5.mListView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        // The row shown first is the third entry to arrive, and the playback request carries index
        // 2; the row shown last carries 0.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("file_index", -1));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("file_index", -1));
    }

    /** A 40998 page: total, index, then 32-byte entries of a name and the channel byte at 31. */
    private static byte[] page(int total, int index, Object... entries) {
        // Each entry takes two arguments and 32 bytes, hence 16 per argument: two entries make 4
        // arguments and 8 + 64 = 72 bytes.
        byte[] b = new byte[8 + 16 * entries.length];
        // Only the low byte of total and index is written; the other three bytes of each u32 stay
        // 0, which fits values under 256.
        b[0] = (byte) total;
        b[4] = (byte) index;
        for (int i = 0; i < entries.length / 2; i++) {
            byte[] name = ((String) entries[2 * i]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, b, 8 + 32 * i, name.length);
            // A name shorter than 31 bytes is followed by zeros up to the channel byte; an empty
            // name leaves the whole entry zero.
            b[8 + 32 * i + 31] = (byte) (int) (Integer) entries[2 * i + 1];
        }
        return b;
    }

    @Test
    public void aDownloadThatFailsSaysSoAndRestartsTheApp() throws Exception {
        Activity main = openCarFiles();
        until(() -> MainFileListView_blackbox2.mListView != null && MainFileListView_blackbox2.mListView.getChildCount() == 1);
        openSubTab(1);
        until(() -> names(MainFileListView_blackbox3.mListView).equals("20240101_120500_EA.h2"));
        // Deleting the file after it has been listed makes the camera unable to serve the download
        // request.
        Files.delete(folder.resolve("20240101_120500_EA.h264"));

        MainFileListView_blackbox3.mListView.getChildAt(0).findViewById(R.id.sendBtn).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        until(() -> showing(dialog(), main.getString(R.string.file_download_error)));
        // A failed download must leave nothing in the media store.
        assertNull(stored(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "20240101_120500_EA.mp4", "Movies/CiEMS Eye T5/Event/"));

        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the error disconnects from the camera and starts MainActivity again.
        until(() -> camera.connections() == 0);
        assertNull(MainProtocol.mSock);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted app shows tab 2 again.
        camera.clearLog();
        // Cleared so the wait below needs a list built by the restarted app.
        MainFileListView_blackbox2.mListView = null;
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        until(() -> camera.received().contains(40977));
        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
        until(() -> names(MainFileListView_blackbox2.mListView).equals("20240101_120000_IA.h2"));
    }
}
