/*
 * Lists the videos of one recording folder and lets the user open, share or delete them. The
 * "Fragment" argument picks a MediaStore relative path, used on API 29 and later, and a folder
 * under the public Movies directory, used on older releases; every lookup branches on that same
 * API level. onResume rebuilds the list through insertQueryDataToListView, which replaces the
 * shared static list, adapter and ListView binding, and addItems then fills the list a moment
 * later on the main looper. A click opens a file in MainFileDownView2 and a long click shares it.
 * A swipe asks for confirmation before deleteDir2 removes the file and reloads the list. Each new
 * instance overwrites the static fields, so they refer to whichever list was created last.
 */
package com.cyveza;

import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class MainFileListView2 extends Fragment {

    View mView;

    private LayoutInflater mInflater;
    /**
     * addItems is static and reaches the list and adapter only through these fields.
     * insertQueryDataToListView replaces both together, so the adapter always wraps the list that
     * addItems appends to.
     */
    public static MyListAdapter mMyAdapte;
    public static ArrayList<MyItem> marItem;
    public static MainFileListView2 activity;

    private static boolean mLockListView;

    public static ListView mListView;

    private static Context mContext;

    /**
     * mRoot is set only in onCreateView and only on releases before API 29; on newer releases it
     * stays null and is passed along without being read.
     */
    private String mRoot;
    private String mRoot2;

    private String dirPath;
    private Uri mDeleteUri;

    /**
     * Folder pair chosen in onCreateView. The MediaStore value is compared with the RELATIVE_PATH
     * column by exact equality, so its trailing slash and letter case must match the stored value.
     */
    public String externalFilePath;
    public String mediaStoreFilePath;

    public static MyItem items;

    /**
     * Set to 1 each time a share chooser is started; nothing in this class resets it.
     */
    public static int mShareValue;

    /**
     * Sort keys accepted by sortFileList; any other value leaves the order unchanged.
     */
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tab host must supply a Bundle, because getArguments() returns null without one. A
        // missing or unknown "Fragment" value falls back to the normal folder pair.
        Bundle bfile = getArguments();
        String folder = bfile.getString("Fragment");
        if (Objects.equals(folder, "normal")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Normal/";
            externalFilePath = "/CiEMS Eye T5/NORMAL/";
        }
        else if (Objects.equals(folder, "event")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Event/";
            externalFilePath = "/CiEMS Eye T5/EVENT/";
        }
        else if (Objects.equals(folder, "park")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Park/";
            externalFilePath = "/CiEMS Eye T5/PARK/";
        }
        else if (Objects.equals(folder, "SDrive")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/SDrive/";
            externalFilePath = "/CiEMS Eye T5/SDRIVE/";
        }
        else {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Normal/";
            externalFilePath = "/CiEMS Eye T5/NORMAL/";
        }

        activity = this;
        MainActivity.currentclassNum = 1;
        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        mView = inflater.inflate(R.layout.activity_filelistview2, container, false);
        mContext = this.getContext();
        // Permits disk and provider access on the main thread, where all of this class's
        // MediaStore queries and file listings run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        MainFreeView.freeviewstop_flag = 1;

        mListView = (ListView) mView.findViewById(R.id.moreList);

        // Starts empty. The rows are loaded in onResume, which runs after this method.
        marItem = new ArrayList<>();

        mLockListView = true;
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    // 화면의 layout을 가져오기위해 필요함
        mMyAdapte = new MyListAdapter(getContext(), R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        mMyAdapte.notifyDataSetInvalidated();
        Collections.sort(marItem, myComparator);

        // Swiping does not delete anything directly: each swiped row opens a confirmation dialog,
        // and the file is removed only if the user picks the remove button.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                mListView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        String palepath;

                        for (int pos : reverseSortedPositions) {
                            // getItem returns the file name with "1" appended. Keeping the first
                            // 22 characters gives back the name, which relies on every listed name
                            // being exactly 22 characters long.
                            palepath = (String) listView.getAdapter().getItem(pos);
                            palepath = palepath.substring(0, 22);

                            DialogSimple(palepath);
                        }
                        mMyAdapte.notifyDataSetChanged();
                    }
                });

        mListView.setOnTouchListener(touchListener);
        mListView.setOnScrollListener(touchListener.makeScrollListener());
        mMyAdapte.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same 22-character cut recovers the file name from the row text.
                String palepath = (String)parent.getAdapter().getItem(position);
                palepath = palepath.substring(0, 22);
                // On API 29 and later the file is found by name through MediaStore and passed on
                // as a content URI string. Older releases pass the absolute path built from mRoot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (mediaStoreFilePath != null) {
                        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                        String[] projection = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
                        String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " = ?";
                        String[] selectionArgs = new String[]{
                                mediaStoreFilePath
                        };

                        String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
                        // Fetches every video whose RELATIVE_PATH equals the folder, sorted by
                        // name ascending. Only DISPLAY_NAME (column 0) and _ID (column 1) are
                        // returned.
                        Cursor cursor = mContext.getContentResolver().query(
                                collection,
                                projection,
                                selection,
                                selectionArgs,
                                sortOrder
                        );

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String fileName = cursor.getString(0);

                                // Only an exact name match opens a file; if no row matches, the
                                // click does nothing.
                                int compare = palepath.compareTo(fileName);
                                if(compare == 0) {
                                    long id2 = cursor.getLong(1);
                                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id2);

                                    Intent intent = new Intent(getContext(), MainFileDownView2.class);
                                    intent.putExtra("filename", uri.toString());
                                    startActivity(intent);
                                    break;
                                }
                            }
                            // Runs on both the match and the no-match path, because break only
                            // leaves the loop.
                            cursor.close();
                        }
                    }
                }
                else {
                    Intent intent = new Intent(getContext(), MainFileDownView2.class);
                    intent.putExtra("filename", mRoot + palepath);
                    startActivity(intent);
                }
            }
        });

        // Shares the pressed file through the system chooser. The lookup by name follows the same
        // rules as the click handler.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
                // pos는 현재 터치하고 있는 리스트뷰의 아이템의 인덱스
                String palepath = (String)parent.getAdapter().getItem(pos);
                int compare;
                palepath = palepath.substring(0, 22);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (mediaStoreFilePath != null) {
                        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                        String[] projection = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
                        String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " = ?";
                        String[] selectionArgs = new String[]{
                                mediaStoreFilePath
                        };

                        String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
                        Cursor cursor = mContext.getContentResolver().query(
                                collection,
                                projection,
                                selection,
                                selectionArgs,
                                sortOrder
                        );

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String fileName = cursor.getString(0);

                                compare = palepath.compareTo(fileName);
                                if (compare == 0) {
                                    long id2 = cursor.getLong(1);
                                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id2);

                                    mShareValue = 1;

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // Lets the receiving app read the content URI for the duration
                                    // of this share.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.setType("video/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                                    Intent intent2 = Intent.createChooser(shareIntent, "");
                                    MainFileListView2.this.startActivity(intent2);
                                    break;
                                }
                            }
                            cursor.close();
                        }
                    }
                } else {
                    File file = new File(mRoot, palepath);
                    // The authority must match the FileProvider that the app declares, and the
                    // file must lie in one of that provider's configured paths, or getUriForFile
                    // throws.
                    Uri uri = FileProvider.getUriForFile(mContext, "com.cyveza.fileprovider", file);

                    mShareValue = 1;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    Intent intent2 = Intent.createChooser(shareIntent, "");
                    MainFileListView2.this.startActivity(intent2);
                }
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });

        // Only older releases use a direct file path. The folder is created if it is missing, so
        // that listing it later gives an empty array instead of null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + externalFilePath;

                File dir = new File(mRoot);
                if (!dir.exists())
                    dir.mkdirs();
            }
        }

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return mView;
    }

    /**
     * Shows a non-cancelable confirmation dialog. The positive button deletes the file by name
     * through deleteDir2; the negative button only closes the dialog.
     */
    private void DialogSimple(String palepath) {
        String szCancel = getResources().getString(R.string.action_cancel);
        String szRemove = getResources().getString(R.string.action_remove);
        String szQuestion = getResources().getString(R.string.file_remove_quest);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.mContext);
        alertDialog.setMessage(szQuestion)
                .setCancelable(false)
                .setPositiveButton(szRemove,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDir2(palepath);
                            }
                        })
                .setNegativeButton(szCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = alertDialog.create();
        alert.setTitle(szRemove);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Deletes one MediaStore item. On API 29 and later, a RecoverableSecurityException, which is
     * raised when the app needs the user's consent to change an item it does not own, becomes a
     * system prompt started with request code 0. Any other SecurityException is rethrown as an
     * unchecked exception.
     */
    private void removeFile(Uri uri) {
        try {
            mContext.getContentResolver().delete(uri, null, null);
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException recoverableSecurityException =
                            (RecoverableSecurityException) e;
                    IntentSender intentSender =
                            recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                    try {
                        mDeleteUri = uri;
                        startIntentSenderForResult(intentSender, 0, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Finds the video with exactly this display name in the current folder and removes the first
     * match; on older releases it deletes the file under mRoot directly. In both cases the list is
     * then rebuilt from storage.
     */
    public void deleteDir2(String palepath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mediaStoreFilePath != null) {
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
                String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " = ?";
                String[] selectionArgs = new String[]{
                        mediaStoreFilePath
                };

                String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
                Cursor cursor = mContext.getContentResolver().query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                );

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String fileName = cursor.getString(0);

                        int compare = palepath.compareTo(fileName);
                        if (compare == 0) {
                            // Here _ID is read as a string and joined with a slash, which gives
                            // the same content URI as withAppendedPath in the handlers above.
                            String id = cursor.getString(1);
                            Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id);

                            removeFile(uri);
                            break;
                        }
                    }
                    cursor.close();
                }
            }
        } else {
            File file = new File(mRoot, palepath);
            // A false result from delete is ignored; the reload below shows whatever files remain.
            file.delete();
        }

        // On API 29 and later mRoot is null, but insertQueryDataToListView does not read its
        // argument on that path.
        insertQueryDataToListView(mRoot);
    }

    /**
     * Rebuilds the list from scratch. A new ArrayList and adapter replace the old ones at once,
     * while addItems appends each row about 100 ms later, so the list is briefly empty.
     */
    public void insertQueryDataToListView(String dirPath) {
        // Stray files are removed first so they never appear in the list.
        ErrorFileDel();

        marItem = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mediaStoreFilePath != null) {
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
                String selection = MediaStore.Video.VideoColumns.RELATIVE_PATH + " = ?";
                String[] selectionArgs = new String[]{
                        mediaStoreFilePath
                };

                String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
                Cursor cursor = mContext.getContentResolver().query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                );

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Every row gets "1" as its second value, which getItem appends to the
                        // name.
                        addItems(cursor.getString(0), 1);
                    }
                    cursor.close();
                }
            }
        }
        else {
            File file = new File(dirPath);
            File[] contents = file.listFiles();
            if (contents != null) {
                // The date sort is followed by Arrays.sort, which reorders the files by File's
                // natural path order, so the rows end up in ascending name order.
                contents = sortFileList(contents, COMPARETYPE_DATE);
                Arrays.sort(contents);

                for (File item : contents) {
                    addItems(item.getName(), 1);
                }
            }
        }

        mMyAdapte = new MyListAdapter(mContext, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        mMyAdapte.notifyDataSetChanged();
    }

    // 정렬
    public File[] sortFileList(File[] files, int compareType) {
        // Sorts the array in place and returns it. Timestamps are compared as decimal strings,
        // which matches numeric order only while both values have the same number of digits. Any
        // other compareType compares two empty strings, so the stable object sort leaves the order
        // unchanged.
        Arrays.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                String value1 = "";
                String value2 = "";
                if (compareType == COMPARETYPE_NAME) {
                    value1 = ((File)object1).getName();
                    value2 = ((File)object2).getName();
                } else if (compareType == COMPARETYPE_DATE) {
                    value1 = "" + ((File)object1).lastModified();
                    value2 = "" + ((File)object2).lastModified();
                }
                return value1.compareTo(value2);
            }
        });
        return files;
    }

    /**
     * Works like the older-release branch of insertQueryDataToListView, but keeps the date order
     * and neither clears the list nor replaces the adapter.
     */
    private void getDir(String dirPath) {
        File file = new File(dirPath);
        File[] contents = file.listFiles();
        if(contents != null) {
            contents = sortFileList(contents, COMPARETYPE_DATE);

            for (File item : contents) {
                addItems(item.getName(), 1);
            }
        }
    }

    /**
     * Delays each append by 100 ms on the calling thread's Looper, so it must be called from a
     * thread that has one, here the main thread. Posts with equal delays run in the order they
     * were posted, so rows keep the query order. The runnable appends to the list that was current
     * when it was posted, so a row never lands in a list that another folder built since.
     */
    public static void addItems(String filename, int filech) {
        mLockListView = true;
        final ArrayList<MyItem> list = marItem;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                items = new MyItem(filename, String.valueOf(filech));
                list.add(items);
                mMyAdapte.notifyDataSetChanged();
                mLockListView = false;
            }
        };
        new Handler().postDelayed(task, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user allowed the delete that removeFile asked consent for, so it is done now.
        if (requestCode == 0 && resultCode == android.app.Activity.RESULT_OK && mDeleteUri != null) {
            removeFile(mDeleteUri);
            insertQueryDataToListView(mRoot);
        }
    }

    @Override
    public void onPause() {
        Log.e("HAN2", "onPause");
        super.onPause();
    }

    // 물리 버튼
    public void myOnKeyDown(int key) {
        // HOME ends the process at once, BACK asks for confirmation first, and any other key code
        // is ignored.
        switch(key) {
            // Home 버튼
            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            // Back 버튼
            case KeyEvent.KEYCODE_BACK:
                String strTitle = getResources().getString(R.string.app_exit);
                String strQuest = getResources().getString(R.string.app_exit_quest);
                String strYes = getResources().getString(R.string.action_yes);
                String strNo = getResources().getString(R.string.action_no);
                new AlertDialog.Builder(MainActivity.mContext).setTitle(strTitle).setMessage(
                        strQuest).setPositiveButton(
                        strYes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WifiManager mWifi = (WifiManager) getActivity()
                                        .getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);

                                // Before exiting, sends command 41022 with index 0 and -1 as the
                                // third argument, closes the socket, and waits 100 ms. Only then
                                // does it turn off Wi-Fi if it is on and kill the process.
                                MainProtocol.CNSSimpleIndex request = new MainProtocol.CNSSimpleIndex();
                                request.setIndex(0);
                                MainProtocol.send(41022,
                                        request.getBytes(), -1);
                                MainProtocol.finishSocket();
                                SystemClock.sleep(100);

                                if (mWifi != null && mWifi.isWifiEnabled()) {
                                    mWifi.setWifiEnabled(false);
                                }

                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton(strNo, null).show();
                break;
        }
    }

    @Override
    public void onResume() {
        // The reload uses mRoot, which onCreateView has already set, because onCreateView always
        // runs before onResume.
        dirPath = Environment.getExternalStorageDirectory() + externalFilePath;
        insertQueryDataToListView(mRoot);
        super.onResume();
    }

    /**
     * Row data: the file name and a second value. Every addItems call in this class passes 1 for
     * that value, and getItem joins the two.
     */
    public static class MyItem {
        String sCustId;
        String sCustId2;

        MyItem(String sCustId, String sCustId2) {
            this.sCustId = sCustId;
            this.sCustId2 = sCustId2;
        }
    }

    /**
     * Scans the listed folder under the public Movies directory and deletes entries whose names are shorter
     * than 22 characters or have ".pcm" at positions 18 to 21. For example, in a 22-character name
     * ending in ".pcm", substring(18, 22) equals ".pcm" and the file is deleted, while a name
     * ending in ".mp4" is kept.
     */
    public void ErrorFileDel() {
        String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + externalFilePath;
        int i;
        Log.e("HAN", "mRoot = " + baseDir);

        File sdRoot = new File(baseDir);
        String[] recData = sdRoot.list();

        if(recData != null) {
            for(i = 0; i < recData.length; i ++) {
                String recFileName = recData[i];
                if(recFileName.length() < 22) {
                    File removeFile = new File(baseDir + recFileName);
                    if(removeFile.exists())
                        removeFile.delete();
                }
                else {
                    if (".pcm".equals(recFileName.substring(18, 22))) {
                        File removeFile = new File(baseDir + recFileName);
                        if (removeFile.exists())
                            removeFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Holds alSrc by reference, so items appended to that list appear once notifyDataSetChanged is
     * called.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;
        int layout;

        public MyListAdapter(Context cContext, int layout,
                             ArrayList<MyItem> alSrc) {
            this.cContext = cContext;
            lInflater = (LayoutInflater) cContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.alSrc = alSrc;
            this.layout = layout;
        }

        // 데이터 셋의 크기 반환
        @Override
        public int getCount() {
            return alSrc.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name followed by the second value; for example, name "X" with "1" gives
            // "X1". The click, long-click and swipe handlers cut this text back to 22 characters.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 출력할 뷰전달
        // 필요한 수만큼만 생성, GC(Garbage collector)등을 줄일 수 있음.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in and inflates the layout only when
            // convertView is null.
            View view = convertView;
            if (view == null) {
                // 넘겨받은 레이아웃 생성
                view = lInflater.inflate(layout, parent, false);
            }
            // A position past the end of the list returns the row without filling it.
            if (position < alSrc.size()) {
                // 전달 받은 파일명 출력
                String sCustId = alSrc.get(position).sCustId;
                TextView custIdText = view.findViewById(R.id.tvCoustId);
                custIdText.setText(alSrc.get(position).sCustId);

                String sCustId2 = alSrc.get(position).sCustId2;
                TextView custIdText2 = view.findViewById(R.id.tvCoustId2);
                custIdText2.setText(alSrc.get(position).sCustId2);
                // Hides the second value and the row button so that only the file name shows.
                // INVISIBLE keeps the button's space in the layout, whereas GONE removes it.
                view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);

                Button delBtn = (Button) view.findViewById(R.id.sendBtn);
                view.findViewById(R.id.sendBtn).setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    static WifiManager wifiManager;

    private static final Comparator myComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object arg0, Object arg1) {
            return 0;
        }
    };

}
