/*
 * Shows a settings list for a peer reached through MainProtocol, locks most entries behind a
 * password check, and turns list taps into sub-screens or protocol commands. onCreateView builds
 * the rows from SettingDefs and an empty CNSConfig, with the adapter disabled. onResume sends
 * command 41012 unless the user is returning from a child screen. The static onReceive handles
 * replies: code 41013 fills mConfig, enables the adapter, and either grants access or opens the
 * login dialog. Because onReceive is static, the context, adapter, config, expected password and
 * access flag live in static fields, and all dialog work goes through static Handlers.
 */
package com.cyveza.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveza.MainActivity;
import com.cyveza.MainFreeView;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class ActivitySetting extends Fragment {

	// Member Variables
	private static final String TAG = "ActivitySetting";
	/**
	 * Root view inflated in onCreateView; it takes focus so its key listener receives Back and
	 * Home.
	 */
	View mView;

	// Member Objects
	private static SettingListviewAdapter mSettingAdapter;
	private ListView mListView;
	/**
	 * Recreated on every onCreateView; it supplies the row titles, the cell types and the arrays
	 * that getSubTitle indexes with config values.
	 */
	public static SettingDefs settingDefs;
	/**
	 * The same instance is handed to the adapter, so onReceive(41013) and onActivityResult update
	 * what the rows show on the next redraw without reassigning anything.
	 */
	private static CNSConfig mConfig;
	private ArrayList<SettingItem> mAlSettingList;
	/**
	 * Set in onCreateView; every static method and handler uses it for resources, toasts and
	 * dialogs, so none of them may run before the first view creation.
	 */
	public static Context mContext;

	/**
	 * Shared by displayProgress and the restart handler; whichever shows a dialog last overwrites
	 * the reference the other one dismisses.
	 */
	private static ProgressDialog mProgressDialog;
	private Handler mHandler;

	// Flags
	private boolean mGoingForwards;
	/**
	 * Value 1 lets protected rows open; each 41013 reply resets it to 0, and only a disabled
	 * password setting or a matching password entry sets it back to 1.
	 */
	private static int mSuccess;

	// Config Setting Defs.
	private static final int MIN_STRING_LENGTH = 8;
	/**
	 * With both bounds at 8, ConfigPassword accepts only entries of exactly 8 characters; for
	 * example, 7 or 9 characters are rejected.
	 */
	private static final int MAX_STRING_LENGTH = 8;
	/**
	 * One toast is reused so that repeated taps replace its text instead of queueing several
	 * toasts.
	 */
	private Toast mToast = null;
	/**
	 * The expected password, written only by PwdUpdateHandler from mConfig.Setting_PWD() and
	 * compared in the login dialog.
	 */
	private static String text_pwd;                      /* Current Password */
	private String mBlackBoxPwd = "";

	/**
	 * A new field is created for each login dialog; ConfigPassword and the confirm button read
	 * whichever one was created last.
	 */
	private static EditText mEditTextPW;
	
	boolean m_bOnceButton = false;
	
	/**
	 * Builds a non-cancelable dialog with a single text field. Confirm checks the length through
	 * ConfigPassword, then compares the entry with text_pwd. Both failure paths post to
	 * mLoginHandler, which opens this dialog again, so the dialog keeps coming back until the
	 * password matches or the user cancels.
	 */
	static public void Config_Login(String title, String msg)
	{
		String text_pos = mContext.getResources().getString(R.string.action_confirm);
		String text_neg = mContext.getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		
		mEditTextPW = new EditText(mContext);
		alertDialog.setView(mEditTextPW);
		alertDialog.setMessage(msg).setCancelable(false)
				.setPositiveButton(text_pos, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) 
					{
						// Slot 0 holds the title and slot 1 the message, the layout mLoginHandler
						// unpacks when it reopens the dialog.
						String [] msgToast = new String[2];
						
						// ConfigPassword has already shown its own toast, so this branch only
						// requests a new dialog.
						if(ConfigPassword() < 0)
						{
							msgToast[0] = mContext.getResources().getString(R.string.Config_Login_Title);
							msgToast[1] = mContext.getResources().getString(R.string.Config_Login_Info);
							Message msgPasswordLogin = mLoginHandler.obtainMessage();
							msgPasswordLogin.obj = msgToast;
							mLoginHandler.sendMessage(msgPasswordLogin);
							return;
						}
							
						String config_pwd = mEditTextPW.getText().toString();
                       Logger.e("Dana mBlackBoxPwd checked");
						Logger.e("Dana config_pwd entered");
						
						// compareTo returning 0 means an exact, case-sensitive match.
						if (config_pwd.compareTo(text_pwd) == 0)
						{
							Logger.e("Dana Password correct 000");
							mSuccess = 1;
							// obtainMessage() with no arguments gives what 0, so this drops every
							// pending reopen request this file has posted.
							if(mLoginHandler != null) mLoginHandler.removeMessages(0);
						}
						else
						{
							Logger.e("Dana Password incorrect XXX");
							String toastMsg = mContext.getResources().getString(R.string.setting_wifi_password_not_match);
							Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
							
							msgToast[0] = mContext.getResources().getString(R.string.Config_Login_Title);
							msgToast[1] = mContext.getResources().getString(R.string.Config_Login_Info);
							Message msgPasswordLogin = mLoginHandler.obtainMessage();
							msgPasswordLogin.obj = msgToast;
							mLoginHandler.sendMessage(msgPasswordLogin);
						}
					}
				}).setNegativeButton(text_neg, new DialogInterface.OnClickListener(){

        	@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Leaves the settings tab; mSuccess is untouched, so protected rows stay locked.
				MainActivity.mTabHost.setCurrentTab(0);
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Unpacks the String[2] title and message and calls Config_Login, so callers that may not be
	 * on the UI thread can still open the dialog on this handler's looper.
	 */
	static final Handler mLoginHandler = new Handler()
	{		
		@Override
		public void handleMessage(Message msg) {
			String [] strdata = (String[])msg.obj;
			
			Config_Login(strdata[0], strdata[1]);
		}
		
	};

	/**
	 * onReceive posts to it after every command so the list redraws on the handler's looper.
	 */
	static final Handler listUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { mSettingAdapter.notifyDataSetChanged(); }
	};

	/**
	 * Returns 0 when the field text has a length between MIN_STRING_LENGTH and MAX_STRING_LENGTH,
	 * and otherwise shows a toast and returns -1. For example, "abcdefgh" gives 0, "abc" gives -1
	 * with the length toast, and "" gives -1 with the empty toast.
	 */
	static public int ConfigPassword()
	{
		String config_pwd = mEditTextPW.getText().toString();
		
		String toastMsg = "";

		Logger.e("Dana config_pwd entered");
		// Empty text skips the length check and goes to the else branch with its own message.
		if(config_pwd != null && !config_pwd.equals("") && config_pwd.length() != 0)
		{
			if (config_pwd.length() < MIN_STRING_LENGTH || config_pwd.length() > MAX_STRING_LENGTH) {
				toastMsg = mContext.getResources().getString(R.string.setting_wifi_password_length);
				Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
				return -1;
			}
		}
		else
		{
			Log.d("rkim", "#### " + mContext.getClass().getName() + "::checkPWD is null!! ####");
			toastMsg = mContext.getResources().getString(R.string.setting_wifi_password_empty);
			Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Shows a one-button alert for the failure results that onReceive reports, keeping dialog
	 * creation on the handler's looper.
	 */
	static final Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strData = (String[]) msg.obj;
			displayInfoAlert(strData[0], strData[1]);
		}
	};

	/**
	 * onReceive queues this right after the login request, so the dialog opens first and text_pwd
	 * is filled on the same looper.
	 */
	static final Handler PwdUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			text_pwd = (String)msg.obj;	
			Logger.e("Dana text_pwd updated");
		}
	};

	/**
	 * Runs after a successful format or factory reset. It shows a reboot-wait dialog, then 50000
	 * ms (50 s) later dismisses it, sends 41022 with index 0, starts MainActivity, closes the
	 * socket if one exists and kills the process.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strTitle = mContext.getResources().getString(R.string.blackbox_reboot_info);
			mProgressDialog = ProgressDialog.show(mContext, "", strTitle, true);

			// The inner Handler() is created inside handleMessage, so the delayed work runs on
			// this handler's own looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) mProgressDialog.dismiss();
					
					MainProtocol.CNSSimpleIndex packet = new MainProtocol.CNSSimpleIndex();
					packet.setIndex(0);
					MainProtocol.send(41022, packet.getBytes(), -1);
					
					Intent loginIntent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(loginIntent);

					if (MainProtocol.mSock != null)
						MainProtocol.finishSocket(); // TCP Finish
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 50000);
		}
	};

	// Setting Menu Click Event; positions follow the order of the setting list
	AdapterView.OnItemClickListener ibSettingListviewClickListener = new AdapterView.OnItemClickListener() {

		// Title cells: when the adapter is disabled only position 25 is allowed. With mSuccess 1
		// the position picks a screen or a command; without it only position 25 opens. Sub cells:
		// they need the adapter enabled and mSuccess 1, and they open a picker for a result. Every
		// launch sets mGoingForwards so onResume skips the config request, and it clears
		// MainProtocol.OnStopFlag.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

			Logger.e("setting pos = " + pos);
			SettingItem item = (SettingItem) mSettingAdapter.getItem(pos);
			Intent i;

			if (item.getCellType() == settingDefs.CELL_TITLE) {
				// Position 25 is exempt here, just as getView keeps row 25 black while the adapter
				// is disabled.
				if (!mSettingAdapter.getEnable() && pos != 25) {
					String strTitle = getResources().getString(R.string.setting_error);
					displayInfoToast(strTitle);
					return;
				}

				if(mSuccess == 1) {
					switch (pos) 
					{
					case 1:
						i = new Intent(getContext(), ActivityChangeSetPwd.class);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(i);
						break;
					case 4:
						i = new Intent(getContext(), ActivityWifiPassword.class);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(i);
						break;
					case 10:
                        i = new Intent(getContext(), ActivityDateAndTime.class);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
                        startActivity(i);
						break;
					case 20:
						displaySDCardFormatAlert();
						break;
					case 22:
						displayFactoryResetAlert();
						break;
					case 24:
						// Decodes the whole firmware-version byte array with the platform default
						// charset and passes the result to ActivityFirmware.
						String fwVersion = new String(mConfig.byteProductFWVersion, 0,mConfig.byteProductFWVersion.length);
						i = new Intent(getContext(), ActivityFirmware.class);
						i.putExtra("logon.t5j.firmware.version", fwVersion);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(i);
						break;
					case 25:
                        i = new Intent(getContext(), ActivityAppInfo.class);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
                        startActivity(i);
						break;						
					default:
						break;
					}
				} else if (pos == 25) {
                    i = new Intent(getContext(), ActivityAppInfo.class);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
                    startActivity(i);
				}
			}
			else if (item.getCellType() == settingDefs.CELL_SUB) 
			{
				// Unlike title rows, sub rows have no exemption while disabled.
				if (!mSettingAdapter.getEnable()) { 
					String strTitle = getResources().getString(R.string.setting_error);				
					displayInfoToast(strTitle); 
					return;
				}
				
				if(mSuccess == 1)
				{
					// Position 21 uses its own picker; every other sub row shares ActivitySelect.
					// Both receive the position and mConfig and return through onActivityResult
					// with request code 0.
					if(pos == 21) {
                        i = new Intent(getContext(), ActivityPartitionSelect.class);
						i.putExtra("logon.t5j.menu.position", pos);
						i.putExtra("logon.t5j.config", mConfig);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
                        startActivityForResult(i, 0);
					}
					else {
                        i = new Intent(getContext(), ActivitySelect.class);
						i.putExtra("logon.t5j.menu.position", pos);
						i.putExtra("logon.t5j.config", mConfig);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
                        startActivityForResult(i, 0);
					}
				}
			}
		}
	};



	/**
	 * Builds one SettingItem per SETTING_LIST entry, taking the cell type from CELL_TYPE at the
	 * same index, so CELL_TYPE must be at least as long as SETTING_LIST. The stored subtitle stays
	 * blank because the adapter works out subtitles per position.
	 */
	public ArrayList<SettingItem> getSettingListItems() {
		ArrayList<SettingItem> item = new ArrayList<>();

		for (int i = 0; i < settingDefs.SETTING_LIST.length; i++) { 
			SettingItem dataItem = new SettingItem();
			dataItem.setCellType(settingDefs.CELL_TYPE[i]);
			dataItem.setTitle(settingDefs.SETTING_LIST[i]);
			dataItem.setSubTitle("");
			item.add(dataItem);
		}
		return item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requireNonNull throws if the fragment is not attached to an activity.
		Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mView = inflater.inflate(R.layout.activity_setting, container, false);
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		// onKeyDown runs only on ACTION_DOWN, but the listener returns true for Back and Home on
		// both down and up, so the default Back handling never sees those keys.
		mView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) onKeyDown(keyCode, event);
				return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME;
			}
		});
		
		MainFreeView.freeviewstop_flag = 1;

		// Refreshed on each view creation so the static onReceive and handlers reach the current
		// context and definitions.
		mContext = getContext();
		settingDefs = new SettingDefs(getContext());

		// Starts empty with the adapter disabled (false), so sub rows are gray with no subtitle
		// until a config reply enables them.
		mConfig = new CNSConfig();

		mListView = (ListView) mView.findViewById(R.id.setting_listview);

		mAlSettingList = getSettingListItems();

		mSettingAdapter = new SettingListviewAdapter(getContext(), mAlSettingList, mConfig, false);
		mListView.setAdapter(mSettingAdapter);
		mListView.setOnItemClickListener(ibSettingListviewClickListener);

		// Cleared so that the first onResume after creation sends the config request.
		mGoingForwards = false;

		WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getDhcpInfo().gateway;
		String strGateway = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		// The wait dialog is shown only when the gateway equals MainProtocol.SERVERIP.
		if(Objects.equals(strGateway, MainProtocol.SERVERIP)) displayProgress();

		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

	@Override
	public void onStart() { super.onStart(); }

	@Override
	public void onResume() 
	{
		Logger.e("Dana Setting onResume");		
		
		// Coming back from a child screen keeps the current config. Otherwise 41012 is sent with
		// no payload; a negative send result disables the adapter and redraws, so the rows turn
		// gray.
		if(mGoingForwards) {
			mGoingForwards = false;
			Logger.e("Dana NAT_CMD_GET_CONFIG mGoingForwards");		
			
		} else {
			Logger.e("Dana NAT_CMD_GET_CONFIG 11111");		
			
			if (MainProtocol.send(41012, null, 2) < 0)
			{
				Logger.e("Dana NAT_CMD_GET_CONFIG Failed");		
				mSettingAdapter.setEnable(false);
	        	mSettingAdapter.notifyDataSetChanged();	
			}
		}
		super.onResume();
	}


	@Override
	public void onPause() { super.onPause(); }

	@Override
	public void onStop() { super.onStop(); }

	@Override
	public void onDestroy() { super.onDestroy(); }

	/**
	 * Shows a wait dialog on the UI thread using MainActivity.mContext and dismisses it 1500 ms
	 * later; the dismissal checks isShowing and catches any exception, so a dialog that is already
	 * gone does not crash.
	 */
	public void displayProgress() {
		mHandler = new Handler();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = mContext.getResources().getString(R.string.file_download_wait);
				mProgressDialog = ProgressDialog.show(MainActivity.mContext, "", msg, true);

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing())
									mProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1500);
			}
		});
	}

	/**
	 * Reuses the single toast, replacing its text if it already exists.
	 */
	public void displayInfoToast(String msg) {
		if (mToast == null)
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		else
			mToast.setText(msg);

		mToast.show();
	}

	// Alert Type 1
	public static void displayInfoAlert(String title, String msg) {
		// Static so that displayAlertHandler can call it; the dialog is non-cancelable and its
		// only button closes it.
		String text_pos = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setMessage(msg).setCancelable(false).setPositiveButton(text_pos, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Alert Type 2
	public void displaySDCardFormatAlert() {
		// Confirm sends 40991 with an empty CNSSimpleIndex. A negative send result disables the
		// adapter and shows the error at once; a reply with code 40992 is handled later in
		// onReceive with the same strings.
		final String msgTitle = getResources().getString(R.string.setting_sdcard_format_title);
		final String msgInfo = getResources().getString(R.string.setting_sdcard_format_info);
		String strPositive = getResources().getString(R.string.action_confirm);
		String strNegative = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setMessage(msgInfo).setCancelable(false).setPositiveButton(strPositive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				MainProtocol.CNSSimpleIndex packet = new MainProtocol.CNSSimpleIndex();
				if (MainProtocol.send(40991, packet.getBytes(), 2) < 0) {
					String errorMsg = getResources().getString(R.string.setting_sdcard_format_error);

					mSettingAdapter.setEnable(false);
					mSettingAdapter.notifyDataSetChanged();

					displayInfoAlert(msgTitle, errorMsg);
				}
			}
		}).setNegativeButton(strNegative, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	// Alert Type 3
	public void displayFactoryResetAlert() {
		// Works like the SD card alert but sends 41044; the reply with code 41045 is handled in
		// onReceive.
		final String msgTitle = getResources().getString(R.string.setting_factory_format_title);
		final String msgInfo = getResources().getString(R.string.setting_factory_format_info);
		String strPositive = getResources().getString(R.string.action_confirm);
		String strNegative = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setMessage(msgInfo).setCancelable(false).setPositiveButton(strPositive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MainProtocol.CNSSimpleIndex packet = new MainProtocol.CNSSimpleIndex();
				if (MainProtocol.send(41044, packet.getBytes(), 2) < 0) {
					String errorMsg = getResources().getString(R.string.setting_factory_format_error);
					mSettingAdapter.setEnable(false);
					mSettingAdapter.notifyDataSetChanged();
					displayInfoAlert(msgTitle, errorMsg);
				}
			}
		}).setNegativeButton(strNegative, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/*### Select Activity from Intent Result Start ###*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes anything: the returned config is merged into the shared mConfig
		// instance, and the returned enable flag (default true) decides whether rows are active.
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d("#### " + this.getClass().getName() + "::onActivityResult ####");

		Activity act = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			Logger.d("requestCode = " + requestCode + ", resultCode = " + resultCode);
			CNSConfig returnConfig = data.getParcelableExtra("logon.t5j.config");
			boolean bEnable = data.getBooleanExtra("logon.t5j.enable", true);

			mConfig.update(returnConfig);

			mSettingAdapter.setEnable(bEnable);
			mSettingAdapter.notifyDataSetChanged();
		}
	}

	/*### Select Activity from Intent Result End ###*/

	public class SettingListviewAdapter extends BaseAdapter {
		/**
		 * Backing list, config and enable state; mConfig here is the same object as the outer
		 * static mConfig when the adapter is built in onCreateView.
		 */
		private ArrayList<SettingItem> item;
		private CNSConfig mConfig;
		private Context context;
		private boolean mEnable;

		public SettingListviewAdapter(Context context, ArrayList<SettingItem> item, CNSConfig mConfig, boolean bEnable) {
			this.context = context;
			this.item = item;
			this.mConfig = mConfig;
			this.mEnable = bEnable;
		}

		@Override
		public int getCount() {
			return this.item.size();
		}

		@Override
		public Object getItem(int position) {
			return this.item.get(position);
		}

		/**
		 * Every row reports id 0; click handling depends on position alone.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView tvTitle;
			TextView tvSubTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// in some cases, it will prevent unnecessary inflation
			View rowView = convertView;
			// Each row view is tagged under the id of the layout it was inflated from. A recycled
			// view that lacks the tag for this cell type is replaced. For example, a title row
			// recycled at a section position has no section tag and gets re-inflated.
			int nCellType = this.item.get(position).getCellType();
			ViewHolder holder = new ViewHolder();

			// use a null view as a cue to initialize
			if (rowView == null) {
				LayoutInflater vi = LayoutInflater.from(context);

				if (nCellType == settingDefs.CELL_SECTION) {
					rowView = vi.inflate(R.layout.setting_listview_item_section, parent, false);
					rowView.setTag(R.layout.setting_listview_item_section, holder);
				} else if (nCellType == settingDefs.CELL_TITLE) {
					rowView = vi.inflate(R.layout.setting_listview_item_title, parent, false);
					rowView.setTag(R.layout.setting_listview_item_title, holder);
				} else {
					rowView = vi.inflate(R.layout.setting_listview_item_sub, parent, false);
					rowView.setTag(R.layout.setting_listview_item_sub, holder);
				}
			} else {
				if (nCellType == settingDefs.CELL_SECTION) {
					if (rowView.getTag(R.layout.setting_listview_item_section) == null) {
						LayoutInflater vi = LayoutInflater.from(context);
						rowView = vi.inflate(R.layout.setting_listview_item_section, parent, false);

						holder = new ViewHolder();
						holder.tvTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
						rowView.setTag(R.layout.setting_listview_item_section, holder);
					} else {
						holder = (ViewHolder) rowView.getTag(R.layout.setting_listview_item_section);
					}
				} else if (nCellType == settingDefs.CELL_TITLE) {
					if (rowView.getTag(R.layout.setting_listview_item_title) == null) {
						LayoutInflater vi = LayoutInflater.from(context);
						rowView = vi.inflate(R.layout.setting_listview_item_title, parent, false);

						holder = new ViewHolder();
						holder.tvTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
						rowView.setTag(R.layout.setting_listview_item_title, holder);
					} else {
						holder = (ViewHolder) rowView.getTag(R.layout.setting_listview_item_title);
					}
				} else {
					if (rowView.getTag(R.layout.setting_listview_item_sub) == null) {
						LayoutInflater vi = LayoutInflater.from(context);
						rowView = vi.inflate(R.layout.setting_listview_item_sub, parent, false);

						holder = new ViewHolder();
						holder.tvTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
						holder.tvSubTitle = (TextView) rowView.findViewById(R.id.textViewSubTitle);
						rowView.setTag(R.layout.setting_listview_item_sub, holder);
					} else {
						holder = (ViewHolder) rowView.getTag(R.layout.setting_listview_item_sub);
					}
				}
			}

			// Text views are looked up again on every call, so the holder taken from a recycled
			// view is refreshed before use.
			if (nCellType == settingDefs.CELL_SECTION) {
				holder.tvTitle = ((TextView) rowView.findViewById(R.id.textViewTitle));
				holder.tvTitle.setText(this.item.get(position).getTitle());
			} else if (nCellType == settingDefs.CELL_TITLE) {
				holder.tvTitle = ((TextView) rowView.findViewById(R.id.textViewTitle));
				holder.tvTitle.setText(this.item.get(position).getTitle());

				if (mEnable) {
					holder.tvTitle.setTextColor(Color.parseColor("#000000"));
				} else {
					// Row 25 stays black while disabled because the click listener still allows
					// it.
					if(position == 25) holder.tvTitle.setTextColor(Color.parseColor("#000000"));
					else holder.tvTitle.setTextColor(Color.parseColor("#999999"));
				}
			} else {
				holder.tvTitle = ((TextView) rowView.findViewById(R.id.textViewTitle));
				holder.tvSubTitle = ((TextView) rowView.findViewById(R.id.textViewSubTitle));

				holder.tvTitle.setText(this.item.get(position).getTitle());

				// Subtitles appear only when enabled; when disabled the subtitle view is removed
				// from layout (GONE) and the title grays.
				if (mEnable) {
					holder.tvSubTitle.setText(getSubTitle(position));
					holder.tvSubTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setTextColor(Color.parseColor("#000000"));
				} else {
					holder.tvSubTitle.setVisibility(View.GONE);
					holder.tvTitle.setTextColor(Color.parseColor("#999999"));
				}
			}

			return rowView;
		}

		/**
		 * Callers must call notifyDataSetChanged, or post to listUpdateHandler, before the new
		 * colors show.
		 */
		public void setEnable(boolean enable) {
			mEnable = enable;
		}

		public boolean getEnable() { return mEnable; }

		/**
		 * Replaces the backing list without notifying the ListView.
		 */
		public void invalidateAdapterItems(ArrayList<SettingItem> itemList) {
			item = itemList;
		}

		/**
		 * Maps a position to the config field that indexes the matching SettingDefs array; for
		 * example, nRecordQuality 1 gives RECORD_QUALITY[1]. Positions without a value return "".
		 * An out-of-range index throws, which is caught, so the subtitle falls back to "".
		 */
		public String getSubTitle(int position) {
			String strSubTitle = "";

			try {
				switch (position) {
					case 0:
					case 1:		/* Change Password Result */
					case 3:
					case 4:		/* Wi-Fi Password Reset */
					case 5:
					case 10:	/* Date and Time */
					case 20:
					case 22:
					case 23:
					case 24:	/* Firmware */
					case 25:

						break;
					case 2:
						strSubTitle = settingDefs.SET_PASSWORD_ONOFF[mConfig.app_pw_onoff];
						break;
					case 6: 	/* Record Quality */
						strSubTitle = settingDefs.RECORD_QUALITY[mConfig.nRecordQuality];
						break;
					case 7: /* Driving Danger Sensitivity */
						strSubTitle = settingDefs.NORMAL_IMPACT_SENSITIVITY[mConfig.nNormalImpactSensitivity];
						break;
					case 8: /* Volume */
						strSubTitle = settingDefs.VOICE_VOLUME[mConfig.nVoiceVolume];
						break;
					case 9: /* Voice Record */
						strSubTitle = settingDefs.VOICE_RECORD[mConfig.nMute];
						break;
					case 11: /* Collision Event Alarm */
						strSubTitle = settingDefs.CRASH_EVENT_ALARM[mConfig.nCrashEventAlarm];
						break;
					case 12: /* Disable  g- Sensor */
						strSubTitle = settingDefs.DISABLE_GSENSOR[mConfig.uDisableGsensor];
						break;
					case 13: /* Low Power Setting */
						strSubTitle = settingDefs.PARKING_LOW_POWER[mConfig.nParkingLowPower];
						break;
					case 14: /* Parking Danger Sensitivity */
						strSubTitle = settingDefs.PARK_IMPACT_SENSITIVITY[mConfig.nParkImpactSensitivity];
						break;
					case 15: /* Parking operation time */
						strSubTitle = settingDefs.PARKING_OPTIME[mConfig.nParkingOPTime];
						break;
					case 16: /* Parking Record Time */
						strSubTitle = settingDefs.PARKALLREC[mConfig.uParkAllRec];
						break;
					case 17: /* Time Zone */
						strSubTitle = settingDefs.TIME_ZONE[mConfig.nTimeZone];
						break;
					case 18: /* Voice Guide */
						strSubTitle = settingDefs.VOICE_GUIDE[mConfig.nVoiceGuide];
						break;
					case 19: /* LED On Off */
						strSubTitle = settingDefs.LED[mConfig.uLed];
						break;
					case 21: /* Partition */
						strSubTitle = settingDefs.PARTITION[mConfig.nPartition];
						break;
					default:
						Logger.d("what????????");
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strSubTitle;
		}
	}

	/**
	 * A plain holder for one row's cell type and titles; getView reads only the cell type and
	 * title.
	 */
	public class SettingItem {
		private int nIndex;
		private int nCellType;
		private String strTitle;
		private String strSubTitle;

		public void setIndex(int index) { nIndex = index; }

		public int getIndex() {
			return nIndex;
		}

		public void setCellType(int type) {
			nCellType = type;
		}

		public int getCellType() {
			return nCellType;
		}

		public void setTitle(String title) {
			strTitle = title;
		}

		public String getTitle() {
			return strTitle;
		}

		public void setSubTitle(String subtitle) {
			strSubTitle = subtitle;
		}

		public String getSubTitle() {
			return strSubTitle;
		}
	}

	// For Receiving

	static public void onReceive(int command_code, byte[] receiveData) {
		// Handles replies by command code. Config and adapter state are changed directly, while
		// dialogs go through handlers. Every path, the unknown-code default included, ends by
		// posting to listUpdateHandler.
		Logger.d("#### onReceive cmd = " + command_code + " ####");
		MainProtocol.CNSResult cnsResult;

		switch (command_code) {
		case 41045:
			cnsResult = new MainProtocol.CNSResult(receiveData);
			Logger.d("#### factory reset resp = " + cnsResult.getResult());
			// A negative result shows the factory-reset error. Any other result disables the rows
			// and starts the delayed restart in handler.
			if (cnsResult.getResult() < 0) {
				String[] msgToast = new String[2];

				msgToast[0] = mContext.getResources().getString(R.string.setting_factory_format_title);
				msgToast[1] = mContext.getResources().getString(R.string.setting_factory_format_error);

				Message msgFactoryFail = displayAlertHandler.obtainMessage();
				msgFactoryFail.obj = msgToast;
				displayAlertHandler.sendMessage(msgFactoryFail);
			} else {
				mSettingAdapter.setEnable(false);
				handler.sendMessage(handler.obtainMessage());
			}
			break;
		case 41013:
			// Parses the reply into the shared config and enables the rows before access is
			// decided.
			mConfig.setBytes(receiveData);
			mSettingAdapter.setEnable(true);

			Logger.e("Dana mConfig.app_pw_onoff: " + mConfig.app_pw_onoff);
			// Reset so that each config reply decides access afresh.
			mSuccess = 0;
			// When m_WiFiTrue is not 1, no dialog opens and mSuccess stays 0, so only position 25
			// responds.
			if(MainFreeView.m_WiFiTrue == 1)
			{
				// Grants access at once without a dialog.
				if (mConfig.app_pw_onoff == 1)
				{
					mSuccess = 1;	/* No Password */
				}
				else 
				{
				    if(mSuccess != 1) {
						String [] msgToast = new String[2];
						msgToast[0] = mContext.getResources().getString(R.string.Config_Login_Title);
						msgToast[1] = mContext.getResources().getString(R.string.Config_Login_Info);
						Message msgPasswordLogin = mLoginHandler.obtainMessage();
						msgPasswordLogin.obj = msgToast;
						mLoginHandler.sendMessage(msgPasswordLogin);

				    	// Posted after the login request so the expected password is in place once
				    	// the dialog is up.
				    	Message msgPwdUpdate = PwdUpdateHandler.obtainMessage();
				    	msgPwdUpdate.obj = mConfig.Setting_PWD();
				    	PwdUpdateHandler.sendMessage(msgPwdUpdate);
				    }
				}
			}
			break;
		case 40992:

			cnsResult = new MainProtocol.CNSResult(receiveData);
			// The same failure and restart logic as for 41045, but with the SD card format
			// strings.
			if (cnsResult.getResult() < 0) {
				String[] msgToast = new String[2];

				msgToast[0] = mContext.getResources().getString(R.string.setting_sdcard_format_title);
				msgToast[1] = mContext.getResources().getString(R.string.setting_sdcard_format_error);

				Message msgFlashFail = displayAlertHandler.obtainMessage();
				msgFlashFail.obj = msgToast;
				displayAlertHandler.sendMessage(msgFlashFail);
			} else {
				mSettingAdapter.setEnable(false);
				handler.sendMessage(handler.obtainMessage());
			}
			break;
		default:
			Logger.d("what????????");
			break;
		}

		listUpdateHandler.sendMessage(listUpdateHandler.obtainMessage());
	}

	/**
	 * Home kills the process at once. Back asks for confirmation; Yes sends 41022 with index 0,
	 * closes the socket, waits 100 ms, turns Wi-Fi off if it is on and finishes the activity,
	 * while No only closes the dialog.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case KeyEvent.KEYCODE_BACK:
			Logger.d("\u0418\u0407\u00b0\u0436\u0458\u0456\u0411\u00a4 \u0411\u0455\u00b7\u0431???");
			String strTitle = getResources().getString(R.string.app_exit);
			String strInfo = getResources().getString(R.string.app_exit_quest);
			String strPositive = getResources().getString(R.string.action_yes);
			String strNegative = getResources().getString(R.string.action_no);

			new AlertDialog.Builder(MainActivity.mContext).setTitle(strTitle).setMessage(strInfo)
					.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							WifiManager wm = (WifiManager) getActivity().getApplicationContext().getApplicationContext()
									.getSystemService(Context.WIFI_SERVICE);

							MainProtocol.CNSSimpleIndex packet = new MainProtocol.CNSSimpleIndex();
							packet.setIndex(0);
							// The send result is only logged; teardown continues either way.
							if (MainProtocol.send(41022, packet.getBytes(), -1) < 0) {
								Logger.d("\u0418\u0407\u00b0\u0436\u0458\u0456\u0411\u00a4 \u0411\u0455\u00b7\u0431 \u0405\u0417\u0416\u0420");
							} else {
								Logger.d("\u0418\u0407\u00b0\u0436\u0458\u0456\u0411\u00a4  \u0411\u0455\u00b7\u0431 \u0458\u0454\u00b0\u0448");
							}

							MainProtocol.finishSocket();
							// Pauses 100 ms between closing the socket and switching Wi-Fi off.
							SystemClock.sleep(100);
							if (wm.isWifiEnabled())
								wm.setWifiEnabled(false);

							getActivity().finish();
						}
					}).setNegativeButton(strNegative, null).show();
			break;
		default:
			break;
		}
	}
}
