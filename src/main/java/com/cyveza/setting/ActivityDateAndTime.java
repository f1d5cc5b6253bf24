/*
 * Lets the user pick a date and time and sends them to the connected device through MainProtocol.
 * Confirm reads the pickers and range-checks the values. It then packs them into a CNSTime and
 * sends command 40977. A failed send, or a negative result in a 40978 message passed to onReceive,
 * shows an error alert whose button re-enables Confirm. OnStopFlag2 is shared through
 * MainProtocol: onStart raises it and Cancel or Back lowers it, and if it is still raised when the
 * activity stops, the connection, Wi-Fi and process are shut down.
 */
package com.cyveza.setting;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cyveza.MainActivity;
import com.cyveza.MainFileListView2;
import com.cyveza.MainProtocol;
import com.cyveza.R;
import com.cyveza.utils.Logger;

public class ActivityDateAndTime extends Activity {
    /**
     * Static so the static displayInfoAlert and onReceive can read resources and build dialogs; it
     * is set in onCreate, so they must not run before it.
     */
    private static Context mContext;
	private static Button mButtonConfirm;

    private DatePicker mDatePickerDate;
    private TimePicker mTimePickerTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

		setContentView(R.layout.activity_date_and_time);
		mContext = this;
        mDatePickerDate = (DatePicker)findViewById( R.id.datepicker_date);
        mTimePickerTime = (TimePicker)findViewById( R.id.timepicker_time);

        Button btnCancel = (Button) findViewById(R.id.button_date_and_time_cancel);
		if(btnCancel != null)
			btnCancel.setOnClickListener(mClickListener);
		
		mButtonConfirm = (Button) findViewById(R.id.button_date_and_time_confirm);
		if(mButtonConfirm != null)
			mButtonConfirm.setOnClickListener(mClickListener);
		
		dateSet();
	}
	
	public void dateSet() {

	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch(v.getId()) {
						// Lowering the flag before finish keeps onStop from tearing down the
						// connection when the user only leaves this screen.
						case R.id.button_date_and_time_cancel:
							MainProtocol.OnStopFlag2 = false;
							Logger.d("#### " + getClass().getName() + "::onClick    cancel clicked!! ####");
							finish();
							break;
						case R.id.button_date_and_time_confirm:
							Logger.d("#### " + getClass().getName() + "::onClick    confirm clicked!! ####");
							// Stays disabled until the user dismisses an alert from
							// displayInfoAlert, so a second send cannot start while one is
							// pending.
							mButtonConfirm.setEnabled(false);
							
							int nYear = mDatePickerDate.getYear();
							// DatePicker months count from zero, so March comes back as 2 and is
							// sent as 3.
							int nMonth = mDatePickerDate.getMonth() + 1;
							int nDay  = mDatePickerDate.getDayOfMonth();
							int nHour = mTimePickerTime.getCurrentHour();
							int nMinute = mTimePickerTime.getCurrentMinute();
										
							// Each field must lie in a fixed range, for example a year from 2014
							// to 2037 and an hour from 0 to 23; anything else shows the error
							// alert, whose button re-enables Confirm.
							if(nYear > 2037 || nYear < 2014 || nMonth > 12 || nMonth < 1 || nDay > 31 || nDay < 1 || nHour > 23 || nHour < 0 || nMinute > 59 || nMinute < 0){
								Log.d("AppDebug", "get time failed");
								String errorTitle = getResources().getString(R.string.setting_date_and_time_title);
								String errorMsg = getResources().getString(R.string.setting_date_and_time_error);
								displayInfoAlert(errorTitle, errorMsg);
								return;
							}
							
							MainProtocol.CNSTime time = new MainProtocol.CNSTime();
							
							time.setYear(nYear);
							time.setMonth(nMonth);
							time.setDay(nDay);
							time.setHour(nHour);
							time.setMinute(nMinute);
							
							Logger.d("#### " + mDatePickerDate.getYear() + "/" + (mDatePickerDate.getMonth() + 1) + "/" + mDatePickerDate.getDayOfMonth() + " " + mTimePickerTime.getCurrentHour() + ":" + mTimePickerTime.getCurrentMinute() + " ####");
							byte[] data = time.getBytes();
							// A negative return is treated as a send failure; otherwise the
							// outcome arrives later through onReceive, so Confirm stays disabled
							// here.
							int result = MainProtocol.send(40977, data, 5);
							if (result < 0) {
								String errorTitle = getResources().getString(R.string.setting_date_and_time_title);
								String errorMsg = getResources().getString(R.string.setting_date_and_time_error);
								displayInfoAlert(errorTitle, errorMsg);
							}

							break;
	
						default:
							Logger.d("what????????");
							break;
						}
					}

};
	
	@Override
	protected void onStart() {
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
		// Runs only when the screen stopped without Cancel or Back first lowering the flag, and
		// then the connection and Wi-Fi are shut down and the process is ended.
		if(MainProtocol.OnStopFlag2 == true)
		{
			MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
			index.setIndex(0);
			
			MainProtocol.send(41022, index.getBytes(), -1);
			
			//소켓종료
			MainProtocol.finishSocket();
			SystemClock.sleep(100);
			
			//wifi off
			WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(false); 
			}
			
			// When mShareValue is not 1, the main activity is finished and the process is killed
			// at once; when it is 1, this activity finishes and the kill waits 1500 ms.
			if(MainFileListView2.mShareValue != 1)
			{
				Logger.e("mShareValue 99999_I: "+ MainFileListView2.mShareValue);
				if(MainActivity.activity != null)
				{
					MainActivity.activity.finish(); 
			    }
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else
			{
				new Handler().postDelayed(new Runnable () {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid()); 
				 } }, 1500);
				finish();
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Logger.d("MainProtocol.OnStopFlag2 = false;");
			MainProtocol.OnStopFlag2 = false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Its only button re-enables Confirm, so every error or completion path that ends here lets
	 * the user try again.
	 */
	public static void displayInfoAlert(String title, String msg) {
		String confirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
				   .setCancelable(false)
				   .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							mButtonConfirm.setEnabled(true);
						}});
			
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Created when the class loads, so it delivers on that thread's Looper; msg.obj must be a
	 * String array holding the title, then the message.
	 */
	static final Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msg) {	
			String msgSet[] = (String[])msg.obj;
			displayInfoAlert(msgSet[0], msgSet[1]);
		}        
	};
		
	public static void onReceive(int cmd, byte[] data) {
		Logger.d("#### onReceive cmd = " + cmd + " ####");
		switch(cmd) {
		// A negative result shows the error text and anything else the completion text; both go
		// through displayAlertHandler so the dialog is built on the handler's thread.
		case 40978:
			MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
			if(result.getResult() < 0){
				String[] errorInfo = { mContext.getResources().getString(R.string.setting_date_and_time_title), mContext.getResources().getString(R.string.setting_date_and_time_error) };
				Message message = displayAlertHandler.obtainMessage();
				message.obj = errorInfo;
				displayAlertHandler.sendMessage(message);

			}
			else{
				String[] doneInfo = { mContext.getResources().getString(R.string.setting_date_and_time_title), mContext.getResources().getString(R.string.setting_date_and_time_conplete) };
				Message message = displayAlertHandler.obtainMessage();
				message.obj = doneInfo;
				displayAlertHandler.sendMessage(message);

			} 
		}
	}
}
