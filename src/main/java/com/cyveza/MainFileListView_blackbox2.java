/*
 * Shows the recording files kept on a device reached over Wi-Fi, and lets the user preview or
 * download each file by camera channel. onCreateView picks the storage paths and recording kind
 * from the "Fragment" argument. It compares the phone's Wi-Fi gateway with MainProtocol.SERVERIP
 * and, on a match, sends a command and then requests the file list after short delays. Entries
 * come back through the static liststart/addItems pair, which fill the shared static list behind
 * the adapter. A row tap opens MainFileFreeView for preview, and a row's button leads to
 * requestDownload, which starts TCPclient to receive video while TCPClientAudio receives audio in
 * parallel, then hands both files to MainMP4Parser. The static fields activity, marItem, mMyAdapte
 * and file_flag are set here and read by static callers, so onCreateView must have run before
 * entries arrive.
 */
package com.cyveza;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

/**
 * Many members are static so that callers holding no instance can reach the list and adapter of
 * the view created last.
 */
public class MainFileListView_blackbox2 extends Fragment {


    static {
        // Runs once, when the class is initialized, so the native methods below can bind to these
        // libraries; if a library cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
    }


    /**
     * Native entry points resolved from the libraries loaded in the static block.
     */
    private static native int naSetup(int width, int height);

    private static native int[] naGetVideoRes();

    private static native int renderFrame(Bitmap bitmap);

    private static native void naStop();

    private static native int naFileAvi();

    private static native int naIsFirstFrameReceived();

    private static native int naInit(String url, String fileName,
                                     String deviceId, int recordKind);

    private static native int naSetSurface(Surface surface);

    private static native int naPrepare(String url, String req_audio,
                                        int recordKind);

    private static native int naPlay();

    /**
     * Holds the first 17 characters of the chosen row's filename; a download menu sets it, and
     * requestDownload appends "A" or "B" to it to name the local file.
     */
    private String mDownloadFilename;

    private Handler mHandler;
    private LayoutInflater mInflater;
    public static MyListAdapter mMyAdapte;
    /**
     * Set true while an entry is being added and false once the adapter has been told the list
     * changed.
     */
    private static boolean mLockListView;
    private ProgressDialog mProgressDialog;
    static final int PROGRESS_DIALOG = 0;
    public static ListView mListView;
    public static MyItem items;
    /**
     * Backing list shared with mMyAdapte; it is replaced in onCreateView, cleared by
     * requestFileList and appended to by addItems.
     */
    public static ArrayList<MyItem> marItem;
    public static TextView tvCustId2;
    View mView;
    MainProtocol mprotocol;
    /**
     * Reset to 1 when the view is created and raised once per added entry, so after n entries it
     * reads n + 1.
     */
    static int flag_count = 1;
    /**
     * Refreshed from the list size each time the adapter draws a row; click handlers use it to
     * turn a reversed row position into a device index.
     */
    int total_filecount;
    Socket socket = null;
    ProgressDialog progressDialog;

    Button button;
    String file_vo;
    int time_sec = 0;
    public static ProgressDialog mProgressDialog2;
    /**
     * Running byte count of received video data; it is added to on every read and not reset
     * between downloads.
     */
    int max_downfilesize = 0;
    int total = 0;
    /**
     * Device index of the file whose download button was pressed last, after the reverse-order
     * mapping.
     */
    int down_pos = 0;
    /**
     * Sort direction read from the "save_edit" preference: 0 selects the "up" sort icon, and any
     * other value selects the "down" icon.
     */
    int up_down_flag = 0;
    private String country;

    private InputStream in = null;
    private InputStream in_audio = null;

    ProgressDialog progressDialogDownload;
    ProgressThread progressThread;
    private FileOutputStream out = null;
    private FileOutputStream out_audio = null;
    public String mediaStoreFilePath;
    public String externalFilePath;
    public String mRecordType;
    /**
     * Sort direction used by the current list: when it is non-zero, addItems keeps the list in
     * descending order, and when it is 1, row positions are mirrored to get device indices.
     */
    static int file_flag;
    /**
     * Points at the fragment whose view was created last, for callers that have no instance.
     */
    public static MainFileListView_blackbox2 activity;
    private static Context mContext;


