/*
 * Lists the files held by a camera device reached over Wi-Fi, and lets the user open a file in a
 * player activity or download it over a TCP socket into the Pictures folder. onCreateView checks
 * that the Wi-Fi gateway is the device address, then sends a record command and a list request on
 * delayed handlers. Entries come back through the static liststart/addItems. These append to the
 * shared static marItem list, sort it when needed and refresh the adapter. A row click starts
 * playback, and a row button sends a download command and then runs TCPclient, which copies the
 * socket stream into a file. Static fields such as activity, marItem, mMyAdapte and file_flag are
 * the state that the static entry points and the instance code share.
 */
package com.cyveza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveza.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class MainFileListView_blackbox5 extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View mView;
    /**
     * Reset to 1 in onCreateView and incremented once per added entry, so it holds the entries
     * added so far plus one.
     */
    static int flag_count = 1;
    /**
     * Sort mode copied from up_down_flag by FileList. 0 keeps arrival order. Any other value makes
     * addItems sort descending by order. The value 1 also makes click and download positions count
     * from the end of the list.
     */
    static int file_flag;

    /**
     * Set true when an add is scheduled and false once the posted add has run.
     */
    private static boolean mLockListView;

    /**
     * Set to the current instance in onCreateView so that code holding only the class can reach
     * the live fragment.
     */
    public static MainFileListView_blackbox5 activity;
    public static ListView mListView;
    /**
     * Backing list shared by reference with the adapter. FileList clears it and addItems appends
     * to it on the main-thread handler.
     */
    public static ArrayList<MyItem> marItem;
    public static MyListAdapter mMyAdapte;
    /**
     * Last item built by addItems.
     */
    public static MyItem items;
    /**
     * Concatenated text of the row last clicked, as returned by the adapter's getItem.
     */
    String file_vo;
    private LayoutInflater mInflater;
    public static Context mContext;
    /**
     * Updated to the list size each time getView binds a row. When file_flag is 1 it maps a list
     * position to a device index, e.g. 10 files and position 2 give index 7.
     */
    int total_filecount;
    /**
     * Loading dialog shown by FilListDialog while the file list is requested.
     */
    public static ProgressDialog mProgressDialog2;
    public  static  TextView tvCustId2;
    /**
     * Locale country code; it picks which language variant of the sort-button image is shown.
     */
    private String country;
    /**
     * Persisted sort direction read from the "save_edit" preference. 0 shows the up image and any
     * other value the down image; the value also goes to FileList as file_flag.
     */
    int up_down_flag = 0;
    /**
     * Used only by onBtnConnect, which creates it on first call and keeps it afterwards.
     */
    Socket socket = null ;

    /**
     * Socket read timeout in milliseconds applied by TCPclient.
     */
    int read_timeout_ms = 5000;

    /**
     * Download progress dialog. FileDownDialog creates it; the copy loops dismiss it on completion
     * and FileDownToastFail dismisses it on failure.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Input and output of the current transfer, written by onBtnConnect and TCPclient.run and used
     * by the copy loop that follows each.
     */
    private InputStream in;
    private FileOutputStream out;
    private Handler mHandler;

    /**
     * Local file name stored by SetupDownList and used by requestDownload when the transfer
     * starts.
     */
    private String m_fileroot3;

    /**
     * Device index of the file whose download button was pressed last, already mapped for
     * descending order.
     */
    int down_pos = 0;

    /**
     * Orders items by the order field only, ascending, and ties compare equal. addItems reverses
     * after sorting, so orders 1, 3, 2 end up as 3, 2, 1.
     */
    private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(MyItem product1, MyItem product2) {
            if(product1.order < product2.order){
                return -1;
            }else if(product1.order > product2.order){
                return 1;
            }
            return 0;
        }
    };

    static {
        // Runs when the class is initialised, so the native methods declared below can be linked.
        // If a library is missing, the UnsatisfiedLinkError stops initialisation of the class.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
    }

    /**
     * Builds the list screen and starts the list request only when the phone's Wi-Fi gateway
     * equals MainProtocol.SERVERIP. Otherwise it shows a toast and the list stays empty. The theme
     * is set before and after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this;
        MainActivity.currentclassNum = 9;
        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        mView = inflater.inflate(R.layout.activity_filelistviewblackbox5,container,false);
        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        // permitAll lets network and disk calls run on the main thread. The protocol sends in the
        // delayed runnables below and the socket opened by onBtnConnect run on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mContext = getContext();
        // Before Android 10 downloads are written as plain files, so the folder is created here if
        // storage is mounted. From Android 10 on TCPclient goes through MediaStore and needs no
        // folder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dstPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "CiEMS Eye T5" + "/PHOTO/";
                File destDir = new File(dstPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
            }
        }

        //chinese etc
        country = getResources().getConfiguration().locale.getCountry();

        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
        if (prefs != null) {
            up_down_flag = prefs.getInt("save_edit", 0);
        }

        // Korea gets the Korean image and every other country the English one first. TW, HK, CN,
        // VN and JP then override that with their own image, so "JP" ends on the Japanese image.
        if(up_down_flag == 0){ // up
            if( country.equals("KR") ) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up);
            }else {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
            }
            if( country.equals("TW") || country.equals("HK") || country.equals("CN") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
            }else if ( country.equals("VN") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
            }else if ( country.equals("JP") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
            }

        }else{ //down
            if( country.equals("KR") ) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down);
            }else {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
            }
            if( country.equals("TW") || country.equals("HK") || country.equals("CN") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
            }else if ( country.equals("VN") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
            }else if ( country.equals("JP") ){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
            }
        }


        // Also sets MainFreeView.freeviewstop_flag to 1 before any request goes out.
        flag_count = 1;
        MainFreeView.freeviewstop_flag = 1;

        tvCustId2  = (TextView)mView.findViewById(R.id.tvCoustId2);
        final Context context = getActivity().getApplicationContext();
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo wifiInfo = wifiMgr.getDhcpInfo();
        int ip = wifiInfo.gateway;
        String ip_String = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));


        // The record command goes out at 300 ms and the list request at 350 ms, so the device gets
        // them in that order. Both run on the main thread after onCreateView returns, by which
        // time marItem and the adapter below exist.
        if( Objects.equals(ip_String, MainProtocol.SERVERIP) ) {
            FilListDialog();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Recording On
                    MainProtocol.sendCommandRecordOnOff();
                }
            }, 300);

            // file list rvc
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileList(up_down_flag);
                }
            }, 350);
        }else{
            String mCaptionText = getResources().getString(R.string.wifi_connection_required);
            Toast.makeText(getContext(),mCaptionText, Toast.LENGTH_LONG).show();
        }

        mListView = (ListView)mView.findViewById(R.id.moreList);

        // A new list is made on each view creation; the adapter gets the same reference, so items
        // appended later show after notifyDataSetChanged.
        marItem = new ArrayList<MyItem>();


        //로딩용
        mLockListView = true;

        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMyAdapte = new MyListAdapter(getContext(),R.layout.activity_fileviewblackboc_item, marItem);
        mListView.setAdapter(mMyAdapte);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg3) {
                // Maps the list position to the device's file index: with descending order
                // (file_flag 1) the position counts from the end, otherwise the two are equal.
                int file_pos = 0;

                if( file_flag == 1 ){
                    file_pos = total_filecount - 1 - position;
                }else{
                    file_pos = position;
                }

                // getItem returns sCustId followed by sCustId2, so for a 21-character file name on
                // two channels the string is 23 characters long and offset 22 holds "2".
                file_vo = (String)parent.getAdapter().getItem(position);

                // The item string is sCustId followed by sCustId2. The character at offset 16 is
                // passed on as the file state, and the one at offset 22 (after the appended "g")
                // picks the channel menu. A string shorter than 23 characters throws
                // StringIndexOutOfBoundsException here.
                String file_stae = file_vo.substring(16,17);
                String play_media  = file_vo.substring(22,23);

                // A "2" at offset 22 means the file has two channels, so the user picks front or
                // rear. Any other value plays channel 0 directly.
                if(play_media.equals("2")) { // front & rear play
                    showPlayMenuChannel(file_stae, 1, file_pos);
                }else{ // front play
                    requestPreview(file_pos, file_stae, 0);
                }

            }
        });


        // The sort button is disabled while the list flings or is dragged and enabled again when
        // scrolling stops.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastInScreen = mListView.getFirstVisiblePosition() + mListView.getChildCount();
                switch(scrollState)
                {
                    case OnScrollListener.SCROLL_STATE_FLING :
                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;

                    case OnScrollListener.SCROLL_STATE_IDLE :
                        MainFileListView_blackbox1.btn_descend.setEnabled(true);
                        break;

                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return mView;
    }

    /**
     * Static entry point for each file entry; it only forwards to addItems.
     */
    public static void liststart(final String filename, final int filech, final int order){
        addItems(filename, filech, order);
    }

    /**
     * The Handler binds to the calling thread's Looper, so the caller needs one, or the
     * constructor throws. The item is added 100 ms later on that thread, and the trailing "g" is
     * part of the displayed name.
     */
    public static void addItems(final String filename, final int filech, final int order) {
        mLockListView =  true;
        Runnable addRun = new Runnable() {
            @Override
            public void run() {
                items = new MyItem(filename + "g", String.valueOf(filech), order);
                marItem.add(items);

                // The whole list is sorted again on each add: ascending by order and then
                // reversed. With file_flag 0 entries stay in arrival order.
                if( file_flag != 0 ) {
                    Collections.sort(marItem, myComparator2);
                    Collections.reverse(marItem);
                }

                flag_count++;

                mMyAdapte.notifyDataSetChanged();

                mLockListView =  false;
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(addRun, 100);
    }

    /**
     * Sets file_flag before clearing the list so that entries arriving for this request are sorted
     * by the new mode. It then sends request code 40997 carrying index 3.
     */
    public void  FileList(int file_flag_src){
        MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
        data.setIndex(3);

        file_flag = file_flag_src;
        marItem.clear();
        MainProtocol.send(40997, data.getBytes(), 9);
    }

    /**
     * Dialog index 0 plays channel 0 (front) and index 1 plays channel 1 (rear). The dialog is
     * built on MainActivity.mContext.
     */
    public void showPlayMenuChannel(final String file_state, int ch_flag, final int file_pos) {
        String lstr_title = getResources().getString(R.string.file_playback_title);
        String lstr_ch1 = getResources().getString(R.string.blackbox_camera_front);
        String lstr_ch2 = getResources().getString(R.string.blackbox_camera_rear);

        AlertDialog.Builder  builder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] target =  { lstr_ch1, lstr_ch2 };

        builder.setTitle(lstr_title)
                .setIcon(R.drawable.ic_launcher)
                .setItems(target, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        switch (index) {
                            case 0:
                                requestPreview(file_pos, file_state, 0);
                                break;
                            case 1:
                                requestPreview(file_pos, file_state, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Stores the local file name before the dialog opens, so that requestDownload can use it.
     * Choice 0 requests channel 0 and choice 1 channel 1.
     */
    public void SetupDownList( final String fileroot_src3, int ch_flag, final int file_pos){
        m_fileroot3 = fileroot_src3;

        String lstr_title = getResources().getString(R.string.file_download_title);
        String lstr_ch1 = "\u0410\u044c\u2116\u0436";
        String lstr_ch2 = "\u0418\u0414\u2116\u0436";

        AlertDialog.Builder  builder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] target =  { lstr_ch1, lstr_ch2 };

        builder.setTitle(lstr_title)
                .setIcon(R.drawable.ic_launcher)
                .setItems(target, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        switch (index) {
                            case 0:
                                requestDownload(file_pos, 0);
                                break;
                            case 1:
                                requestDownload(file_pos, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * One list row: sCustId is the displayed name with the appended "g", sCustId2 is the channel
     * value as text and order is the sort key.
     */
    public static class MyItem {

        String sCustId;
        String sCustId2;
        int order;

        MyItem( String s, String s2, int odr) {
            order = odr;
            sCustId = s;
            sCustId2 = s2;
        }

    }

    /**
     * Binds rows from alSrc, the same list object as marItem, so changes made by addItems appear
     * after notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;
        int layout;

        public MyListAdapter(Context c, int l, ArrayList<MyItem> listData) {
            this.cContext = c;
            lInflater = (LayoutInflater)cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.alSrc = listData;
            this.layout = l;
        }
        @Override
        public int getCount() {
            return alSrc.size();
        }
        @Override
        public Object getItem(int position) {
            return alSrc.get(position).sCustId+alSrc.get(position).sCustId2;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given, so each bound row must overwrite every
            // field it shows.
            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(layout, parent, false);
            }
            //리스트를 한라인씪 불러 온다.

            if (position < alSrc.size()) {
                String testString = alSrc.get(position).sCustId;
                TextView tv_subject = ((TextView)view.findViewById(R.id.tvCoustId));
                tv_subject.setText(alSrc.get(position).sCustId);

                TextView tv_channel = ((TextView)view.findViewById(R.id.tvCoustId2));
                tv_channel.setText(alSrc.get(position).sCustId2);
                // The channel text is hidden but stays in getItem's string, which the click
                // handler reads.
                view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);

                // Keeps total_filecount in step with the list, since the position mapping in both
                // click paths depends on it.
                total_filecount = alSrc.size();

                // The button listener is bound again on every getView because recycled views would
                // otherwise keep the previous row's position.
                setBtnListener(view, position);
            }
            return view;
        }
        /**
         * The row button starts a channel-0 download of that row's file and saves it under the
         * row's displayed name.
         */
        protected void setBtnListener(View v, final int pos) {

            Button btn = ((Button)v.findViewById(R.id.sendBtn));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    down_pos = pos;
                    if( file_flag == 1 ){
                        // Same descending mapping as the row click: the last row of 10 (pos 9) is
                        // device index 0.
                        down_pos = total_filecount - 1 - down_pos;
                    }

                    FileDownDialog();

                    // The local name is sCustId, which includes the "g" added by addItems.
                    final String filename = alSrc.get(pos).sCustId;
                    String filename2 = alSrc.get(pos).sCustId2;

                    // The download command goes out at 1 s and the socket transfer starts at 2 s,
                    // so the device is told which file to send before the connection opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Download CMD ON
                            MainProtocol.sendCommandFileDownload(down_pos, 0, (byte) 3, -1);
                        }
                    }, 1000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Download path
                            TCPclient tcpclient = new TCPclient(filename);
                            new Thread(tcpclient).start();
                        }
                    }, 2000);

                }
            });
        }
    }

    /**
     * Opens or reuses the download socket and writes into the PHOTO folder under external storage.
     * A name that resolves outside that folder throws; the catch logs it and dismisses the
     * progress dialog.
     */
    public void onBtnConnect(String str)
    {
        try{
            File tempFile = Environment.getExternalStorageDirectory();
            // The socket is created once and reused on later calls. Each call runs mCheckRecv's
            // copy on a thread of its own.
            if(socket == null)
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);

            in = socket.getInputStream();
            File photoDir = new File(tempFile, "CiEMS Eye T5/PHOTO");
            File target = new File(photoDir, str);
            if (!isInsideFolder(photoDir, target)) {
                throw new IOException("Invalid file name: " + str);
            }
            out = new FileOutputStream(target);

            new Thread(mCheckRecv).start();
        }
        catch(Exception e)
        {
            Logger.d("Socket connect error =." +e);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Copies the input stream into out in 8 KB chunks until read returns 0 or less, then dismisses
     * the progress dialog, on success and on exception alike.
     */
    private Thread mCheckRecv = new Thread()
    {
        public void run()
        {
            try
            {
                byte buf[] = new byte[1024*8];
                while(true)
                {
                    int rcv_size = -1;

                    rcv_size = in.read(buf);

                    if(rcv_size <= 0)
                        break;

                    out.write(buf, 0, rcv_size);
                }

                if(mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
            catch(Exception e)
            {
                if(mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }
    };


    /**
     * Implemented in the libraries loaded by the static block. JNI links them by this package and
     * class name, so renaming either stops them from linking.
     */
    private static native int naFileAvi();

    private static native int naInit(String destUrl, String destIP, String destPort, int vsize);

    private static native int naPrepare(String filename, String filepath, int vsize);

    private static native int naPlay();

    private static native void naStop();

    private static native int renderFrame(Bitmap bitmap);

    private static native int naSetSurface(Surface surface);

    private static native int naSetup(int w, int h);

    private static native int naIsFirstFrameReceived();

    private static native int[] naGetVideoRes();

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, so "../x" under base
     * is rejected. The added separator keeps a sibling such as ".../Photos/x" from matching base
     * ".../Photo", and the base folder itself also fails. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     *  Deletes an already stored photo with the given file name.
     * */
    private static void isExistAndDelete(String delpath){

        // From Android 10 the old image is found through MediaStore by relative path and exact,
        // case-sensitive display name. Only the first match is deleted, through its id appended to
        // the content URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String selection = MediaStore.Images.Media.RELATIVE_PATH +" = ? ";
            String[] selectionArgs = new String[]{"Pictures/CiEMS Eye T5/Photo/"};
            Cursor c = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID},
                    selection,
                    selectionArgs,
                    MediaStore.Video.Media.DISPLAY_NAME + " ASC"
            );
            if(c != null){
                while (c.moveToNext()) {
                    int nameColumn = c.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DISPLAY_NAME);
                    int idColumn = c.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media._ID);
                    String name = c.getString(nameColumn);
                    if(delpath.compareTo(name) == 0) {
                        Uri contentUri = Uri.parse(String.valueOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)+"/"+c.getString(idColumn));
                        mContext.getContentResolver().delete(contentUri, null, null);
                        break;
                    }
                }
                // The cursor is closed on both paths, after a match or after the last row.
                c.close();
            }
        }else{
            // Before Android 10 the file is deleted directly, only if it resolves inside the
            // folder and exists.
            File del_dir = new File(Environment.getExternalStorageDirectory(), "Pictures/CiEMS Eye T5/Photo");
            File file = new File(del_dir, delpath);

            if( isInsideFolder(del_dir, file) && file.exists() ) {
                file.delete();
            }
        }
    }//end

    /**
     * Posted to the UI thread so that it can be called from any thread. The dialog is
     * indeterminate, and the copy loops or FileDownToastFail dismiss it.
     */
    public void FileDownDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final String mCaptionText = getResources().getString(R.string.file_downloading);
                mProgressDialog = ProgressDialog.show(MainActivity.mContext, "", mCaptionText, true);
            }
        });
    }

    /**
     * Called from the TCPclient thread when a transfer fails. Dismissing the dialog and showing
     * the toast both run on the UI thread.
     */
    public void FileDownToastFail() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(mProgressDialog != null){
                    mProgressDialog.dismiss();
                }

                final String mCaptionText = getResources().getString(R.string.file_download_fail);
                Toast.makeText(mContext, mCaptionText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the list-loading dialog on the UI thread and keeps it in the static mProgressDialog2.
     */
    public void FilListDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final String mCaptionText = getResources().getString(R.string.file_list_loading);
                mProgressDialog2 = ProgressDialog.show(MainActivity.mContext, "", mCaptionText, true);
            }
        });
    }

    /**
     * Opens the player activity with the device index, the state character from the row text and
     * the channel. The state key is spelled "file_stae".
     */
    private void requestPreview(int file_index,
                               String file_state, int file_ch) {

        Intent intent = new Intent (getContext(), MainFileFreeView.class);
        intent.putExtra("file_index",  file_index);
        intent.putExtra("file_stae",  file_state);
        intent.putExtra("file_ch", file_ch);
        startActivity(intent);
    }

    /**
     * Same sequence as the row button: the command goes out at 1 s and the transfer starts at 2 s
     * on a new thread.
     */
    private void requestDownload(int file_index, int ch_flag) {
        // Shows the download dialog at once, before the delayed command and transfer.
        FileDownDialog();

        final int index = file_index;
        final int channel = ch_flag;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Download CMD ON
                MainProtocol.sendCommandFileDownload(index, channel, (byte) 3, -1);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Download path
                TCPclient tcpclient = new TCPclient(m_fileroot3);
                new Thread(tcpclient).start();
            }
        }, 2000);

    }

    /**
     * Downloads one file: it removes any stored copy with the same name, connects to the device's
     * download port and copies the stream into a new image. Any exception ends in
     * FileDownToastFail.
     */
    private class TCPclient implements Runnable {
        private String filename;

        public TCPclient(String i_name) {
            filename = i_name;
        }
        @Override
        public void run() {

            try {
                ContentValues values = null;
                Uri collection      = null;
                ContentResolver resolver = null;
                Uri item = null;

                //기존파일 삭제
                isExistAndDelete(filename);

                Socket socket = new Socket( MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT );
                // A read that waits longer than read_timeout_ms (5000 ms) throws. The catch then
                // dismisses the dialog and shows the failure toast.
                socket.setSoTimeout(read_timeout_ms);
                in = socket.getInputStream();

                // On Android 10 and later the image is inserted with IS_PENDING 1, so other apps
                // do not see it until the flag is cleared after the copy.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Android 10
                    values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CiEMS Eye T5/Photo/");

                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    resolver = getContext().getContentResolver(); //Android 10

                    collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    item = resolver.insert(collection, values);

                    ParcelFileDescriptor filedes = resolver.openFileDescriptor(item, "w", null);
                    FileDescriptor fileDescriptorDest;
                    fileDescriptorDest = null;

                    // If no descriptor is returned the thread ends here with no toast.
                    if (filedes != null) {

                        fileDescriptorDest = filedes.getFileDescriptor();
                    } else {
                        //Handling filedes is null
                        return;
                    }

                    out = new FileOutputStream(fileDescriptorDest);
                }else{
                    // Before Android 10 the name is checked against the folder before a plain file
                    // is opened, and a bad name closes the socket and throws into the catch.
                    String path = Environment.getExternalStorageDirectory() + "/Pictures/CiEMS Eye T5/Photo/";
                    File target = new File(path, filename);
                    if (!isInsideFolder(new File(path), target)) {
                        socket.close();
                        throw new IOException("Invalid file name: " + filename);
                    }
                    out = new FileOutputStream(target);
                }

                //파일을 쓰기 위한 outputstream

                BufferedOutputStream bytebuffer = new BufferedOutputStream(out);

                // Reads up to 2 KB at a time until end of stream (-1), flushing after each chunk
                // so each one reaches the file as it arrives.
                int limit = 2048;
                byte[] buffer = new byte[limit];
                int len;
                //blackbox 로부터 데이터를 읽어온다.
                while ( (len = in.read(buffer, 0, limit)) != -1){
                    //파일에 blackbox 로부터 읽어온 데이터를 쓴다.
                    bytebuffer.write(buffer, 0, len);
                    // 스트림Flush
                    bytebuffer.flush();
                }

                // 스트림들 닫아줌
                bytebuffer.close();
                out.close();

                // The dialog is dismissed once the streams are closed, before the socket is
                // closed.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                //소켓 닫아준다.
                socket.close();

                // Clearing IS_PENDING publishes the finished image to the media store.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(item, values, null, null);
                }

            } catch (Exception e) {
                FileDownToastFail();
                e.printStackTrace();
            }
        }
    }

    /**
     * HOME kills the process at once. BACK asks first; on yes it sends code 41022 with index 0,
     * closes the protocol socket, waits 100 ms, turns Wi-Fi off if it is on and kills the process.
     */
    public void myOnKeyDown(int keyCode) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case KeyEvent.KEYCODE_BACK:
                String title = getResources().getString(R.string.app_exit);
                String message = getResources().getString(R.string.app_exit_quest);
                String positiveButton = getResources().getString(R.string.action_yes);
                String negativeButton = getResources().getString(R.string.action_no);
                new AlertDialog.Builder(MainActivity.mContext)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK 버튼 클릭시 실행

                                //APP Close시 cmd 처리
                                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
                                data.setIndex(0);
                                MainProtocol.send(41022, data.getBytes(), -1);

                                MainProtocol.finishSocket();
                                SystemClock.sleep(100);
                                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                                    wifiManager.setWifiEnabled(false);
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(negativeButton, null)
                        .show();
                break;
        }
    }
}
