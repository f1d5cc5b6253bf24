/*
 * Lets the user set a new 8-character Wi-Fi password on the connected device, sends it over
 * MainProtocol, and on a successful reply saves the SSID and password in the local wifilist table
 * and restarts the app. The confirm button runs checkPassword, which stores the accepted text in
 * the static mSendPW, then sends PROTOCOL_CMD_WIFI_PW. The reply arrives later in the static
 * onReceive, which reads mWiFi_Ssid and mSendPW and passes UI work to static Handlers. Static
 * mContext, set in onCreate, is what those static paths use, so onCreate must run before any of
 * them. OnStopFlag2 decides in onStop whether leaving the screen tears down the connection and
 * process: onStart sets it, and Back and Cancel clear it.
 */
package com.cyveza.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyveza.MainActivity;
import com.cyveza.MainFileListView2;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.db.WiFiDBHelper;
import com.cyveza.utils.Logger;

@SuppressLint("HandlerLeak")
public class ActivityWifiPassword extends Activity {

    /**
     * Static so the static alert helper, the Handlers and onReceive can reach the screen; it is
     * set in onCreate and holds the last created instance.
     */
    private static Context mContext;
    private Button mButtonCancel, mButtonConfirm;
    private Handler mHandler;

    /**
     * Used both as the command the confirm button sends and as the only command onReceive acts on;
     * TARGET_WIFI_PASSWORD is passed as the third argument of that send.
     */
    private static int PROTOCOL_CMD_WIFI_PW = 41009;
    private static int TARGET_WIFI_PASSWORD = 4;

    private static EditText mEditTextPW, mEditTextPWConfirm;

    /**
     * Shared between the instance and the static reply path: onReceive saves whatever mWiFi_Ssid
     * and mSendPW hold when the reply comes, so both must be set before the send.
     */
    private static String mWiFi_Ssid = "";
    private static String mSendPW = "";

    /**
     * With both bounds at 8, checkPassword accepts only passwords of exactly 8 characters.
     */
    private final static int MIN_STRING_LENGTH = 8;
    private final static int MAX_STRING_LENGTH = 8;

    /**
     * Opened fresh in onReceive for each successful reply and closed right after the insert.
     */
    private static WiFiDBHelper m_db_helper = null;
    private static SQLiteDatabase m_db = null;

