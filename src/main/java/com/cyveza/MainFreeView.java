/*
 * Shows a live video stream from a device reached over Wi-Fi, and routes that device's socket
 * replies to this screen and to other screens. When the Wi-Fi gateway equals
 * MainProtocol.SERVERIP, onResume opens the shared MainProtocol socket. Its receiver thread,
 * mCheckRecv, reads framed messages and dispatches each one by command number and
 * MainProtocol.targetActivity. A reply with command 8193 leads through mReceiver to screen_mode,
 * which sets up the native decoder and starts the render thread of onFreeView. That thread fills
 * backbit and posts each frame to a handler that draws it, and freeviewstop_flag ends the render
 * loop.
 */
package com.cyveza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveza.MainProtocol.CNSResult;
import com.cyveza.MainProtocol.CNSSimpleIndex;
import com.cyveza.MainProtocol.CNSTime;
import com.cyveza.setting.ActivityChangeSetPwd;
import com.cyveza.setting.ActivityDateAndTime;
import com.cyveza.setting.ActivityPartitionSelect;
import com.cyveza.setting.ActivitySelect;
import com.cyveza.setting.ActivitySetting;
import com.cyveza.setting.ActivityWifiPassword;
import com.cyveza.setting.CNSConfig;
import com.cyveza.utils.Logger;
import com.cyveza.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Most state the UI touches is static: the context, the buttons, the channel label, the Wi-Fi
 * managers and several flags. This lets the static handlers and static alert methods reach it, but
 * a second instance of this fragment overwrites what the first one set.
 */
public class MainFreeView extends Fragment implements View.OnClickListener {

	/**
	 * onReceive fills this for command 40998 with the payload as text. When that text has at least
	 * 25 characters, it is cut to the single character at index 24. It is read only for logging.
	 */
	String file_stae;
	StringTokenizer st;

	View mView;
	/**
	 * Static so that the static handlers and static display methods can use it. It is set from
	 * getContext() in onCreateView, so any of them that runs before then finds it null.
	 */
	private static Context mContext;
	PhotoViewAttacher mAttacher;

	private RelativeLayout mTopRelativeLayout;

	private LinearLayout mTempLinearLayout;
	private LinearLayout mBottomLinearLayout;
	private FrameLayout mFrameLayout;
	private RelativeLayout mRelativeLayout;
	private SurfaceView mSurfaceView;

	private boolean mIsTimeSaved;
	private Handler mHandler;
	private ProgressDialog mPreparingDialog;

	private CustomDialog mCustomDialog;

	/**
	 * Static so that buttonUpdateHandler and displayInfoAlert, which are both static, can change
	 * its icon and its enabled state.
	 */
	private static Button mButtonVoiceRecord;
	/**
	 * Static so that buttonReversedUpdateHandler can swap its icon.
	 */
	private static Button mButtonCamReversed;

	/**
	 * onCreateView assigns this twice, first to edit_button2 and then to edit_button4, so it ends
	 * up holding the edit_button4 view. Both views keep this fragment as their click listener.
	 */
	private static Button mButtonPhoto;
	private static Button mButtonFullScreen;

	BufferedWriter mWriter;
	BufferedReader mReader;
	private CNSConfig mConfig;

	/** External lib load */
	static {
		// Runs once, when the class is first loaded. The FFmpeg libraries load before tutorial02,
		// which holds the native methods declared below. A missing library makes class
		// initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");

		System.loadLibrary("tutorial02");
	}

	/** Native API functions */
	private static native int naSetup(int width, int height);
	/**
	 * Returns a negative value on failure. screen_mode calls it with fixed arguments and retries
	 * once after a one-second pause before giving up.
	 */
	private static native int naInit(String fileDir, String dispYear, String dispTime, int xValue);
	private static native int naFileAvi();
	private static native int naPlay();
	private static native int naSetSurface(Surface surface);
	private static native int naPrepare(String in_filename, String out_filename, int recordFlag);
	private static native int naIsFirstFrameReceived();
	/**
	 * The render thread calls this once its loop has ended, after the last blank frame has been
	 * posted.
	 */
	private static native void naStop();
	/**
	 * Read as a two-element array: index 0 is divided into the screen width and index 1 into the
	 * screen height. FullScreenRotate treats a null result as not ready.
	 */
	private static native int[] naGetVideoRes();

	// renders the next decoded frame into the given bitmap
	private static native int renderFrame(Bitmap score);

	/**
	 * onReceive sets this to 1 when a 40905 reply carries a result of zero or more. Nothing here
	 * resets it.
	 */
	int m_photo;

	MainProtocol mprotocol;

	/**
	 * Static so that textViewUpdateHandler can set the channel label for any thread that posts to
	 * it.
	 */
	static TextView tvCh;
	TextView tvSsid;

	/**
	 * Static so that the static alert methods can switch Wi-Fi off before they end the process.
	 * Each of them checks it for null first.
	 */
	static WifiManager wifiManager2;
	static WifiManager wifiManager;
	int height;
	int width;
	/**
	 * Gate for the render loop: the loop in onFreeView runs only while this is 0. screen_mode sets
	 * it to 0. onPause, readFrameTimeoutProcess and a 40888 message set it to 1, and both
	 * full-screen toggles do nothing while it is 1.
	 */
	public static int freeviewstop_flag;
	public static int freeviewstop_flag2;
	/**
	 * Camera channel, either 1 or 2, flipped by each successful 41015 reply. Channel 2 selects the
	 * blackbox_view_camera_rear label and lets the frame handler mirror frames. On channel 1 the
	 * mirror button only shows a toast.
	 */
	public static int flag_CH=1;
	int data_size=0;
	int db_ch=0;
	/**
	 * Video size from naGetVideoRes, width first and then height. screen_mode and FullScreenRotate
	 * refresh it.
	 */
	int[] res;
	int[] screenRes;
	/**
	 * The width ratio is screen width over video width. The height ratio is screen height over
	 * video height, halved in windowed mode.
	 */
	float widthScaledRatio;
	float heightScaledRatio;
	ImageView iv_rec;
	boolean thread_start_flag =true;
	/**
	 * Starts as true. It becomes false when SocketConnect throws and true again after a new socket
	 * connects. When a socket is already connected, SocketConnect leaves it unchanged. onResume
	 * checks it before sending the start commands.
	 */
	boolean wifi_connecterror_flag =true;
	public static String filename2;
	public static String filechannele;
	/**
	 * Dotted Wi-Fi gateway address, set in onResume. The photo, voice and full-screen buttons and
	 * FullScreenRotate compare it with MainProtocol.SERVERIP. It is null until onResume has run.
	 */
	String ipAddress;
	/**
	 * Set to 1 when a 41023 reply has a negative result. WiFiLevelCheck then skips its own alert,
	 * because the 41023 error alert has already been queued.
	 */
	int mAnotherPhone;

	String mRecvData = "";
	int count;
	int count_filedown=0;
	/**
	 * Cleared in onResume. The frame handler sets it when it dismisses a preparing dialog that is
	 * showing, which happens on the first displayed frame. WiFiLevelCheck runs 20 seconds after
	 * resume and reports a failure while this is still false.
	 */
	boolean wifi_level_flag =false;
	Handler WiFiLevelUpdateHandler = null;
	DialogInterface mPopupDlg = null;
	/**
	 * Holds 1 or 2. onCreateView restores it from the seve_camreversed preference, and each toggle
	 * saves it. A value of 2 makes the frame handler mirror frames while flag_CH is 2.
	 */
	int camreversed_flag=1;
	/**
	 * The receiver thread sets this to 1 after each header read that returns data.
	 */
	public static int m_WiFiTrue;
	AlertDialog.Builder alert;

	/**
	 * screen_mode assigns this before the render thread starts. The frame handler only gets
	 * messages from that thread, so it always finds this set.
	 */
	public ImageView tmpIv;
	TCPclient tp;
	/**
	 * Frame bitmap shared by the render thread, which allocates and fills it, and the frame
	 * handler, which shows it. Windowed frames are 780x560 and full-screen frames are 1280x720.
	 */
	public Bitmap backbit = null;
	Thread t;
	public static Activity AActivity;
	/**
	 * 1 means windowed and 2 means full screen. The render thread uses it to pick the 780x560 or
	 * the 1280x720 bitmap, and the frame handler uses it to choose the mirror crop.
	 */
	int ORIENTATION_FLAG =1;

	byte[] readsize = new byte[1024];
	byte[] readchannle = new byte[1024];
	/**
	 * onCreateView gives this a scale of -1 on x and 1 on y, so a bitmap drawn through it is
	 * flipped left to right.
	 */
	Matrix	sideInversion;
	Bitmap sideInversionImg;
	int first_flag=1;
	int fullscreen_flag=0;

