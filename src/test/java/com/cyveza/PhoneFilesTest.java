/*
 * Tests the phone-files tab off the camera's Wi-Fi. Each test inserts MediaStore rows with a
 * relative path and bytes, then starts the app. It closes the live tab's Wi-Fi dialog and opens
 * tab 1, whose sub-tabs list the folders. Taps, long presses, swipes and back presses are played
 * as touch and key events. Effects are read back as started intents, list rows, dialogs and
 * MediaStore queries. The generic await runs the looper until a supplier returns something other
 * than null, so boolean conditions are written as "? true : null".
 */
package com.cyveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** Tab 1 of MainActivity: the files the downloads put on the phone (MediaStore), listed, played, viewed, shared, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneFilesTest {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * These are MediaStore relative paths; a file counts as in a folder when its RELATIVE_PATH
     * equals one of them.
     */
    private static final String NORMAL = "Movies/CiEMS Eye T5/Normal/";
    private static final String PHOTO = "Pictures/CiEMS Eye T5/Photo/";
    /**
     * Sub-tab order on the phone-files tab is SDrive 0, Normal 1, Event 2, Park 3 and Photo 4.
     * Tabs 0 to 3 share MainFileListView2.mListView.
     */
    private static final int SDRIVE_TAB = 0, NORMAL_TAB = 1, PHOTO_TAB = 4;

    private Activity main;

    @Before
    public void phoneOffTheCameraWifi() throws Exception {
        MainActivity.currentclassNum = 0;
        MainProtocol.OnStopFlag = false;
        MainFileListView2.mShareValue = 0;
        Host.grantPermissions();
        Host.joinWifi("0.0.0.0", "<unknown ssid>");
    }

    @After
    public void tearDown() {
        MainProtocol.finishSocket();
    }

    /**
     * Tab i gets one file named 20240101_12000i_IA.mp4 in its own folder. The file under "NORMAL/"
     * and the one directly under "Movies/" must appear in no list, so only the exact folder is
     * listed. The xhdpi qualifier is set before start, and the tab title's text size must match
     * main_black_tab_text_size.
     */
    @Test
    public void eachSubTabListsItsFolderByName() throws Exception {
        String[] folders = {"SDrive", "Normal", "Event", "Park"};
        for (int i = 0; i < 4; i++) {
            put(VIDEOS, "Movies/CiEMS Eye T5/" + folders[i] + "/", "20240101_12000" + i + "_IA.mp4");
        }
        put(VIDEOS, "Movies/CiEMS Eye T5/NORMAL/", "20240101_130000_IA.mp4");
        put(VIDEOS, "Movies/", "20240101_140000_IA.mp4");
        put(IMAGES, PHOTO, "20240101_121000_JA.jpg");
        RuntimeEnvironment.setQualifiers("+xhdpi");
        openPhoneFiles();
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(Arrays.asList("20240101_12000" + tab + "_IA.mp4"), rows(subTab(tab), 1));
        }
        assertEquals(Arrays.asList("20240101_121000_JA.jpg"), rows(subTab(PHOTO_TAB), 1));
        TextView title = MainFileListViewEntry.mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        assertEquals(main.getResources().getDimension(R.dimen.main_black_tab_text_size), title.getTextSize(), 0.01f);
    }

    /**
     * Only the looper is idled between the two clicks, so the Normal load may still be pending
     * when Event opens. After a further 300 ms the shared list must still hold the single Event
     * row.
     */
    @Test
    public void aQuickSwitchListsOnlyTheNewFolder() throws Exception {
        put(VIDEOS, NORMAL, "20240101_120000_IA.mp4");
        put(VIDEOS, "Movies/CiEMS Eye T5/Event/", "20240101_120500_EA.mp4");
        openPhoneFiles();
        MainFileListViewEntry.mTabHost.getTabWidget().getChildTabViewAt(NORMAL_TAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("20240101_120500_EA.mp4"), rows(subTab(2), 1));
        Host.run(300);
        assertEquals(1, MainFileListView2.mListView.getAdapter().getCount());
    }

    /**
     * The later-named file is inserted first, yet it is listed second, so the rows are in name
     * order. Tapping row 1 must start a resolvable MainFileDownView2 that plays that file's Uri.
     */
    @Test
    public void tapPlaysTheVideo() throws Exception {
        Uri later = put(VIDEOS, NORMAL, "20240101_120500_IA.mp4");
        put(VIDEOS, NORMAL, "20240101_120000_IA.mp4");
        openPhoneFiles();
        ListView list = subTab(NORMAL_TAB);
        assertEquals(Arrays.asList("20240101_120000_IA.mp4", "20240101_120500_IA.mp4"), rows(list, 2));
        tap(list, 1);
        Intent play = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(MainFileDownView2.class.getName(), play.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveActivity(play, 0));
        Activity player = Robolectric.buildActivity(MainFileDownView2.class, play).setup().get();
        MyVideoView video = player.findViewById(R.id.videoView1);
        assertEquals(later.toString(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    /**
     * The tap must start a resolvable MainPhotoView with the photo's Uri in the filename extra.
     * The viewer then shows an image drawable 160 wide.
     */
    @Test
    public void tapShowsThePhoto() throws Exception {
        Uri photo = put(IMAGES, PHOTO, "20240101_121000_JA.jpg");
        openPhoneFiles();
        ListView list = subTab(PHOTO_TAB);
        rows(list, 1);
        tap(list, 0);
        Intent view = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(MainPhotoView.class.getName(), view.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveActivity(view, 0));
        assertEquals(photo.toString(), view.getStringExtra("filename"));
        Activity viewer = Robolectric.buildActivity(MainPhotoView.class, view).setup().get();
        ImageView image = viewer.findViewById(R.id.imageview1);
        assertEquals(160, image.getDrawable().getIntrinsicWidth());
    }

    /**
     * Each long press must end in a chooser that wraps ACTION_SEND with the item's MIME family and
     * its content Uri as EXTRA_STREAM.
     */
    @Test
    public void longPressSharesTheItem() throws Exception {
        Uri video = put(VIDEOS, NORMAL, "20240101_120000_IA.mp4");
        Uri photo = put(IMAGES, PHOTO, "20240101_121000_JA.jpg");
        openPhoneFiles();
        assertShared(subTab(NORMAL_TAB), video, "video/*");
        assertShared(subTab(PHOTO_TAB), photo, "image/*");
    }

    /**
     * Cancel on the swipe dialog must keep both rows and the file. Yes must drop the row and the
     * MediaStore entry, for a video as well as for a photo.
     */
    @Test
    public void swipeThenDeleteRemovesTheFileAndCancelKeepsIt() throws Exception {
        put(VIDEOS, NORMAL, "20240101_120000_IA.mp4");
        Uri gone = put(VIDEOS, NORMAL, "20240101_120500_IA.mp4");
        Uri photo = put(IMAGES, PHOTO, "20240101_121000_JA.jpg");
        openPhoneFiles();
        ListView list = subTab(NORMAL_TAB);
        rows(list, 2);
        swipe(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(300);
        assertEquals(2, rows(list, 2).size());
        assertTrue(exists(gone));

        AlertDialog confirm = swipe(list, 1);
        assertEquals(main.getString(R.string.file_remove_quest), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("20240101_120000_IA.mp4"), rows(MainFileListView2.mListView, 1));
        assertFalse(exists(gone));

        list = subTab(PHOTO_TAB);
        rows(list, 1);
        swipe(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows(MainFileListViewPhoto.mListView, 0).size());
        assertFalse(exists(photo));
    }

    /**
     * No must close the dialog and leave the activity and the process alive. Yes must kill the
     * process and switch Wi-Fi off.
     */
    @Test
    public void backAsksToLeaveAndOnlyYesEndsTheApp() throws Exception {
        openPhoneFiles();
        subTab(NORMAL_TAB);
        AlertDialog exit = back();
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(200);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        subTab(PHOTO_TAB);
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowProcess.wasKilled(Process.myPid()) ? true : null);
        assertFalse(main.getSystemService(WifiManager.class).isWifiEnabled());
    }

    /** The handlers find a row's file by its first 22 characters: a longer name is listed but cannot be opened or deleted. */
    @Test
    public void aNameLongerThan22IsListedButNotOpenedOrDeleted() throws Exception {
        Uri copy = put(VIDEOS, NORMAL, "20240101_120000_IA (1).mp4");
        openPhoneFiles();
        ListView list = subTab(NORMAL_TAB);
        assertEquals(Arrays.asList("20240101_120000_IA (1).mp4"), rows(list, 1));
        tap(list, 0);
        // 300 ms is long enough for a start to show, and none must come.
        Host.run(300);
        assertNull(shadowOf(main).getNextStartedActivity());
        swipe(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(300);
        assertEquals(1, rows(MainFileListView2.mListView, 1).size());
        assertTrue(exists(copy));
    }

    // --- helpers

    private Uri put(Uri collection, String folder, String name) throws Exception {
        // Images get the real sample JPEG so the viewer can decode it, while videos get 64 zero
        // bytes. The check on collection compares references, so only the IMAGES constant itself
        // counts as images.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        v.put(MediaStore.MediaColumns.MIME_TYPE, collection == IMAGES ? "image/jpeg" : "video/mp4");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
        byte[] data = collection == IMAGES
                ? Files.readAllBytes(new File("stubs/dashcam/sample/20240101_121000_JA.jpg").toPath()) : new byte[64];
        try (ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(data);
        }
        return uri;
    }

    private boolean exists(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // A deleted Uri yields no row, or no cursor at all.
            return c != null && c.getCount() > 0;
        }
    }

    /** Starts the app, closes the live tab's Wi-Fi dialog as the user does, then opens tab 1. */
    private void openPhoneFiles() throws Exception {
        // The dialog is closed by its custom_dialog_right text, since clickText searches the
        // dialog's views for that label.
        main = Host.startApp();
        Host.run(300);
        Dialog wifi = ShadowDialog.getLatestDialog();
        clickText(wifi.getWindow().getDecorView(), main.getString(R.string.custom_dialog_right));
        MainActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Host.run(300);
    }

    private ListView subTab(int tab) throws Exception {
        // 100 ms lets the tab's list be filled before it is returned. Tab 4 has its own list, and
        // every other tab gives the shared MainFileListView2 list.
        MainFileListViewEntry.mTabHost.getTabWidget().getChildTabViewAt(tab).performClick();
        Host.run(100);
        return tab == PHOTO_TAB ? MainFileListViewPhoto.mListView : MainFileListView2.mListView;
    }

    /** Waits until the list shows n rows and returns their texts. */
    private List<String> rows(ListView list, int n) throws Exception {
        // The check waits for both the adapter count and the laid-out child count, because the
        // names are read from child views. It assumes all n rows fit on screen. After about 5 s
        // without them, await's assertNotNull fails the test.
        await(() -> list.getAdapter().getCount() == n && list.getChildCount() == n ? true : null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCoustId)).getText().toString());
        }
        return names;
    }

    private void assertShared(ListView list, Uri uri, String type) throws Exception {
        rows(list, 1);
        View row = list.getChildAt(0);
        // DOWN is held while await runs the looper, so the long-press timeout passes before UP.
        // The chooser must appear in that time.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 50, row, down);
        Intent chooser = await(() -> shadowOf(main).getNextStartedActivity());
        touch(list, MotionEvent.ACTION_UP, 50, row, down);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void tap(ListView list, int pos) {
        View row = list.getChildAt(pos);
        // DOWN and UP share one downTime and fall at x 50 on the row's vertical centre, so they
        // read as one short tap.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 50, row, down);
        touch(list, MotionEvent.ACTION_UP, 50, row, down);
    }

    /** Drags the row across the list to the right and returns the confirmation dialog. */
    private AlertDialog swipe(ListView list, int pos) throws Exception {
        // The drag goes from x 10 in 40 px steps to the list's width. On a 480-wide list that is
        // 11 moves, at 40 to 440, followed by UP at 480. The dialog seen before UP is recorded so
        // that only a newly shown dialog is returned.
        View row = list.getChildAt(pos);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, row, down);
        for (int x = 40; x < list.getWidth(); x += 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, row, down);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        touch(list, MotionEvent.ACTION_UP, list.getWidth(), row, down);
        return (AlertDialog) await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    private AlertDialog back() throws Exception {
        // Recording the earlier dialog keeps a dialog that was already open from being taken for
        // the exit question.
        Dialog before = ShadowDialog.getLatestDialog();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) await(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
        assertEquals(main.getString(R.string.app_exit_quest), shadowOf(exit).getMessage().toString());
        return exit;
    }

    private static void touch(ListView list, int action, float x, View row, long down) {
        // Coordinates are relative to the list, and y is the row's top plus half its height.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The search is depth-first and clicks the first view whose text equals text. A click that
     * returns false lets the search go on.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the app until the supplier gives a value (at most 5 s). */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // This tries up to 100 rounds of 50 ms (about 5 s), then once more. A final null fails the
        // test through assertNotNull.
        for (int i = 0; i < 100; i++) {
            T t = what.get();
            if (t != null) {
                return t;
            }
            Host.run(50);
        }
        T t = what.get();
        assertNotNull(t);
        return t;
    }
}