    /**
     * Raised just before a download command is sent.
     */
    static boolean sbWaitingResp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getArguments() must be non-null here; a missing or unknown "Fragment" value falls
        // through to the normal recording paths.
        String fragment= getArguments().getString("Fragment");

        if (Objects.equals(fragment, "normal")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Normal/";
            externalFilePath = "/CiEMS Eye T5/NORMAL/";
            mRecordType = "normal";
        } else if (Objects.equals(fragment, "event")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Event/";
            externalFilePath = "/CiEMS Eye T5/EVENT/";
            mRecordType = "event";
        } else if (Objects.equals(fragment, "park")) {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Park/";
            externalFilePath = "/CiEMS Eye T5/PARK/";
            mRecordType = "park";
        }else {
            mediaStoreFilePath = "Movies/CiEMS Eye T5/Normal/";
            externalFilePath = "/CiEMS Eye T5/NORMAL/";
            mRecordType = "normal";
        }

        // Published before any list traffic starts, so static callbacks arriving later find this
        // instance.
        activity = this;

        MainActivity.currentclassNum = 6;

        getActivity().setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        mView = inflater.inflate(R.layout.activity_filelistviewblackbox2, container, false);
        mContext = getContext();

        // Lifts StrictMode limits on the calling thread so that network or disk work started from
        // the UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Below Android 10 the public Movies subfolder is created directly; mediaStoreFilePath is
        // passed separately to MainMP4Parser after a download.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Environment.getExternalStorageState().equals(
                    (Environment.MEDIA_MOUNTED))) {
                String mDisCameraPath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + externalFilePath;
                File mDisFilePath = new File(mDisCameraPath);
                if (!mDisFilePath.exists()) {
                    mDisFilePath.mkdirs();
                }
            }
        }



        // The locale's country code selects which localized sort-button image is shown.
        country = getResources().getConfiguration().locale.getCountry();


        // Mode 0 is Context.MODE_PRIVATE; without a stored value the flag stays 0, the ascending
        // default.
        SharedPreferences prefs = getActivity().getSharedPreferences("save_edit", 0);
        if (prefs != null) {
            up_down_flag = prefs.getInt("save_edit", 0);
        }

        // A base image is chosen first (KR or everything else), and later checks override it; for
        // "JP" the English image is set and then replaced by the Japanese one.
        if (up_down_flag == 0){
            if (country.equals("KR")){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up);
            }else {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
            }
            if (country.equals("TW") || country.equals("HK") || country.equals("CN")){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
            }
            if (country.equals("VN")) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
            }
            if (country.equals("JP")) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
            }
        }else {
            if (country.equals("KR")){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down);
            }else {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
            }

            if (country.equals("TW") || country.equals("HK") || country.equals("CN")){
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
            }
            if (country.equals("VN")) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
            }
            if (country.equals("JP")) {
                MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
            }
        }

        // A Thread can only be started once, and start() on a used thread throws
        // IllegalThreadStateException, so the state check lets the view be recreated without
        // restarting the dismiss timer.
        if (checkUpdate.getState() == Thread.State.NEW)
            checkUpdate.start();

        flag_count = 1;
        MainFreeView.freeviewstop_flag = 1;

        tvCustId2 = mView.findViewById(R.id.tvCoustId2);
        Context context = getActivity().getApplicationContext();
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = manager.getDhcpInfo();
        int gateway = info.gateway;
        // The DHCP gateway int holds the address low byte first; for example 0x0101A8C0 splits
        // into C0, A8, 01, 01 and prints as 192.168.1.1.
        String ip_address = String.format(Locale.US, "%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff), (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
        Log.e("HAN2", "ipAddress =" + ip_address);

        // The list is loaded only when the phone's gateway is the device's address; otherwise a
        // toast asks for the Wi-Fi connection and the list stays empty.
        if (Objects.equals(ip_address, MainProtocol.SERVERIP)) {
            FilListDialog();

            // The delays run on the UI thread's Looper and order the steps: the loading dialog
            // first, this command at 1.5 s, then the list request at 2 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    MainProtocol.sendCommandRecordOnOff();
                }
            }, 1500);

            // By the time this runs, marItem and the adapter below have been created, so
            // requestFileList can clear the list and entries can be added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    requestFileList(up_down_flag, mRecordType);
                }
            }, 2000);

        } else {
            String message = getResources().getString(R.string.wifi_connection_required);
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
        mListView = mView.findViewById(R.id.moreList);

        // A new list instance is created on each view creation and shared with the adapter, so
        // changes made by addItems appear after notifyDataSetChanged.
        marItem = new ArrayList<MainFileListView_blackbox2.MyItem>();
        mLockListView = true;

        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        mMyAdapte = new MyListAdapter(getContext(),R.layout.activity_fileviewblackboc_item,  marItem);
        mListView.setAdapter(mMyAdapte);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vg /* View belonging to clicked item*/, int position, long id) {
                int file_pos;

                // When file_flag is 1 the list is shown in reversed order, so positions are
                // mirrored: with 10 files, tapping position 0 selects device index 9.
                if (file_flag == 1) {
                    file_pos = total_filecount - 1 - position;
                } else {
                    file_pos = position;
                }

                // getItem returns the filename with the channel-count text appended, not the
                // MyItem itself.
                file_vo = (String) parent.getAdapter().getItem(position);
                // Assumes the filename fills exactly the first 21 characters, so index 16 is the
                // state character and index 21 is the first digit of the channel count; a shorter
                // string throws StringIndexOutOfBoundsException.
                String file_stae = file_vo.substring(16, 17);
                String file_ch = file_vo.substring(21, 22);

                // A two-channel file asks which camera to play; any other count previews channel 0
                // directly.
                if (file_ch.equals("2")) {
                    showPlayMenuChannel(file_stae, 1,file_pos);
                } else {
                    requestPreview(file_pos, file_stae,0);
                }
            }
        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisItm = mListView.getFirstVisiblePosition();
                int lastVisItm= mListView.getChildCount();

                // the sort button is only usable while the list is not scrolling
                switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        MainFileListView_blackbox1.btn_descend.setEnabled(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        MainFileListView_blackbox1.btn_descend.setEnabled(false);
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Entry point used by callers outside this class for each file reported by the device.
     */
    public static void liststart(String filename, int filech, int order) {
        addItems(filename, filech, order);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; the entry is added 100 ms later on that thread.
     */
    public static void addItems(String filename, int filech,int order) {
        mLockListView = true;
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            public void run() {

                items = new MyItem(filename, String.valueOf(filech), order);
                marItem.add(items);

                // Sorting ascending by order and then reversing gives descending order: orders 3,
                // 1, 2 become 1, 2, 3 and then 3, 2, 1.
                if (file_flag != 0) {
                    Collections.sort(marItem, myComparator2);
                    Collections.reverse(marItem);
                }
                flag_count++;
                mMyAdapte.notifyDataSetChanged();
                mLockListView = false;
            }
        };
        handler.postDelayed(task, 100);

    }

    /**
     * Records the sort direction, empties the list so the reply can refill it, and asks the device
     * for the list of one recording kind; an unknown kind requests the normal list.
     */
    public void requestFileList(int aFileFlag, String fileRecordType) {
        // 0 normal, 1 event, 2 park
        file_flag = aFileFlag;
        marItem.clear();
        this.mRecordType = fileRecordType;

        if (Objects.equals(mRecordType, "normal")) {
            MainProtocol.sendCommandFileList(0);
        } else if (Objects.equals(mRecordType, "event")) {
            MainProtocol.sendCommandFileList(1);
        } else if (Objects.equals(mRecordType, "park")) {
            MainProtocol.sendCommandFileList(2);
        } else {
            MainProtocol.sendCommandFileList(0);
        }
    }

    /**
     * Static protocol callback; for this message it stores the reported file size and duration,
     * and the duration later scales the download progress bar.
     */
    public static void onReceive(int aCmd, byte[] aMsg) {
        switch (aCmd) {
            case 8201:
                MainProtocol.CNSResultFileStart resultFileStart = new MainProtocol.CNSResultFileStart(aMsg);
                int fileSize = resultFileStart.getFileSize();
                int duration = resultFileStart.getDuration();
                max_filesize = fileSize;
                max_framecount = duration;
                break;
        }
    }


    /**
     * Dialog item 0 previews the front channel 0 and item 1 the rear channel 1; fileCh is not
     * read.
     */
    public void showPlayMenuChannel( String fileState, int fileCh, int filePos) {
        String aTitle = getResources().getString(R.string.file_playback_title);
        String aItem1 = mContext.getResources().getString(R.string.blackbox_camera_front);
        String aItem2 = mContext.getResources().getString(R.string.blackbox_camera_rear);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] charSequenceItems = new CharSequence[]{aItem1, aItem2};
        alertBuilder.setTitle(aTitle)
                .setIcon(R.drawable.ic_launcher)
                .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override // charSequenceItems의 index와 onClick 메소드의 파라미터 which는 매칭된다.
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {// setItems에서 which는 인덱스 값으로 매겨진다.
                            case 0:
                                requestPreview(filePos, fileState,0);
                                break;
                            case 1:
                                requestPreview(filePos, fileState,1);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Both channels are offered; the choice sets the channel (0 or 1) and the suffix ("A" or "B")
     * of the local file name.
     */
    public void showDownloadMenuChannel2(String filename, int fileCh, int filePos) {
        // The caller passes an 18-character prefix, and only its first 17 characters are kept as
        // the base name.
        mDownloadFilename = filename.substring(0, 17);
        String aTitle = mContext.getResources().getString(R.string.file_download_title);
        String aItem1 = mContext.getResources().getString(R.string.blackbox_camera_front);
        String aItem2 = mContext.getResources().getString(R.string.blackbox_camera_rear);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] charSequenceItems = new CharSequence[]{aItem1, aItem2};
        alertBuilder.setTitle(aTitle)
                .setIcon(R.drawable.ic_launcher)
                .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override // charSequenceItems의 index와 onClick 메소드의 파라미터 which는 매칭된다.
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {// setItems에서 which는 인덱스 값으로 매겨진다.
                            case 0:
                                requestDownload(filePos, 0, "A");
                                break;
                            case 1:
                                requestDownload(filePos, 1, "B");
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Single-camera variant: only the front entry is offered, and it downloads with the channel
     * passed in and suffix "A".
     */
    public void showDownloadMenuChannel1(String filename, int fileCh, int filePos) {
        mDownloadFilename = filename.substring(0, 17);
        String aTitle = mContext.getResources().getString(R.string.file_download_title);
        String aItem1 = mContext.getResources().getString(R.string.blackbox_camera_front);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.mContext);
        final CharSequence[] charSequenceItems = new CharSequence[]{aItem1};
        alertBuilder.setTitle(aTitle)
                .setIcon(R.drawable.ic_launcher)
                .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override // charSequenceItems의 index와 onClick 메소드의 파라미터 which는 매칭된다.
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {// setItems에서 which는 인덱스 값으로 매겨진다.
                            case 0:
                                requestDownload(filePos, fileCh, "A");
                                break;
                        }
                    }
                }).show();
    }


    /**
     * Closes whichever progress dialog is showing; the download thread also calls it on both its
     * success and failure paths.
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (progressDialogDownload != null && progressDialogDownload.isShowing()) {
            progressDialogDownload.dismiss();
        }

    }

    /**
     * Horizontal bar with the default maximum of 100, which cannot be dismissed by the user;
     * TCPclient advances it and closes it when the transfer ends.
     */
    public void FileDownDialog() {
        progressDialogDownload = new ProgressDialog(getActivity());
        progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialogDownload.setCancelable(false);
        progressDialogDownload.show();
    }

    /**
     * Posts to the UI thread a spinner that closes itself after 200000 ms (200 s) if nothing else
     * has closed it.
     */
    public void FileDownDialog2() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = MainFileListView_blackbox2.mContext.getResources().getString(R.string.file_download_wait);
                mProgressDialog = ProgressDialog.show(MainActivity.mContext, "", title, true);

                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200000);
            }
        });
    }


    /**
     * Shows the list-loading spinner on the UI thread; checkUpdate closes it about five seconds
     * after the view is created.
     */
    public void FilListDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                String title = getResources().getString(R.string.file_list_loading);
                mProgressDialog2 = ProgressDialog.show(MainActivity.mContext, "", title, true);
            }
        });
    }

    /**
     * Passes the device index, the state character and the channel to the preview activity under
     * these extra keys.
     */
    private void requestPreview(int index, String state, int fileCh) {
        Intent intent = new Intent(getContext(), MainFileFreeView.class);
        intent.putExtra("file_index", index);
        intent.putExtra("file_stae", state);
        intent.putExtra("file_ch", fileCh);
        startActivity(intent);
    }


    /**
     * Steps are staggered on the UI thread: the progress dialog at once, the download command
     * after 1 s, and the socket thread after 2 s, so the command precedes the data connection.
     */
    private void requestDownload(final int index, final int channel, final String extension) {
        FileDownDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each recording kind sends its own kind byte and companion value; an unknown kind
                // is handled as normal.
                sbWaitingResp = true;
                if (Objects.equals(mRecordType, "normal")) {
                    MainProtocol.sendCommandFileDownload(index, channel, (byte) 0, 6);
                } else if (Objects.equals(mRecordType, "event")) {
                    MainProtocol.sendCommandFileDownload(index, channel, (byte) 1, 7);
                } else if (Objects.equals(mRecordType, "park")) {
                    MainProtocol.sendCommandFileDownload(index, channel, (byte) 2, 8);
                } else {
                    MainProtocol.sendCommandFileDownload(index, channel, (byte) 0, 6);
                }
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The local file name is the 17-character base plus the channel suffix, for
                // example base + "B" for the rear camera.
                TCPclient tcpclient = new TCPclient(mDownloadFilename + extension, channel);
                Thread tcp = new Thread(tcpclient);
                tcp.start();
            }
        }, 2000);
    }

    /**
     * Filled by onReceive; max_framecount sets the scale of the download progress bar.
     */
    static int max_filesize;
    static int max_framecount;

    /**
     * One list row: the device filename, the channel count as text, and the sort key compared by
     * myComparator2.
     */
    public static class MyItem {
        String sCustId, sCustId2;
        int order;

        MyItem(String _sCustId, String _sCustId2, int _order) {
            order = _order;

            sCustId = _sCustId;
            sCustId2 = _sCustId2;

        }
    }

    /**
     * Adapter over the shared marItem list; each row shows the filename and has a download button.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        int layout;
        LayoutInflater lInflater;
        ArrayList<MyItem> alSrc;

        public MyListAdapter(Context c, int l, ArrayList<MyItem> s) {
            cContext = c;
            lInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = s;
            layout = l;
        }

        public int getCount() {
            return alSrc.size();
        }

        /**
         * Returns the filename with the channel text appended; onItemClick takes the state and
         * channel characters from this string by position.
         */
        public Object getItem(int position) {
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and rebinds the text and the click handler for the
         * current position each time.
         */
        public View getView(final int pos, View convertView, final ViewGroup parent) {
            View lay = convertView;


            if (lay == null)
                lay = lInflater.inflate(layout, parent, false);

            if (pos < alSrc.size() ) {
                String filedown = alSrc.get(pos).sCustId;
                ((TextView)lay.findViewById(R.id.tvCoustId)).setText(alSrc.get(pos).sCustId);
                ((TextView)lay.findViewById(R.id.tvCoustId2)).setText(alSrc.get(pos).sCustId2);
                lay.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);

                // Each drawn row refreshes the count that the click mappings depend on.
                total_filecount = alSrc.size();
                Button add = (Button) lay.findViewById(R.id.sendBtn);
                // The listener captures pos, so a recycled view's button acts on the row it was
                // last bound to.
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        down_pos = pos;

                        // Same mirroring as for row taps: in reversed order, position p maps to
                        // device index count - 1 - p.
                        if (file_flag == 1) {
                            down_pos = total_filecount - 1 - down_pos;
                        }

                        String filename = alSrc.get(pos).sCustId;
                        String file_ch = alSrc.get(pos).sCustId2;
                        // Needs a filename of at least 18 characters; a two-channel file offers
                        // both cameras, and any other count offers only the front camera.
                        String filename_sub = filename.substring(0,18);
                        Log.d("HAN3", "filename_sub =" + filename_sub);
                        Log.d("HAN3", "file_ch=" + file_ch);
                        if (file_ch.equals("2")) {
                            showDownloadMenuChannel2(filename_sub, 1, down_pos);
                        } else {
                            showDownloadMenuChannel1(filename_sub, 0, down_pos);
                        }
                    }
                });
            }

            return lay;
        }
    }

    /**
     * HOME ends the process at once; BACK asks for confirmation before quitting.
     */
    public void myOnKeyDown(int keyCodes) {
        switch (keyCodes) {
            case KeyEvent.KEYCODE_HOME:
                // Ends the whole process, so no further lifecycle callbacks run.
                android.os.Process.killProcess(android.os.Process.myPid());

                break;
            case KeyEvent.KEYCODE_BACK:
                String aTitle = getResources().getString(R.string.app_exit);
                String aMsg = getResources().getString(R.string.app_exit_quest);
                String aItem1 = getResources().getString(R.string.action_yes);
                String aItem2 = getResources().getString(R.string.action_no);
                new AlertDialog.Builder(MainActivity.mContext).setTitle(aTitle)
                        .setMessage(aMsg)
                        .setPositiveButton(aItem1, new DialogInterface.OnClickListener() {
                            // On confirm: sends message 41022 with index 0, closes the protocol
                            // socket, pauses 100 ms, switches Wi-Fi off if it is on, and ends the
                            // process.
                            public void onClick(DialogInterface dialog, int which) {
                                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                                MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
                                simpleIndex.setIndex(0);
                                MainProtocol.send(41022, simpleIndex.getBytes(), -1);
                                MainProtocol.finishSocket();
                                SystemClock.sleep(100);

                                if (wifiManager != null) {
                                    if (wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(false);
                                    }
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(aItem2, null)
                        .show();
                break;
        }
    }

    /**
     * Non-cancellable alert whose confirm button only closes it.
     */
    public void displayInfoAlert(String title, final String message) {
        String closeMsg = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message).setCancelable(false).setPositiveButton(closeMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }


    /**
     * Created on the thread that builds the fragment, so the download thread can show its
     * completion alert on that thread; msg.obj must be a String array of title and message.
     */
    Handler displayAlertHandler = new Handler() {
        public void handleMessage(Message msg) {
            String[] info = (String[]) msg.obj;
            displayInfoAlert(info[0], info[1]);
        }
    };

    /**
     * Unlike displayInfoAlert, confirming here relaunches MainActivity, finishes the host
     * activity, closes the protocol socket if it is open, and ends the process.
     */
    public void displayFileDownAlert(String title, final String message) {
        String closeMsg = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message).setCancelable(false).setPositiveButton(closeMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.FROYO)
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        getActivity().finish();

                        if (MainProtocol.mSock != null) {
                            MainProtocol.finishSocket();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Same message contract as displayAlertHandler, but leads to the failure alert.
     */
    Handler displayAlertFileDownFailHandler = new Handler() {
        public void handleMessage(Message msg) {
            String[] info = (String[]) msg.obj;
            displayFileDownAlert(info[0], info[1]);
        }
    };

    /**
     * Deletes a directory tree depth first; dirPath must name an existing readable directory,
     * because listFiles returns null otherwise and the loop would throw NullPointerException.
     */
    public static void removeDir(String dirPath) {
        File dir = new File(dirPath);
        File[] childFileList = dir.listFiles();
        // Children are removed before their parent because File.delete fails on a directory that
        // is not empty.
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                removeDir(childFile.getAbsolutePath());
            } else {
                childFile.delete();
            }
        }
        dir.delete();
    }


    public void onResume() {
        super.onResume();
    }


    /**
     * Background transfer of one file's video stream; it also starts the matching audio transfer,
     * then merges both through MainMP4Parser.
     */
    private class TCPclient implements Runnable {
        private String filename;
        private int file_ch;

        public TCPclient(String filename, int file_ch) {
            this.filename = filename;
            this.file_ch = file_ch;
        }

        /**
         * Flow: connect, start the audio thread, copy the video to a temporary file while
         * advancing the bar, wait, merge, delete the temporary files, then post the outcome alert.
         */
        public void run() {
            Socket socket = null;
            BufferedInputStream bufferedInput;
            BufferedOutputStream output = null;
            InputStream input = null;
            FileOutputStream out = null;

            try {
                // The temporary video file and its .pcm companion both sit in the app's external
                // files directory.
                File file = getContext().getExternalFilesDir(null);
                socket = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);
                // The audio socket is opened only after the video connection succeeds; a failed
                // video connect skips audio entirely and reaches the outer catch.
                TCPClientAudio audioClient = new TCPClientAudio(filename);
                Thread tcpAudio = new Thread(audioClient);
                tcpAudio.start();

                try {
                    input = socket.getInputStream();
                    bufferedInput = new BufferedInputStream(input);
                    out = new FileOutputStream(file + "/" + filename);
                    output = new BufferedOutputStream(out);


                    byte[] cbuf = new byte[4096];
                    int byteCount = 0;
                    int StartCode = 0;
                    double ProgressValue = 0.0;

                    while( (byteCount = bufferedInput.read(cbuf, 0, cbuf.length)) != -1 ) {

                        // Counts the bytes of each read before it is written to the file.
                        max_downfilesize = max_downfilesize + byteCount;
                        if (byteCount == -1) break;

                        // Progress is start-code count divided by one percent of the duration:
                        // with max_framecount 1800 the divisor is 18.0, so 900 start codes give
                        // 50; with 0 the quotient is infinite and the int cast yields
                        // Integer.MAX_VALUE.
                        ProgressValue = max_framecount * 0.01;
                        // progress follows the count of 00 00 01 start codes against the frame count
                        for (int prog = 0; prog < byteCount; prog ++) {
                            if (prog < cbuf.length) {
                                // Counts 00 00 01 patterns only when they lie wholly within one
                                // read and at least one more byte follows them in that read.
                                if(cbuf[prog] == 0 && (prog < byteCount-3) && cbuf[prog+1] == 0 && cbuf[prog+2] == 1)
                                {
                                    StartCode = StartCode+1;
                                    progressDialogDownload.setProgress((int)(StartCode / ProgressValue));

                                }
                            }
                        }
                        output.write(cbuf, 0, byteCount);
                        output.flush();
                    }

                    output.close();
                    out.close();
                    bufferedInput.close();
                    input.close();

                    // The audio thread is not joined; this fixed three-second pause is the only
                    // wait before the .pcm file is read.
                    Thread.sleep(3000);

                    // Arguments are the video path, the audio path (video path plus ".pcm"), the
                    // channel, the base name and the target media path.
                    MainMP4Parser.MP4Parser(mContext, file + "/" + filename, file + "/" + filename+".pcm",file_ch, filename, mediaStoreFilePath);

                    // Removes every plain file in the external files directory, including both
                    // temporary inputs.
                    DeleteTempFiles();
                    progressDialogDownload.dismiss();

                    String[] info = {
                            mContext.getResources().getString(R.string.file_download_title2),
                            mContext.getResources().getString(R.string.file_download_complete)};
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = info;
                    displayAlertHandler.sendMessage(msg);


                } catch (Exception e) {

                    // Any failure after connecting cleans up the temporary files and posts the
                    // failure alert, whose confirm ends the process.
                    dismissProgress();
                    DeleteTempFiles();
                    String[] info = {mContext.getResources().getString(R.string.file_download_title2),
                            mContext.getResources().getString(R.string.file_download_error)};
                    Message msg = displayAlertFileDownFailHandler.obtainMessage();
                    msg.obj = info;
                    displayAlertFileDownFailHandler.sendMessage(msg);

                } finally {
                    // Runs on both paths, so the progress dialog is closed and the socket released
                    // whatever the outcome.
                    dismissProgress();
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    socket.close();
                }
            } catch (Exception e) {
                // Reached when the connection itself fails, before any temporary file is created.
                dismissProgress();
                String[] info = {mContext.getResources().getString(R.string.file_download_title2),
                        mContext.getResources().getString(R.string.file_download_error)};
                Message msg = displayAlertFileDownFailHandler.obtainMessage();
                msg.obj = info;
                displayAlertFileDownFailHandler.sendMessage(msg);
            }
        }

        /**
         * Deletes only regular files at the top level of the external files directory;
         * subdirectories and their contents stay.
         */
        private void DeleteTempFiles() {
            File directory = getContext().getExternalFilesDir(null);
            if (directory.exists()) {
                File [] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile())
                            file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies the device's audio stream into filename + ".pcm" next to the video file, in 2048-byte
     * chunks.
     */
    private class TCPClientAudio implements Runnable {
        private String filename;

        public TCPClientAudio(String filename) {
            this.filename = filename;
        }

        public void run() {
            try {
                File file = getContext().getExternalFilesDir(null);
                Socket socket = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);
                try {
                    InputStream input = socket.getInputStream();
                    BufferedInputStream bufferedInputAudio = new BufferedInputStream(input);
                    // The name must match the path that TCPclient later passes to MainMP4Parser.
                    FileOutputStream audio_out = new FileOutputStream(file + "/" + filename+".pcm");
                    BufferedOutputStream audio_byte = new BufferedOutputStream(audio_out);
                    byte[] cbuf = new byte[2048];
                    int byteCount = 0;

                    while((byteCount = bufferedInputAudio.read(cbuf, 0, cbuf.length)) != -1) {
                        audio_byte.write(cbuf, 0, byteCount);
                        audio_byte.flush();
                    }

                    audio_byte.close();
                    audio_out.close();
                    bufferedInputAudio.close();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Polls the downloaded byte count every 100 ms and posts it to the given Handler under "total"
     * until setState(STATE_DONE) is called.
     */
    private class ProgressThread extends Thread {

        Handler mHandler;
        final static int STATE_DONE = 0;
        final static int STATE_RUNNING = 1;
        int mState;
        int total;

        ProgressThread(Handler h) {
            mHandler = h;
        }

        public void run() {
            mState = STATE_RUNNING;
            total = 0;
            while (mState == STATE_RUNNING) {

                try {
                    // An interrupt is ignored; only a change of mState ends the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Reads the shared counter written by the video thread.
                total = max_downfilesize;
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("total", total);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }
        public void setState(int state) {
            mState = state;
        }
    }


    /**
     * One-shot timer started from onCreateView that closes the list-loading dialog after about
     * five seconds.
     */
    private Thread checkUpdate = new Thread() {
        public void run() {
            try {
                // time_sec is not reset, so the loop runs once per fragment instance: it reaches 5
                // after five sleeps and dismisses, then reaches 6, dismisses again and exits.
                while (time_sec <= 5) {
                    sleep(1000); // 대기
                    time_sec++;

                    if (time_sec >= 5) {
                        if (mProgressDialog2 != null) {
                            mProgressDialog2.dismiss();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Orders rows by ascending order value; addItems reverses the result when descending order is
     * in force.
     */
    private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
        private final Collator collator = Collator.getInstance();

        public int compare(MyItem myItem, MyItem myItem2) {
            // Returns -1, 1 or 0 as the first order is smaller, larger or equal; for example order
            // 2 against 5 gives -1.
            return (myItem.order < myItem2.order ) ? -1 : (myItem.order > myItem2.order ) ? 1:0 ;
        }
    };




}