	/**
	 * True while the exit dialog opened by the back key is showing, so a further back press is not
	 * consumed. Only the dialog's No button sets it back to false.
	 */
	boolean m_bOnceButton = false;
	/**
	 * Runs on the thread that created the fragment when the receiver thread reports command 8193.
	 * It sends command 511 with no payload and stops if that send fails. Otherwise it starts the
	 * video one second later. On its first pass after onCreateView, it also sends the phone's
	 * clock two seconds later.
	 */
	Handler mReceiver = new Handler() {
		public void handleMessage(Message msg) {
			Logger.d("MainFreeView# mReceiver \u0451\u00ae\u00b5\u0435 \u0417\u042a\u00b5\u0439\u00b7\u0407");
			MainProtocol.CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
			mIpCamStart.index = 0;
			if (MainProtocol.send(511, null, 0) < 0) {
				return;
			} else {
				Logger.d("#### " + getClass().getName() + "AW_IOTYPE_USER_IPCAM_START  \u0458\u0454\u00b0\u0448");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						screen_mode();
						// requireNonNull throws a NullPointerException if the fragment has been
						// detached by the time the delay ends. The call lets the system choose the
						// screen orientation again.
						Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}, 1000);

				// mIsTimeSaved keeps the clock from being sent again on later 8193 messages. Only
				// onCreateView resets it.
				if (!mIsTimeSaved) {
					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						public void run() {
							setTime();
							mIsTimeSaved = true;
						}
					}, 2000);
				}
			}
		}
	};

	/**
	 * Receiver loop over MainProtocol.m_in_stream. Each message is a 7-byte header (a marker byte,
	 * 2 command bytes and 4 size bytes), then the payload, then 2 trailer bytes. SocketConnect
	 * starts this thread right after opening the streams. It ends at end of stream or on the first
	 * exception.
	 */
	private Thread mCheckRecv = new Thread() {

		public void run() {
			Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return");

			try {
				Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 11 ");
				Logger.e("Hanul ????? ???? targetActivity: " + MainProtocol.targetActivity);
				// Each pass reads one whole message. The header goes into the shared
				// MainProtocol.readdata array.
				while (true) {
					Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 22 ");

					int ret = MainProtocol.m_in_stream.read(MainProtocol.readdata, 0, 7);
					// A header can come in more than one read: the rest of its 7 bytes is read
					// before it is parsed.
					while (ret > 0 && ret < 7) {
						int more = MainProtocol.m_in_stream.read(MainProtocol.readdata, ret, 7 - ret);
						ret = more > 0 ? ret + more : more;
					}
					Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 33 ");
					// A read that returns -1 or 0 ends the loop without any alert. Only exceptions
					// reach the alert in the catch block.
					if (ret <= 0) {
						break;
					}

					Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 44 ");
					m_WiFiTrue = 1;
					// Only headers whose first byte is 1 are parsed. Any other header is dropped,
					// and the next 7 bytes are read as a new header.
					if (MainProtocol.readdata[0] == 1) {
						byte[] cmdByte = new byte[2];
						byte[] sizeByte = new byte[4];
						byte[] trailer = new byte[2];
						System.arraycopy(MainProtocol.readdata, 1, cmdByte, 0, 2);
						System.arraycopy(MainProtocol.readdata, 3, sizeByte, 0, 4);
						// The command comes from header bytes 1 and 2 and the payload size from
						// bytes 3 to 6, each converted by its Utils helper.
						int cmd = Utils.byteArrayToInt_Big(cmdByte);
						int bytDataSize = Utils.byteArrayToInt_Little(sizeByte);
						Logger.d("MainFreeView# cmd = " + cmd + ", size = " + bytDataSize + " ####");
						Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 55 ");
						// Sizes above 100000 are not read into a buffer. readdata is replaced by a
						// new 8192-byte array, and the loop goes on to the next header read.
						if (bytDataSize > 100000) {
							Logger.d("MainFreeView# eroor?");
							MainProtocol.readdata = new byte[8192];
							continue;
						}
						Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 66 ");
						// Messages with a size of zero or less are never dispatched; only their 2
						// trailer bytes are read.
						if (bytDataSize <= 0) {
							MainProtocol.m_in_stream.read(trailer, 0, 2);
							continue;
						}
						byte[] bytData = new byte[bytDataSize];
						Logger.e("Hanul NAT_CMD_CFG_APP_PW_RESP after return 77 ");
						Logger.d("MainFreeView#111 cmd = " + cmd + ", size = " + bytDataSize + " ####");
						int len_total = 0;
						int len_remain = bytDataSize;
						// Example: for a size of 100, a first read of 60 bytes leaves len_total at
						// 60 and len_remain at 40. The loop sleeps 25 ms, and a next read of 40
						// bytes ends it.
						while (len_total < bytDataSize) {
							// A stream that ends inside the payload ends the receive loop as an
							// error.
							int read_len = MainProtocol.m_in_stream.read(bytData, len_total, len_remain);
							if (read_len < 0) throw new java.io.EOFException();
							len_total += read_len;
							len_remain -= read_len;

							if (len_total < bytDataSize)
								sleep(25);
						}



						Logger.d("MainFreeView#222 cmd = " + cmd + ", size = " + bytDataSize + " ####");

						// The hex dump and the text form are only logged; they do not affect
						// dispatch.
						String result = "";
						for (int i = 0; i < bytDataSize; i++)
							result += String.format("0x%02X ", bytData[i]);
						Logger.e("result HANUL= " + result);
						byte[] bytTmp = new byte[bytDataSize];
						System.arraycopy(bytData, 0, bytTmp, 0, bytDataSize);
						Logger.e("in file list : " + new String(bytTmp));
						// The trailer is read after the payload, and its bytes are not checked.
						MainProtocol.m_in_stream.read(trailer, 0, 2);
						Logger.d("MainFreeView#333 cmd = " + cmd + ", size = " + bytDataSize + " ####");

						// Dispatches by command number. Several commands go to a screen only when
						// MainProtocol.targetActivity holds a given value, and commands with no
						// case are dropped.
						switch(cmd) {
							case 8193:
								// Hands off to mReceiver, so the video start runs on that
								// handler's thread instead of on this receiver thread.
								mReceiver.sendEmptyMessage(0);
								break;

							case 41023:
								Logger.e("Hanul ACTIVITY_ID_PREVIEW 22");
								// Handled here only while targetActivity is 0; otherwise the reply
								// is dropped.
								if (MainProtocol.targetActivity == 0) {
									Logger.d("NAT_CMD_NET_CONNECT_STATE_RESP");
									onReceive(cmd,bytData);
								}
								break;

							case 40888:
								Logger.e("Hanul ACTIVITY_ID_PREVIEW 11");
								// The reply 40889 is sent first, and a failed send only dismisses
								// the preparing dialog. The error alert is posted in every case,
								// and its confirm button ends the process. Setting
								// freeviewstop_flag ends the render loop.
								if (MainProtocol.send(40889, null, 0) < 0){
									if (mPreparingDialog != null){
										mPreparingDialog.dismiss();
									}
								}
								Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STOP");
								String[] strData = new String[2];
								strData[0] = mContext.getResources().getString(R.string.blackbox_error_title);
								strData[1] = mContext.getResources().getString(R.string.blackbox_error_stop);
								Message message = displayErrorAlertHandler.obtainMessage();
								message.obj = strData;
								displayErrorAlertHandler.sendMessage(message);
								freeviewstop_flag =1;
								break;

							case 40978:
								// Goes to ActivityDateAndTime only while targetActivity is 5;
								// otherwise only a log line is written.
								if (MainProtocol.targetActivity == 5) {
									ActivityDateAndTime.onReceive(cmd, bytData);
								}else{
									Logger.d("MainFreeView# pass set time resp from preview");
								}
								break;

							case 40905:
								Logger.e("NAT_CMD_SET_PHOTO_RESP nCmd = "+cmd);
								Logger.e("NAT_CMD_SET_PHOTO_RESP bytData = "+bytData);
								onReceive(cmd,bytData);
								break;

							// Value 0 sends it to onReceive here and value 3 sends it to
							// ActivitySelect. Any other value drops it.
							case 40974:
								if (MainProtocol.targetActivity == 0) {
									onReceive(cmd,bytData);
								} else if (MainProtocol.targetActivity == 3) {
									ActivitySelect.onReceive(cmd, bytData);
								}
								break;

							case 8201:
								Logger.d("hanul if no");
								// MainFileFreeView gets this only while targetActivity is 10, but
								// the three list screens below get it in every case.
								if (MainProtocol.targetActivity == 10){
									Logger.d("hanul if yes");
									MainFileFreeView.onReceive(cmd, bytData);
								}
								Logger.e("hanul 111");
								Log.d("sora","activity id = "+MainProtocol.targetActivity);
								MainFileListView_blackbox2.onReceive(cmd, bytData);
								MainFileListView_blackbox3.onReceive(cmd, bytData);
								MainFileListView_blackbox4.onReceive(cmd, bytData);
								Logger.e("hanul 222");
								break;
							case 41009:
								ActivityWifiPassword.onReceive(cmd, bytData);
								break;

							case 41013:
								// Value 0 handles the reply here and value 2 passes it to
								// ActivitySetting. Any other value drops it.
								if(MainProtocol.targetActivity == 0){
									Logger.e("activity id = preview");
									Logger.e("Hanul targetActivity activity id = preview: " + MainProtocol.targetActivity);

									onReceive(cmd,bytData);
								}else if (MainProtocol.targetActivity == 2) {
									Logger.e("Hanul PREVIEW NAT_CMD_GET_CONFIG_RESP");
									Logger.e("Hanul ACTIVITY_ID_SETTING : " + MainProtocol.targetActivity);
									ActivitySetting.onReceive(cmd, bytData);
								}
								break;

							case 40883:
								ActivityPartitionSelect.onReceive(cmd, bytData);
								break;

							case 40865:
							case 40867:
							case 40869:
							case 40873:
							case 40875:
							case 40877:
							case 40879:
							case 40881:
							case 40885:
							case 40891:
							case 40893:
							case 40909:
							case 40962:
							case 40982:
							case 40986:
							case 41079:
							case 41091:
							case 65535:
								// Every command in this group goes to ActivitySelect, whatever
								// targetActivity holds.
								ActivitySelect.onReceive(cmd, bytData);
								break;

							case 41015:
								onReceive(cmd,bytData);
								break;

							case 40992:
							case 41045:
								ActivitySetting.onReceive(cmd, bytData);
								break;

							case 41089:
								if (MainProtocol.targetActivity == 11) {
									ActivityChangeSetPwd.onReceive(cmd, bytData);
								}else{
									Logger.d("MainFreeView# pass set pwd resp from preview");
								}
								break;

							case 40886:
								Logger.d("MainFreeView# HEART_BIT");
								// Answered at once, from the receiver thread, with 40887 and no
								// payload.
								MainProtocol.send(40887, null, -1);
								break;

							case 40998:
								// The 40998 payload is parsed in onReceive, which forwards file
								// names through handler2.
								onReceive(cmd,bytData);
								break;
						}
					}
				}
			} catch (Exception e) {
				// Any exception lands here, including the EOFException thrown when the stream ends
				// inside a payload. The alert is posted to a handler so that the dialog is built
				// on that handler's thread. The socket and both streams are then closed.
				Logger.e("MainFreeView# Receive error = " + e);
				String[] strData = new String[2];
				strData[0] = mContext.getResources().getString(R.string.file_list_title);
				strData[1] = mContext.getResources().getString(R.string.file_list_title2);
				Message message = displayAlertFileDownFailHandler.obtainMessage();
				message.obj = strData;
				displayAlertFileDownFailHandler.sendMessage(message);
				try {
					// Closing happens only when a socket exists. An IOException from any close is
					// printed, and the thread then ends.
					if (MainProtocol.mSock != null) {
						MainProtocol.mSock.close();
						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}

	};

	/**
	 * Lets the receiver thread show its failure alert on this handler's thread. obj is a String
	 * array holding the title and the text.
	 */
	Handler displayAlertFileDownFailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strData = (String[])msg.obj;
			displayFileDownAlert(strData[0], strData[1]);
		}
	};



	/**
	 * Frame handler, fed once per frame by the render thread. The first frame dismisses the
	 * preparing dialog and sets wifi_level_flag, so the 20-second check passes. Then backbit is
	 * shown, mirrored when flag_CH and camreversed_flag are both 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPreparingDialog != null){
				if(mPreparingDialog.isShowing()){
					mPreparingDialog.dismiss();
					wifi_level_flag =true;
					Logger.d("MainFreeView# onFreeView WiFiLevelCheck true");
				}
			}

			// The render thread may have set backbit to null after its loop ended; in that case
			// nothing is drawn.
			if(backbit != null) {
				if (flag_CH == 2) {
					if (camreversed_flag == 2) {
						if (ORIENTATION_FLAG == 1) {
							// Windowed mode mirrors a fixed 780x560 region, which is the whole
							// windowed bitmap. Full screen mirrors the bitmap at its own size. A
							// new mirrored bitmap is allocated for each frame.
							sideInversionImg = Bitmap.createBitmap(backbit, 0, 0, 780, 560, sideInversion, false);    //좌우 반전
						} else {
							sideInversionImg = Bitmap.createBitmap(backbit, 0, 0, backbit.getWidth(), backbit.getHeight(), sideInversion, false);    //좌우 반전
						}
						tmpIv.setImageBitmap(sideInversionImg);
						tmpIv.invalidate();
						camreversed_flag = 2;
					} else {
						tmpIv.setImageBitmap(backbit);
						tmpIv.invalidate();
					}
				} else {
					tmpIv.setImageBitmap(backbit);
					tmpIv.invalidate();
				}
			}
		}
	};

	/**
	 * This handler passes a file name from the list reply to the list screen selected by
	 * targetActivity. arg1 is the record state computed in onReceive, and count_filedown is a
	 * running index that is never reset here.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String filename=null;
			int ch;

			filename = (String) msg.obj;
			ch = msg.arg1;
			Logger.e("Hanul msg.arg1: " + msg.arg1);

			Logger.e("addItems handler2 REGULAR 11: "+ MainProtocol.targetActivity);

			if (filename != null) {
				Logger.e("addItems handler2 REGULAR 22 : "+ MainProtocol.targetActivity);
				if(MainProtocol.targetActivity == 6){
					count_filedown=count_filedown+1;
					MainFileListView_blackbox2.liststart(filename,ch,count_filedown);
				}else if(MainProtocol.targetActivity == 7){
					count_filedown=count_filedown+1;
					MainFileListView_blackbox3.liststart(filename,ch,count_filedown);
				}else if(MainProtocol.targetActivity == 8){
					count_filedown=count_filedown+1;
					MainFileListView_blackbox2.liststart(filename,ch,count_filedown);
				}else if(MainProtocol.targetActivity == 9){
					count_filedown=count_filedown+1;
					MainFileListView_blackbox5.liststart(filename,ch,count_filedown);
				}
			}
		}
	};

	/**
	 * Any message shows the preparing dialog on this handler's thread, and the new dialog replaces
	 * mPreparingDialog.
	 */
	final Handler handler88 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mesg = getResources().getString(R.string.preview_video_preparing);
			mPreparingDialog = ProgressDialog.show(mContext, "", mesg, true);
		}
	};

	/**
	 * obj is the new mVoiceRecordState: true shows icon_video_sound_off_normal and false shows
	 * icon_video_sound_on_normal2. The handler re-enables the button, which onCreateView and
	 * onClick disable until a reply arrives.
	 */
	static final Handler buttonUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((Boolean)msg.obj) {
				Drawable mVoiceRecDrawable = mContext.getResources().getDrawable(
						R.drawable.icon_video_sound_off_normal);

				mButtonVoiceRecord.setBackground(mVoiceRecDrawable);
			} else {
				Drawable mVoiceRecDrawable = mContext.getResources().getDrawable(
						R.drawable.icon_video_sound_on_normal2);

				mButtonVoiceRecord.setBackground(mVoiceRecDrawable);
			}

			mButtonVoiceRecord.setEnabled(true);
		}
	};

	/**
	 * obj true shows icon_cam_leftreversed and false shows icon_cam_right_reversed. Callers send
	 * false only when camreversed_flag is 2 on channel 2.
	 */
	static final Handler buttonReversedUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((Boolean)msg.obj) {
				Drawable reversedDrawable = mContext.getResources().getDrawable(
						R.drawable.icon_cam_leftreversed);

				mButtonCamReversed.setBackground(reversedDrawable);
			} else {
				Drawable reversedDrawable = mContext.getResources().getDrawable(
						R.drawable.icon_cam_right_reversed);

				mButtonCamReversed.setBackground(reversedDrawable);
			}
		}
	};

	/**
	 * obj is a String array with the title first and then the text. The confirm button of this
	 * alert only re-enables the voice button.
	 */
	static final Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strData = (String[])msg.obj;
			displayInfoAlert(strData[0], strData[1]);
		}
	};

	/**
	 * Takes the same String array form. The confirm button of displayErrorAlert ends the process.
	 */
	static final Handler displayErrorAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strData = (String[])msg.obj;
			displayErrorAlert(strData[0], strData[1]);
		}
	};

	/**
	 * SocketConnect uses this when a connection fails. The alert behaves like displayErrorAlert.
	 */
	static final Handler displayErrorSocketAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strData = (String[])msg.obj;
			displayErrorSocketAlert(strData[0], strData[1]);
		}
	};



	/**
	 * obj is the label text for tvCh.
	 */
	static final Handler textViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String)msg.obj;
			tvCh.setText(str);
		}
	};

	/**
	 * readFrameTimeoutProcess posts to this from the render thread.
	 */
	static final Handler displayRenderTimeoutAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			displayRenderTimeoutAlert();
		}
	};

	Boolean bOrientation = false;
	public static int flag_all=0;

	SurfaceHolder.Callback m_cbSurfaceHolder = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Wires up views and listeners, restores the mirror setting and publishes mContext. Video does
	 * not start here; it starts after the socket handshake that onResume begins.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the display on while the stream is shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mView = inflater.inflate(R.layout.activity_freeview, container, false);
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mView.setFocusableInTouchMode(true);//fragment의 key이벤트 인식을 위해
		mView.requestFocus();// fragment의 key이벤트 인식을 위해
		// The first back press opens the exit dialog and is consumed. While that dialog is open,
		// further back presses fall through. HOME is always consumed.
		mView.setOnKeyListener(new View.OnKeyListener() {//하드웨어 백버튼 이벤트 처리
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(!m_bOnceButton) {
						String title = getResources().getString(R.string.app_exit);
						String message = getResources().getString(R.string.app_exit_quest);
						String strYes = getResources().getString(R.string.action_yes);
						String strNo = getResources().getString(R.string.action_no);

						new AlertDialog.Builder(MainActivity.mContext)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

										MainProtocol.CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
										mIpCamStop.setIndex(0);

										// Yes sends 41022 with index 0, closes the socket through
										// MainProtocol.finishSocket and kills the process. Unlike
										// onKeyDown, it leaves Wi-Fi on.
										MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

										MainProtocol.finishSocket();

										android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
									}
								})
								.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										m_bOnceButton = false;
									}
								}).create().show();

						m_bOnceButton = true;

						return true;
					}else{
						return false;
					}
				}else if(keyCode == KeyEvent.KEYCODE_HOME){
					return true;
				}
				return false;
			}
		});

		// This allows network calls on the main thread. SocketConnect and MainProtocol.send are
		// invoked from main-thread handlers.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Must be set before any static handler or static alert runs, since they all read this
		// field.
		mContext = getContext();

		mButtonVoiceRecord = (Button) mView.findViewById(R.id.edit_button);
		mButtonVoiceRecord.setOnClickListener(this);
		// Stays disabled until the 41013 config reply arrives and buttonUpdateHandler re-enables
		// it. Meanwhile mVoiceRecordState starts as true.
		mButtonVoiceRecord.setEnabled(false);
		mVoiceRecordState = true;

		mTopRelativeLayout = (RelativeLayout) mView.findViewById(R.id.main_top_relativelayout);
		mTempLinearLayout = (LinearLayout) mView.findViewById(R.id.main_bottom);
		mBottomLinearLayout = (LinearLayout) mView.findViewById(R.id.main_bottom_linearlayout);
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.FrameLayout01);
		// Lets mReceiver send the clock once for this view.
		mIsTimeSaved = false;
		// Created here because onResume posts mWiFiLevelUpdate to it and onPause removes it again.
		WiFiLevelUpdateHandler = new Handler();
		mButtonPhoto = (Button) mView.findViewById(R.id.edit_button2);
		mButtonPhoto.setOnClickListener(this);

		mButtonCamReversed = (Button) mView.findViewById(R.id.edit_button3);
		mButtonCamReversed.setOnClickListener(this);

		mButtonFullScreen = (Button) mView.findViewById(R.id.btn_full_screen);
		mButtonFullScreen.setOnClickListener(this);

		mButtonPhoto = (Button) mView.findViewById(R.id.edit_button4);
		mButtonPhoto.setOnClickListener(this);
		iv_rec = (ImageView) mView.findViewById(R.id.live_rec);
		tvSsid = (TextView) mView.findViewById(R.id.main_ssid);
		tvCh = (TextView) mView.findViewById(R.id.main_ch);
		wifiManager2 = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);


		sideInversion = new Matrix();
		sideInversion.setScale(-1, 1);

		SharedPreferences pref = getActivity().getSharedPreferences("seve_camreversed", Context.MODE_PRIVATE);
		if(pref!=null)
		{
			// A missing preference gives 1, the unmirrored setting.
			camreversed_flag = pref.getInt("seve_camreversed", 1);
		}

		wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();

		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}


	/**
	 * An orientation change brings the mode in line with it: landscape goes full screen and
	 * portrait goes back to windowed mode; a mode that already matches is kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreen_flag == 0) {
			FullScreenRotate();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullscreen_flag == 1) {
			FullScreenRotate();
		}
	}

	@Override
	public void onClick(View v) {

		int textId = v.getId();
		// For every button, a click that Utils.duplicateClickCheck reports as a duplicate is
		// ignored.
		boolean m_bDuplicateClick = Utils.duplicateClickCheck();
		if(m_bDuplicateClick){
			return;
		}
		if (textId == R.id.edit_button2) {
			// Works only on the device network. It sends 41014 with a type index of 4 and an extra
			// index of 0, the same payload that edit_button4 sends with 40904.
			if (Objects.equals(ipAddress, MainProtocol.SERVERIP)) {
				CNSSimpleIndex type = new CNSSimpleIndex();
				type.setIndex(4);

				CNSSimpleIndex extra = new CNSSimpleIndex();
				extra.setIndex(0);
				MainProtocol.sendData(41014, type.getBytes(), extra.getBytes(), 0);
			} else {
				String msg = getResources().getString(R.string.wifi_connection_required);
				Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}

		if (textId == R.id.edit_button3) {
			// This button is not gated by the network check. On channel 1 it only shows a toast
			// and resets the icon. On channel 2 it toggles camreversed_flag between 1 and 2,
			// updates the icon and saves the value with commit, which writes before returning.
			if(flag_CH==1)
			{
				String msg = getResources().getString(R.string.preview_cam_revers);
				Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
				toast.show();
				Message message = buttonReversedUpdateHandler.obtainMessage();
				message.obj = true;
				buttonReversedUpdateHandler.sendMessage(message);
			}
			else
			{
				// Example: flag 1 becomes 2, the icon message carries false and 2 is saved, so the
				// next frame on channel 2 is drawn mirrored.
				if (camreversed_flag==1)
				{
					camreversed_flag=2;
					Message message = buttonReversedUpdateHandler.obtainMessage();
					message.obj = false;
					buttonReversedUpdateHandler.sendMessage(message);
					{
						SharedPreferences pref = getActivity().getSharedPreferences("seve_camreversed", Context.MODE_PRIVATE);
						if(pref!=null)
						{
							SharedPreferences.Editor edit = pref.edit();
							edit.putInt("seve_camreversed", 2);
							edit.commit();
						}
					}
				}
				else
				{
					camreversed_flag=1;
					Message message = buttonReversedUpdateHandler.obtainMessage();
					message.obj = true;
					buttonReversedUpdateHandler.sendMessage(message);
					SharedPreferences pref = getActivity().getSharedPreferences("seve_camreversed", Context.MODE_PRIVATE);
					if(pref!=null)
					{
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("seve_camreversed", 1);
						edit.commit();
					}
				}
			}
		} else if (textId == R.id.btn_full_screen) {
			// screenRes and res must already be set by screen_mode; otherwise these ratios throw a
			// NullPointerException. fullscreen_flag tracks the mode, where 0 means windowed and 1
			// means full screen.
			if (Objects.equals(ipAddress, MainProtocol.SERVERIP)) {
				if (fullscreen_flag==0)
				{
					if (freeviewstop_flag==0)
					{
						// The landscape request may lead to onConfigurationChanged. By then
						// fullscreen_flag is already 1, because this click finishes on the main
						// thread first, so that callback does not toggle back.
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mTopRelativeLayout.setVisibility(View.GONE);
						mTempLinearLayout.setVisibility(View.GONE);
						mBottomLinearLayout.setVisibility(View.GONE);
						MainActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
						// Example: screenRes 1080x1920 and res 1280x720 give a width ratio of
						// 0.84375 and a height ratio of about 2.67.
						widthScaledRatio = 1.0f * screenRes[0] / res[0];
						heightScaledRatio = 1.0f * screenRes[1] / res[1];
						// Setting ORIENTATION_FLAG and bOrientation tells the render thread to
						// allocate a 1280x720 bitmap and call naSetup before its next frame.
						ORIENTATION_FLAG = 2;
						width = 1280;
						height = 720;
						bOrientation = true;
						viewzoom(0);
						fullscreen_flag = 1;
					}
				}
				else if (fullscreen_flag==1)
				{
					if (freeviewstop_flag==0)
					{
						// This branch does not change the requested orientation.
						mTempLinearLayout.setVisibility(View.VISIBLE);
						mTopRelativeLayout.setVisibility(View.VISIBLE);
						mBottomLinearLayout.setVisibility(View.VISIBLE);
						MainActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
						widthScaledRatio = 1.0f * screenRes[0] / res[0];
						// With the sizes from the example above, the halved height ratio is about
						// 1.33.
						heightScaledRatio = 1.0f * screenRes[1] / res[1] / 2;
						width = 780;
						height = 560;
						bOrientation = true;
						ORIENTATION_FLAG = 1;
						viewzoom(1);
						fullscreen_flag = 0;
					}
				}
			}
		} else if (textId == R.id.edit_button) {
			if (Objects.equals(ipAddress, MainProtocol.SERVERIP)) {
				// Stays disabled until the 40974 reply or the failure alert re-enables it. Index 0
				// is sent while mVoiceRecordState is true and index 1 while it is false. The reply
				// flips the state in onReceive.
				mButtonVoiceRecord.setEnabled(false);

				MainProtocol.CNSSimpleIndex mVoiceRecordReq = new CNSSimpleIndex();
				if (mVoiceRecordState) {
					mVoiceRecordReq.setIndex(0);
				} else {
					mVoiceRecordReq.setIndex(1);
				}

				if (MainProtocol.send(40973, mVoiceRecordReq.getBytes(), 0) < 0) {
					displayInfoAlert(getResources().getString(R.string.preview_voice_record_title),
							getResources().getString(R.string.preview_voice_record_error));
				}
			} else {
				String msg = getResources().getString(R.string.wifi_connection_required);
				Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}

		if (textId == R.id.edit_button4) {
			if (Objects.equals(ipAddress, MainProtocol.SERVERIP)) {
				CNSSimpleIndex type = new CNSSimpleIndex();
				type.setIndex(4);

				CNSSimpleIndex extra = new CNSSimpleIndex();
				extra.setIndex(0);
				// Same payload as edit_button2, sent with command 40904. Its 40905 reply sets
				// m_photo in onReceive.
				MainProtocol.sendData(40904, type.getBytes(), extra.getBytes(), 0);

				Timer timer = new Timer();
				TimerTask myTimerTask = new TimerTask() {
					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {

							public void run() {

							}
						});
					}
				};
				timer.schedule(myTimerTask, 1000);

			} else {
				String msg = getResources().getString(R.string.wifi_connection_required);
				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Toggles full screen for a device rotation. Unlike the button, it reads a fresh video size
	 * and screen size first and requests no orientation. A null video size or a different network
	 * only shows the Wi-Fi toast.
	 */
	public void FullScreenRotate()
	{
		res = naGetVideoRes();
		screenRes = getScreenRes();
		if (res != null && Objects.equals(ipAddress, MainProtocol.SERVERIP)) {
			if (fullscreen_flag==0)
			{
				if (freeviewstop_flag==0)
				{
					mTopRelativeLayout.setVisibility(View.GONE);
					mTempLinearLayout.setVisibility(View.GONE);
					mBottomLinearLayout.setVisibility(View.GONE);
					MainActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
					widthScaledRatio = 1.0f * screenRes[0] / res[0];
					heightScaledRatio = 1.0f * screenRes[1] / res[1];
					ORIENTATION_FLAG = 2;
					width = 1280;
					height = 720;
					bOrientation = true;
					viewzoom(0);
					fullscreen_flag = 1;
				}
			}
			else if (fullscreen_flag==1)
			{
				if (freeviewstop_flag==0)
				{
					mTempLinearLayout.setVisibility(View.VISIBLE);
					mTopRelativeLayout.setVisibility(View.VISIBLE);
					mBottomLinearLayout.setVisibility(View.VISIBLE);
					MainActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
					widthScaledRatio = 1.0f * screenRes[0] / res[0];
					heightScaledRatio = 1.0f * screenRes[1] / res[1] / 2;
					width = 780;
					height = 560;
					bOrientation = true;
					ORIENTATION_FLAG = 1;
					viewzoom(1);
					fullscreen_flag = 0;
				}
			}
		}
		else{
			String msg = getResources().getString(R.string.wifi_connection_required);
			Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private boolean mVoiceRecordState;


	/**
	 * Connects through SocketConnect on whatever thread runs it. On success it sends 41018 with
	 * index 1 at once, and 41022 (type 4, extra 1) 500 ms later. Creating that Handler needs a
	 * Looper on the running thread. Any exception is swallowed, and the finally block interrupts
	 * t, ignoring any exception.
	 */
	private class TCPclient implements Runnable
	{
		public void run() {
			try {
				SocketConnect();
				if(wifi_connecterror_flag)
				{
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
							mIpCamStart.index = 4;
							CNSSimpleIndex retData = new CNSSimpleIndex();
							retData.index = 1;
							Logger.e("Hanul ACTIVITY_ID_PREVIEW 1010");

							if (MainProtocol.sendData(41022, mIpCamStart.getBytes(), retData.getBytes(), 0) < 0) {
								return;
							} else {
								Logger.d("#### " + getClass().getName() + "NAT_CMD_NET_CONNECT_STATE \u0458\u0454\u00b0\u0448");
							}
						}
					}, 500);

					CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
					mIpCamStart.index = 1;
					Logger.e("Hanul ACTIVITY_ID_PREVIEW 1111");

					if (MainProtocol.send(41018, mIpCamStart.getBytes(), 0) < 0) {
					} else {
						Logger.d("#### " + getClass().getName() + "\u00b7\u2116\u0414\u042a\u00b5\u0435\u0457\u0412 \u0458\u0454\u00b0\u0448");
					}
				}
			} catch (Exception e) {
			}
			finally {
				try {
					t.interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Opens the shared socket only when none exists or it is not connected. The connect uses a
	 * 3000 ms timeout that blocks the calling thread. On any exception, it clears
	 * wifi_connecterror_flag and posts the socket error alert, whose confirm button ends the
	 * process.
	 */
	public void SocketConnect(){

		try {
			WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			if(MainProtocol.mSock == null || !MainProtocol.mSock.isConnected())
			{
				MainProtocol.mSock = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(MainProtocol.SERVERIP, MainProtocol.SERVERPORT);
				MainProtocol.mSock.connect(socketAddress, 3000);

				MainProtocol.m_out_stream = new BufferedOutputStream(MainProtocol.mSock.getOutputStream());
				MainProtocol.m_in_stream = MainProtocol.mSock.getInputStream();

				// Started only after both streams exist, because the loop reads m_in_stream at
				// once.
				mCheckRecv.start();
				wifi_connecterror_flag = true;
			}
			else
			{
				// With a live socket, only the orientation is released; wifi_connecterror_flag
				// keeps its old value.
				Objects.requireNonNull(getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	//Rotate
			}

		} catch (Exception e) {
			Logger.d("MainFreeView# Socket connect error = " + e);
			wifi_connecterror_flag = false;
			String[] strData = new String[2];
			strData[0] = mContext.getResources().getString(R.string.wifi_connect_error5);
			strData[1] = mContext.getResources().getString(R.string.wifi_connect_error6);
			Message message = displayErrorSocketAlertHandler.obtainMessage();
			message.obj = strData;
			displayErrorSocketAlertHandler.sendMessage(message);

		}
	}

	/**
	 * Shown after the receiver thread fails. Confirm starts MainActivity, finishes this activity,
	 * closes the socket if one exists and kills the process.
	 */
	public void displayFileDownAlert(String sTitle, String sText) {
		String strConfirm = MainActivity.mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mContext);
		alertDialogBuilder.setMessage(sText).setCancelable(false).setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent mintent = new Intent(mContext,MainActivity.class);
						mContext.startActivity(mintent);
						getActivity().finish();
						if (MainProtocol.mSock != null) {
							MainProtocol.finishSocket();
						}
						android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
					}
				});

		AlertDialog alertDialog;
		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(sTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Returns the width and height of the default display in pixels, as getSize reports them, so
	 * the two values swap when the device rotates.
	 */
	private int[] getScreenRes()
	{
		int[] res = new int[2];

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		res[0] = size.x;
		res[1] = size.y;

		return res;
	}

	/**
	 * Starts the video in this order: native init with one retry, sizes and ratios for windowed
	 * mode, the zoomable image view, the first 780x560 bitmap, native setup, the render thread and
	 * the blinking record icon. If init fails twice, it dismisses the preparing dialog, shows the
	 * play-failed alert and starts nothing.
	 */
	public void screen_mode()
	{

		Logger.d("MainFreeView# ffmpeg start");
		int ret = naInit("abc", "abc", "a", 0);
		// nainit 함수가 실패했을 경우 재시도
		if (ret < 0) {
			// Blocks the calling thread, here the handler thread of mReceiver, for one second
			// before the single retry.
			SystemClock.sleep(1000);
			ret = naInit("abc", "abc", "a", 0);
			Logger.d("MainFreeView# nainit \u0410\u0437\u0405\u0413\u0410\u042b");
		}
		Logger.d("MainFreeView# ret = " + ret);
		if (ret < 0) {
			Logger.d("MainFreeView# nainit failed!!");
			if (mPreparingDialog != null)
				mPreparingDialog.dismiss();
			displayPlayFailedAlert(
					mContext.getResources().getString(R.string.preview_error_title),
					mContext.getResources().getString(R.string.preview_error_play_failed));
			return;
		}
		int[] res = naGetVideoRes();
		this.res = res;
		screenRes = getScreenRes();
		widthScaledRatio = 1.0f * screenRes[0] / res[0];
		// Windowed mode halves the height ratio, the same as the windowed branch of the
		// full-screen toggle.
		heightScaledRatio = 1.0f * screenRes[1] / res[1] / 2;
		width = 780;
		height = 560;
		tmpIv = (ImageView)mView.findViewById(R.id.musicimage);

		Log.d("MYROWAN", "screen_mode: " + screenRes[0] + "," +screenRes[1] + "," + res[0] + "," + res[1]);

		// PhotoViewAttacher adds zoom and pan to tmpIv, with the image stretched to fill it.
		// viewzoom replaces this attacher after 250 ms.
		mAttacher = new PhotoViewAttacher(tmpIv);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

		Log.d("MYROWAN", "screen_mode: " + width + "," +height);
		backbit = Bitmap.createBitmap(width , height , Bitmap.Config.ARGB_8888);
		viewzoom(1);
		// naSetup gets the same size as backbit before any frame is rendered, as the render thread
		// does after each reallocation.
		naSetup(width , height );
		freeviewstop_flag2 = 1;
		// Setting the flag to 0 before onFreeView is what lets the new render loop run.
		freeviewstop_flag = 0;
		onFreeView();

		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(1000); //You can manage the blinking time with this parameter
		anim.setInterpolator(new LinearInterpolator());
		// Fades the record icon in over one second and restarts the fade with no end.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		iv_rec.startAnimation(anim);
	}

	/**
	 * Sends the phone's local date and time as a CNSTime with command 40977. It does so only when
	 * the year is 2014 to 2037 and every field is in range; otherwise nothing is sent.
	 */
	public void setTime() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January becomes 1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		if(year <= 2037 && year >= 2014
				&& month <= 12 && month >= 1
				&& day <= 31 && day >= 1
				&& hour <= 23 && hour >= 0
				&& minute <= 59 && minute >= 0
				&& second <= 59 && second >= 0)
		{
			CNSTime mSetTime = new CNSTime();
			mSetTime.setYear(year);
			mSetTime.setMonth(month);
			mSetTime.setDay(day);
			mSetTime.setHour(hour);
			mSetTime.setMinute(minute);
			mSetTime.setSecond(second);

			Logger.d("MainFreeView# #### Set Time = " + year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second + " ####");
			Logger.e("Hanul NAT_CMD_SET_TIME 33");
			MainProtocol.send(40977, mSetTime.getBytes(), 0);

		}else{
			Logger.d("MainFreeView# get time failed");
		}
	}
	/**
	 * Starts the render thread. While freeviewstop_flag is 0, it renders into backbit and posts
	 * each frame to handler. It then posts one blank bitmap, stops the native decoder and ends. An
	 * exception is printed and the outer loop re-enters the render loop, so the thread can only
	 * end after the flag has stopped rendering.
	 */
	protected void onFreeView() {

		new Thread() {
			public void run() {
				while (true) {
					try {
						while (freeviewstop_flag == 0) {
							// A mode change reallocates backbit at 780x560 or 1280x720 and resets
							// the native size before the next frame. naSetup uses width and
							// height, which the toggles set to match.
							if (bOrientation) {
								if (ORIENTATION_FLAG == 1){
									backbit = Bitmap.createBitmap(780, 560, Bitmap.Config.ARGB_8888);
								}else{
									backbit = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
								}
								naSetup(width, height);
								bOrientation = false;
							}
							// A negative result means no frame arrived in time. The flag check
							// stops a stop requested elsewhere from also raising the timeout
							// alert.
							if (renderFrame(backbit) < 0)

							{
								Logger.d("MainFreeView# read frame timeout.. stop rendering!!");

								if(freeviewstop_flag == 0)
									readFrameTimeoutProcess();
							}
							else
							{
								handler.sendEmptyMessage(0);
							}
						}
						Logger.d("MainFreeView# \u0405\u0417\u0405\u0413\u00b0\u0408 \u0410\u0437\u00bb\u044d renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u0431");
						// Posts a blank bitmap of the current size so that the last frame does not
						// stay on screen.
						backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						handler.sendEmptyMessage(0);
						naStop();

						// The reference is dropped, not recycled. The frame handler skips drawing
						// while it is null.
						if (backbit != null && !backbit.isRecycled()) backbit = null;
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the render thread. Setting the flag first makes the loop end after this pass; then a
	 * blank frame and the timeout alert are posted.
	 */
	public void readFrameTimeoutProcess() {
		freeviewstop_flag = 1;

		backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		handler.sendEmptyMessage(0);
		displayRenderTimeoutAlertHandler.sendEmptyMessage(0);
	}

	/**
	 * Both dialog helpers build the preparing dialog on the UI thread and store it in
	 * mPreparingDialog, where the frame handler and the error paths dismiss it. ViewDialog needs
	 * the fragment attached for getResources, while FileDownDialog uses mContext.
	 */
	public void ViewDialog() {
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				String MESG = getResources().getString(R.string.preview_video_preparing);
				mPreparingDialog = ProgressDialog.show(mContext, "", MESG, true);
			}
		});
	}

	public void FileDownDialog() {
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				String MESG = mContext.getResources().getString(R.string.preview_video_preparing);
				mPreparingDialog = ProgressDialog.show(mContext, "", MESG, true);
			}
		});
	}

	/**
	 * Shows the current SSID in tvSsid. It does so first when the supplicant state is COMPLETED,
	 * then again whenever an active network exists, which also stores the SSID in
	 * MainProtocol.WIFI_SSID. With no active network, that field is left unchanged.
	 */
	public void SsidInfo(){

		final ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		Context context = getActivity().getApplicationContext();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
			String ssidName = wifiManager.getConnectionInfo().getSSID();
			tvSsid.setText(ssidName);
			tvSsid.setTextSize(15);
		}
		if (networkInfo != null) {
			String sid = wifiManager.getConnectionInfo().getSSID();

			// A null SSID shows the Wi-Fi-required text, and null is still stored in
			// MainProtocol.WIFI_SSID.
			if (sid != null) {
				tvSsid.setText(sid);
			}else{
				String msg = getResources().getString(R.string.wifi_connection_required);
				tvSsid.setText(msg);
			}
			MainProtocol.WIFI_SSID = sid;
		}
	}

	/**
	 * Shown after a frame timeout. Confirm sends 41022 with index 0, closes the socket if one
	 * exists, turns Wi-Fi off if it is on and kills the process. Like the other static alerts, it
	 * needs mContext to be set.
	 */
	public static void displayRenderTimeoutAlert() {
		String strConfirm = mContext.getResources().getString(R.string.action_confirm);
		String strMsg = mContext.getResources().getString(R.string.preview_error_wifi_level_failed);
		String strTitle = mContext.getResources().getString(R.string.preview_error_title);


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setMessage(strMsg)
				.setCancelable(false)
				.setPositiveButton(strConfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
								mIpCamStop.setIndex(0);
								if (MainProtocol
										.send(41022,
												mIpCamStop.getBytes(), -1) < 0) {
									Logger.d("MainFreeView# WIFI \u0457\u00ac\u00b0\u0431\u0410\u041c \u0417\u041a\u0457\u0434 \u0417\u0425\u0491\u041f\u0491\u0429. \u0411\u0455\u00b7\u0431 \u0405\u0417\u0416\u0420");
								} else {
									Logger.d("MainFreeView# WIFI \u0457\u00ac\u00b0\u0431\u0410\u041c \u0417\u041a\u0457\u0434 \u0417\u0425\u0491\u041f\u0491\u0429. \u0411\u0455\u00b7\u0431 \u0458\u0454\u00b0\u0448");
								}

								if (MainProtocol.mSock != null) {
									MainProtocol.finishSocket();
								}
								if (wifiManager2 != null) {
									if (wifiManager2.isWifiEnabled()) {
										wifiManager2.setWifiEnabled(false);
									}
								}
								android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
							}
						});


		AlertDialog alertDialog;

		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(strTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Its confirm button re-enables the voice button whatever the alert is about, camera-change
	 * errors included.
	 */
	public static void displayInfoAlert(String sTitle, String sText) {

		String strConfirm = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(sText).setCancelable(false).setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mButtonVoiceRecord.setEnabled(true);
					}
				});

		AlertDialog alertDialog;
		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(sTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Confirm runs the same shutdown as displayRenderTimeoutAlert: 41022 with index 0, the socket
	 * closed, Wi-Fi off and the process killed.
	 */
	public static void displayErrorAlert(String sTitle, String sText) {
		String strConfirm = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(sText).setCancelable(false).setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
						mIpCamStop.setIndex(0);
						MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

						if (MainProtocol.mSock != null) {
							MainProtocol.finishSocket();
						}
						if (wifiManager2 != null) {
							if (wifiManager2.isWifiEnabled()) {
								wifiManager2.setWifiEnabled(false);
							}
						}
						android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
					}
				});

		AlertDialog alertDialog;
		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(sTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Behaves exactly like displayErrorAlert, but has its own handler for socket failures.
	 */
	public static void displayErrorSocketAlert(String sTitle, String sText) {
		String strConfirm = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage(sText).setCancelable(false).setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
						mIpCamStop.setIndex(0);
						MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

						if (MainProtocol.mSock != null) {
							MainProtocol.finishSocket();
						}
						if (wifiManager2 != null) {
							if (wifiManager2.isWifiEnabled()) {
								wifiManager2.setWifiEnabled(false);
							}
						}
						android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
					}
				});

		AlertDialog alertDialog;

		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(sTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}


	/**
	 * Handles replies meant for this screen on the receiver thread, so view changes go through the
	 * handlers. Fields such as mVoiceRecordState and flag_CH are written here and read on the main
	 * thread.
	 */
	public void onReceive(int cmd, byte[] bytData) {

		switch (cmd) {
			// Config reply: its mute value becomes mVoiceRecordState and sets the voice icon. Then
			// 8193 is sent with index 4, and the channel label and mirror icon are set for
			// flag_CH.
			case 41013:
				CNSConfig mConfig = new CNSConfig();
				mConfig.setBytes(bytData);
				mVoiceRecordState = mConfig.getMute();

				Message muteMessage = buttonUpdateHandler.obtainMessage();
				muteMessage.obj = mVoiceRecordState;
				buttonUpdateHandler.sendMessage(muteMessage);

				CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
				mIpCamStart.index = 4;
				Logger.e("Hanul ACTIVITY_ID_PREVIEW 44");

				if (MainProtocol.send(8193, mIpCamStart.getBytes(), 0) < 0) {
				} else {
					Logger.d("#### " + getClass().getName() + "IpCamStart \u0458\u0454\u00b0\u0448");
				}
				if (flag_CH == 2)
				{
					Message message = textViewUpdateHandler.obtainMessage();
					message.obj = mContext.getResources().getString(R.string.blackbox_view_camera_rear);
					textViewUpdateHandler.sendMessage(message);

					if(camreversed_flag == 2){
						Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
						iconMessage.obj = false;
						buttonReversedUpdateHandler.sendMessage(iconMessage);
					}else{
						Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
						iconMessage.obj = true;
						buttonReversedUpdateHandler.sendMessage(iconMessage);
					}
				}
				else
				{
					Message message = textViewUpdateHandler.obtainMessage();
					message.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
					textViewUpdateHandler.sendMessage(message);

					Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
					iconMessage.obj = true;
					buttonReversedUpdateHandler.sendMessage(iconMessage);
				}
				break;



			case 40974:
				CNSResult mResult = new CNSResult(bytData);
				if (mResult.getResult() < 0) {
					String[] strData = new String[2];
					strData[0] = mContext.getResources().getString(R.string.preview_voice_record_title);
					strData[1] = mContext.getResources().getString(R.string.preview_voice_record_error);

					Message message = displayAlertHandler.obtainMessage();
					message.obj = strData;
					displayAlertHandler.sendMessage(message);

				} else {
					// Example: a state of true means index 0 was sent. A result of 0 or more flips
					// the state to false and the icon to icon_video_sound_on_normal2.
					if (mVoiceRecordState)
						mVoiceRecordState = false;
					else
						mVoiceRecordState = true;

					Message message = buttonUpdateHandler.obtainMessage();
					message.obj = mVoiceRecordState;
					buttonUpdateHandler.sendMessage(message);
				}

				break;


			case 40905:
				CNSResult mResult2 = new CNSResult(bytData);
				if (mResult2.getResult() >= 0) {
					m_photo = 1;
				}
				break;

			case 40998:
				String payloadText = new String(bytData);
				file_stae = payloadText;
				// Payloads under 8 bytes stop here, before the last-page check, so the list
				// screen's progress dialog stays up.
				if (bytData.length < 8) {
					break;
				}
				if (file_stae.length() >= 25) {
					file_stae = file_stae.substring(24, 25);
				}
				int iCount = 0;
				byte[] bytTotalSize = new byte[4];
				// The first 4 bytes are the total count and the next 4 bytes the current index,
				// both read with Utils.byteArrayToInt_Little.
				System.arraycopy(bytData, iCount, bytTotalSize, 0, 4);
				int nTotalSize = Utils.byteArrayToInt_Little(bytTotalSize);
				iCount += 4;
				byte[] bytIndex = new byte[4];
				System.arraycopy(bytData, iCount, bytIndex, 0, 4);
				int nIndex = Utils.byteArrayToInt_Little(bytIndex);
				iCount += 4;
				Log.d("File List:", "total = " + nTotalSize + " current = " + nIndex + " data length = " + bytData.length);
				if (iCount < bytData.length) {
					// Entries are 32 bytes long and start at offset 8. The first 21 characters of
					// an entry are the file name, and the byte at offset 31 is its state. Example:
					// a 72-byte payload has entries at 8 and 40; the one at 40 is used because 71
					// is below 72, but with 70 bytes it is skipped.
					for (int i = iCount; i < bytData.length; i = i + 32) {
						String strFilePath = "";

						// payloadText offsets count chars, which match byte offsets only while
						// every byte decodes to one char.
						if (i + 31 < bytData.length && i + 21 <= payloadText.length()) {
							strFilePath = payloadText.substring(i, i + 21);
							byte list_state = bytData[i+31];
							Log.d("File List: ",strFilePath+", "+file_stae+", "+list_state);
							// Only names starting with the character 2 are forwarded. A state byte
							// of 0 maps to arg1 1, and any other value maps to 2.
							if(strFilePath.substring(0,1).equals("2")) {
								Message entryMessage = handler2.obtainMessage();
								entryMessage.obj = strFilePath;
								if(list_state==0) {
									entryMessage.arg1 = 1;
								}else{
									entryMessage.arg1 = 2;
								}
								handler2.sendMessage(entryMessage);
							}
						}
					}
				}
				// The last page closes the progress dialog. Example: a total of 3 and an index of
				// 2 give 3 >= 3. Values 6 and 8 both go to MainFileListView_blackbox2, matching
				// handler2.
				if ((nIndex + 1) >= nTotalSize) {

					Log.d("GET_FILE_LIST_RESP", "MainFreeView# current = " + nIndex + " total = " + nTotalSize);

					if (MainProtocol.targetActivity == 6) {
						MainFileListView_blackbox2.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 7) {
						MainFileListView_blackbox3.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 8){
						MainFileListView_blackbox2.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 9){
						MainFileListView_blackbox5.mProgressDialog2.dismiss();
					}
				}

				break;

			// Camera-switch reply. A negative result shows an alert and the
			// blackbox_view_camera_front label but leaves flag_CH as it was. Otherwise flag_CH
			// flips between 1 and 2, and the label and mirror icon follow.
			case 41015:
				CNSResult mCamResult = new CNSResult(bytData);
				if (mCamResult.getResult() < 0) {
					String[] strData = new String[2];
					strData[0] = mContext.getResources().getString(R.string.cam_change_title);
					strData[1] = mContext.getResources().getString(R.string.cam_change_error);

					Message message = displayAlertHandler.obtainMessage();
					message.obj = strData;
					displayAlertHandler.sendMessage(message);

					Message labelMessage = textViewUpdateHandler.obtainMessage();
					labelMessage.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
					textViewUpdateHandler.sendMessage(labelMessage);
				} else {
					if (flag_CH == 1)
					{
						flag_CH = 2;
						Message labelMessage = textViewUpdateHandler.obtainMessage();
						labelMessage.obj = mContext.getResources().getString(R.string.blackbox_view_camera_rear);
						textViewUpdateHandler.sendMessage(labelMessage);
						if(camreversed_flag == 2){
							Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
							iconMessage.obj = false;
							buttonReversedUpdateHandler.sendMessage(iconMessage);
						}else{
							Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
							iconMessage.obj = true;
							buttonReversedUpdateHandler.sendMessage(iconMessage);
						}
					}
					else
					{
						flag_CH = 1;
						Message labelMessage = textViewUpdateHandler.obtainMessage();
						labelMessage.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
						textViewUpdateHandler.sendMessage(labelMessage);

						Message iconMessage = buttonReversedUpdateHandler.obtainMessage();
						iconMessage.obj = true;
						buttonReversedUpdateHandler.sendMessage(iconMessage);
					}
				}
				break;

			case 41023:
				// A negative targetActivity drops the reply.
				if(MainProtocol.targetActivity < 0){
					return;
				}
				Logger.e("Hanul NAT_CMD_NET_CONNECT_STATE_RESP");
				CNSResult mResult4 = new CNSResult(bytData);
				// A negative result sets mAnotherPhone so that WiFiLevelCheck stays silent, and
				// the error alert ends the process on confirm. Result 0 sends 41012 with no
				// payload, and results 2 and 3 show their own error alerts. Any other value does
				// nothing.
				if (mResult4.getResult() < 0) {
					Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 \u0405\u0417\u0416\u0420");
					if (mPreparingDialog != null){
						mPreparingDialog.dismiss();
					}
					String[] strData = new String[2];
					strData[0] = mContext.getResources().getString(R.string.preview_error_title);
					strData[1] = mContext.getResources().getString(R.string.preview_error_noentry_already_connected);

					mAnotherPhone = 1;
					Message message = displayErrorAlertHandler.obtainMessage();
					message.obj = strData;
					displayErrorAlertHandler.sendMessage(message);
				} else {
					if (mResult4.getResult() == 0) {
						Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 \u0458\u0454\u00b0\u0448");
						Logger.e("Hanul ACTIVITY_ID_PREVIEW 55");
						MainProtocol.send(41012, null, 0);
					}else if (mResult4.getResult() == 2) {
						if (mPreparingDialog != null){
							mPreparingDialog.dismiss();
						}
						Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 \u0410\u0437\u00bb\u044d\u0411\u042f");
						String[] strData = new String[2];
						strData[0] = mContext.getResources().getString(R.string.preview_error_title);
						strData[1] = mContext.getResources().getString(R.string.preview_error_noentry_playback);

						Message message = displayErrorAlertHandler.obtainMessage();
						message.obj = strData;
						displayErrorAlertHandler.sendMessage(message);
					} else if (mResult4.getResult() == 3) {
						if (mPreparingDialog != null){
							mPreparingDialog.dismiss();
						}
						String[] strData = new String[2];
						strData[0] = mContext.getResources().getString(R.string.preview_error_title);
						strData[1] = mContext.getResources().getString(R.string.preview_error_noentry_view_photo);

						Message message = displayErrorAlertHandler.obtainMessage();
						message.obj = strData;
						displayErrorAlertHandler.sendMessage(message);
					}
				}
				break;
		}
	}


	public void onStart() {
		Logger.d("#### " + getClass().getName() + "::onStart ####");
		super.onStart();
	}

	/**
	 * On the device network, this shows the preparing dialog, arms the 20-second check and
	 * connects on the main thread after 500 ms. After the connect, 41022 (type 4, extra 1) follows
	 * 1000 ms later and 41018 with index 1 follows 1500 ms later. On any other network, it shows
	 * the Wi-Fi-required text and the Wi-Fi error dialog.
	 */
	public void onResume() {
		Logger.d("#### " + getClass().getName() + "::onResume ####");
		super.onResume();
		// Set to true here, and set to false by the buttons that open the Wi-Fi settings.
		MainProtocol.OnStopFlag = true;
		wifi_level_flag =false;
		WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getDhcpInfo().gateway;
		// The gateway int holds the first dotted part in its lowest byte. Each shift and mask
		// takes one byte, and the mask keeps every part in the range 0 to 255 even when the int is
		// negative.
		ipAddress = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Logger.d("#### " + getClass().getName() + " ipAddress = " + ipAddress);

		SsidInfo();

		final ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		Context context = getActivity().getApplicationContext();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String sid = wifiManager.getConnectionInfo().getSSID();

		if (Objects.equals(ipAddress, MainProtocol.SERVERIP)){

			FileDownDialog();

			WiFiLevelUpdateHandler.postDelayed(mWiFiLevelUpdate, 20000);

			Handler mHandler1 = new Handler();
			mHandler1.postDelayed(new Runnable() {
				public void run() {
					SocketConnect();
					//네트워크에 연결되어있고, 해당 소켓이 정상적으로 연결 되었을때
					if(wifi_connecterror_flag) {
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
								mIpCamStart.index = 4;
								CNSSimpleIndex retData = new CNSSimpleIndex();
								retData.index = 1;
								Logger.e("Hanul ACTIVITY_ID_PREVIEW 66");
								if (MainProtocol.sendData(41022, mIpCamStart.getBytes(), retData.getBytes(), 0) < 0) {
								} else {
									Logger.d("#### " + getClass().getName() + "NAT_CMD_NET_CONNECT_STATE \u0458\u0454\u00b0\u0448");
								}
							}
						}, 1000);

						Handler mHandlerCameraCheck = new Handler();
						mHandlerCameraCheck.postDelayed(new Runnable() {
							public void run() {
								CNSSimpleIndex mIpCamStart = new CNSSimpleIndex();
								mIpCamStart.index = 1;
								Logger.e("Hanul ACTIVITY_ID_PREVIEW 77");
								if (MainProtocol.send(41018, mIpCamStart.getBytes(), 0) < 0) {
								} else {
									Logger.d("#### " + getClass().getName() + " \u00b7\u2116\u0414\u042a\u00b5\u0435\u0457\u0412 \u0458\u0454\u00b0\u0448");
								}
							}
						}, 1500);
					}
				}
			}, 500);

		}else{
			String msg = getResources().getString(R.string.wifi_connection_required);
			tvSsid.setText(msg);
			if (mPreparingDialog != null){
				mPreparingDialog.dismiss();
			}
			Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
			toast.show();
			Logger.d("SSID \u0491\u042e\u00b6\u04431111111111");
			WiFi_Error_box();
		}

	}

	/**
	 * Stops the render thread through freeviewstop_flag and cancels the pending 20-second check.
	 * On the device network, it sends 41018 with index 1 at once and 8194 with no payload 1500 ms
	 * later. The socket is left open.
	 */
	public void onPause() {
		Logger.d("#### " + getClass().getName() + "onPause");
		super.onPause();
		freeviewstop_flag =1;
		if(WiFiLevelUpdateHandler != null) {
			WiFiLevelUpdateHandler.removeCallbacks(mWiFiLevelUpdate);
		}

		WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getDhcpInfo().gateway;
		String gatewayAddress = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		if (Objects.equals(gatewayAddress, MainProtocol.SERVERIP)){

			Handler mHandler5 = new Handler();
			mHandler5.postDelayed(new Runnable() {
				public void run() {
					Logger.e("Hanul ACTIVITY_ID_PREVIEW 88");
					if (MainProtocol.send(8194, null, 0) < 0) {
					} else {
						Logger.d("#### " + getClass().getName() + " \u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u0455\u00b7\u0431");
					}
				}
			}, 1500);

			MainProtocol.CNSSimpleIndex mVoiceRecordReq = new CNSSimpleIndex();
			mVoiceRecordReq.index = 1;
			Logger.e("Hanul ACTIVITY_ID_PREVIEW 99");
			if (MainProtocol.send(41018, mVoiceRecordReq.getBytes(), 0) < 0) {
			} else {
				Logger.d("#### " + getClass().getName() + " \u00b7\u2116\u0414\u042a\u00b5\u0435 OFF \u0458\u0454\u00b0\u0448");
			}
		}
	}

	public void onStop() {
		Logger.d("#### " + getClass().getName() + "::onStop ####");
		super.onStop();
	}


	public void onDestroy() {
		Logger.d("#### " + getClass().getName() + "::onDestroy ####");
		super.onDestroy();
	}

	/**
	 * HOME does nothing. BACK opens the exit dialog, whose Yes button stops the stream, closes the
	 * socket, turns Wi-Fi off and kills the process. Any other key does all of that at once,
	 * without asking.
	 */
	public void onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_HOME:

				return;

			case KeyEvent.KEYCODE_BACK:

				String title = getResources().getString(R.string.app_exit);
				String message = getResources().getString(R.string.app_exit_quest);
				String strYes = getResources().getString(R.string.action_yes);
				String strNo = getResources().getString(R.string.action_no);

				new AlertDialog.Builder(MainActivity.mContext)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

						MainProtocol.CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
						mIpCamStop.setIndex(0);

						MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

						MainProtocol.finishSocket();

						if (wm != null && wm.isWifiEnabled()) {
							wm.setWifiEnabled(false);
						}
						android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
					}
				}).setNegativeButton(strNo, null).show();

				return;

			default: {
				// any other key stops the stream and exits
				WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				MainProtocol.CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
				mIpCamStop.setIndex(0);

				MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

				MainProtocol.finishSocket();

				if (wm.isWifiEnabled()) {
					wm.setWifiEnabled(false);
				}
				android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
				return;
			}
		}

	}

	/**
	 * An instance method, so the fragment must be attached for getResources and getContext.
	 * Confirm runs the same shutdown as the static error alerts.
	 */
	public void displayPlayFailedAlert(String sTitle, String sText) {
		String strConfirm = getResources().getString(R.string.action_confirm);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(sText).setCancelable(false).setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						CNSSimpleIndex mIpCamStop = new CNSSimpleIndex();
						mIpCamStop.setIndex(0);
						MainProtocol.send(41022, mIpCamStop.getBytes(), -1);

						if (MainProtocol.mSock != null) {
							MainProtocol.finishSocket();
						}
						if (wifiManager2 != null) {
							if (wifiManager2.isWifiEnabled()) {
								wifiManager2.setWifiEnabled(false);
							}
						}
						android.os.Process.killProcess(android.os.Process.myPid()); // 프로세스 강제 종료
					}
				});

		AlertDialog alertDialog;

		alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(sTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Shown by onResume when the gateway is not the device. Its left button opens the Wi-Fi
	 * settings and its right button only closes it. The title is a fixed literal and the message
	 * comes from resources.
	 */
	public void WiFi_Error_box(){
		String titleWiFiError = "[\u0491\u0429\u0410\u041c\u0455\u0443\u00b7\u041e\u00b1\u0427 \u0411\u00a6\u0451\u0441]";
		String msgWiFiError = mContext.getResources().getString(R.string.preview_wifi_error_box_title);

		mCustomDialog = new CustomDialog(getContext(), titleWiFiError, msgWiFiError, leftListener, rightListener);
		mCustomDialog.show();

	}

	/**
	 * Turns Wi-Fi on if it is off, closes the dialog, clears MainProtocol.OnStopFlag and then
	 * opens the system Wi-Fi settings as a new task.
	 */
	private View.OnClickListener leftListener = new View.OnClickListener() {
		public void onClick(View v) {
			Logger.e("wifi \u0491\u0429\u0410\u041c\u0455\u0443\u00b7\u041e\u00b1\u0427 \u0457\u00ac\u00b0\u0431 \u2116\u0446\u0416\u00b0 \u0415\u00ac\u0451\u0407");
			WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (wifi!=null) {
				if (wifi.isWifiEnabled() == false) {
					wifi.setWifiEnabled(true);
				}
			}

			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}

			MainProtocol.OnStopFlag = false;
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			Logger.e("wifi \u0491\u0429\u0410\u041c\u0455\u0443\u00b7\u041e\u00b1\u0427 \u0413\u043b\u0458\u0422 \u2116\u0446\u0416\u00b0 \u0415\u00ac\u0451\u0407");
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
		}
	};

	/**
	 * Acts only on imageViewDialog. alert must be non-null by then, because its negative button is
	 * set first.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.imageViewDialog)  {
				alert.setNegativeButton(android.R.string.cancel, null);

				WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				if (wifi != null && wifi.isWifiEnabled() == false) {
					wifi.setWifiEnabled(true);
				}

				MainProtocol.OnStopFlag = false;
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
		}
	};

	/**
	 * Runs 20 seconds after onResume unless onPause has removed it. If no frame has been shown
	 * yet, it dismisses the preparing dialog and shows the play-failed alert, except when
	 * mAnotherPhone is 1.
	 */
	public void WiFiLevelCheck() {
		if(!wifi_level_flag) {
			Logger.d("#### " + getClass().getName() + " WiFiLevelCheck");
			if (mPreparingDialog != null){
				mPreparingDialog.dismiss();
			}
			if (mAnotherPhone != 1){
				displayPlayFailedAlert(
						mContext.getResources().getString(R.string.preview_error_title),
						mContext.getResources().getString(R.string.preview_error_wifi_level_failed));
			}else{
				Logger.e("mAnotherPhone"+mAnotherPhone);
			}

		}else{
			Logger.d("#### "+getClass().getName() + " WiFiLevelCheck \u0458\u0454\u00b0\u0448");
		}
	}

	Runnable mWiFiLevelUpdate = new Runnable() {
		@Override
		public void run() {
			WiFiLevelCheck();
		}
	};

	/**
	 * Sets width and height for the render thread: 1280x720 for 0 and 780x560 for any other value.
	 * After 250 ms it attaches a new PhotoViewAttacher to tmpIv with FIT_XY, so screen_mode must
	 * already have set tmpIv.
	 */
	public void viewzoom(int view_flag){
		if (view_flag == 0) {
			Logger.e("Hanul view_flag == 0");
			width = 1280;
			height = 720;
			Handler handlerFull = new Handler();
			handlerFull.postDelayed(new Runnable() {
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}, 250);
		} else {
			Logger.e("Hanul view_flag == 1");
			width = 780;
			height = 560;
			Handler handlerZoom = new Handler();
			handlerZoom.postDelayed(new Runnable() {
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

				}
			}, 250);
		}
	}
}
