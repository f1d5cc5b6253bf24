/*
 * Lists the files held by the device at MainProtocol.SERVERIP and lets the user play or download
 * them. onCreate first checks that the Wi-Fi gateway equals that address and shows a loading
 * dialog. It then posts RecordOnOff at 1.5 s and FileList at 2 s. Entries come back through the
 * static liststart/addItems pair, which append to the shared static marItem list behind mMyAdapte.
 * A row tap opens MainFileFreeView, while a row's send button leads through a chooser to Filedown
 * and, three seconds later, to the TCPclient/TCPclient_audio threads, which stream video and audio
 * to storage and hand them to MainMP4Parser; static onReceive supplies max_framecount for the
 * progress scale.
 */
package com.cyveza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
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

import com.cyveza.utils.Logger;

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

/**
 * Many members are static and are reassigned in every onCreate, so the static addItems path always
 * feeds the list of the most recently created instance.
 */
public class MainFileListView_blackbox4 extends Activity {

	/**
	 * Holds the last MyItem built by addItems; each new item overwrites it, and marItem keeps the
	 * full set.
	 */
	public static MyItem items;
    /**
     * Backs the adapter directly: FileList clears it and addItems appends to it, both on a Looper
     * thread, and getView and the click handlers read it by position.
     */
    public static ArrayList<MainFileListView_blackbox4.MyItem> marItem;
	private static boolean mLockListView;
	public static ListView mListView;
	MainProtocol mprotocol;
	private LayoutInflater mInflater;
	public static MyListAdapter mMyAdapte;
	private InputStream in ;
	private InputStream in_audio ;
	byte[] readdata = new byte[8199];
	byte[] readsize = new byte[8199];
	Socket socket = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds counted by checkUpdate; it is never reset in the shown code, so the watchdog's
	 * five-second window runs once per instance.
	 */
	int time_sec = 0;
	/**
	 * On any message, shows an indeterminate progress dialog anchored on MainActivity.mContext and
	 * keeps it in mProgressDialog, the only dialog that dismissProgress closes.
	 */
	final Handler handler88 = new Handler() {
		public void handleMessage(Message msg) {
			String msg1 = mContext.getResources().getString(
					R.string.file_downloading);
			mProgressDialog = ProgressDialog.show(MainActivity.mContext, "",
					msg1, true);
		}
	};
	
