/*
 * Shows the photos saved by the app in a swipeable list and lets the user open, share or delete
 * them. On API 29 and later, the names come from a MediaStore query on the app's Pictures relative
 * path, and each tapped row is matched back to a content URI by display name. On older versions,
 * the names come from listing the PHOTO folder under the public Pictures directory, whose path is
 * kept in mRoot. insertQueryDataToListView rebuilds the static marItem list and its adapter, while
 * addItems appends each name through a Handler after 100 ms, so rows appear shortly after the
 * adapter is attached. A swipe leads to a confirmation dialog and then deleteDir2, which removes
 * the file and reloads the list; onResume reloads it each time the fragment is shown.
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

public class MainFileListViewPhoto extends Fragment {
    private LayoutInflater mInflater;
    private String dirPath;
    /**
     * Static handle to the current fragment, set at the start of onCreateView so static code can
     * reach this instance.
     */
    public static MainFileListViewPhoto activity;

    /**
     * Holds the last item created by addItems; each posted add overwrites it before appending it
     * to marItem.
     */
    public static MainFileListViewPhoto.MyItem items;

    public static ListView mListView;   // 리스트뷰 생성
    /**
     * Backing list shared by the adapter and addItems. insertQueryDataToListView replaces it with
     * a new list on every reload, so posted adds write into whichever list is current when they
     * run.
     */
    public static ArrayList<MainFileListViewPhoto.MyItem> marItem ;
    public static MainFileListViewPhoto.MyListAdapter mMyAdapte; // 어댑터 생성

    View mView;
    /**
     * Photo folder used on pre-29 devices, ending in a slash so names can be appended directly. It
     * is assigned only when the SDK is below 29 and storage is mounted; otherwise it stays null.
     */
    private String mRoot,mRoot2;
    private Uri mDeleteUri;
    static WifiManager wifiManager;//wifiManager 오브젝트 초기화

    /**
     * Context captured in onCreateView and used by the static and listener code for content
     * resolver queries and FileProvider.
     */
    private static Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Publishes this instance and records the screen number in MainActivity before any
        // listener can run.
        activity=MainFileListViewPhoto.this;
        MainActivity.currentclassNum=4;
        mContext=getContext();

        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

        mView = inflater.inflate( R.layout.activity_filelistview5, container, false );
        //Applying edited layout the main view

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Pre-29 devices write to the real public Pictures path, so the folder is created up
            // front in case it does not yet exist.
            String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/CiEMS Eye T5/PHOTO/";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        // Permits disk and network work on this thread, because the MediaStore queries, file
        // listing and deletes below all run on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        MainFreeView.freeviewstop_flag=1;
        mListView = (ListView) mView.findViewById(R.id.moreList);// 리스트뷰의 참조를 얻어온다.

        marItem = new ArrayList<MainFileListViewPhoto.MyItem>(); // 어댑터에서 사용할 아이템들 생성

        // Marks that items are being added; addItems clears it once a posted add has run.
        mLockListView = true;       // 아이템 추가 중임을 표시한다.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 어댑터 생성 (뷰 부풀리는 일은 어댑터 내에서 하도록 한다.)
        MainFileListViewPhoto.mMyAdapte = new MainFileListViewPhoto.MyListAdapter(getContext(),R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapte);
        // The list is still empty here; rows arrive later through onResume and addItems.
        MainFileListViewPhoto.mMyAdapte.notifyDataSetInvalidated();

        // myComparator returns 0 for every pair and Collections.sort is stable, so this keeps the
        // current order; the list is empty at this point anyway.
        Collections.sort( marItem, myComparator );

        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        mListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            public boolean canDismiss(int position) {
                                return true;
                            }
                            // Each swiped position only opens a confirmation dialog, which does
                            // not block. The file is removed later in deleteDir2 if the user
                            // confirms, so the notifyDataSetChanged below redraws the unchanged
                            // list and the row shows again until that reload.
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                for ( int position : reverseSortedPositions ) {
                                    String palepath=(String) listView.getAdapter().getItem(position);
                                    // getItem returns the name followed by the category "1".
                                    // Keeping the first 22 characters drops that suffix when the
                                    // name is 22 characters long, for example a 22-character name
                                    // plus "1" gives 23 characters and returns to the bare name.
                                    palepath = palepath.substring(0, 22);
                                    DialogSimple(palepath);
                                }
                                mMyAdapte.notifyDataSetChanged();
                            }
                        });

        mListView.setOnTouchListener(touchListener);

        // The swipe listener also needs the scroll callback to pause swiping while the list
        // scrolls.
        mListView.setOnScrollListener(touchListener.makeScrollListener());
        mMyAdapte.notifyDataSetChanged();
        // input event
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                String palepath=(String) parent.getAdapter().getItem(position);
                palepath = palepath.substring(0, 22);
                // On API 29 and later there is no direct file path, so the row name is looked up
                // in MediaStore to get a content URI.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Cursor cursor = mContext.getContentResolver().query(externalUri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                            new String[]{"Pictures/CiEMS Eye T5/Photo/"},
                            MediaStore.MediaColumns.DISPLAY_NAME + " ASC");

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Matches on the exact display name. The URI is built from the _ID
                            // column, so MainPhotoView receives a content URI string in
                            // "filename".
                            if (palepath.compareTo(cursor.getString(0)) == 0) {

                                Uri uri = Uri.withAppendedPath(externalUri, "" + cursor.getLong(1));
                                Intent intent = new Intent(getContext(), MainPhotoView.class);
                                intent.putExtra("filename", uri.toString());
                                startActivity(intent);
                                break;
                            }
                        }
                        cursor.close();
                    }
                }
                else
                {
                    Intent intent = new Intent(getContext(), MainPhotoView.class);
                    // Before API 29, the viewer gets a plain file path made of the folder and the
                    // name.
                    intent.putExtra("filename", mRoot+palepath);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String palepath=(String) parent.getAdapter().getItem(position);
                palepath = palepath.substring(0, 22);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Cursor cursor = mContext.getContentResolver().query(externalUri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                            new String[]{"Pictures/CiEMS Eye T5/Photo/"},
                            MediaStore.MediaColumns.DISPLAY_NAME + " ASC");

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // No break follows here, so every row with the same display name opens
                            // its own chooser.
                            if (palepath.compareTo(cursor.getString(0)) == 0) {
                                Uri uri = Uri.withAppendedPath(externalUri, "" + cursor.getLong(1));

                                Intent shareI = new Intent(Intent.ACTION_SEND);
                                // The read grant lets the receiving app open the content URI
                                // without storage permission of its own.
                                shareI.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                shareI.setType("image/*");
                                shareI.putExtra(Intent.EXTRA_STREAM, uri);
                                Intent shareChooserI = Intent.createChooser(shareI, "");
                                startActivity(shareChooserI);

                            }
                        }
                        cursor.close();
                    }
                }
                else{
                    // FileProvider 를 사용해서 공유용 content Uri 를 만든다.
                    File shareFile = new File(mRoot, palepath);
                    // The authority string must match a provider declared in the manifest, or
                    // getUriForFile throws IllegalArgumentException; a raw file URI cannot be
                    // shared across apps on these versions.
                    Uri contentUri = FileProvider.getUriForFile(mContext, "com.cyveza.fileprovider", shareFile);

                    Intent shareI = new Intent(Intent.ACTION_SEND);
                    shareI.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    shareI.setType("image/*");
                    shareI.putExtra(Intent.EXTRA_STREAM, contentUri);
                    Intent shareChooserI = Intent.createChooser(shareI, "");
                    startActivity(shareChooserI);
                }

                return true;
            }
        });

        // mRoot is set here, after the listeners are built; they only read it when the user
        // interacts, by which point it is set.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/CiEMS Eye T5/PHOTO/";
                File proot = new File(mRoot);
                if (!proot.exists()) {
                    proot.mkdirs();
                }
            }
        }

        // Uses the application context so the WifiManager does not hold on to the activity.
        wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE); //WiFiManager

        return mView;
    }

    // 파일 삭제 확인 대화상자를 띄우고, 확인 시 파일을 삭제한다.
    private void DialogSimple(String palepath)
    {
        String szCancel = this.getResources().getString(R.string.action_cancel);
        String szRemove = this.getResources().getString(R.string.action_remove);
        String szQuestion = this.getResources().getString(R.string.file_remove_quest);

        AlertDialog.Builder alert_confirm =
                new AlertDialog.Builder(MainActivity.mContext);
        alert_confirm.setMessage(szQuestion).setCancelable(false).setPositiveButton(szRemove,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 'YES'
                        deleteDir2(palepath);
                    }
                }).setNegativeButton(szCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 'No'
                        dialog.cancel();


                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.setTitle(szRemove);
        alert.setIcon(R.drawable.ic_launcher);

        alert.show();


    }

    /**
     * Deletes one MediaStore row by its URI. On API 29 and later, deleting a file this app does
     * not own raises RecoverableSecurityException, and its user action is launched so the system
     * can ask the user for consent; every other SecurityException is rethrown unchecked.
     */
    private void removeFile(Uri uri)
    {
        try {
            mContext.getContentResolver().delete(uri, null, null);
        }
        catch (SecurityException e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                throw new RuntimeException(e.getMessage(), e);
            }
            else if (e instanceof RecoverableSecurityException) {
                RecoverableSecurityException exception = (RecoverableSecurityException) e;
                IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();
                try {
                    // Request code 0 with no fill-in intent or flags; onActivityResult deletes
                    // the item once the user consents.
                    mDeleteUri = uri;
                    startIntentSenderForResult(intentSender, 0, null, 0, 0, 0, null);
                }
                catch (IntentSender.SendIntentException sendIntentException) {
                    sendIntentException.printStackTrace();
                }
            }
            else {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes one photo by display name and then reloads the list. On API 29 and later it finds
     * the _ID for that name and builds the URI by hand as the content URI plus "/" plus the id;
     * earlier it deletes the file under mRoot directly.
     */
    public void deleteDir2(String path)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = mContext.getContentResolver().query(externalUri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                    new String[]{"Pictures/CiEMS Eye T5/Photo/"},
                    MediaStore.MediaColumns.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The loop stops at the first match, so only one row is removed even if
                    // several share a name.
                    if (path.compareTo(cursor.getString(0)) == 0) {
                        removeFile(Uri.parse(externalUri + "/" + cursor.getString(1)));
                        break;
                    }
                }
                cursor.close();
            }
        } else
        {
            new File(mRoot, path).delete();
        }

        // Reloads the list even when nothing was deleted. On API 29 and later the path argument is
        // null but is never used in that branch.
        insertQueryDataToListView(mRoot);
    }
    /**
     * Rebuilds the list from scratch: a fresh marItem is created, names are queued through
     * addItems, and a new adapter is attached immediately. The adapter starts empty, and each
     * delayed add fills it and calls notifyDataSetChanged.
     */
    public void insertQueryDataToListView(String path) {

        marItem = new ArrayList<MainFileListViewPhoto.MyItem>(); // 어댑터에서 사용할 아이템들 생성
        int count;
        File list[];
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = mContext.getContentResolver().query(externalUri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                    new String[]{"Pictures/CiEMS Eye T5/Photo/"},
                    MediaStore.MediaColumns.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Every entry gets category 1; rows keep the display name order from the query
                    // because posted runnables with equal delays run in order.
                    addItems(cursor.getString(0),1);
                }
                cursor.close();
            }
        } else
        {
            // 디렉토리에 있는 파일 또는 디렉토리의 목록을 받는다.
            File[] files = (new File(path)).listFiles();
            if (files != null) {
                files=sortFileList(files, COMPARETYPE_DATE);
                // 정렬(오름차순)
                Arrays.sort(files);
                count=files.length;
                list = new File[count];
                count=0;
                // The list array mirrors files index by index; only the names are passed to
                // addItems.
                for (File file : files) {
                    list[count]=file;
                    addItems(list[count].getName(),1);
                    count++;
                }
            }
        }

        mMyAdapte = new MainFileListViewPhoto.MyListAdapter(getContext(),R.layout.activity_fileview_item, marItem);

        mListView.setAdapter(mMyAdapte);
        mMyAdapte.notifyDataSetChanged();
    }

    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;

    /**
     * Sorts the array in place and returns the same array. Both modes compare strings: NAME
     * compares file names, while DATE compares lastModified as decimal text. The text order
     * matches the time order only when both values have the same number of digits, for example
     * 1600000000000 before 1700000000000. Any other compareType leaves both strings empty, so
     * every pair compares equal.
     */
    public File[] sortFileList(File[] array, final int compareType) {
        Arrays.sort(array, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                String str1="";
                String str2="";
                if (compareType == COMPARETYPE_NAME) {		//파일 이름으로 오름차순 정렬
                    str1 = ((File)o1).getName();
                    str2 = ((File)o2).getName();
                }
                else if (compareType == COMPARETYPE_DATE) {	//파일 최종 수정 시간으로 오른차순 정렬
                    str1 = ((File)o1).lastModified()+"";
                    str2 = ((File)o2).lastModified()+"";
                }
                return str1.compareTo(str2);			//오름차순 리턴
            }
        });

        return array;
    }

    /**
     * Appends the names from dirPath to the current list, sorted by modification time through
     * sortFileList.
     */
    private void getDir(String dirPath)
    {
        File[] files = (new File(dirPath)).listFiles();
        if (files != null) {
            // 정렬(오름차순)
            files=sortFileList(files, COMPARETYPE_DATE);
            for (File file : files) {
                addItems(file.getName(),1);
            }
        }
    }

    /**
     * True while an add is queued. The first runnable to finish sets it false, even if others are
     * still pending.
     */
    private static boolean mLockListView;    // 아이템 추가 중 여부
    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling thread.
     * The add runs 100 ms later on that thread, so callers see no change to marItem when this
     * returns.
     */
    public static void addItems(final String filename, final int category) {
        // 리스트에 다음 정보를 추가한다
        mLockListView = true;// 아이템 추가 중

        // UI 업데이트를 위한 핸들러 생성
        Handler handler = new Handler();

        // 일정시간 후에(딜레이를 주어서) 아이템이 추가되도록 하기 위해서 Runnable 사용
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 어댑터에 아이템 추가 후 갱신
                items=new MainFileListViewPhoto.MyItem(filename,String.valueOf(category));
                // marItem and mMyAdapte are read when the runnable runs, not when it is posted, so
                // the item goes into whatever list and adapter are current at that moment.
                marItem.add(items);
                mMyAdapte.notifyDataSetChanged();

                // 아이템 추가가 끝났음을 표시한다.
                mLockListView = false;
            }
        };

        // runnable이 실행될 것을 예약한다.
        handler.postDelayed(runnable, 100);
    }

    /**
     * Returns 0 for every pair, so sorting with it leaves the order unchanged; the collator is
     * created but not used in compare.
     */
    private static final Comparator myComparator = new Comparator()
    {
        private final Collator collator = Collator.getInstance();

        public int compare(Object o1, Object o2)
        {
            return 0;
        }
    };

    @Override
    public void onPause() {
        Log.e("HAN2","onPause");
        super.onPause();
    }

    /**
     * Called with a key code by the hosting activity. HOME ends the process at once; BACK asks
     * first and, on Yes, shuts the link down before exiting.
     */
    public void myOnKeyDown(int keyCode) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case KeyEvent.KEYCODE_BACK:
                String strTitle = getResources().getString(R.string.app_exit);
                String strQuest = getResources().getString(R.string.app_exit_quest);
                String strYes = getResources().getString(R.string.action_yes);
                String strNo = getResources().getString(R.string.action_no);
                new AlertDialog.Builder(MainActivity.mContext)
                        .setTitle(strTitle)
                        .setMessage(strQuest)
                        .setPositiveButton(strYes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {

                                WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE); //WiFiManager


                                MainProtocol.CNSSimpleIndex cnsSimpleIndex = new MainProtocol.CNSSimpleIndex();
                                cnsSimpleIndex.setIndex(0);
                                // Sends message 41022 carrying index 0 through MainProtocol with
                                // -1 as the last argument; a negative return selects the first log
                                // line. The socket is closed either way.
                                int retT=MainProtocol.send( 41022, cnsSimpleIndex.getBytes(), -1);
                                if (retT < 0)
                                {
                                    Log.d("HAN5","\u0411\u0455\u00b7\u0431 \u0405\u0417\u0416\u0420");
                                }
                                else {
                                    Log.d("HAN5","\u0411\u0455\u00b7\u0431 \u0458\u0454\u00b0\u0448");
                                }
                                MainProtocol.finishSocket();

                                // A 100 ms pause comes between closing the socket and switching
                                // Wi-Fi off, and both happen before the process is killed.
                                SystemClock.sleep(100);

                                if (wifiManager != null) {
                                    if (wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(false);//wifi down
                                    }
                                }

                                android.os.Process.killProcess(android.os.Process.myPid());

                            }
                        })
                        .setNegativeButton(strNo, null)
                        .show();
                break;
        }
    }

    /**
     * Adapter over a list that it shares by reference rather than copying, so adds made through
     * marItem show up here after notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter
    {
        Context cContext;
        LayoutInflater lInflater;

        ArrayList<MainFileListViewPhoto.MyItem> alSrc;
        int layout;



        public MyListAdapter(Context c, int alayout, ArrayList<MainFileListViewPhoto.MyItem> arSrc)
        {
            cContext = c;
            lInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = arSrc;
            layout = alayout;
        }
        public int getCount(){return alSrc.size();}
        public Object getItem(int position)
        {
            // Returns the name joined with the category, for example "name" plus "1". This is why
            // the click and swipe handlers cut the string back to 22 characters.
            return alSrc.get(position).sCustId+alSrc.get(position).sCustId2;
        }
        public long getItemId(int position){return position;}
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list view offers one and inflates a new one only when
            // convertView is null.
            if (convertView == null) convertView = lInflater.inflate(layout, parent, false);
            // Guards against a position past the list end; such a row is returned with whatever
            // text it already has.
            if (position < alSrc.size())
            {
                final String albumid = alSrc.get(position).sCustId;
                TextView tvCoustId=(TextView)convertView.findViewById(R.id.tvCoustId);
                tvCoustId.setText(alSrc.get(position).sCustId);
                TextView tvCoustId2=(TextView)convertView.findViewById(R.id.tvCoustId2);
                tvCoustId2.setText(alSrc.get(position).sCustId2);
                // The category text and the send button are hidden, so each row shows only the
                // file name.
                tvCoustId2.setVisibility(View.GONE);
                Button btn = (Button)convertView.findViewById(R.id.sendBtn);
                btn.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    public static class MyItem
    {
        /**
         * sCustId holds the file name and sCustId2 the category passed to addItems as text.
         */
        String sCustId, sCustId2;

        MyItem(String name, String category)
        {
            sCustId = name;
            sCustId2 = category;
        }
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
    public void onResume() {
        // dirPath is updated here, but the reload below reads mRoot.
        dirPath = Environment.getExternalStorageDirectory()+"/CiEMS Eye T5/PHOTO/";

        // Runs on every resume, so the list reflects files added or removed while the fragment was
        // hidden. On API 29 and later mRoot is null and unused.
        insertQueryDataToListView(mRoot);
        super.onResume();
    }
}
