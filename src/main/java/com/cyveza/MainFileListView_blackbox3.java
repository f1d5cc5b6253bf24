/*
 * Lists the recordings of one kind (normal, event or park) held on a Wi-Fi device and lets the
 * user play a recording or save it to the phone. onCreateView picks the storage folders from the
 * "Fragment" argument and checks that the Wi-Fi gateway equals MainProtocol.SERVERIP. It then
 * queues two main-thread callbacks: one sends the record command and the other sends the file-list
 * request. Rows come in through the static liststart and addItems, which fill the shared marItem
 * list behind MyListAdapter. A row tap opens MainFileFreeView, and the row button leads to
 * requestDownload, which sends the download command and then starts TCPclient. TCPclient streams
 * the video while helper threads fetch the side data, passes the files to MainMP4Parser and
 * reports the result through two Handlers.
 */
package com.cyveza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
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

public class MainFileListView_blackbox3 extends Fragment {
    private final static String TAG = "MainFileListViewEvent";

    /**
     * Static reference to the newest instance, set in onCreateView, so that static code elsewhere
     * can reach the fragment that is showing now.
     */
    public static MainFileListView_blackbox3 activity = null;
    private Handler mHandler;
    private String mDownloadFilename;
    private ProgressDialog mProgressDialog;

    private LayoutInflater mInflater;
    public String externalFilePath;
    public String mediaStoreFilePath;
    public String mRecordType;

    public static MyItem items;
    /**
     * Starts at 1, is reset to 1 by onCreateView, and grows by one each time addItems actually
     * appends a row.
     */
    static int flag_count=1;
    /**
     * Shared list of rows that backs mMyAdapte. addItems appends to this same object, so a row
     * becomes visible only after notifyDataSetChanged runs.
     */
    public static ArrayList<MyItem> marItem;//array of item
    private static Context mContext;
    View mView;
    private String country;

    /**
     * Set by the row button when MainProtocol.SDriveOn is on and the row name ends in "EVT". It is
     * read later on the download threads to choose the output folder.
     */
    private Boolean	bExtEvent = false;

    String file_vo;
    static boolean sbWaitingResp;
    /**
     * Seconds counted by checkUpdate. It is never reset, so the loading-dialog timeout runs once
     * per fragment instance.
     */
    int time_sec=0;

    /**
     * Running total of bytes read by TCPclient across downloads. ProgressThread reports this
     * value.
     */
    int max_downfilesize=0;
    int total=0;
    int down_pos=0;//down_position
    public static ListView mListView;//ListView
    public static MyListAdapter mMyAdapte;//Adapte bridge between groups and ListView
    public static ProgressDialog mProgressDialog2;
    public static TextView tvCustId2;
    /**
     * True from the moment addItems queues a row until that row has been appended and the adapter
     * notified.
     */
    private static boolean mLockListView;//error in view when refresh
    /**
     * Filled by onReceive from the file-start reply. max_framecount is the divisor behind the
     * download progress percentage.
     */
    static int max_filesize=0,max_framecount=0;
    /**
     * Row count recorded each time getView runs. It turns a list position into a device file index
     * when the list is reversed.
     */
    int total_filecount;
    /**
     * Sort direction loaded from the "save_edit" preference: 0 selects the "up" button images, and
     * any other value selects the "down" images.
     */
    int up_down_flag=0;

    MainProtocol mprotocol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Requires fragment arguments that carry a "Fragment" string. A value other than the three
        // below leaves mediaStoreFilePath, externalFilePath and mRecordType null.
        String fragment = bundle.getString("Fragment");

        if(Objects.equals(fragment, "normal")) {

            mediaStoreFilePath = "Movies/CiEMS Eye T5/Normal/";
            externalFilePath = "/CiEMS Eye T5/NORMAL/";
            mRecordType ="normal";
        }
        else if(Objects.equals(fragment, "event"))
        {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Event/";
            externalFilePath = "/CiEMS Eye T5/EVENT/";
            mRecordType ="event";
        }
        else if(Objects.equals(fragment, "park"))
        {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Park/";
            externalFilePath = "/CiEMS Eye T5/PARK/";
            mRecordType ="park";
        }