	/**
	 * Watchdog for the list-loading dialog. It sleeps one second per pass, and once time_sec
	 * reaches 5 (about five seconds after start) it dismisses mProgressDialog2. Because the loop
	 * runs while time_sec <= 5, it makes six passes and calls dismiss at 5 and again at 6. Any
	 * exception, including an interrupt, silently ends it.
	 */
	private Thread checkUpdate = new Thread() {
		@Override
		public void run() {
			try {
				while (time_sec <= 5) {
					Thread.sleep(1000);
					time_sec++;
					if (time_sec >= 5 && mProgressDialog2 != null) {
						mProgressDialog2.dismiss();
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	private Handler mHandler;
	
	
	/**
	 * Static so checkUpdate can close it; FilListDialog assigns it on the UI thread shortly before
	 * checkUpdate starts.
	 */
	public static ProgressDialog mProgressDialog2;
	private FileOutputStream out;
	private FileOutputStream out_audio;
	/**
	 * Horizontal bar created by FileDownDialog and advanced by TCPclient as H.264 start codes
	 * arrive; its default maximum is 100, matching the percentage TCPclient computes.
	 */
	ProgressDialog progressDialogDownload;
	/**
	 * Refreshed to the list size on every getView call and used to mirror a tapped position when
	 * file_flag is 1, e.g. 10 files and row 0 gives index 9.
	 */
	int total_filecount;

	/**
	 * Device-side index of the file whose send button was last pressed, after the same mirroring
	 * as in onItemClick.
	 */
	int down_pos = 0;
   public static TextView tvCustId2;
   
    /**
     * Static copy of this activity, set in onCreate; worker threads read resources through it, and
     * displayFileDownAlert casts it back to this class to finish it.
     */
    private static Context mContext;
   
   /**
    * Sort direction read from preferences (0 when unset); it selects the button artwork and
    * becomes file_flag through FileList.
    */
   int up_down_flag = 0;
   private String country;
   String file_vo;
   
   
	static {
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The theme must be applied before setContentView inflates the layout, otherwise the
		 // inflated views keep the default theme.
		 setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		
		setContentView(R.layout.activity_filelistviewblackbox4);
		// Set before any dialog or handler code below runs, because FilListDialog, the posted
		// runnables and the worker threads all read resources through mContext.
		mContext = this;
		Log.e("HAN2", "MainFileListView_blackbox4 \u0405\u0413\u0410\u042b \u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u0411\u0426\u0412\u0447");
		
		
		// Allows everything on this thread, so main-thread code here, such as the posted
		// RecordOnOff and FileList sends and Filedown, is not stopped by StrictMode disk or
		// network checks.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy );
        
        File sd = Environment.getExternalStorageDirectory();
   		String dirPath,dirPath2;
   		// The PARK download folder is created only when external storage is mounted; the TCPclient
   		// threads write into the same path without checking again.
   		if ((Environment.getExternalStorageState().equals(
   				Environment.MEDIA_MOUNTED))) {
   			dirPath = sd + "/CiEMS Eye T5/PARK/";
   			dirPath2 = sd + "/CiEMS Eye T5/PARK/";
   			Log.e("HAN", "dirPath  = " + dirPath);
   			File dir = new File(dirPath);
   			if (!dir.exists()) {
   				dir.mkdirs();
   			}
   			
   			
   		}
   		
   		// Two-letter country code of the current locale, e.g. "KR" or "CN", used only to choose
   		// button artwork.
   		country = getResources().getConfiguration().locale.getCountry();
   		
   		// Both the preferences file and its key are named "save_edit"; a missing key yields 0, the
   		// ascending ("up") artwork.
   		SharedPreferences prefs = getSharedPreferences("save_edit", Context.MODE_PRIVATE);
		if (prefs != null) {

			up_down_flag = prefs.getInt("save_edit", 0);
			Log.e("HAN7", "up_down_flag4 =" + up_down_flag);
		}
		
		// Each later if can overwrite the earlier choice, so the last match wins: for "CN" the
		// first test falls to the _eng drawable, then the CN test replaces it with _chn, while
		// "US" keeps _eng.
		if(up_down_flag == 0)
		{
		if(country.equals("KR"))
		 {
			// Writes to a static button owned by MainFileListView_blackbox1, so that field must
			// already hold a view or this line throws a NullPointerException.
			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up);
			
		 }
		 else
		 {
			 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
			 
		 }
		if(country.equals("TW")||country.equals("HK")||country.equals("CN"))
		 {
			 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
			 
		 }
		 if(country.equals("VN"))
		 {
			 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
			
		 }
		 if(country.equals("JP"))
		 {
			 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
			
		 }
		}
		else
		{
			// Same country cascade as above, using the "down" artwork for a nonzero up_down_flag.
			if(country.equals("KR"))
			 {
				MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down);
				
			 }
			 else
			 {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
				 
			 }
			 if(country.equals("TW")||country.equals("HK")||country.equals("CN"))
			 {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
				 
			 }
			 if(country.equals("VN"))
			 {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
				
			 }
			 if(country.equals("JP"))
			 {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
				
			 }
		}
		// flag_count restarts at 1 here and addItems increments it once per received entry.
		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;
		
		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
		
		Context context = getApplicationContext();
        DhcpInfo wifiinfo;
        int ipAddress;
        // The device's address is read as the DHCP gateway of the current Wi-Fi network.
        WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiinfo = wifiMgr.getDhcpInfo();
        ipAddress = wifiinfo.gateway;
        
		String ip = String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
		
		Log.e("HAN2", "ipAddress =" + ip);
		
		// Only when the phone is on the device's own network are the loading dialog shown and the
		// commands sent; otherwise a toast appears and the list stays empty.
		if (Objects.equals(ip, MainProtocol.SERVERIP)) {
			FilListDialog();
			// A Thread can be started once only; the NEW check stops a second start from throwing
			// IllegalThreadStateException.
			if (checkUpdate.getState() == Thread.State.NEW)
				checkUpdate.start();
			// Both runnables run on the main thread after onCreate returns, so marItem and
			// mMyAdapte created below already exist when FileList clears the list and replies
			// start arriving; RecordOnOff goes out half a second before the list request.
			new Handler().postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
		    		RecordOnOff(); 
		    	}
		    	}, 1500);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FileList(up_down_flag);
				}
			}, 2000);
		} else {
			
		    String msg = mContext.getResources().getString(
		    		R.string.wifi_connection_required);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
		}

		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MyItem>();
		mLockListView = true;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMyAdapte = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);

		mListView.setAdapter(mMyAdapte);
		// Rows are matched to device indexes here, and the item string returned by getItem also
		// carries the file state and channel count.
		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0415\u00ac\u0451\u0407");
				
				int position2;
				// the list is shown reversed when file_flag is 1
				if(file_flag == 1)
				{
					position2 = total_filecount-1-position;
					Log.e("HAN2", "position =  " + position2);
				}
				else
				{
					position2 = position;
				}
				
				// getItem returns sCustId + sCustId2, so the character at index 21 is the channel
				// digit only when sCustId has exactly 21 characters; a string shorter than 22
				// throws StringIndexOutOfBoundsException on the next lines.
				file_vo = (String) parent.getAdapter().getItem(position);
				Log.e("HAN2", "file_vo =" + file_vo);
				Log.e("HAN2", "file_vo =" + file_vo.substring(21, 22));
				
				// The character at index 16 of the name is passed on unchanged to the player as
				// file_stae.
				String file_stae = file_vo.substring(16, 17);
				Log.e("HAN2", "file_stae =" + file_stae);
				
				// A channel digit of "2" opens the front/rear chooser; any other value starts
				// playback of channel 0 directly.
				if(file_vo.substring(21, 22).equals("2"))
				{
					SetupList(file_stae,1,position2);
					Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d file_vo =" + file_vo);
				}
				else
				{
					Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d file_vo =" + file_vo);
					Intent intent = new Intent(MainFileListView_blackbox4.this,
							MainFileFreeView.class);
					intent.putExtra("file_index", position2);
					intent.putExtra("file_stae", file_stae);
					intent.putExtra("file_ch", 0);
					startActivity(intent);
				}
				
				
			
			
			}
		});
		
		// The sort button is disabled while the list is being dragged or flung and re-enabled when
		// it goes idle, so the order cannot be toggled while rows are moving.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("namh", "scrollStateChanged = " + scrollState);
				int firstVisible = mListView.getFirstVisiblePosition();
				int listcount = mListView.getChildCount();
				
				
				
				switch (scrollState) {
				case SCROLL_STATE_IDLE: 
		            {
		            	Log.d("namh", "\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0411\u00a4\u0411\u0446");
		            	MainFileListView_blackbox1.btn_descend.setEnabled(true);  
		            	
		               
		            }
		                break;

		            case SCROLL_STATE_TOUCH_SCROLL: 
		            {
		                Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = ");
		                Log.d("namh", "\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0410\u041c\u00b5\u0457\u0411\u042f");
		                
		                
		              
		                        
		                		MainFileListView_blackbox1.btn_descend.setEnabled(false);
		                    
		               
		            }
		            break;

		            case SCROLL_STATE_FLING: 
		            {
		            	Log.d("namh", "SCROLL_STATE_FLING = ");
		            	
		                 
		                		MainFileListView_blackbox1.btn_descend.setEnabled(false);
		                    
		                
		            }
		                break; 
		                
				}
				
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	



	}

	/**
	 * Adapter over the list it is given, kept by reference; with marItem passed in onCreate, every
	 * change made by addItems shows after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		Context cContext;
		int layout;
		LayoutInflater lInflater;
		ArrayList<MyItem> alSrc;

		public MyListAdapter(Context context, int alayout,
							 ArrayList<MyItem> aarSrc) {
			cContext = context;
			lInflater = (LayoutInflater) cContext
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
			// Returns the two strings concatenated rather than the MyItem; onItemClick depends on
			// this shape to read the channel digit.
			return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Recycles convertView when supplied and inflates the row layout only for new rows.
			View view = convertView;
			if (convertView == null)
				view = lInflater.inflate(layout, parent, false);

			if (pos < alSrc.size()) {

				String t = alSrc.get(pos).sCustId;
				TextView tvCoustId = (TextView) view
						.findViewById(R.id.tvCoustId);
				tvCoustId.setText(alSrc.get(pos).sCustId);

				String t2 = alSrc.get(pos).sCustId2;
				TextView tvCoustId2 = (TextView) view
						.findViewById(R.id.tvCoustId2);
				tvCoustId2.setText(alSrc.get(pos).sCustId2);
				// The channel value is hidden; it is still stored on the view, but only getItem
				// and the send listener actually use it.
				tvCoustId2.setVisibility(View.GONE);
				
				// Updated on every bind, so mirrored indexes use the size at the last bind, which
				// matches the list once it has been redrawn after an addItems change.
				total_filecount = alSrc.size();
				
				Button send = (Button) view.findViewById(R.id.sendBtn);
				// A fresh listener is attached on each bind so that it captures this row's pos,
				// replacing the one left by a recycled view.
				send.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						down_pos = pos;
						String filename;
					    String file_ch;
						Log.d("HAN3", "\u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  \u0415\u00ac\u0451\u0407");
						if(file_flag == 1)
						{
							down_pos = total_filecount-1-down_pos;
							Log.e("HAN2", "11111position =  " + down_pos);
						}
						
						filename = alSrc.get(pos).sCustId;
						file_ch = alSrc.get(pos).sCustId2;
						
						Log.d("HAN3", "\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  filename =" + filename);
						
						// Needs a name of at least 18 characters; SetupDownList and SetupDownList2
						// trim the result again to 17.
						String filename_sub = filename.substring(0, 18);
						Log.d("HAN3", "filename_sub =" + filename_sub);
						
						Log.d("HAN3", "file_ch=" + file_ch);
						
						// file_ch is the string form of the channel count from addItems; "2"
						// offers front and rear, anything else offers front only.
						if (file_ch.equals("2")) {
							
							SetupDownList(filename_sub, 1, down_pos);

						} else  {
							SetupDownList2(filename_sub, 0, down_pos);
						}
					}
				});
			}

			return view;
		}
	}

	/**
	 * One list row: the file name, its channel count as text, and the order value the comparator
	 * sorts on.
	 */
	public static class MyItem {
		String sCustId;
		String sCustId2;
		int order;

		MyItem(String _sCustId, String _sCustId2, int _order) {
			order = _order;

			sCustId = _sCustId;
			sCustId2 = _sCustId2;

		}
	}

	static int flag_count = 1;
	static int max_framecount;
	/**
	 * Zero keeps arrival order; any other value makes addItems sort by order and reverse after
	 * each insertion, and 1 also mirrors tapped positions.
	 */
	static int file_flag;
	/**
	 * Static entry point for adding one received file entry; it only forwards to addItems.
	 */
	public static void liststart(String filename, int file, int count) {

		addItems(filename, file, count);

	}
	
	/**
	 * Ascending by order using explicit comparisons, so large or negative order values cannot
	 * overflow as a subtraction would.
	 */
	private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(MyItem lhs, MyItem rhs) {
			return lhs.order < rhs.order ? -1 : (lhs.order > rhs.order) ? 1 : 0;
		}
	};
	/**
	 * new Handler() binds to the calling thread's Looper, so the caller must run on a Looper
	 * thread (otherwise the constructor throws); the list is then changed on that thread after 100
	 * ms.
	 */
	public static void addItems(final String filename, final int filech, int order) {

		mLockListView = true;

		Runnable task = new Runnable() {
			public void run() {
				items = new MyItem(filename, String.valueOf(filech), order);
				marItem.add(items);
				
				// Sorting the whole list and then reversing gives descending order, e.g. orders 1,
				// 2, 3 arriving in turn end as 3, 2, 1; since sort is stable, equal orders end up
				// in reverse arrival order.
				if(file_flag != 0)
				{
					Collections.sort(marItem, myComparator2);
					Collections.reverse(marItem);
				}
				flag_count ++;
				mMyAdapte.notifyDataSetChanged();
				
				mLockListView = false;
			}
		};

		Handler handler = new Handler();
		handler.postDelayed(task, 100);


	}

	/**
	 * Sends a 13-byte frame through MainProtocol. Unlike the other senders, a failed send
	 * dismisses mProgressDialog and posts a connection alert through displayAlertHandler before
	 * returning.
	 */
	public void wificon() {
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0xa0;
		wdata[index++] = 0x3e;
		wdata[index++] = (byte) 0x04;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x01;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		// The last slot starts as 0x02 and the loop below XORs into it, so that initial value is
		// part of the checksum.
		wdata[index++] = 0x02;


		// XOR checksum of bytes 1..n-2 into the last byte
		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();

			dismissProgress();
			String msg = mContext.getResources().getString(
					R.string.network_check_connection);
			String[] params = { "", msg };

			Message dMessage = displayAlertHandler.obtainMessage();
			dMessage.obj = params;
			displayAlertHandler.sendMessage(dMessage);

			return;
		}

		Log.e("HAN2", "wifi\u0411\u045e\u0458\u0423 \u00b5\u0490\u0410\u041c\u0415\u041d \u0454\u0451\u0456\u00bb\u00b1\u0432");
	}

	/**
	 * Sends a fixed 13-byte frame whose third byte is 0x3a. Its checksum is 0x02 ^ 0xa0 ^ 0x3a ^
	 * 0x04 ^ 0x03 = 0x9f; a send error is only printed.
	 */
	public void RecordOnOff() {
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0xa0;
		wdata[index++] = 0x3a;
		wdata[index++] = (byte) 0x04;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		wdata[index++] = 0x02;


		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "\u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u00bb\u0443\u0405\u0413 \u0457\u00b5\u00bb\u0443 \u0457\u0412\u0457\u0410\u0417\u0411\u0454\u0451\u0456\u00bb\u00b1\u0432");
	}

	/**
	 * Nine-byte fixed frame; it is shorter than the others, and the checksum loop adapts because
	 * it runs up to index - 1.
	 */
	public void PreViewOff() {
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0x20;
		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0x04;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		wdata[index++] = 0x02;


		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "\u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u00a4\u0411\u0446");
	}

	/**
	 * Twelve-byte fixed frame; a send failure is printed and otherwise ignored.
	 */
	public void SdCardCheck() {
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0x2a;
		wdata[index++] = (byte) 0x04;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		wdata[index++] = 0x02;


		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "sd\u0413\u0458\u0415\u00a9 \u0454\u0451\u0456\u00bb\u00b1\u0432");
	}

	/**
	 * file_flag is set and marItem cleared before the request is sent, so every reply added by
	 * addItems lands in an empty list and is sorted in the requested direction.
	 */
	public void FileList(final int file_flag2) {
		MainProtocol.CNSSimpleIndex mCNSSimpleIndex = new MainProtocol.CNSSimpleIndex();
		mCNSSimpleIndex.setIndex(2);
		file_flag = file_flag2;
		int id = 40997;
		

		marItem.clear();
		// Sends message id 40997 with the 8-byte index payload via MainProtocol.send instead of a
		// hand-built frame.
		MainProtocol.send(id, mCNSSimpleIndex.getBytes(), 8);
		
		
		Log.e("HAN2", "\u0416\u0414\u0410\u041f \u0451\u00ae\u0405\u0454\u0416\u00ae");
	}

	/**
	 * Twelve-byte fixed frame built the same way as the other senders, with the trailing XOR
	 * checksum.
	 */
	public void FileListTrans() {
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0x20;
		wdata[index++] = (byte) 0x04;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x01;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		wdata[index++] = 0x02;


		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0416\u00ae\u00b7\u00bb");
	}

