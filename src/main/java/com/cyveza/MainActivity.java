/*
 * Hosts a bottom tab bar of four screens (live view, two file lists and settings) on a
 * FragmentTabHost whose tab ids are their localized label strings. Static fields expose the
 * context, the activity and the tab host to other screens. currentclassNum picks which file-list
 * screen receives forwarded Back and Home keys. Each tab switch disables the other three tabs, and
 * a delayed splashhandler re-enables all four. When the activity stops while
 * MainProtocol.OnStopFlag is set, it sends a last command, closes the socket, turns Wi-Fi off and
 * kills the process.
 */
package com.cyveza;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyveza.setting.ActivitySetting;

public class MainActivity extends FragmentActivity {
    /**
     * Assigned in onCreate; the statics stay null until the first onCreate runs, so other screens
     * must not reach through them earlier.
     */
    public static Context mContext;
    public static MainActivity activity;
    public static FragmentTabHost mTabHost;
    private ScreenOffReceiver receiver;
    /**
     * Selects the target for key forwarding: 1, 4, 6, 7 and 9 map to the screens named in
     * onKeyDown. Any other value, including the default 0, lets Back and Home fall through to
     * super.
     */
    public static int currentclassNum = 0;

    /**
     * 启动Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Applied after super.onCreate but before setContentView, so the inflated layout picks up
        // this theme.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        setContentView(R.layout.activity_main);
        mContext = MainActivity.this;
        activity = this;
        Resources resources = getResources();

        /**
         *动态注册广播接受者
         *接收屏幕关闭的广播
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Kept in a field so onDestroy can unregister the same instance.
        receiver = new ScreenOffReceiver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(receiver, filter);

        Intent intent = new Intent(getIntent());
        int wifi_forward = intent.getIntExtra("wifi_forward", 0);//如果没有取到wifi_forward，默认值是0

        /**
         * 底部的切换项
         */
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab, since it binds the host to the fragment manager and to
        // the container that fragments are placed in.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        /**
         * 直播界面,TabHost切换后，加载的类是MainFreeView这个类
         */

        Intent aIntent = new Intent().setClass(this, MainFreeView.class);
        aIntent.putExtra("wifi_forward", 1);

        /*
         * 底部导航条
         */
        String btn1 = resources.getString(R.string.tab_live_stream);
        String btn2 = resources.getString(R.string.tab_file_list);
        String btn22 = resources.getString(R.string.tab_file_car_list);
        String btn3 = resources.getString(R.string.tab_setting);

        // The order of addTab calls fixes the tab indices used by onTabChanged and splashhandler:
        // live 0, file list 1, car file list 2, settings 3.
        mTabHost.addTab(mTabHost.newTabSpec(btn1).setIndicator(btn1, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_agenda)).setContent(aIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFreeView.class, null);

        Intent cIntent = new Intent().setClass(this, MainFileListViewEntry.class);
        mTabHost.addTab(mTabHost.newTabSpec(btn2).setIndicator(btn2, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_edit)).setContent(cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListViewEntry.class, null);