    private static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_wifi_password);

        mContext = this;

        mEditTextPW = (EditText) findViewById(R.id.edittext_wifi_password);
        mEditTextPWConfirm = (EditText) findViewById(R.id.edittext_wifi_password_confirm);

        mButtonCancel = (Button) findViewById(R.id.button_wifi_password_cancel);
        mButtonConfirm = (Button) findViewById(R.id.button_wifi_password_confirm);

        mButtonCancel.setOnClickListener(mClickListener);
        mButtonConfirm.setOnClickListener(mClickListener);

        ConnectivityManager m_connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager mng = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        m_connMgr.getActiveNetworkInfo();
        String ssid = mng.getConnectionInfo().getSSID();
        // the SSID is only taken when it comes wrapped in quotes
        if(ssid.contains("\"")) {
            // Drops the first and last character, so "\"Cam01\"" becomes Cam01; if no quote is
            // present the static field keeps its previous value, which is "" on first load.
            mWiFi_Ssid = ssid.substring(1, ssid.length() - 1);
        }
        Logger.d("m_strName = "+mWiFi_Ssid);

    }

    // Activity 시작 //
    @Override
    protected void onStart() {
        Logger.d("#### " + this.getClass().getName() + "::onStart ####");

        // Set on every start so that the next onStop tears the connection down unless Back or
        // Cancel clears the flag first.
        MainProtocol.OnStopFlag2 = true;

        super.onStart();
    }

    // Activity 재시작 //
    @Override
    protected void onRestart() {
        Logger.d("#### " + this.getClass().getName() + "::onRestart ####");

        super.onRestart();
    }

    // Activity 재개 //
    @Override
    protected void onResume() {
        Logger.d("#### " + this.getClass().getName() + "::onResume ####");
        super.onResume();
    }

    // Activity 정지 //
    @Override
    protected void onPause() {
        Logger.d("#### " + this.getClass().getName() + "::onPause ####");
        super.onPause();
    }

    // Activity 종료 //
    @Override
    protected void onStop() {

        // Runs only when the screen is left some way other than Back or Cancel, such as going
        // home; it sends command 41022 with index 0, closes the socket and turns Wi-Fi off.
        if (MainProtocol.OnStopFlag2) {
            MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
            simpleIndex.setIndex(0);
            MainProtocol.send(41022, simpleIndex.getBytes(), -1);

            MainProtocol.finishSocket();

            // Waits 100 ms between closing the socket and switching Wi-Fi off.
            SystemClock.sleep(100);
            WifiManager mng = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mng.isWifiEnabled())
                mng.setWifiEnabled(false);

            // If mShareValue is not 1, the main activity is finished and the process is killed at
            // once. If it is 1, this activity finishes and the kill is posted 1500 ms later.
            if (MainFileListView2.mShareValue != 1) {
                Logger.e("mShareValue 99999_I: " + MainFileListView2.mShareValue);
                if (MainActivity.activity != null) {
                    MainActivity.activity.finish();
                }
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

    // Activity 소멸 //
    @Override
    protected void onDestroy() {
        Logger.d("#### " + this.getClass().getName() + "::onDestroy ####");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("MainProtocol.OnStopFlag2 = false;");
            // The flag is cleared before the default handling finishes the activity, so onStop
            // leaves the socket, Wi-Fi and process alone.
            MainProtocol.OnStopFlag2 = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks both fields in this order: empty, length, spaces, match. It shows an alert for the
     * first failure and returns -1; on success it stores the text in mSendPW and returns 0. For
     * example, "abcd efg" passes the length check at 8 characters but fails on the space, and
     * "abcdefgh" against "abcdefgi" fails only the match.
     */
    public int checkPassword() {
        String txt1 = mEditTextPW.getText().toString();
        String txt2 = mEditTextPWConfirm.getText().toString();

        if (txt1 == null || txt1.equals("") || txt1.length() == 0) {
            Logger.d("#### " + this.getClass().getName() + "::checkPassword    pw is null!! ####");
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_empty));
            return -1;
        }

        if (txt2 == null || txt2.equals("") || txt2.length() == 0) {
            Logger.d("#### " + this.getClass().getName() + "::checkPassword    pw confirm is null!! ####");
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_confirm_empty));
            return -1;
        }

        if (txt1.length() < MIN_STRING_LENGTH || txt1.length() > MAX_STRING_LENGTH) {
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_length));
            return -1;
        }

        if(txt2.length() < MIN_STRING_LENGTH || txt2.length() > MAX_STRING_LENGTH) {
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_confirm_length));
            return -1;
        }

        if(txt1.contains(" ")) {
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_space));
            return -1;
        } else if(txt2.contains(" ")) {
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_confirm_space));
            return -1;
        }

        if (!txt1.equals(txt2)) {
            displayInfoAlert(getResources().getString(R.string.setting_wifi_password_title),
                    getResources().getString(R.string.setting_wifi_password_not_match));
            return -1;
        } else {
            // mSendPW is written only here, so it holds the last password that passed every check.
            mSendPW = txt1;
            return 0;
        }

    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_wifi_password_cancel:
                    Logger.d("#### " + this.getClass().getName() + "::onClick    cancel clicked!! ####");
                    // Cleared before finish so onStop leaves the connection and process alone.
                    MainProtocol.OnStopFlag2 = false;
                    finish();
                    break;
                case R.id.button_wifi_password_confirm:
                    Logger.d("#### " + this.getClass().getName() + "::onClick    confirm clicked!! ####");

                    if (checkPassword() < 0) {
                        return;
                    }

                    // The password is encoded with the platform default charset; the device
                    // answers this request asynchronously through onReceive.
                    MainProtocol.CNSWiFiSetting wifiSetting = new MainProtocol.CNSWiFiSetting();
                    if (wifiSetting.setNewPwd(mSendPW.getBytes()) < 0) {
                        displayInfoAlert(
                                getResources().getString(R.string.setting_wifi_password_title),
                                getResources().getString(R.string.setting_wifi_password_error));
                    }

                    // A negative return from send shows the error alert at once; a failure the
                    // device reports later is shown by onReceive instead.
                    if (MainProtocol.send(PROTOCOL_CMD_WIFI_PW, wifiSetting.getBytes(), TARGET_WIFI_PASSWORD) < 0) {
                        displayInfoAlert(
                                getResources().getString(R.string.setting_wifi_password_title),
                                getResources().getString(R.string.setting_wifi_password_error));
                    }
                    break;

                default:
                    Logger.d("what????????");
                    break;
            }
        }
    };

    /**
     * Static so onReceive's Handlers can call it. It builds the dialog on mContext and must run on
     * that context's UI thread; the empty OK listener only lets the button dismiss the
     * non-cancelable dialog.
     */
    public static void displayInfoAlert(String title, String message) {
        String ok = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog ad = adb.create();

        ad.setTitle(title);
        ad.setIcon(R.drawable.ic_launcher);
        ad.show();
    }

    ////// Handler for Alert

    static final Handler displayAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a two-element array of title then message, as onReceive builds it.
            // This Handler is bound to the looper of the thread that first loads the class, so the
            // dialog shows on that thread whatever thread posts the message.
            String[] alertInfo = (String[]) msg.obj;
            displayInfoAlert(alertInfo[0], alertInfo[1]);
        }
    };

    /**
     * Clears both password fields when it gets a message; the fields are the static views from the
     * last onCreate.
     */
    static final Handler editTextUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mEditTextPW.setText("");
            mEditTextPWConfirm.setText("");
        }
    };

    /**
     * Acts only on PROTOCOL_CMD_WIFI_PW. A negative CNSResult posts the error alert; any other
     * result saves the SSID and password locally and starts the restart sequence through handler.
     */
    public static void onReceive(int cmd, byte[] data) {
        Logger.d("#### onReceive cmd = " + cmd + " ####");

        if (cmd == PROTOCOL_CMD_WIFI_PW) {
            MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);

            if (result.getResult() < 0)  // error!!
            {
                String[] alertInfo = {mContext.getResources().getString(R.string.setting_wifi_password_title),
                        mContext.getResources().getString(R.string.setting_wifi_password_error)};

                Message msg = displayAlertHandler.obtainMessage();
                msg.obj = alertInfo;
                displayAlertHandler.sendMessage(msg);
            } else {
                m_db_helper = new WiFiDBHelper(mContext);
                m_db = m_db_helper.getWritableDatabase();
                Logger.d("db \u00bb\u0438\u0411\u00a6");

                m_db = m_db_helper.getWritableDatabase();

                // Deleting by SSID before inserting keeps this path from leaving more than one row
                // per SSID, so the table holds the latest password for that network.
                m_db.delete("wifilist", "ssid=?", new String[] {mWiFi_Ssid});

                String sql = "insert into wifilist(ssid, password) values(?, ?);";
                m_db.execSQL(sql, new Object[] {mWiFi_Ssid, mSendPW});

                m_db.close();

                // The restart runs on the Handler's looper rather than on the thread that called
                // onReceive.
                handler.sendMessage(handler.obtainMessage());
            }
        } else {
            Logger.d("what????????");
        }
    }

    ////// Handler for completion progress and restart

    static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows a non-cancelable indeterminate progress dialog. After 10000 ms it sends
            // command 41022 with index 0, starts MainActivity, closes the socket if one is open
            // and kills the process; the dialog is left showing because the process ends.
            String strMessage = mContext.getResources().getString(R.string.setting_wifi_password_conplete2);
            mProgressDialog = ProgressDialog.show(mContext, "", strMessage, true);

            new Handler().postDelayed(new Runnable() {
                        public void run() {

                            MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
                            simpleIndex.setIndex(0);
                            MainProtocol.send(41022, simpleIndex.getBytes(), -1);

                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                            if (MainProtocol.mSock != null) {
                                MainProtocol.finishSocket();
                            }
                            Process.killProcess(Process.myPid());
                        }
                    }, 10000
            );
        }
    };
}