        // Publishes this instance through the static field and records the current screen number
        // in MainActivity before any view work begins.
        activity = this;
        MainActivity.currentclassNum = 7;

        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        mView = inflater.inflate(R.layout.activity_filelistviewblackbox3, container, false);
        mContext=getContext();
        // permitAll lifts StrictMode checks on this thread, so disk and network calls made on the
        // main thread are not flagged or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Below Android Q the public Movies directory is used directly, so the folder for this
        // record type is created if it is missing. From Q on, nothing is created here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            String sdCardDirFiles = null;
            File sdCardDirFile = null;
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                sdCardDirFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + externalFilePath;
                sdCardDirFile = new File(sdCardDirFiles);
                if (!sdCardDirFile.exists()) {
                    sdCardDirFile.mkdirs();
                }
            }
        }
        country = this.getResources().getConfiguration().locale.getCountry();
        // The saved sort direction decides which image the shared sort button in
        // MainFileListView_blackbox1 shows.
        SharedPreferences sh_Pref = this.getActivity().getSharedPreferences("save_edit", Context.MODE_PRIVATE);
        if(sh_Pref != null){up_down_flag = sh_Pref.getInt("save_edit",0);}
        // Each branch first sets the Korean or English image, then the later country checks
        // override it. For example, "CN" ends on the _chn image and "US" keeps the _eng image.
        if(up_down_flag==0) {
            if (country.equals("KR")) { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up); } else { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_eng); }
            if(country.equals("TW")||country.equals("HK")||country.equals("CN")) { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_chn); }
            if(country.equals("VN")){ MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_viet); }
            if(country.equals("JP")){ MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_ja); }
        }
        else {
            if (country.equals("KR")) { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down); } else { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_eng); }
            if(country.equals("TW")||country.equals("HK")||country.equals("CN")) { MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn); }
            if(country.equals("VN")){ MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet); }
            if(country.equals("JP")){ MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja); }
        }
        // A Thread can be started only once, so checkUpdate is started only while still in the NEW
        // state; starting it again would throw IllegalThreadStateException.
        if(checkUpdate.getState()==Thread.State.NEW){checkUpdate.start();}
        flag_count=1;
        MainFreeView.freeviewstop_flag=1;
        tvCustId2 = mView.findViewById(R.id.tvCoustId2);
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo stores the gateway with its first octet in the lowest byte, so the shifts read
        // bytes from low to high. For example, 0x0100A8C0 gives 192.168.0.1.
        int gateway = wifiManager.getDhcpInfo().gateway;
        String aIPString = String.format(Locale.US, "%d.%d.%d.%d", (gateway&0xff), (gateway>>8 & 0xff), (gateway>>16 & 0xff), (gateway>>24 & 0xff));
        Log.d(TAG, "ipAddress = " + aIPString);
        // Talks to the device only when the phone's gateway is the device address. Otherwise it
        // shows a toast and the list stays empty.
        if (Objects.equals(aIPString, MainProtocol.SERVERIP))
        {
            FilListDialog();
            // Both delays are counted from now on the main-thread queue, so the record command
            // goes out about half a second before the file-list request. Both run after
            // onCreateView has returned and marItem and the adapter exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainProtocol.sendCommandRecordOnOff();
                }
            }, 1500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileList(up_down_flag);
                }
            }, 2000);
        }
        else
        {
            String toastMsg = getResources().getString(R.string.wifi_connection_required);
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG).show();
        }
        // Built before the delayed callbacks fire, so FileList and addItems find marItem and
        // mMyAdapte ready.
        mListView = mView.findViewById(R.id.moreList);
        marItem = new ArrayList<MyItem>();
        mLockListView = true;
        mInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMyAdapte = new MyListAdapter(mContext, R.layout.activity_fileviewblackboc_item, marItem);
        mListView.setAdapter(mMyAdapte);//add item in line

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){//mLIstview play
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                // When file_flag is 1 the rows are shown reversed, so the position is mirrored
                // back to the device index. For example, with 10 rows, position 0 becomes index 9.
                int file_index = (file_flag == 1)?(total_filecount - 1 - position):position;
                Object item = adapter.getAdapter().getItem(position);
                file_vo = item == null ? null:item.toString();
                // file_vo is the row name joined with its channel string (see getItem). The
                // character at 16 is passed on as the file state, and a "2" at index 21 brings up
                // the two-camera menu.
                String file_state = file_vo.substring(16,17);

                if(file_vo.substring(21,22).equals("2"))
                {
                    showPlayMenuChannel(file_state, 1, file_index);
                }
                else
                {
                    requestPreview(file_index, file_state, 0);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "scrollStateChanged = " + scrollState);
                int count = mListView.getFirstVisiblePosition();
                int itemcount = mListView.getChildCount();

                // The sort button is disabled while the list is dragged or flung and is enabled
                // again once scrolling stops.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;
                    case SCROLL_STATE_IDLE:
                        MainFileListView_blackbox1.btn_descend.setEnabled(true);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;
                    default:
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        return mView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void liststart(String filename, int filech, int order) {
        addItems(filename,filech,order);
    }
    /**
     * Runs from any thread that has a Looper, because new Handler() binds to the calling thread.
     * The row is added 100 ms later on that thread, so the list and adapter change on the same
     * thread.
     */
    public static void addItems(String filename, int filech, int order) {
        mLockListView = true;
        Runnable runnable = new Runnable() {

            public void run() {
                items = new MyItem(filename, String.valueOf(filech), order);
                marItem.add(items);

                if(file_flag !=0){

                    // Sorts by order in ascending order and then reverses it, so any non-zero
                    // file_flag shows the highest order first. For example, orders 1, 3, 2 become
                    // 3, 2, 1.
                    Collections.sort(marItem,myComparator2);
                    Collections.reverse(marItem);
                }
                flag_count=flag_count+1;
                mMyAdapte.notifyDataSetChanged();
                mLockListView = false;
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(runnable, 100);
    }

    /**
     * Stores the direction in file_flag and empties marItem before the request goes out, so rows
     * added afterwards do not mix with the previous listing.
     */
    public void FileList(int up_down_flag){
        MainProtocol.CNSSimpleIndex cnsSimpleIndex = new MainProtocol.CNSSimpleIndex();
        cnsSimpleIndex.setIndex(1);

        file_flag= up_down_flag;
        marItem.clear();
        MainProtocol.sendCommandFileList(1);
    }

    /**
     * Item 0 (front) previews on channel 0 and item 1 (rear) on channel 1. The index has already
     * been mapped to the device order by the caller.
     */
    public void showPlayMenuChannel(String fileState, int ch, int index) {
        String titleMenu = getResources().getString(R.string.file_playback_title);
        String item1 = mContext.getResources().getString(R.string.blackbox_camera_front);
        String item2 = mContext.getResources().getString(R.string.blackbox_camera_rear);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] items = {item1, item2};
        builder.setTitle(titleMenu)
                .setIcon(R.drawable.ic_launcher)
                .setItems(items, new DialogInterface.OnClickListener() {
                    //Channel
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:  // Channel 1
                                requestPreview(index, fileState, 0);
                                break;
                            case 1:  // Channel 2
                                requestPreview(index, fileState, 1);
                                break;
                        }
                    }
                }).show();
    }

    public void showDownloadMenuChannel2(String filename, int ch, int index) {
        // Keeps the first 17 characters of the row name, so the name must be at least 17 long.
        // requestDownload later appends "A" or "B", making an 18-character local file name.
        mDownloadFilename = filename.substring(0, 17);
        String titleMenu = mContext.getResources().getString(R.string.file_download_title);
        String item1 = mContext.getResources().getString(R.string.blackbox_camera_front);
        String item2 = mContext.getResources().getString(R.string.blackbox_camera_rear);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] items = {item1, item2};
        builder.setTitle(titleMenu)
                .setIcon(R.drawable.ic_launcher)
                .setItems(items, new DialogInterface.OnClickListener() {
                    //Channel
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:  // Channel 1
                                // Front saves under suffix "A" from channel 0, and rear saves
                                // under "B" from channel 1. The suffix is what keeps the two
                                // downloads of one recording apart on disk.
                                requestDownload(index, 0, "A");
                                break;
                            case 1:  // Channel 2
                                requestDownload(index, 1, "B");
                                break;
                        }
                    }
                }).show();
    }

    public void showDownloadMenuChannel1(String filename, int ch, int index) {
        mDownloadFilename = filename.substring(0, 17);
        String titleMenu = mContext.getResources().getString(R.string.file_download_title);
        String item1 = mContext.getResources().getString(R.string.blackbox_camera_front);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] items = {item1};
        builder.setTitle(titleMenu)
                .setIcon(R.drawable.ic_launcher)
                .setItems(items, new DialogInterface.OnClickListener() {
                    //Channel
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:  // Channel 1
                                requestDownload(index, 0, "A");
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Builds a 21-byte frame in a 256-byte buffer and sends only the first 21 bytes. Bytes 11 to
     * 14 carry the index and byte 15 carries the channel.
     */
    public void Filedown(int file_index, int file_ch){
        Log.d(TAG, "\u0413\u0436\u00b0\u042d file_index =" + file_index);
        Log.d(TAG, "\u0413\u0436\u00b0\u042d file_ch = " + file_ch);
        byte[] buffer2 = new byte[256];
        buffer2[0] = 2;
        buffer2[1] = 32;
        buffer2[2] = 8;
        buffer2[3] = 12;

        buffer2[4] = 0;//datasize
        buffer2[5] = 0;
        buffer2[6] = 0;
        buffer2[7] = 1;

        buffer2[8] = 0;//fileindex
        buffer2[9] = 0;
        buffer2[10] = 0;
        // The index is written low byte first. For example, 300 (0x012C) gives 0x2C, 0x01, 0, 0 in
        // bytes 11 to 14.
        buffer2[11] = (byte) (file_index & 0xFF);
        buffer2[12] = (byte) ((file_index >> 8) & 0xFF);
        buffer2[13] = (byte) ((file_index >> 16) & 0xFF);
        buffer2[14] = (byte) ((file_index >> 24) & 0xFF);

        buffer2[15] = (byte) file_ch; //file_ch
        buffer2[16] = (byte) 0;
        buffer2[17] = (byte) 0;
        buffer2[18] = (byte) 0;

        buffer2[19] = 3;//end
        buffer2[20] = 2;//checksum

        // The checksum starts at the value in byte 20 and is XORed with bytes 1 to 19; byte 0 is
        // left out. For index 5 and channel 0 the result is 33.
        for(int i=1; i<20; i++){
            buffer2[20] ^= buffer2[i];
        }

        try {
            MainProtocol.sendBytes(buffer2, 21);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses whichever of the two dialogs exists and is showing. The download threads also call
     * it on failure and in their finally block.
     */
    public void dismissProgress() {
        if (mProgressDialog != null&&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (progressDialogDownload != null && progressDialogDownload.isShowing()) {
            progressDialogDownload.dismiss();
        }
    }

    /**
     * Horizontal bar using ProgressDialog's default maximum of 100. TCPclient sets it as a
     * percentage of frames, and the dialog cannot be cancelled by the user.
     */
    public void FileDownDialog(){

        progressDialogDownload = new ProgressDialog(getActivity());
        progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogDownload.setCancelable(false);
        progressDialogDownload.show();
    }
    ProgressDialog  progressDialogDownload;
    /**
     * The indeterminate loading dialog goes into the static mProgressDialog2, which checkUpdate
     * dismisses after about five seconds. The list arriving does not close it.
     */
    public void FilListDialog(){
        getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                String toastMsg = getResources().getString(R.string.file_list_loading);
                mProgressDialog2 = ProgressDialog.show(MainActivity.mContext, "", toastMsg,
                        true);
            }
        });
    }

    /**
     * The extra keys, including the spelling "file_stae", must match what MainFileFreeView reads.
     */
    private void requestPreview(int index, String fileState, int ch) {
        Intent intent = new Intent(getContext(), MainFileFreeView.class);
        intent.putExtra("file_index",index);//file_index
        intent.putExtra("file_stae",fileState);//file_state
        intent.putExtra("file_ch",ch);//file_ch
        startActivity(intent);
    }

    /**
     * Shows the progress dialog at once. The download command goes out after 1 s and the receiving
     * socket opens after 2 s; both delays start from this call on the caller's Looper.
     */
    private void requestDownload(int index, int ch, String suffix) {
        FileDownDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sbWaitingResp = true;
                // Each record type sends its own type byte and number with the download command.
                if( mRecordType == "normal")
                {
                    MainProtocol.sendCommandFileDownload(index, ch, (byte) 0x00, 6);
                }
                else if(mRecordType == "event")
                {
                    MainProtocol.sendCommandFileDownload(index, ch, (byte) 0x01, 7);
                }
                else if(mRecordType == "park")
                {
                    MainProtocol.sendCommandFileDownload(index, ch, (byte) 0x02, 8);
                }
            }
        }, 1000);
        // mDownloadFilename is read when this callback fires, so it still holds the name set by
        // the menu that led here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TCPclient client = new TCPclient(mDownloadFilename+suffix	, ch);
                new Thread(client).start();
            }
        }, 2000);
    }

    /**
     * Back asks for confirmation before shutting down. Home ends the process at once without
     * asking.
     */
    public void myOnKeyDown(int keyCode ) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                String dialog_back_app_exit = getResources().getString(R.string.app_exit);
                String popup_app_quest = getResources().getString(R.string.app_exit_quest);
                String alert_app_ok = getResources().getString(R.string.action_yes);
                String alert_app_no = getResources().getString(R.string.action_no);

                new AlertDialog.Builder(MainActivity.mContext)
                        .setTitle(dialog_back_app_exit)
                        .setMessage(popup_app_quest)
                        .setPositiveButton(alert_app_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                MainProtocol.CNSSimpleIndex cnsSimpleIndex = new MainProtocol.CNSSimpleIndex();
                                cnsSimpleIndex.setIndex(0);
                                // Sends message 41022 with index 0 before the socket is closed, so
                                // the device receives it while the connection still exists.
                                MainProtocol.send(41022, cnsSimpleIndex.getBytes(), -1);

                                MainProtocol.finishSocket();
                                // Short pause after closing the socket and before Wi-Fi is
                                // switched off and the process is killed.
                                SystemClock.sleep(100);
                                if(wifiManager!=null&&wifiManager.isWifiEnabled()){
                                    wifiManager.setWifiEnabled(false); }
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(alert_app_no, null)
                        .show();
                break;
            case KeyEvent.KEYCODE_HOME:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
    }

    /**
     * Sort direction copied from up_down_flag by FileList. Any non-zero value reverses the list in
     * addItems, while only 1 mirrors indices in the click handlers.
     */
    static int file_flag;
    /**
     * Orders rows by their order field in ascending order. Explicit comparisons are used instead
     * of subtraction so extreme int values cannot overflow into the wrong sign.
     */
    private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(MyItem object1, MyItem object2) {
            if(object1.order < object2.order) return -1;
            else if(object1.order > object2.order) return 1;
            else return 0;

        }

    };

    /**
     * One list row: sCustId is the file name shown, sCustId2 is its channel count as text, and
     * order is the sort key.
     */
    public static class MyItem {
        String sCustId;
        String sCustId2;
        int order;


        MyItem(String sCustId, String sCustId2, int order) {
            this.order = order;
            this.sCustId = sCustId;
            this.sCustId2 = sCustId2;
        }
    }

    /**
     * Adapter over the list passed to its constructor, which is the shared marItem. It also
     * installs each row's download button handler.
     */
    class MyListAdapter extends BaseAdapter{
        LayoutInflater lInflater;
        Context cContext;
        ArrayList<MyItem> alSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc){
            cContext = context;
            lInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = aarSrc;
            layout = alayout;
        }

        @Override
        public int getCount() {
            return alSrc.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name and channel string joined into one string rather than the MyItem.
            // The click handler slices this string by fixed positions.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View view = convertView;//convertView
            // Reuses the recycled row view when there is one and inflates a new one only when none
            // is given.
            if (view == null) {
                view = lInflater.inflate(layout, parent, false);//item
            }

            if (position<alSrc.size()) {

                String filename = alSrc.get(position).sCustId;

                TextView tv = (TextView)view.findViewById(R.id.tvCoustId);
                tv.setText(alSrc.get(position).sCustId);

                // Compares everything from character 18 onward with "EVT", ignoring case, so only
                // names of exactly that shape turn blue.
                if( filename.substring(18).compareToIgnoreCase("EVT") == 0)
                {
                    tv.setTextColor(Color.BLUE);
                }

                ((TextView) view.findViewById(R.id.tvCoustId2)).setText(alSrc.get(position).sCustId2);
                // The channel string is set on a hidden view. The button handler below reads the
                // channel from alSrc instead.
                view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
                //file size when add item
                total_filecount = alSrc.size();

                //sendBtn
                view.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//file_info

                        // Mirrors the position the same way as the row click: when file_flag is 1,
                        // with 8 rows, position 2 becomes device index 5.
                        down_pos = (file_flag == 1)?(total_filecount - 1 - position):position;

                        String fileName = alSrc.get(position).sCustId;
                        String file_ch = alSrc.get(position).sCustId2;
                        Log.d(TAG, "filename = " + fileName + " channels = " + file_ch );
                        bExtEvent = false;
                        // bExtEvent is cleared first and then set only when SDriveOn is on and the
                        // name ends in "EVT", so each tap starts from false.
                        if(MainProtocol.SDriveOn)
                        {
                            if( fileName.substring(18).compareToIgnoreCase("EVT") == 0)
                            {
                                bExtEvent = true;
                            }
                        }

                        // A channel string of "2" offers the front and rear cameras. Any other
                        // value offers only the front camera.
                        if(file_ch.equals("2")){
                            showDownloadMenuChannel2(fileName, 1,  down_pos);
                        }
                        else{
                            showDownloadMenuChannel1(fileName, 0, down_pos);
                        }
                    }
                });
            }
            return view;
        }
    }

    //thread
    private Thread checkUpdate = new Thread(){
        // Sleeps 1 s per pass while time_sec is at most 5. The counter goes from 1 to 6, so
        // dismiss is called at 5 and again at 6, and then the loop ends.
        public void run(){
            try{
                // dismiss the file list loading dialog after about five seconds
                while(time_sec <= 5)
                {
                    Thread.sleep(1000);
                    time_sec++;
                    if(time_sec >= 5)
                    {
                        if(mProgressDialog2 != null) {
                            mProgressDialog2.dismiss();
                        }

                    }
                }

            }catch (Exception e){}
        }
    };

    /**
     * Only message 0x2009 is handled. It stores the size and duration, and TCPclient uses the
     * duration to scale its progress bar.
     */
    public static void onReceive(int messageId, byte[] arg) {
        if (messageId == 0x2009) {
            MainProtocol.CNSResultFileStart cnsResultFileStart = new MainProtocol.CNSResultFileStart(arg);
            max_filesize = cnsResultFileStart.getFileSize();
            max_framecount = cnsResultFileStart.getDuration();
            Log.d(TAG, "3 #### file size = " + cnsResultFileStart.getFileSize() + " duration = " + cnsResultFileStart.getDuration() + " ####");
        }
    }

    static {
        // Loaded in this order when the class is first initialised. A missing library throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
    }

    private static native int naInit(String gsensorFile,String gpsFile, String audioFile, int nChannel);
    private static native int[] naGetVideoRes();
    private static native int naSetup(int width, int height);
    private static native int naSetSurface(Surface surface);
    private static native int naPrepare(String filePath, String outputPath, int channel);
    private static native int naPlay();
    private static native int naIsFirstFrameReceived();
    private static native void naStop();
    private static native int naFileAvi();
    private static native int renderFrame(Bitmap bitmap);

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Downloads one video over its own socket on a background thread. It starts the side-data
     * threads, writes into the app's external files directory, and then parses and cleans up.
     */
    private class TCPclient implements Runnable {
        private String filename;
        private int file_ch;
        public TCPclient(String filename, int channel) {
            this.filename = filename;
            this.file_ch=channel;
        }
        @Override
        public void run() {
            try {
                String folder = mediaStoreFilePath;
                Socket socket;
                InputStream in;
                FileOutputStream out = null;
                // Every download and side-data file goes into this directory. DeleteTempFiles
                // later empties the same directory.
                File externalFileDir = getContext().getExternalFilesDir(null);
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);
                new Thread(new TCPclientAudio(filename)).start();
                // GPS and G-sensor data are fetched only when SDriveOn is set. The audio thread
                // always starts, because MP4Parser is given the .pcm path.
                if(MainProtocol.SDriveOn)
                {

                    // folder changes to the SDrive folder only when SDriveOn is set and the
                    // row's name ends in "EVT". In every other case the list's own folder is kept.
                    if(bExtEvent == true)
                    {
                        folder = "Movies/CiEMS Eye T5/SDrive/";
                    }

                    new Thread(new TCPclientGps(filename)).start();
                    new Thread(new TCPclientGSensor(filename)).start();
                }

                try{
                    in = socket.getInputStream();
                    BufferedInputStream br = new BufferedInputStream(in);
                    // The local name is the 17-character prefix plus "A" or "B". The side-data
                    // threads add .pcm, .gps and .gsd to that same name.
                    out = new FileOutputStream(externalFileDir + "/" + filename);
                    BufferedOutputStream bw = new BufferedOutputStream(out);
                    byte[] buf = new byte[4096];
                    int size = 0;
                    int frameCount = 0;
                    while (true) {
                        size = br.read(buf, 0, buf.length);
                        if(size!=-1) {
                            max_downfilesize += size;

                            if( size !=-1)
                            {
                                // count frame start codes (00 00 01) to update the progress
                                double step  = max_framecount * 0.01;
                                // step is one percent of max_framecount, so progress is frames
                                // divided by step. For example, 3000 frames gives a step of 30,
                                // and 450 start codes set 15. A max_framecount of 0 makes step
                                // 0.0, and the cast gives Integer.MAX_VALUE.
                                for(int i = 0; i < size && i < buf.length ; i++)
                                {
                                    // Counts 00 00 01 only when it starts before size minus 3
                                    // within this one read, so a start code that spans two reads
                                    // is not counted.
                                    if( buf[i] == 0x00 && i < size - 3 && buf[i+1] == 0x00 && buf[i+2] == 0x01 )
                                    {
                                        frameCount++;
                                        progressDialogDownload.setProgress((int) (frameCount/step));
                                    }
                                }
                                bw.write(buf, 0, size);
                                bw.flush();
                            }
                        }
                        else {
                            bw.close();
                            out.close();
                            br.close();
                            in.close();

                            // Waits 3 s after the video ends before parsing, giving the side-data
                            // threads time to finish their files; nothing here joins those
                            // threads.
                            Thread.sleep(3000);

                            // Passes the video path, the audio path beside it, the channel, the
                            // bare name and the target folder. The folder is the SDrive path when
                            // bExtEvent was set.
                            MainMP4Parser.MP4Parser(mContext, externalFileDir + "/" + filename, externalFileDir + "/" + filename + ".pcm"
                                    , file_ch, filename, folder);

                            // Deletes every plain file in the directory, not only this download's
                            // files, so nothing from the directory remains once parsing returns.
                            DeleteTempFiles();

                            progressDialogDownload.dismiss();
                            String resultTitle = mContext.getResources().getString(R.string.file_download_title2);
                            String resultMessage = mContext.getResources().getString(R.string.file_download_complete);
                            String[] strToHandler = {resultTitle, resultMessage};
                            // The message is posted instead of shown directly, because this code
                            // runs on the download thread and the alert must be built on the
                            // Handler's thread.
                            Message toMsg = displayAlertHandler.obtainMessage();
                            toMsg.obj = strToHandler;
                            displayAlertHandler.sendMessage(toMsg);

                            break;
                        }
                    }
                }catch(Exception e){
                    //Download Error
                    dismissProgress();
                    // Any read, write or parse failure ends here: the temp files are removed and
                    // the failure alert is posted, and that alert ends the app when confirmed.
                    DeleteTempFiles();
                    String resultTitle = mContext.getResources().getString(R.string.file_download_title2);
                    String resultMessage = mContext.getResources().getString(R.string.file_download_error);
                    String[] strToHandler = {resultTitle, resultMessage};
                    Message toMsg = displayAlertFileDownFailHandler.obtainMessage();
                    toMsg.obj = strToHandler;
                    displayAlertFileDownFailHandler.sendMessage(toMsg);
                }finally{
                    // Runs after both success and failure, so the progress dialog is dismissed
                    // either way and the output stream is closed even if the loop threw.
                    dismissProgress();
                    if( out != null )
                    {
                        out.flush();
                        out.close();
                    }
                }
                socket.close();
            } catch (Exception e) {
                // Reached when the socket cannot be opened or closed, or when the inner handling
                // itself throws. It posts the same failure alert.
                dismissProgress();
                String resultTitle = mContext.getResources().getString(R.string.file_download_title2);
                String resultMessage = mContext.getResources().getString(R.string.file_download_error);
                String[] strToHandler = {resultTitle, resultMessage};
                Message toMsg = displayAlertFileDownFailHandler.obtainMessage();
                toMsg.obj = strToHandler;
                displayAlertFileDownFailHandler.sendMessage(toMsg);
            }
        }

        /**
         * Removes files only; subdirectories are left in place. A null result from listFiles is
         * skipped.
         */
        private void DeleteTempFiles() {
            File directory = getContext().getExternalFilesDir(null);
            if(directory.exists()) {
                File files[] = directory.listFiles();

                if(files != null) {
                    for(int i = 0 ; i < files.length ; i++) {
                        if(files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the audio stream from AUDIOPORT to name.pcm until the device closes it. Errors are
     * swallowed here, so the only sign of a failure is a missing or short file.
     */
    private class TCPclientAudio implements Runnable {

        private String filename;

        public TCPclientAudio(String filename) {
            this.filename = filename;
        }

        @Override
        public void run() {
            try {
                Socket socket;
                InputStream in_audio;
                FileOutputStream out_audio;
                File externalFileDir2 = getContext().getExternalFilesDir(null);
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);
                try{
                    //output
                    in_audio = socket.getInputStream();
                    BufferedInputStream br = new BufferedInputStream(in_audio);
                    // Both branches open the same path, so bExtEvent does not change where the
                    // audio goes.
                    if(bExtEvent == true)
                        out_audio = new FileOutputStream(externalFileDir2 + "/" + filename + ".pcm");
                    else
                        out_audio = new FileOutputStream(externalFileDir2 + "/" + filename + ".pcm");
                    BufferedOutputStream bw = new BufferedOutputStream(out_audio);
                    byte[] buf = new byte[2048];
                    int size = 0;
                    while (true) {
                        size = br.read(buf, 0, buf.length);
                        if(size==-1) {
                            break;
                        }
                        bw.write(buf, 0, size);
                        bw.flush();
                    }
                    bw.close();

                    out_audio.close();
                    br.close();
                    in_audio.close();
                }catch(Exception e){
                    //Download Error
                }
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same copy loop as the audio thread, but from GSENSORPORT into name.gsd, and errors are
     * dropped silently in the same way.
     */
    private class TCPclientGSensor implements Runnable {

        private String filename;

        public TCPclientGSensor(String filename) {
            this.filename = filename;
        }

        @Override
        public void run() {
            try {
                Socket socket;
                InputStream in_gsensor;
                FileOutputStream out_gsensor;
                File externalFileDir3 = getContext().getExternalFilesDir(null);
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.GSENSORPORT);
                try{
                    //outputstream
                    in_gsensor = socket.getInputStream();
                    BufferedInputStream br = new BufferedInputStream(in_gsensor);
                    if(bExtEvent == true)
                        out_gsensor = new FileOutputStream(externalFileDir3 + "/" + filename + ".gsd");
                    else
                        out_gsensor = new FileOutputStream(externalFileDir3 + "/" + filename + ".gsd");
                    BufferedOutputStream bw = new BufferedOutputStream(out_gsensor);
                    byte[] buf = new byte[2048];
                    int size = 0;
                    while (true) {
                        size = br.read(buf, 0, buf.length);
                        if(size==-1) {
                            break;
                        }
                        bw.write(buf, 0, size);
                        bw.flush();
                    }
                    bw.close();

                    out_gsensor.close();
                    br.close();
                    in_gsensor.close();
                }catch(Exception e){
                    //Download Error
                }
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same copy loop again, from GPSPORT into name.gps. Any failure leaves the file missing or cut
     * short without notice.
     */
    private class TCPclientGps implements Runnable {

        private String filename;

        public TCPclientGps(String filename) {
            this.filename = filename;
        }

        @Override
        public void run() {
            try {
                Socket socket;
                InputStream in_gps;
                FileOutputStream out_gps;
                File externalFileDir4 = getContext().getExternalFilesDir(null);
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.GPSPORT);
                try{
                    in_gps = socket.getInputStream();
                    BufferedInputStream br = new BufferedInputStream(in_gps);
                    if(bExtEvent == true)
                        out_gps = new FileOutputStream(externalFileDir4 + "/" + filename + ".gps");
                    else
                        out_gps = new FileOutputStream(externalFileDir4 + "/" + filename + ".gps");
                    BufferedOutputStream bw = new BufferedOutputStream(out_gps);
                    byte[] buf = new byte[2048];
                    int size = 0;
                    while (true) {
                        size = br.read(buf, 0, buf.length);
                        if(size==-1) {
                            break;
                        }
                        bw.write(buf, 0, size);
                        bw.flush();
                    }
                    bw.close();

                    out_gps.close();
                    br.close();
                    in_gps.close();
                }catch(Exception e){
                    //Download Error
                }
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the success alert on MainActivity.mContext. Its only button closes the dialog and
     * changes nothing else.
     */
    public void displayInfoAlert(String dTitle, String message)
    {
        String checkMsg = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message).setCancelable(false).setPositiveButton(checkMsg,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(dTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Failure alert that cannot be cancelled. Confirming it restarts MainActivity, finishes this
     * activity, closes the protocol socket if one is open and kills the process.
     */
    public void displayFileDownAlert(String dTitle, String message)
    {
        String checkMsg = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message).setCancelable(false).setPositiveButton(checkMsg,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        Intent mainIntent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(mainIntent);
                        getActivity().finish();
                        if(MainProtocol.mSock != null) {
                            MainProtocol.finishSocket();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(dTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Bound to the Looper of the thread that built this fragment. It unpacks the two strings,
     * title and message, that TCPclient puts in msg.obj.
     */
    Handler displayAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] strFromMsg = (String[])msg.obj;
            displayInfoAlert(strFromMsg[0], strFromMsg[1]);
        }
    };

    /**
     * Same two-string payload as the success Handler, but it leads to the alert that ends the app.
     */
    Handler displayAlertFileDownFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] strFromMsg = (String[]) msg.obj;
            displayFileDownAlert(strFromMsg[0], strFromMsg[1]);
        }
    };

    /**
     * Every 100 ms, posts max_downfilesize under the key "total" to the given Handler until
     * setState(STATE_DONE) is called.
     */
    private class ProgressThread extends Thread {

        // Class constants defining state of the thread
        final static int STATE_DONE = 0;
        final static int STATE_RUNNING = 1;
        Handler mHandler;
        int total;
        // Set the current state of the thread
        public void setState(int state) {
            mState = state;
        }
        // Current state of the thread
        int mState;

        ProgressThread(Handler h) {
            mHandler = h;
        }

        @Override
        public void run() {
            mState = STATE_RUNNING;
            total = 0;
            // The loop rereads mState only after each sleep, so one more message can be sent after
            // STATE_DONE is set.
            while (mState == STATE_RUNNING) {
                try {
                    // Sleep for this time
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                total=max_downfilesize;
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("total", total);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }
    }
}