/**
 * Shows a front/rear chooser and starts MainFileFreeView with the same file index and state, plus
 * file_ch 0 for the first item or 1 for the second.
 */
public void SetupList(final String file_stae, final int file_ch, final int file_pos) {
		
		String msg1 = getResources().getString(R.string.file_playback_title);
		String msg2 = mContext.getResources().getString(R.string.blackbox_camera_front);
		String msg3 = mContext.getResources().getString(R.string.blackbox_camera_rear);
		
		// Built on MainActivity.mContext rather than this activity, so that context must belong to
		// a live window for show() to work.
		AlertDialog.Builder ab  = new AlertDialog.Builder(MainActivity.mContext);
	
		CharSequence[] items = {msg2, msg3};
   	 
   	 ab.setTitle(msg1)
          .setIcon(R.drawable.ic_launcher)
          .setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
                  switch(which) {
                  case 0:

                     Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d");
                  	 Intent intent0 = new Intent(MainFileListView_blackbox4.this,
              				MainFileFreeView.class);
              			intent0.putExtra("file_index", file_pos);
              			intent0.putExtra("file_stae", file_stae);
              			intent0.putExtra("file_ch", 0);
              			startActivity(intent0);
              			
              			
                      break;
                  case 1:

               	    Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d");
                  	 Intent intent1 = new Intent(MainFileListView_blackbox4.this,
             				MainFileFreeView.class);
             			intent1.putExtra("file_index", file_pos);
             			intent1.putExtra("file_stae", file_stae);
             			intent1.putExtra("file_ch", 1);
             			startActivity(intent1);
             			
             			
                     break;
                  }
                  
                }
          
          })
          .show();
	}

