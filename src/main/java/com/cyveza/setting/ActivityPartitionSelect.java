/*
 * Shows the partition choices for one settings menu, marks the current one, and asks the device to
 * change it. The menu position and a CNSConfig arrive as intent extras, and the rows come from
 * ActivitySetting.settingDefs. Tapping a different row asks for confirmation, then sends command
 * 40882 with the row index. The static onReceive handles 40883: on success it updates the config
 * and moves the check mark, then a reboot notice runs for 30 seconds before the process ends.
 * Static fields carry state between the instance, the static handlers and onReceive.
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

import java.util.ArrayList;

public class ActivityPartitionSelect extends Activity {
	/**
	 * Static so the static handlers and onReceive can reach resources and build dialogs; it is
	 * valid only after onCreate.
	 */
	private static Context mContext;
	private ImageView partition_image;

	private ArrayList<SettingSelectItem> mAlSettingSelectList;
	/**
	 * The adapter holds the same CNSConfig object as mConfig, so writing mConfig.nPartition in
	 * onReceive moves the check mark once the list is refreshed.
	 */
	private static SettingSelectAdapter mSettingSelectAdapter;
	private static ProgressDialog mProgressDialog;
	private Handler mHandler;
	private Toast mToast = null;
	private int mMenuPosition;
	/**
	 * Row index of the last tap, kept until the device answers so onReceive knows which partition
	 * to store.
	 */
	private static int mSelectedOpt;
	private static ListView mListView;
	/**
	 * Received from the caller, written by onReceive on success, and handed back to the caller on
	 * Back.
	 */
	private static CNSConfig mConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_partition_select);

		mContext = this;

		Intent itSetting = getIntent();
		// A missing extra gives menu position 0, which the click listener and isChecked treat as a
		// menu they do not handle.
		mMenuPosition = itSetting.getIntExtra("logon.t5j.menu.position", 0);
		mConfig = itSetting.getParcelableExtra("logon.t5j.config");
		mListView = (ListView)findViewById(R.id.setting_select_listview);

		mAlSettingSelectList = getSettingListItems(mMenuPosition);
		mSettingSelectAdapter = new SettingSelectAdapter(this, mAlSettingSelectList, mConfig, mMenuPosition, true);
		mListView.setAdapter(mSettingSelectAdapter);
		mListView.setOnItemClickListener(ibSettingSelectClickListener);
		partition_image = (ImageView) findViewById(R.id.main_image);
		if(MainProtocol.VER_CHECK == 0x04)
		{
			partition_image.setImageResource(R.drawable.setting_type_02);
		}
		else
			partition_image.setImageResource(R.drawable.partition);
	}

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
		// Same teardown as the date screen: it runs only if Back did not lower the flag first,
		// stops the connection and Wi-Fi, then ends the process at once or after 1500 ms depending
		// on mShareValue.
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
			
			if(MainFileListView2.mShareValue != 1)
			{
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
		// Back is the only path in this class that lowers the flag, so any other way of leaving
		// triggers the teardown in onStop.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MainProtocol.OnStopFlag2 = false;
			//메뉴 리스트 뷰에서 설정값 업데이트한다.
			Intent mIntent = new Intent();
			mIntent.putExtra("logon.t5j.config", mConfig);
			// The caller gets both the possibly updated config and whether the list accepted
			// changes.
			mIntent.putExtra("logon.t5j.enable", mSettingSelectAdapter.getEnable());
			
			setResult(RESULT_OK, mIntent);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses one Toast, so a new message replaces the text already showing instead of queuing
	 * another toast.
	 */
	public void displayInfoToast(String msg) {
		if (mToast == null)
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		else
			mToast.setText(msg);
		
		mToast.show();
	}
	
    public static void displayInfoAlert(String title, String msg) {
    	// Re-enables the list before showing the dialog, so each error path that ends here lets
    	// the user tap again.
    	mListView.setEnabled(true);
		String confirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	           	 
	               }} );
        	
				AlertDialog alert = builder.create(); 
				alert.setTitle(title);
				alert.setIcon(R.drawable.ic_launcher);
				alert.show();
    }
    
    /**
     * Built when the class loads and bound to that thread's Looper; msg.obj must be a String array
     * holding the title, then the message.
     */
    static final Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msg) {	
			String msgSet[] = (String[])msg.obj;
			displayInfoAlert(msgSet[0], msgSet[1]);
		}        
	};
	
	public void displayRecorderQualityAlert(final int optPos) {		
		final String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
		String msg = getResources().getString(R.string.setting_recorder_quality_info);
		String confirm = getResources().getString(R.string.action_confirm);
		String cancel = getResources().getString(R.string.action_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	            		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
	            		index.setIndex(optPos);
						if (MainProtocol.send(40961, index.getBytes(), 3) < 0) {
							String msgContent = getResources().getString(R.string.setting_recorder_quality_error);
							displayInfoAlert(msgTitle, msgContent);
						}
	                }
	           })
	           .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	mListView.setEnabled(true);
	                    dialog.cancel();
	                }
	           });
	    
	    AlertDialog alert = builder.create(); 
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	    
	}
	
	public void displayPartitionAlert(final int optPos) {		
		final String msgTitle = getResources().getString(R.string.setting_partition_title);
		String msg = getResources().getString(R.string.setting_partition_info);
		String confirm = getResources().getString(R.string.action_confirm);
		String cancel = getResources().getString(R.string.action_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
			   .setCancelable(false)
			   .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
					   index.setIndex(optPos);

					   // A negative send result shows the error alert, which also re-enables the
					   // list; otherwise the list stays disabled until onReceive runs.
					   if (MainProtocol.send(40882, index.getBytes(), 3) < 0) {
						   String msgContent = getResources().getString(R.string.setting_partition_error);
						   displayInfoAlert(msgTitle, msgContent);
					   }
				   }
	           })
	           .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	// Cancel must re-enable the list, because the click listener disabled it
	                	// before showing this dialog.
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
	 * Lets onReceive refresh the rows, so isChecked is asked again and the check mark follows
	 * mConfig.nPartition.
	 */
	static final Handler listUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {	
			mSettingSelectAdapter.notifyDataSetChanged();
		}        
	};

	static final Handler listEnableHandler = new Handler() {
		public void handleMessage(Message msg) {	
			mListView.setEnabled(true);
		}        
	};
 	
    /**
     * Runs after the device accepts a partition change: it shows an indeterminate reboot notice
     * and, only after 30000 ms, sends 41022 with index 0, starts MainActivity, closes any open
     * socket and kills the process.
     */
    static final Handler handler = new Handler() { 
	    @Override 
	    public void handleMessage(Message msg) { 
	        // 프로그레스 다이얼로그 생성
	        String message = mContext.getResources().getString(R.string.blackbox_reboot_info);
	        mProgressDialog = ProgressDialog.show(mContext,"", message, true); 
	        //delay메소드를 사용하여 일정시간 후 프로그래스 다이얼로그 종료
	        new Handler().postDelayed(new Runnable(){ public void run() { 

	            if (mProgressDialog != null) { 
	            	mProgressDialog.dismiss(); 
	            } 
	            MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
				index.setIndex(0);
	            MainProtocol.send(41022, index.getBytes(), -1);  
				
				Intent mIntent = new Intent(mContext, MainActivity.class);
  				mContext.startActivity(mIntent);
  				if (MainProtocol.mSock != null) {
  					MainProtocol.finishSocket();
  				}

				android.os.Process.killProcess(android.os.Process.myPid()); 
	       }}, 30000);
	        
	    } 
	}; 

    public static void onReceive(int cmd, byte[] data) {
		// The payload is parsed as a CNSResult whatever the command, and the list is re-enabled on
		// every reply, success or not.
		MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
		Log.d("AppDebug", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
		
		listEnableHandler.sendMessage(listEnableHandler.obtainMessage());
		
		switch (cmd) {
		case 40883:
			if (result.getResult() < 0) {
				String[] msgSet = { mContext.getResources().getString(R.string.setting_partition_title), mContext.getResources().getString(R.string.setting_partition_error) };
				Message message = displayAlertHandler.obtainMessage();
				message.obj = msgSet;
				displayAlertHandler.sendMessage(message);
			}
			else {
				 // With partition 0 current and row 1 tapped, nPartition becomes 1 and the refresh
				 // below moves the check mark to row 1.
				 mConfig.nPartition = mSelectedOpt;

	    		handler.sendMessage(handler.obtainMessage());
			}
			break;
		default:
			Log.d("AppDebug", "what????????");
			break;
		}

		// Refreshes on any non-negative result, including commands the switch does not handle.
		if(result.getResult() >= 0){
			listUpdateHandler.sendMessage(listUpdateHandler.obtainMessage());
		}
	}
	
	/**
	 * getSettingListItems fills in only the title, so nIndex stays 0.
	 */
	public class SettingSelectItem {
		private int nIndex;
		private String strTitle;
				
		public void setIndex(int nIndex) {
			this.nIndex = nIndex;
		}
		
		public int getIndex() {
			return nIndex;
		}
		
		public void setTitle(String strTitle) {
			this.strTitle = strTitle;
		}
		
		public String getTitle() {
			return strTitle;
		}
	}
	
	/**
	 * Returns an empty list when the definitions are missing or nMenuIndex is outside SETTING_ROW;
	 * otherwise it gives one item per title, so an entry with three titles yields three rows.
	 */
	public ArrayList<SettingSelectItem> getSettingListItems(int nMenuIndex) {
		ArrayList<SettingSelectItem> mAlSettingItemList = new ArrayList<SettingSelectItem>();
		SettingSelectItem mSettingListItem;
		if ( ActivitySetting.settingDefs == null || ActivitySetting.settingDefs.SETTING_ROW == null )
			return mAlSettingItemList;
		//각 메뉴에 해당하는 세부 리스트가 몇개냐에 따라 Row수가 결정된다.
		if ((0 <= nMenuIndex) && (nMenuIndex < ActivitySetting.settingDefs.SETTING_ROW.length)) {
			for (int i=0; i<ActivitySetting.settingDefs.SETTING_ROW[nMenuIndex].length; i++) {
				mSettingListItem = new SettingSelectItem();
				mSettingListItem.setTitle(ActivitySetting.settingDefs.SETTING_ROW[nMenuIndex][i]);
				mAlSettingItemList.add(mSettingListItem);
			}
		}
		return mAlSettingItemList;
	}
	
	AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("AppDebug", "#### menu idx = " + mMenuPosition + " sel = " + position + " ####");
			// Disabled at once so a second tap cannot start another request while a dialog or
			// reply is pending.
			mListView.setEnabled(false);
			
			if (mSettingSelectAdapter.getEnable() == false) {
				String msg = getResources().getString(R.string.setting_error);
				displayInfoToast(msg);
				return;
			}

		
			final MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
						
			mSelectedOpt = position;
			switch (mMenuPosition) {
			// Tapping the row already checked sends nothing and only re-enables the list; any
			// other row asks for confirmation first.
			case 21: //PARTITION
				if (mConfig.nPartition == position)
					mListView.setEnabled(true);
				else	
					displayPartitionAlert(position);
				
				break;				
			default:
				mListView.setEnabled(true);
				Log.d("AppDebug", "what????????");
				break;
			}
		}
	};
	
	public class SettingSelectAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SettingSelectItem> item;
		private boolean mEnable;
		private int menuPos;
		private CNSConfig mConfig;
		
		public SettingSelectAdapter(Context context, ArrayList<SettingSelectItem> item, CNSConfig mConfig, int menuPos, boolean enable) {
			this.context = context;
			this.item = item;
			this.menuPos = menuPos;
			this.mConfig = mConfig;
			this.mEnable = enable;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; the holder is rebuilt on each
			// call, and the two views are looked up again for every row.
			ViewHolder holder = new ViewHolder();
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.setting_select_item, parent, false);
			}
			
			holder.tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
			holder.ivCheck = (ImageView) v.findViewById(R.id.imageViewNavigationAccept);
			
			holder.tvTitle.setText(item.get(position).getTitle());
			if (isChecked(position) == true)
				holder.ivCheck.setVisibility(View.VISIBLE);
			else
				holder.ivCheck.setVisibility(View.GONE);
			
			return v;
		}
		
		public class ViewHolder {
			TextView tvTitle;
			ImageView ivCheck;
		}
		
		public void setEnable(boolean enable) {
			this.mEnable = enable;
		}
		
		public boolean getEnable() {
			return mEnable;
		}
		
		/**
		 * Swaps the backing list; notifyDataSetChanged must follow for the rows on screen to
		 * change.
		 */
		public void invalidateAdapterItems(ArrayList<SettingSelectItem> newItem) {
			item = newItem;
		}
		
		/**
		 * Only menu 21 has a checked row, the one equal to mConfig.nPartition; any other menu
		 * shows no check mark.
		 */
		public boolean isChecked(int position) {
			boolean ret = false;
			switch(menuPos) {
			case 21:
				ret = mConfig.nPartition == position ? true : false;
				break;				
			default:
				Log.d("AppDebug", "what????????");
				break;
			}
			return ret;
		}
	}
	
}