        Intent eIntent = new Intent().setClass(this, MainFileListView_blackbox1.class);
        mTabHost.addTab(mTabHost.newTabSpec(btn22).setIndicator(btn22, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_edit)).setContent(eIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), MainFileListView_blackbox1.class, null);

        Intent dIntent = new Intent().setClass(this, ActivitySetting.class);
        mTabHost.addTab(mTabHost.newTabSpec(btn3).setIndicator(btn3, ContextCompat.getDrawable(this, android.R.drawable.ic_menu_help)).setContent(dIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), ActivitySetting.class, null);

		/*
         * 设置tab不能连续点击事件
		 */
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Re-read on every change so the comparison uses the same resources that produced
                // the tab ids.
                String btn1 = getResources().getString(R.string.tab_live_stream);
                String btn2 = getResources().getString(R.string.tab_file_list);
                String btn22 = getResources().getString(R.string.tab_file_car_list);
                String btn3 = getResources().getString(R.string.tab_setting);
                // Only the chosen tab stays enabled until splashhandler runs. The lockout lasts 3
                // s for live view, 1 s for the file list, 5 s for the car file list and 1 s for
                // settings. For example, picking the car list blocks the other three tabs for 5000
                // ms.
                if (tabId.equals(btn1)) {
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
                    // A Handler created here binds to the main looper, so the re-enable runs on
                    // the UI thread that owns the tab views.
                    Handler handler = new Handler();
                    Runnable run = new splashhandler();
                    handler.postDelayed(run, 3 * 1000);
                } else if (tabId.equals(btn2)) {
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
                    Handler handler = new Handler();
                    Runnable run = new splashhandler();
                    handler.postDelayed(run, 1 * 1000);
                } else if (tabId.equals(btn22)) {
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
                    Handler handler = new Handler();
                    Runnable run = new splashhandler();
                    handler.postDelayed(run, 5 * 1000);
                } else if (tabId.equals(btn3)) {
                    mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
                    Handler handler = new Handler();
                    Runnable run = new splashhandler();
                    handler.postDelayed(run, 1 * 1000);

                }
            }
        });
        // Relies on each default tab indicator containing a view with android.R.id.title. All four
        // titles are then set to 11 dip.
        TextView myTextView1 = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        TextView myTextView2 = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        TextView myTextView22 = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        TextView myTextView3 = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);

        myTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        myTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        myTextView22.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        myTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);

    }

    // 返回键和Home键转交给当前文件列表页面处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home go to the file-list screen selected by currentclassNum; that screen's
        // static activity must be set, or the call throws. A forwarded key is not passed on to
        // super, whose Back would finish this activity before the screen's dialog is answered.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentclassNum == 1) {
                    MainFileListView2.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 4) {
                    MainFileListViewPhoto.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 6) {
                    MainFileListView_blackbox2.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 7) {
                    MainFileListView_blackbox3.activity.myOnKeyDown(keyCode);
                }else if (currentclassNum == 9) {
                    MainFileListView_blackbox5.activity.myOnKeyDown(keyCode);
                } else {
                    // A value outside the matched set leaves the switch, so super handles the key
                    // normally.
                    break;
                }
                return true;

            case KeyEvent.KEYCODE_HOME:
                if (currentclassNum == 1) {
                    MainFileListView2.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 4) {
                    MainFileListViewPhoto.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 6) {
                    MainFileListView_blackbox2.activity.myOnKeyDown(keyCode);
                } else if (currentclassNum == 7) {
                    MainFileListView_blackbox3.activity.myOnKeyDown(keyCode);
                }else if (currentclassNum == 9) {
                    MainFileListView_blackbox5.activity.myOnKeyDown(keyCode);
                } else {
                    break;
                }
                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * 是否有系统按键
     * */
    public static boolean isSoftkeyYn(Context context) {
        // Treats the device as having on-screen keys when hardware keys are missing. For the
        // manufacturer string checked here, both the menu and back keys must be absent. For all
        // others one missing key is enough. For example, a device with a back key but no menu key
        // returns true in general but false on that manufacturer.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if(android.os.Build.MANUFACTURER.equalsIgnoreCase("LGE")){//LG
            return !hasMenuKey && !hasBackKey;
        }else{
            return !hasMenuKey || !hasBackKey;
        }
    }

    public boolean hasSoftKeys() {
        boolean haveSoftKeys = false;
        // Compares the full physical display size with the size available to the app. A positive
        // gap in either dimension means system decorations take space. For example, a real height
        // of 1920 against a usable 1794 returns true.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        if ((realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0) {
            haveSoftKeys = true;
        }
        return haveSoftKeys;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // Re-arms shutdown on return. MainFileDownView2.onCreate clears this flag, and because the
        // new activity is created before this one stops, covering this screen with the player
        // skips the shutdown in onStop.
        MainProtocol.OnStopFlag = true;

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        if (MainProtocol.OnStopFlag) {
            // Sends message code 41022 carrying index 0, then closes the socket. The 100 ms sleep
            // blocks the main thread before Wi-Fi is switched off.
            MainProtocol.CNSSimpleIndex mCNSSimpleIndex = new MainProtocol.CNSSimpleIndex();
            mCNSSimpleIndex.setIndex(0);
            byte[] sendBuffer = mCNSSimpleIndex.getBytes();
            MainProtocol.send(41022, sendBuffer, -1);
            MainProtocol.finishSocket();
            SystemClock.sleep(100);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            // When mShareValue is not 1, the process dies at once and super.onStop is never
            // reached. When it is 1, the activity finishes first and the kill comes one second
            // later on the main looper.
            if (MainFileListView2.mShareValue != 1) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Handler	forceStopHandler = new Handler();
                forceStopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1 * 1000);

                this.finish();
            }
        }
        super.onStop();
    }

    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Re-enables all four tabs by index, including the one that was never disabled. The indices
     * must match the number and order of tabs added in onCreate.
     */
    class splashhandler implements Runnable {
        public void run() {
            mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(0).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(2).setClickable(true);
            mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(3).setClickable(true);
        }
    }
}
