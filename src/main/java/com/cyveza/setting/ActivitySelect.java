/*
 * Shows the option list for one device setting and pushes a tapped choice to the device over
 * MainProtocol, checking the row that matches the current value in a shared CNSConfig. The menu
 * index and config arrive as intent extras in onCreate; the rows come from
 * ActivitySetting.settingDefs, and the row position is the option value sent and stored. A tap
 * disables the list, sends a command (or first asks for confirmation), and waits. The static
 * onReceive then handles the reply: it re-enables the list, copies the last tapped option into the
 * config or posts an error alert, and refreshes the checks. Leaving by back returns the config as
 * the result, while any other stop closes the connection, turns Wi-Fi off and ends the process.
 */
package com.cyveza.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveza.MainActivity;
import com.cyveza.MainFileListView2;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.utils.Logger;

import java.util.ArrayList;

public class ActivitySelect extends Activity {
    /**
     * Option rows built in onCreate from the settings row for mMenuPosition; a row's list position
     * is the option value used everywhere else.
     */
    private ArrayList<SettingSelectItem> mAlSettingSelectList;
    private Handler mHandler;
    /**
     * Menu index read from the intent extra, defaulting to 0; it selects the rows, the branch in
     * the click listener and the config field in isChecked.
     */
    private int mMenuPosition;
    /**
     * Static so that the static onReceive can write the reply into it; the adapter holds a
     * reference to the same object, so its check marks follow these writes.
     */
    private static CNSConfig mConfig;
    /**
     * Points at the most recently created instance; the static alert, dialog and handler code
     * builds its dialogs and reads its strings from it.
     */
    private static Context mContext;
    private static SettingSelectAdapter mSettingSelectAdapter;
    /**
     * Created once and reused, so a later message replaces the text of the toast already on screen
     * instead of stacking a new one.
     */
    private Toast mToast = null;
    /**
     * Static because the static handlers and alerts re-enable it; each tap disables it until a
     * reply, an alert or a cancel turns it back on.
     */
    private static ListView mListView;
    /**
     * Position of the last tap, stored before any command is sent; onReceive copies this value,
     * not anything in the reply, into the matching config field on success.
     */
    private static int mSelectedOpt;
    /**
     * Wait dialog shown by handler before the delayed restart; static so the delayed runnable can
     * dismiss it.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Reads the extras, builds the rows and wires the adapter and click listener; the adapter
     * starts enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme is applied before setContentView so the layout is inflated with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_select);

        // Stored before anything else so the static helpers already have a context if a reply
        // arrives while this screen is open.
        mContext = this;

        Intent intent = getIntent();
        mMenuPosition = intent.getIntExtra("logon.t5j.menu.position", 0);
        // The caller must supply this extra: isChecked and the click listener read its fields
        // without a null check.
        mConfig = intent.getParcelableExtra("logon.t5j.config");
        mListView = findViewById(R.id.setting_select_listview);

        // With an unknown menu index or missing definitions this is an empty list, and the screen
        // shows no rows.
        mAlSettingSelectList = getSettingListItems(mMenuPosition);
        mSettingSelectAdapter = new SettingSelectAdapter(this, mAlSettingSelectList, mConfig, mMenuPosition, true);

        mListView.setAdapter(mSettingSelectAdapter);
        mListView.setOnItemClickListener(ibSettingSelectClickListener);
    }

    @Override
    protected void onStart() {

        // Set on every start; only the back key clears it, so onStop runs the teardown unless the
        // user leaves with back.
        MainProtocol.OnStopFlag2 = true;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Teardown when leaving other than by back: command 41022 with index 0, closing the
        // socket, a 100 ms pause of the calling thread, switching Wi-Fi off if it is on, then
        // ending the process.
        if(MainProtocol.OnStopFlag2) {
            MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
            index.setIndex(0);
            MainProtocol.send(41022, index.getBytes(), -1);
            MainProtocol.finishSocket();
            SystemClock.sleep(100);

            // getApplicationContext is used to look up the Wi-Fi service rather than this
            // activity's context.
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifi.isWifiEnabled()){
                wifi.setWifiEnabled(false);
            }

            // mShareValue가 1이 아니면 즉시 종료, 1이면 액티비티를 닫고 잠시 후 프로세스 종료
            if(MainFileListView2.mShareValue != 1) {
                Logger.e("mShareValue 99999_I: " +MainFileListView2.mShareValue);
                if (MainActivity.activity != null) MainActivity.activity.finish();

                // This kills the process right away, after finishing MainActivity if a reference
                // to it is still held.
                Process.killProcess(Process.myPid());
            } else {
                // The handler is bound to the looper of the thread running onStop, so finish()
                // below completes first and the process is killed 1.5 s later.
                new Handler().postDelayed(new Runnable() {@Override public void run() { Process.killProcess(Process.myPid()); } }, 1500);
                finish();
            }
        }

        // Runs in both branches; when the kill is deferred, stopping continues normally until the
        // delayed runnable fires.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the teardown flag so onStop only stops this screen, and it returns the
        // possibly updated config and the adapter's enable flag to the caller.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            MainProtocol.OnStopFlag2 = false;

            Intent intent = new Intent();
            intent.putExtra("logon.t5j.config", mConfig);
            intent.putExtra("logon.t5j.enable", mSettingSelectAdapter.getEnable());

            // result값 세팅
            setResult(RESULT_OK, intent);
        }
        // super handles back by finishing the activity, so the result set above is what the caller
        // receives.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the static context, so the toast is tied to the latest instance, not necessarily this
     * one.
     */
    public void displayInfoToast(String strMsg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, strMsg,
                    Toast.LENGTH_LONG);
        } else {
            mToast.setText(strMsg);
        }
        mToast.show();
    }

    /**
     * Static so displayAlertHandler and the dialog callbacks can call it; it re-enables the list
     * first because every path that shows an alert follows a tap that disabled it.
     */
    public static void displayInfoAlert(String title, String msg) {
        mListView.setEnabled(true);

        String confirm = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled by back or an outside tap, so the confirm button, which
        // only dismisses, is the only way out.
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton(confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();

        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Asks for confirmation before sending command 40961 with the chosen option; the list stays
     * disabled while the dialog is open.
     */
    public void displayRecorderQualityAlert(final int optPos) {
        final String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
        String strMsg = getResources().getString(R.string.setting_recorder_quality_info);
        String confirm = getResources().getString(R.string.action_confirm);
        String cancel = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(strMsg).setCancelable(
                false).setPositiveButton(confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                        index.setIndex(optPos);

                        // A negative return from send means the command was not sent; the error
                        // alert then re-enables the list. On success the list stays disabled until
                        // onReceive handles the reply.
                        if (MainProtocol.send(40961, index.getBytes(), 3) < 0) {
                            String msg = getResources().getString(R.string.setting_recorder_quality_error);
                            displayInfoAlert(msgTitle, msg);
                        }
                    }
                }).setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        // Cancelling sends nothing and re-enables the list, so the row selection
                        // and the config stay as they were.
                        mListView.setEnabled(true);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Same confirm-then-send pattern as the recording quality dialog, using command 40882 and the
     * partition strings.
     */
    public void displayPartitionAlert(final int optPos) {
        final String msgTitle = getResources().getString(R.string.setting_partition_title);
        String strMsg = getResources().getString(R.string.setting_partition_info);
        String confirm = getResources().getString(R.string.action_confirm);
        String cancel = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(strMsg).setCancelable(
                false).setPositiveButton(confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                        index.setIndex(optPos);

                        // On success the list stays disabled until the reply; onReceive then
                        // starts the delayed restart through handler.
                        if (MainProtocol.send(40882, index.getBytes(), 3) < 0) {
                            String msg = getResources().getString(R.string.setting_partition_error);
                            displayInfoAlert(msgTitle, msg);
                        }
                    }
                }).setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        // Cancel leaves nPartition unchanged and gives the list back to the user.
                        mListView.setEnabled(true);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Makes one item per string in settingDefs.SETTING_ROW[menuPos], in order; for example, a row
     * of three strings gives items at positions 0, 1 and 2 with those titles. It returns an empty
     * list when the definitions or the row table are null or menuPos is out of range.
     */
    public ArrayList<SettingSelectItem> getSettingListItems(int menuPos) {
        ArrayList<SettingSelectItem> alSettingSelectList = new ArrayList<SettingSelectItem>();

        try {
            if(ActivitySetting.settingDefs != null && ActivitySetting.settingDefs.SETTING_ROW != null) {
                if(menuPos >= 0 && menuPos < ActivitySetting.settingDefs.SETTING_ROW.length) {
                    for(int i = 0; i < ActivitySetting.settingDefs.SETTING_ROW[menuPos].length; i++) {
                        SettingSelectItem select = new SettingSelectItem();
                        select.setTitle(ActivitySetting.settingDefs.SETTING_ROW[menuPos][i]);
                        alSettingSelectList.add(select);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alSettingSelectList;
    }

    /**
     * Row data for the list; only the title is filled in by getSettingListItems, and the row
     * position, not a stored index, serves as the option value.
     */
    public class SettingSelectItem {
        private String strTitle;
        private int nIndex;

        public void setIndex(int index) {
            nIndex = index;
        }

        public int getIndex() {
            return nIndex;
        }

        public void setTitle(String title) {
            strTitle = title;
        }

        public String getTitle() {
            return strTitle;
        }
    }

    /**
     * Draws each option title with a check mark on the row that matches the current config value.
     * It also carries the enable flag that gates taps and is returned to the caller on back.
     */
    public class SettingSelectAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SettingSelectItem> item;
        private int menuPos;
        private CNSConfig mConfig;
        /**
         * Starts true; the click listener sets it false after a failed send, after which every tap
         * only shows the error toast.
         */
        private boolean mEnable;

        public SettingSelectAdapter(Context c, ArrayList<SettingSelectItem> items, CNSConfig config, int menuPos, boolean enable) {
            context = c;
            item = items;
            this.menuPos = menuPos;
            mConfig = config;
            mEnable = enable;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses the recycled row view when one is given; the child views are looked up again on
         * every call.
         */
        @Override
        public View getView(int i, View currentListView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder = new ViewHolder();

            if(currentListView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.setting_select_item, parent, false);
            } else {
                view = currentListView;
            }

            viewHolder.tvTitle = view.findViewById(R.id.textViewTitle);
            viewHolder.ivCheck = view.findViewById(R.id.imageViewNavigationAccept);

            // 리스트 아이템 데이터 세팅
            viewHolder.tvTitle.setText(item.get(i).getTitle());

            // Only the row whose position equals the stored config value shows the check; the
            // others use GONE, so they take no space.
            if(isChecked(i)) {
                viewHolder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivCheck.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Only replaces the list reference; the caller must still call notifyDataSetChanged for
         * the rows to redraw.
         */
        public void invalidateAdapterItems(ArrayList<SettingSelectItem> items) {
            item = items;
        }

        /**
         * Maps the menu index to one config field and compares it with the row position. For
         * example, in menu 8 with nVoiceVolume 2, only row 2 returns true. An unknown menu index
         * leaves every row unchecked.
         */
        public boolean isChecked(int pos) {
            boolean flag = false;

            switch (menuPos) {
                case 6:
                    if(pos == mConfig.nRecordQuality) flag = true;
                    break;
                case 8:
                    if(pos == mConfig.nVoiceVolume) flag = true;
                    break;
                case 9:
                    if(pos == mConfig.nMute) flag = true;
                    break;
                case 7:
                    if(pos == mConfig.nNormalImpactSensitivity) flag = true;
                    break;
                case 14:
                    if(pos == mConfig.nParkImpactSensitivity) flag = true;
                    break;
                case 11:
                    if(pos == mConfig.nCrashEventAlarm) flag = true;
                    break;
                case 13:
                    if(pos == mConfig.nParkingLowPower) flag = true;
                    break;
                case 15:
                    if(pos == mConfig.nParkingOPTime) flag = true;
                    break;
                case 16:
                    Logger.e("NAT_CMD_SET_PARK_ALL_RECORD_RESP 444");
                    if(pos == mConfig.uParkAllRec) flag = true;
                    break;
                case 17:
                    if(pos == mConfig.nTimeZone) flag = true;
                    break;
                case 18:
                    if(pos == mConfig.nVoiceGuide) flag = true;
                    break;
                case 2:
                    if(pos == mConfig.app_pw_onoff)flag = true;
                    break;
                case 19:
                    if(pos == mConfig.uLed)flag = true;
                    break;
                case 12:
                    if(pos == mConfig.uDisableGsensor)flag = true;
                    break;
                case 21:
                    if(pos == mConfig.nPartition)flag = true;
                    break;
                default:
                    Log.d("mhhan", "what????????");
            }

            return flag;
        }

        /**
         * Set to false by the click listener after a failed send; nothing in this class sets it
         * back to true.
         */
        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        public boolean getEnable() {
            return mEnable;
        }

        /**
         * Holds the title and check views looked up in getView.
         */
        public class ViewHolder {
            TextView tvTitle;
            ImageView ivCheck;
        }

    }


    /**
     * Handles a tap on an option row. It disables the list before anything else so a second tap
     * cannot overwrite mSelectedOpt while a command is pending.
     */
    AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("mhhan", "#### menu idx = " + mMenuPosition + " sel = " + position + " ####");

            mListView.setEnabled(false);

            // Once a send has failed, taps are refused with a toast; this return does not
            // re-enable the list.
            if(!mSettingSelectAdapter.getEnable()) {
                String msg = getResources().getString(R.string.setting_error);
                displayInfoToast(msg);
                return;
            }

            MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
            // Recorded before the branch. onReceive relies on it being the option sent, and the
            // disabled list keeps only one command outstanding at a time.
            mSelectedOpt = position;

            switch (mMenuPosition) {
                // Each case first returns without sending if the tapped row is already the current
                // value. Otherwise it sends the row position with that menu's command number, and
                // a failed send shows an alert and disables the adapter.
                case 6:
                    if(mConfig.nRecordQuality == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    // Recording quality goes through a confirmation dialog instead of sending
                    // directly, because a successful change triggers the delayed restart in
                    // onReceive.
                    displayRecorderQualityAlert(position);

                    break;
                case 8:
                    if(mConfig.nVoiceVolume == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    // Example: nVoiceVolume is 1 and row 3 is tapped, so index 3 is sent with
                    // 40866. The reply case that writes nVoiceVolume (40867) then stores
                    // mSelectedOpt 3 and moves the check to row 3.
                    index.setIndex(position);

                    if(MainProtocol.send(40866, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        // After this, every later tap on this screen only shows the error toast,
                        // and the false flag is returned to the caller on back.
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 9:
                    if(mConfig.nMute == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    index.setIndex(position);

                    if(MainProtocol.send(40973, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 7:
                    if(mConfig.nNormalImpactSensitivity == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40864, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 14:
                    if(mConfig.nParkImpactSensitivity == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40985, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 11:
                    if(mConfig.nCrashEventAlarm == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40884, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 13:
                    if(mConfig.nParkingLowPower == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40874, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;

                case 15:
                    if(mConfig.nParkingOPTime == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40876, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 16:
                {
                    if(mConfig.uParkAllRec == position) {
                        mListView.setEnabled(true);
                        Logger.e("NAT_CMD_SET_PARK_ALL_RECORD_RESP 333");
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40908, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                }

                case 17:
                    if(mConfig.nTimeZone == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40878, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 18:
                    if(mConfig.nVoiceGuide == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40880, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 2:
                    Logger.e("mConfig.app_pw_onoff : " + mConfig.app_pw_onoff);
                    if(mConfig.app_pw_onoff == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(41090, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 19:
                    if(mConfig.uLed == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(40892, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 12:
                    if(mConfig.uDisableGsensor == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    index.setIndex(position);

                    if(MainProtocol.send(41078, index.getBytes(), 3) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 21:
                    if(mConfig.nPartition == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    // Partition also goes through a confirmation dialog, and success leads to the
                    // same delayed restart as recording quality.
                    displayPartitionAlert(position);
                    break;
                default:
                    // For a menu index with no case, nothing is sent and the list is simply
                    // re-enabled.
                    mListView.setEnabled(true);
                    Log.d("mhhan", "what????????");
            }
        }
    };


    /**
     * The static handlers let the static onReceive hand view work to the looper of the thread that
     * first loaded this class. This one redraws the rows so the check follows the config just
     * updated.
     */
    final static Handler listUpdateHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            mSettingSelectAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Re-enables the list; onReceive posts this for every reply, whatever its command or result.
     */
    final static Handler listEnableHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            mListView.setEnabled(true);
        }
    };

    /**
     * Expects msg.obj to be a two-element String array holding the title at index 0 and the
     * message at index 1.
     */
    final static Handler displayAlertHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String[] strMsg = (String[]) msg.obj;

            displayInfoAlert(strMsg[0], strMsg[1]);
        }
    };

    /**
     * Shows the reboot wait dialog on mContext. After 45 s it dismisses the dialog, sends 41022
     * with index 0, starts MainActivity, closes the socket if one is open and ends the process.
     */
    final static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String strMsg = mContext.getResources().getString(R.string.blackbox_reboot_info);
            mProgressDialog = ProgressDialog.show(mContext, "", strMsg, true);
            // A new Handler posts the delayed task. mProgressDialog is still checked for null
            // before it is dismissed.
            new Handler().postDelayed(new Runnable()
            {   @Override
            public void run()
            {
                if(mProgressDialog != null)
                    mProgressDialog.dismiss();

                // Uses the same command and index as the teardown in onStop, before the socket is
                // closed.
                MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                index.setIndex(0);
                MainProtocol.send(41022, index.getBytes(), -1);

                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                // The socket is closed only when MainProtocol still holds one, so a connection
                // already closed elsewhere is not closed again.
                if(MainProtocol.mSock != null) {
                    MainProtocol.finishSocket();
                }

                Process.killProcess(Process.myPid());
            }
            }, 45000);
        }
    };

    /**
     * Static entry point that receives a reply command code and its payload. It parses the result,
     * re-enables the list, and then for the matching code either posts an error alert when the
     * result is negative or copies mSelectedOpt into one config field. A successful result finally
     * triggers a list refresh.
     */
    public static void onReceive(int nCmd, byte[] data) {
        MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
        Log.d("mhhan", "#### onReceive cmd = " + nCmd + " result = " + result.getResult() + " ####");

        // Posted before the switch, so a reply with an unknown code still gives the list back to
        // the user.
        listEnableHandler.sendMessage(listEnableHandler.obtainMessage());

        switch (nCmd) {
            // Success here stores the new recording quality and also starts the 45 s reboot wait
            // and restart through handler.
            case 40962:
                if(result.getResult() < 0) {
                    // Every error branch builds the title and message pair that
                    // displayAlertHandler expects and posts it instead of showing the dialog
                    // directly.
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_recorder_quality_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_recorder_quality_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nRecordQuality = mSelectedOpt;
                    handler.sendMessage(handler.obtainMessage());
                }
                break;
            case 40869:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nLCDBrightness = mSelectedOpt;
                }
                break;
            case 40873:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nSwitchScreen = mSelectedOpt;
                }
                break;
            case 40865:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nNormalImpactSensitivity = mSelectedOpt;
                }
                break;
            case 40867:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nVoiceVolume = mSelectedOpt;
                }
                break;
            case 40885:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nCrashEventAlarm = mSelectedOpt;
                    Logger.e("mConfig.nCrashEventAlarm: "+ mConfig.nCrashEventAlarm);
                }
                break;
            case 40877:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nParkingOPTime = mSelectedOpt;
                }
                break;
            case 40875:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nParkingLowPower = mSelectedOpt;
                }
                break;
            case 40909:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.uParkAllRec = mSelectedOpt;
                    Logger.e("NAT_CMD_SET_PARK_ALL_RECORD_RESP 222");
                }
                break;
            case 40879:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nTimeZone = mSelectedOpt;
                }
                break;
            case 40881:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nVoiceGuide = mSelectedOpt;
                }
                break;
            // This branch uses the password change title and message for its error alert instead
            // of the general save error.
            case 41091:

                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_pwd_change_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_pwd_sel_change_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.app_pw_onoff = mSelectedOpt;
                    Logger.d("++app_pw_onoff = "+mConfig.app_pw_onoff);
                }
                break;
            case 40893:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.uLed = mSelectedOpt;
                }
                break;
            case 40891:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.uBitrate = mSelectedOpt;
                    Logger.d("++Bitrate = "+mConfig.uBitrate);

                }
                break;
            case 40986:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nParkImpactSensitivity = mSelectedOpt;
                }
                break;
            case 41079:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.uDisableGsensor = mSelectedOpt;
                }
                break;
            case 40982:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.uAdas = mSelectedOpt;
                }
                break;
            case 40974:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nMute = mSelectedOpt;
                    Logger.e("mConfig.nMute: "+ mConfig.nMute);

                }
                break;
            // As with recording quality, a successful partition reply stores the option and then
            // starts the delayed restart.
            case 40883:
                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_partition_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_partition_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                } else {
                    mConfig.nPartition = mSelectedOpt;
                    handler.sendMessage(handler.obtainMessage());
                }
                break;
            // This code shows an alert for any result: the save error when the result is negative,
            // otherwise the setting_error_ver message. A non-negative result then still reaches
            // the list refresh below.
            case 65535:

                Logger.e("Wanjae NAT_CMD_INVALID_CMD_RESP 11");

                if(result.getResult() < 0) {
                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_save_error);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                    Logger.e("Wanjae NAT_CMD_INVALID_CMD_RESP 22");
                } else {

                    Logger.e("Wanaje NAT_CMD_INVALID_CMD_RESP result.getResult(): "+result.getResult());

                    String[] obj = new String[2];
                    obj[0] = mContext.getResources().getString(R.string.setting_title);
                    obj[1] = mContext.getResources().getString(R.string.setting_error_ver);
                    Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = obj;
                    displayAlertHandler.sendMessage(msg);
                    Logger.e("Wanjae NAT_CMD_INVALID_CMD_RESP 33");
                }
                break;
            default:
                Log.d("mhhan", "what????????");
        }
        // A negative result leaves the config untouched, so the refresh is skipped. For example, a
        // 40974 reply with result 0 after row 1 was tapped in menu 9 sets nMute to 1 and redraws
        // the list with row 1 checked.
        if(result.getResult() < 0) return;
        Log.d("mhhan", "\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u00a4\u0458\u0456\u0404?");
        listUpdateHandler.sendMessage(listUpdateHandler.obtainMessage());
    }

}