/**
 * Download chooser for two-channel files. For either choice it shows the progress bar at once,
 * sends the Filedown request after 1 s, and starts the TCPclient connection after 4 s, so the
 * request reaches the device before the data socket opens. The local name is the 17-character
 * prefix plus "A" for channel 0 or "B" for channel 1.
 */
public void SetupDownList(final String filename_sub, final int file_ch, final int file_pos) {
	// Needs at least 17 characters; the caller passes an 18-character prefix, so one more
	// character is dropped here.
	final String fileroot3 = filename_sub.substring(0, 17);
	String msg1 = mContext.getResources()
			.getString(R.string.file_download_title);
	String msg2 = mContext.getResources()
			.getString(R.string.blackbox_camera_front);
	String msg3 = mContext.getResources()
			.getString(R.string.blackbox_camera_rear);

	Log.e("HAN2", "fileroot3 =" + fileroot3);
	Log.e("HAN2", "fileroot3 = " + fileroot3);

	AlertDialog.Builder ab  = new AlertDialog.Builder(MainActivity.mContext);
	
	CharSequence[] items = {msg2,msg3};
	 
	 ab.setTitle(msg1)
	 .setIcon(R.drawable.ic_launcher)
	 .setItems(items, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 switch(which) {
			 case 0:

				 Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
				 FileDownDialog();

				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						
						 Filedown(file_pos,0);
						 Log.e("HAN2", "file_pos3 " + file_pos);
						 
					 }
				 }, 1000);
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 
						 Log.e("HAN2", "\u0454\u0441\u00b5\u0440\u0457\u0410 \u2116\u042e\u00b1\u0432");
						 TCPclient tcp = new TCPclient(
								 fileroot3 + "A", 0);
						 Thread mTcpclient = new Thread(tcp);
						 mTcpclient.start();
					 }
				 }, 4000);
				 break;
			 case 1:
				 
				 Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
				 FileDownDialog();

				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						
						 Filedown(file_pos,1);
						 
					 }
				 }, 1000);
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 TCPclient tcp = new TCPclient(
								 fileroot3 + "B", 1);
						 Thread mTcpclient = new Thread(tcp);
						 mTcpclient.start();
					 }
				 }, 4000);
				 break;
			 }

		 }

	 })
	 .show();

	
}

