package com.cyveza.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyveza.MainActivity;
import com.cyveza.MainFileListView2;
import com.cyveza.MainProtocol;
import com.cyveza.R;

/**
 * Shows the app's version (the package's versionName). Back returns to the settings.
 */
public class ActivityAppInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_appinfo);

        TextView version = (TextView) findViewById(R.id.textview_appinfo);
        version.setText(getAppVersion());
    }

    private String getAppVersion() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    @Override
    protected void onStart() {
        // Set on every start so that a stop not caused by back runs the shutdown path in onStop.
        MainProtocol.OnStopFlag2 = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Still true when the screen stops without back, for example when the app goes to the
        // background: the device is told to stop, the socket closed, Wi-Fi turned off and the
        // process ended, as the other setting screens do.
        if (MainProtocol.OnStopFlag2) {
            MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
            index.setIndex(0);
            MainProtocol.send(41022, index.getBytes(), -1);
            MainProtocol.finishSocket();
            SystemClock.sleep(100);

            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(false);
            }

            if (MainFileListView2.mShareValue != 1) {
                if (MainActivity.activity != null) MainActivity.activity.finish();
                Process.killProcess(Process.myPid());
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                }, 1500);
                finish();
            }
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the flag so that returning to the settings does not shut the connection down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainProtocol.OnStopFlag2 = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
