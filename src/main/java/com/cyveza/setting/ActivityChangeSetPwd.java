/*
 * Screen for changing the password of a connected device over MainProtocol, with a reset to the
 * device default. Confirm validates the two fields through checkPWD, keeps the accepted value in
 * mSendSetPWD, and sends command 41088 with the new-password payload. The device's answer comes
 * back through the static onReceive as command 41089. An error goes to displayAlertHandler, and a
 * success goes to handler, which shows a delayed alert. Reset sends the default-password payload
 * of the same command and shows the default after a timer. Views, context and handlers are static
 * so onReceive can reach them, so onCreate must have run first, while OnStopFlag2 decides whether
 * onStop tears the connection down.
 */
package com.cyveza.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyveza.MainActivity;
import com.cyveza.MainFileListView2;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityChangeSetPwd extends Activity {
    /**
     * Minimum and maximum are both 8, so checkPWD accepts only a password of exactly eight
     * characters.
     */
    private static final int MAX_STRING_LENGTH = 8;
    private static final int MIN_STRING_LENGTH = 8;

    /**
     * Static so the static handlers and onReceive can reach the views; they point at the views of
     * the most recently created instance.
     */
    private static EditText mEditTextPwd;
    private static EditText mEditTextPwdConfirm;
    private Button mButtonCancel;
    private Button mButtonConfirm;
    private Button mButtonReset;

    /**
     * Set in onCreate; every static alert helper builds its dialog from it, so calling one before
     * onCreate dereferences null.
     */
    private static Context mContext;
    private Toast  mToast = null;

    private static CNSConfig mConfig;
    private static ProgressDialog mProgressDialog;
    private Handler mHandler;

    /**
     * Builds a non-cancelable alert whose single confirm button only dismisses it; it shows a
     * dialog, so callers reach it from the UI thread or through displayAlertHandler.
     */
    public static void displayInfoAlert(String title, String message) {
        String button1String = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button1String, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = ad.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Same non-cancelable one-button alert as displayInfoAlert, used here for the success and
     * reset messages.
     */
    public static void pwd_change_Alert(String title, String message) {
        String button1String = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button1String, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = ad.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Holds the last password accepted by checkPWD; it starts empty and is static, so it carries
     * over between instances within the process.
     */
    private static String mSendSetPWD = "";

    /**
     * Success path for command 41089: the new Handler binds to this handler's own looper, so the
     * alert appears on that thread a further 1000 ms later.
     */
    final static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    // The alert shows the password stored by the last successful checkPWD, not a
                    // value read back from the device response.
                    pwd_change_Alert(mContext.getResources().getString(R.string.setting_pwd_change_title), "PASSWORD:  " + mSendSetPWD);

                }
            }, 1000);



        }
    };

    /**
     * Dispatch for device responses routed to this screen; only 41089 is handled, and any UI work
     * goes through the static handlers rather than touching views directly.
     */
    public static void onReceive(int cmd, byte[] data) {
        // Parsed here only for logging; the 41089 case parses the same bytes again into pwdResp.
        MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
        Log.d("testerChangeSSID", "#### onReceive cmd = " + cmd + " ####");
        Log.d("testerChangeSSID", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
        Logger.e("Jiho 123");

        switch(cmd)
        {
            case 41089: // app password change response
                MainProtocol.CNSResult pwdResp = new MainProtocol.CNSResult(data);
                Logger.e("Jiho NAT_CMD_CFG_APP_PW_RESP wifiResp.getResult(): " + pwdResp.getResult());
                // A negative result code from the device means the change was refused.
                if(pwdResp.getResult() < 0)
                {
                    Logger.e("Jiho NAT_CMD_WIFI_SSID_RESP");
                    // displayAlertHandler expects obj to be a two-element array, with the title at
                    // index 0 and the message at index 1.
                    String[] infoArray = new String[2];
                    infoArray[0] = mContext.getResources().getString(R.string.setting_pwd_title);
                    infoArray[1] = mContext.getResources().getString(R.string.setting_pwd_error);

                    Handler errorHandler = displayAlertHandler;
                    Message errorMsg = errorHandler.obtainMessage();
                    errorMsg.obj = infoArray;
                    errorHandler.sendMessage(errorMsg);
                }else {
                    Logger.e("SETTING PASSWORD CHANGE ??");
                    handler.sendMessage(handler.obtainMessage());
                }

                break;

            default:
                Log.d("tester", "what????????");
                break;
        }

    }

    /**
     * Clears both password fields on this handler's looper.
     */
    final static Handler editTextUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mEditTextPwd.setText("");
            mEditTextPwdConfirm.setText("");
        }
    };

    /**
     * Unpacks the {title, message} array sent by onReceive and shows it as an alert.
     */
    final static Handler displayAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] infoArray = (String[]) msg.obj;
            displayInfoAlert(infoArray[0], infoArray[1]);
        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_pwd_cancel:
                    // Clearing the flag before finish makes onStop skip the socket shutdown and
                    // process kill when the user cancels.
                    MainProtocol.OnStopFlag2 = false;
                    Log.d("tester", "#### " + this.getClass().getName() + "::onClick    cancel clicked!! ####");
                    finish();
                    break;
                case R.id.button_pwd_confirm:
                    Log.d("tester", "#### " + this.getClass().getName() + "::onClick    confirm clicked!! ####");

                    // checkPWD returns -1 after showing its own alert for the first rule broken,
                    // and 0 once mSendSetPWD holds the validated value.
                    if(checkPWD() >= 0) {
                        Logger.e("Jiho LogIn Failed11");
                        MainProtocol.CNSSettingPwd cmd = new MainProtocol.CNSSettingPwd();
                        Logger.e("Jiho LogIn Failed22");
                        // Each failing step shows the same error alert; a successful change is
                        // reported later, when command 41089 reaches onReceive.
                        if (cmd.setNewPwd(mSendSetPWD.getBytes()) < 0) {
                            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_error));
                        }
                        Logger.e("Jiho LogIn Failed33");
                        Logger.e("Jiho mSendSetPWD: <hidden>");
                        // 41088: app password config command
                        if (MainProtocol.send(41088, cmd.getNewPwdBytes(), 11) < 0) {
                            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_error));
                        }
                    }
                    break;
                case R.id.button_pwd_reset:
                    MainProtocol.CNSSettingPwd cmd = new MainProtocol.CNSSettingPwd();
                    // Reset sends the getDefaultPwdBytes payload of the same command. mSendSetPWD is still
                    // "" if confirm never validated a password.
                    if (cmd.setNewPwd(mSendSetPWD.getBytes()) < 0)
                    {
                        displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_error));
                    }
                    // Success here means only that send did not return a negative value;
                    // showPwdResetAlert then shows the default without waiting for a device reply.
                    if (MainProtocol.send(41088, cmd.getDefaultPwdBytes(), 11) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_error));
                    }
                    else {

                        showPwdResetAlert();
                    }

                    break;
                default:
                    Log.d("tester", "what????????");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_change_set_pwd);

        // Must precede any alert helper, handler message or onReceive call, since all of them read
        // this static context.
        mContext = this;

        mEditTextPwd = (EditText) findViewById(R.id.edittext_pwd);
        mEditTextPwdConfirm = (EditText) findViewById(R.id.edittext_pwd_confirm);
        mButtonCancel = (Button) findViewById(R.id.button_pwd_cancel);
        mButtonConfirm = (Button) findViewById(R.id.button_pwd_confirm);
        mButtonReset  = (Button) findViewById(R.id.button_pwd_reset);

        mButtonCancel.setOnClickListener(mClickListener);
        mButtonConfirm.setOnClickListener(mClickListener);
        mButtonReset.setOnClickListener(mClickListener);
    }

    @Override
    protected void onStart() {
        Logger.d("MainProtocol.OnStopFlag2 = true;");
        // Arms the teardown in onStop; cancel and back clear the flag again before the activity
        // stops.
        MainProtocol.OnStopFlag2 = true;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        // 40887: heartbeat command
        if(MainProtocol.send(40887,null,-1) < 0) {
            Logger.e("Jiho heartbit" + this.getClass().getName() );
        }

        super.onResume();
    }

    @Override
    protected void onStop() {

        // Runs only while the flag is still set, meaning the screen is stopping without cancel or
        // back. The device is then told to stop broadcasting, the socket is closed, Wi-Fi is
        // switched off and the process is killed.
        if(MainProtocol.OnStopFlag2 == true){
            MainProtocol.CNSSimpleIndex cmd = new MainProtocol.CNSSimpleIndex();
            cmd.setIndex(0);
            // 41022: stop broadcast command
            MainProtocol.send(41022, cmd.getBytes(), -1);
            MainProtocol.finishSocket();
            // Blocks the calling main thread for 100 ms between closing the socket and turning
            // Wi-Fi off.
            SystemClock.sleep(100);
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(false);
            }

            // With mShareValue 1, the activity finishes now and the process is killed 1500 ms
            // later; with any other value, MainActivity.activity is finished if set and the
            // process is killed at once.
            if(MainFileListView2.mShareValue == 1){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1500);
                finish();
            }else{
                Logger.e("mShareValue 99999_I: "+MainFileListView2.mShareValue);

                if(MainActivity.activity != null) {
                    MainActivity.activity.finish();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the teardown flag, so stopping after back only closes this screen; the key
        // event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("MainProtocol.OnStopFlag2 = false;");
            MainProtocol.OnStopFlag2 = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The TimerTask runs on the Timer's background thread, so the dialog is posted with
     * runOnUiThread, and cancelling the timer inside the task ends that thread after its single
     * run. Always returns 0.
     */
    public int showPwdResetAlert() {

        final Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        String title = getResources().getString(R.string.setting_pwd_name);
                        // The message shows a fixed default password built into this code.
                        pwd_change_Alert(title, title +" " + "87654321");
                    }
                });
            }
        };

        t.schedule(task, 1000); // Timer 실행
        return 0;
    }

    /**
     * Checks run in order, and the first failure shows its alert and returns -1: an empty field, a
     * length other than 8, a space, then a mismatch. For example, "abcd1234" in both fields
     * passes, while "abcd123" fails the length test on the first field.
     */
    public  int checkPWD()
    {
        String pwd1 = mEditTextPwd.getText().toString();
        String pwd2 = mEditTextPwdConfirm.getText().toString();

        if(pwd1 == null || pwd1.equals("") || pwd1.length() == 0)
        {
            Log.d("tester", "#### " + this.getClass().getName() + "::checkSSID    SSID is null!! ####");
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_empty));
            return -1;
        }

        if(pwd2 == null || pwd2.equals("") || pwd2.length() == 0)
        {
            Log.d("tester", "#### " + this.getClass().getName() + "::checkSSID    pw confirm is null!! ####");
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_confirm_empty));
            return -1;
        }

        if (pwd1.length() < MIN_STRING_LENGTH || pwd1.length() > MAX_STRING_LENGTH)    {
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_length));
            return -1;
        }

        if (pwd2.length() < MIN_STRING_LENGTH || pwd2.length() > MAX_STRING_LENGTH)    {
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_confirm_length));
            return -1;
        }

        if(spaceCheck(pwd1))
        {
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_space));
            return -1;
        }
        if(spaceCheck(pwd2))
        {
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_confirm_space));
            return -1;
        }

        if(!pwd1.equals(pwd2))
        {
            displayInfoAlert(getResources().getString(R.string.setting_pwd_title), getResources().getString(R.string.setting_pwd_not_match));
            return -1;
        }

        // Only a fully validated pair reaches this assignment; the confirm handler sends this
        // value right after.
        mSendSetPWD = pwd1;
        return 0;
    }

    /**
     * Detects only the plain space character; tabs and other whitespace pass.
     */
    public boolean spaceCheck(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                return true;
            }
        }
        return false;
    }
        /**
         * Reuses one Toast per instance, replacing its text before showing it again.
         */
        public void displayInfoToast(String info) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, info, Toast.LENGTH_LONG);
            } else {
                mToast.setText(info);
            }
            mToast.show();
        }
    }