/**
 * Single-option version of SetupDownList for one-channel files: only the front camera is offered,
 * with the same 1 s request and 4 s connect sequence and the "A" suffix. file_ch is forwarded to
 * TCPclient, and the caller passes 0.
 */
public void SetupDownList2(final String filename_sub, final int file_ch, final int file_pos) {
	final String fileroot3 = filename_sub.substring(0, 17);
	String msg1 = mContext.getResources()
			.getString(R.string.file_download_title);
	String msg2 = mContext.getResources()
			.getString(R.string.blackbox_camera_front);

	Log.e("HAN2", "fileroot3 =" + fileroot3);
	Log.e("HAN2", "fileroot3 = " + fileroot3);

	AlertDialog.Builder ab  = new AlertDialog.Builder(MainActivity.mContext);
	
	CharSequence[] items = {msg2};
	 
	 ab.setTitle(msg1)
	 .setIcon(R.drawable.ic_launcher)
	 .setItems(items, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 switch(which) {
			 case 0:

				 Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
				 FileDownDialog();

				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						
						 Filedown(file_pos,0);
						 Log.e("HAN2", "file_pos3 " + file_pos);
						 
					 }
				 }, 1000);
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						
						 TCPclient tcp = new TCPclient(
								 fileroot3 + "A", file_ch);
						 Thread mTcpclient = new Thread(tcp);
						 mTcpclient.start();
					 }
				 }, 4000);
				 break;
			 
			 }

		 }

	 })
	 .show();

	
}



	/**
	 * Receives one recording over a raw socket, writes it to the PARK folder, then turns it and
	 * its audio into a converted file through MainMP4Parser. It shares the in, out and
	 * progressDialogDownload fields with the activity, so running two downloads at once makes them
	 * overwrite each other's streams.
	 */
	private class TCPclient implements Runnable {
		private String filename;
		private int file_ch;
		public TCPclient(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
			
			
		}

		public void run() {

            try {
                File sd = Environment.getExternalStorageDirectory();
                
                
                
                // The audio thread starts only after this video socket has connected; if
                // connecting throws, the outer catch reports the failure and no audio is fetched.
                Socket s = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);

                TCPclient_audio tcp = new TCPclient_audio(filename, file_ch);
        		Thread mTcpclient_audio = new Thread(tcp);
        		mTcpclient_audio.start();

                
                try {
                    in = s.getInputStream();
                    Log.d("HAN3", "\u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435 222 =" + sd + "/CiEMS Eye T5/PARK/" + filename);
                    
                    // The raw stream is stored under the bare name (e.g. prefix + "A"), and the
                    // audio thread writes the same name plus ".pcm" beside it.
                    out = new FileOutputStream(sd + "/CiEMS Eye T5/PARK/" + filename);
                    BufferedOutputStream bos = new BufferedOutputStream(out);
                 
                    byte[] array = new byte[4096];
                    int bytesRead;
                    long startTime = System.currentTimeMillis();
                    int frameCount=0;
                    double onePercent;
                    long elapsedTime;
                    Logger.d("++Download - Start");
                    // Reads until the device closes the stream; each chunk is scanned for start
                    // codes and then written and flushed immediately.
                    while ((bytesRead = in.read(array,0,array.length)) != -1) {
                    	// onePercent is one percent of the expected frame count, so frameCount / onePercent
                    	// is a percentage. For example, with max_framecount 3000, onePercent is 30, and 600
                    	// counted frames show as 20 on the progress bar.
                    	onePercent = max_framecount*0.01;
                    	// each H.264 start code (00 00 01) counts as one frame for the progress bar
                    	for(int i=0; i<bytesRead&&i<array.length; i++) {
                    		// i < bytesRead - 3 keeps i + 2 inside the filled part of the buffer.
                    		if(array[i] == 0x00 && i<bytesRead-3) {
                    			if(array[i+1] == 0x00 && array[i+2] == 0x01) {
                    				frameCount++;
                    				// Progress is updated from this worker thread. max_framecount
                    				// must already be set by onReceive (command 0x2009) before
                    				// data arrives, or onePercent is 0 and the division yields a
                    				// meaningless value.
                    				progressDialogDownload.setProgress((int)(frameCount/onePercent));
                    			}
                    		}
                    	}
                        bos.write(array, 0, bytesRead);
                        bos.flush();
                    }
                    Log.d("HAN3", "HAN5 = bytesRead == -1");
                    Logger.d("++accumulatedFrame = " + frameCount);
                    Logger.d("++Download - End, max_framecount = " + max_framecount);
                    
                    bos.close();
                    
                    out.close();

                    Log.d("HNA5", "\u0454\u0441\u00b5\u0440\u0457\u0410 \u0416\u0414\u0410\u041f \u2116\u042e\u00b1\u0432 \u0411\u0455\u00b7\u0431");

                    long endTime = System.currentTimeMillis();
                    elapsedTime = endTime - startTime;
                    Log.d("HAN3", "elapsedTime : " + elapsedTime);
                    
                    Log.d("HNA5", "sleep 2000\u0413\u041a \u0405\u0413\u0410\u042b");
                    // The audio thread is not joined; this fixed wait is the only gap between the
                    // end of the video and the parser opening the .pcm file.
                    Thread.sleep(3000);
                    Log.d("HNA5", "sleep 2000\u0413\u041a \u0411\u0455\u00b7\u0431");
                    // Takes the raw video, the .pcm audio, the channel and the name, and writes
                    // its output under the Movies path given as the last argument.
                    MainMP4Parser.MP4Parser(mContext, sd + "/CiEMS Eye T5/PARK/" + filename, sd + "/CiEMS Eye T5/PARK/" + filename + ".pcm", file_ch, filename, "Movies/CiEMS Eye T5/Park/");
                    
                    
                    String dirPath,dirPath2,dirPath_aac;
       		     	
                    dirPath = sd + "/CiEMS Eye T5/PARK/" +filename;
       		     	dirPath2 = sd + "/CiEMS Eye T5/PARK/" + filename +  ".pcm";
       		     	dirPath_aac = sd + "/CiEMS Eye T5/PARK/" + filename +  ".aac";
       		     	final File file = new File(dirPath);
       			    final File file2 = new File(dirPath2);
       			    final File file3 = new File(dirPath_aac);
       			          
       			        // After conversion the raw video, the .pcm and any .aac next to them are
       			        // deleted, leaving only the parser's output.
       			        file.delete();
       			        file2.delete();
       			        file3.delete();
       		     		
                    // The dialog is dismissed from this worker thread, while the completion alert
                    // is posted to displayAlertHandler so it is built on the main thread.
                    progressDialogDownload.dismiss();
                    String msg1 = mContext.getResources()
                    		.getString(R.string.file_download_title2);
                    String msg2 = mContext.getResources()
                    		.getString(R.string.file_download_complete);
                    
                    String[] params = { msg1,	msg2 };
                    Message dMessage = displayAlertHandler.obtainMessage();
                    dMessage.obj = params;
                    displayAlertHandler.sendMessage(dMessage);

                    
                } catch (Exception e) {
                    Log.e("HAN3" ,"\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 111111111111111111111111111111111111111 = " + e);
                    
                    // dismissProgress closes only mProgressDialog, so the download bar stays open
                    // behind the error alert, whose button restarts MainActivity and ends the
                    // process.
                    dismissProgress();
                    
                    String dirPath,dirPath2;
                    
                    dirPath = sd + "/CiEMS Eye T5/PARK/" + filename;
        		     	dirPath2 = sd + "/CiEMS Eye T5/PARK/" + filename +  ".pcm";
        		     	
        			    // Partial raw and .pcm files are removed so that an interrupted transfer
        			    // leaves no stray input behind.
        			    final File file = new File(dirPath);
        			    final File file2 = new File(dirPath2);
        			    
        			    if(file.exists()== true){
        			    	file.delete();
        			    }
        			    
        			    if(file2.exists()== true){
        			    	file2.delete();
        			    }
                  
                    String msg1 = mContext.getResources()
                    		.getString(R.string.file_download_title2);
                    String msg2 = mContext.getResources()
                    		.getString(R.string.file_download_error);
                    
                    String[] params = { msg1,	msg2 };
                    Message dMessage = displayAlertFileDownFailHandler.obtainMessage();
                    dMessage.obj = params;
                    displayAlertFileDownFailHandler.sendMessage(dMessage);
                } finally {
                	Log.e("HAN3" ,"finally  111111111111111111111111111111111111111 = ");
                    // The finally block closes out, once it was opened, and s on every path,
                    // including after a normal close above.
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    
                    
                    s.close();
                    
                }
            } catch (Exception e) {
                // Reached when the socket cannot connect, or when the finally block's close calls
                // throw; in either case the same failure alert is posted.
                Log.e("HAN3" ,"\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 22222222222222222222222222222222222222222222222 = " + e);
                
                dismissProgress();
              
                String msg1 = mContext.getResources()
                		.getString(R.string.file_download_title2);
                String msg2 = mContext.getResources()
                		.getString(R.string.file_download_error);
                
                String[] params = { msg1,	msg2 };
                Message dMessage = displayAlertFileDownFailHandler.obtainMessage();
                dMessage.obj = params;
                displayAlertFileDownFailHandler.sendMessage(dMessage);
                

            }
        }

	
	}

	/**
	 * Copies the audio socket to filename + ".pcm" until the device closes it. Errors are only
	 * logged, with no alert and no cleanup, so TCPclient's fixed wait and its own error handling
	 * decide the outcome.
	 */
	private class TCPclient_audio implements Runnable {
		private String filename;
		private int file_ch;
		
		public TCPclient_audio(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
		}

		public void run() {
            try {
                File sd = Environment.getExternalStorageDirectory();
                Socket s = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);

                try {
                    in_audio = s.getInputStream();
                    Log.d("HAN3", "\u0457\u0410\u00b5\u0440\u0457\u0410\u00b5\u00b5 \u2116\u042e\u0491\u041f?222 =" +  sd + "/CiEMS Eye T5/PARK/" + filename + ".pcm");
                    // out_audio is an activity field, so only one audio transfer at a time keeps a
                    // valid reference.
                    out_audio = new FileOutputStream(sd + "/CiEMS Eye T5/PARK/" + filename + ".pcm");
                    BufferedOutputStream bos = new BufferedOutputStream(out_audio);
                 
                    byte[] array = new byte[2048];
                    int bytesRead;
                    long startTime = System.currentTimeMillis();
                    while ((bytesRead = in_audio.read(array, 0, array.length)) != -1) {
                        bos.write(array, 0, bytesRead);
                        bos.flush();
                    }
                    Log.d("HAN3", "HAN5 = audio bytesRead == -1");
                    
                    bos.close();
                    
                    out_audio.close();

                    Log.d("HNA5", "\u0457\u0410\u00b5\u0440\u0457\u0410 \u0416\u0414\u0410\u041f \u2116\u042e\u00b1\u0432 \u0411\u0455\u00b7\u0431");

                    long endTime = System.currentTimeMillis();
                    long elapsedTime = endTime - startTime;
                    Log.d("HAN3", "elapsedTime : " + elapsedTime);
                    
                } catch (Exception e) {
                    Log.e("HAN3" ,"\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 111111111111111111111111111111111111111 = " + e);
                } finally {
                    // The socket is closed on every path after it connects, including when opening
                    // the output file fails.
                    s.close();
                    Log.e("HAN3" ,"finally  111111111111111111111111111111111111111 = ");
                }
            } catch (Exception e) {
                Log.e("HAN3" ,"\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 22222222222222222222222222222222222222222222222 = " + e);
            }
        }
	
	}

	
	/**
	 * Builds a 21-byte download request: the file index as four little-endian bytes at offsets 11
	 * to 14, e.g. index 258 gives 02 01 00 00, then the channel as a single byte at offset 15,
	 * keeping only its low 8 bits.
	 */
	public void Filedown(final int file_index, final int file_ch) {

		
		Log.e("HAN2", "\u00bb\u0443\u0405\u0413 file_index =" + file_index);
		Log.e("HAN2", "\u00bb\u0443\u0405\u0413 file_ch = " + file_ch);
		
		byte[] wdata = new byte[256];
		int index = 0;

		wdata[index++] = 0x02;
		wdata[index++] = (byte) 0x20;
		wdata[index++] = (byte) 0x08;
		wdata[index++] = (byte) 0x0c;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x02;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = (byte) (file_index & 0xff);
		wdata[index++] = (byte) (file_index >> 8 & 0xff);
		wdata[index++] = (byte) (file_index >> 16 & 0xff);
		wdata[index++] = (byte) (file_index >> 24 & 0xff);
		wdata[index++] = (byte) (file_ch );
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x00;
		wdata[index++] = 0x03;
		wdata[index++] = 0x02;
		
		

		// Same XOR trailer as the other frames, with the initial 0x02 in the last slot folded in.
		for (int i = 1; i < index - 1; i++)
			wdata[index - 1] ^= wdata[i];
		try {
			MainProtocol.sendBytes(wdata, index);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
	}
	
    /**
     * Closes only mProgressDialog (the handler88 dialog), and only when it exists and is showing;
     * it leaves progressDialogDownload and mProgressDialog2 untouched.
     */
    public void dismissProgress() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
    /**
     * Must run on the UI thread because it shows a dialog. getParent() returns the embedding
     * activity, or null when this activity is not embedded in one.
     */
    public void FileDownDialog() {
		
    	progressDialogDownload  = new ProgressDialog(getParent());
    	progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	progressDialogDownload.setCancelable(false);
    	progressDialogDownload.show();
  	
	}	
    
    /**
     * runOnUiThread runs the body at once when already on the UI thread and posts it otherwise, so
     * callers on any thread get the dialog in mProgressDialog2.
     */
    public void FilListDialog() {
		
    	
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	String msg = getResources().getString(
            			R.string.file_list_loading);
        		mProgressDialog2 = ProgressDialog.show(MainActivity.mContext, "",
        				msg, true);

            }
        });
    	
    	
	}	

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        switch (keyCode) {
        // After confirmation: sends message 41022 with index 0, closes the protocol socket, waits
        // 100 ms, turns Wi-Fi off if it is on, and kills the process. Declining does nothing
        // further.
        case KeyEvent.KEYCODE_BACK: {
            
            String title = getResources().getString(R.string.app_exit);
            String message = getResources().getString(R.string.app_exit_quest);
            String button1String = getResources().getString(R.string.action_yes);
            String button2String = getResources().getString(R.string.action_no);
            
            new AlertDialog.Builder(MainActivity.mContext).setTitle(title)
            .setMessage(message).setPositiveButton(button1String, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                	
                	MainProtocol.CNSSimpleIndex mCNSSimpleIndex = new MainProtocol.CNSSimpleIndex();
            	    mCNSSimpleIndex.setIndex(0);
            	    MainProtocol.send(41022, mCNSSimpleIndex.getBytes(),
            	        -1);
            	    
            	    
                	MainProtocol.finishSocket();
                	
                	SystemClock.sleep(100);
                	
                	if (wifi != null) {
                		if (wifi.isWifiEnabled()) {
							wifi.setWifiEnabled(false);
						}
                		
                	}
                	
                	android.os.Process.killProcess(android.os.Process.myPid());

                }
            }).setNegativeButton(button2String, null).show();
            
            break;
        }
        // Kills the process whenever a HOME key event reaches this activity.
        case KeyEvent.KEYCODE_HOME: {
        	android.os.Process.killProcess(android.os.Process.myPid());
        	
        	
            break;
        }
        }
        
        // Every key, including the two handled above, still falls through to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Created during construction on the main thread, so messages posted by worker threads are
     * shown there; obj must be a String array with the title at 0 and the message at 1.
     */
    Handler displayAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message mg) {
            String[] param = (String[])mg.obj;
            displayInfoAlert(param[0], param[1]);
        }
    };
    
    /**
     * Non-cancelable alert whose only button just closes it.
     */
    public void displayInfoAlert(String title, String message) {
        String ms = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(ms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int id) {

                }
            });
        AlertDialog dlg = builder.create();
        dlg.setTitle(title);
        dlg.setIcon(R.drawable.ic_launcher);
        dlg.show();
    }
    
    
    /**
     * Same message format as displayAlertHandler; it is used for download failures, whose alert
     * ends the app.
     */
    Handler displayAlertFileDownFailHandler = new Handler() {
        @Override
        public void handleMessage(Message mg) {
            String[] param = (String[])mg.obj;
            displayFileDownAlert(param[0], param[1]);
        }
    };
    
    /**
     * Its button restarts MainActivity, finishes this activity, closes the shared MainProtocol
     * socket and streams, and kills the process. If the socket close throws, the streams stay
     * open, but the process is killed anyway.
     */
    public void displayFileDownAlert(String title, String message) {
        String ms = MainActivity.mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(ms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int id) {


                	Intent intent = new Intent(mContext, MainActivity.class);
  	    		  	mContext.startActivity(intent);
  	    		  	((MainFileListView_blackbox4) mContext).finish();

  	    		  if (MainProtocol.mSock != null) {
  			    	  try {
  			    		  
  			    		MainProtocol.mSock.close();
  			    		  MainProtocol.m_out_stream.close();
  			    		  MainProtocol.m_in_stream.close();
  			    		Log.e("HAN","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
  			    	  } catch (IOException e) {
  						e.printStackTrace();
  						Log.e("HAN","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = " + e);
  					}
  			      }

  	    		  android.os.Process.killProcess(android.os.Process.myPid());
  	    		  
                }
            }); 
        AlertDialog dlg = builder.create();
        dlg.setTitle(title);
        dlg.setIcon(R.drawable.ic_launcher);
        dlg.show();
    }
    
    /**
     * Static callback for received protocol messages; byData must be non-null because its length
     * is logged first. Command types other than 0x2009 are logged and ignored.
     */
    public static void onReceive(int cmdType, byte[] byData) {
        Log.d("mhhan", "#### \u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e onReceive cmd = " + cmdType + " size = " + byData.length + " ####");

        if(cmdType == 0x2009) { // file header; its duration drives the download progress
            MainProtocol.CNSResultFileStart resultFile = new MainProtocol.CNSResultFileStart(byData);
            Log.d("sangdo", "4 #### file size = " + resultFile.getFileSize() + " duration = " + resultFile.getDuration() + " ####");
            
            // The duration from the file header becomes the frame total for the progress bar, e.g.
            // 3000 means 30 counted frames per percent.
            max_framecount = resultFile.getDuration();

        }
    }
    
    /**
     * Native entry points, resolved from the libraries loaded in the static block when first
     * called.
     */
    private static native int naInit(String filePath, String extArg, String extAudioArg, int arg);
    private static native void naStop();
    private static native int naFileAvi();
    private static native int naPrepare(String filePath, String extAudioArg, int iW);
    private static native int naPlay();
    private static native int[] naGetVideoRes();
    private static native int naSetup(int width, int height);
    private static native int naSetSurface(Surface surface);
    private static native int naIsFirstFrameReceived();
    private static native int renderFrame(final Bitmap bitmap);
    
    
    
}
