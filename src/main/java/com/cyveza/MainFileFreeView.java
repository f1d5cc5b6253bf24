/*
 * Plays one recorded file streamed from the server at MainProtocol.SERVERIP. It sends a binary
 * play request, decodes video frames through native methods into a bitmap shown in an ImageView,
 * and writes 16-bit PCM audio from a separate socket to an AudioTrack in step with the displayed
 * frames. onCreate reads the file index, state letter and channel from the intent and picks 30 or
 * 25 fps pacing; one second later Fileview sends the request and schedules the audio, GPS,
 * G-sensor and decoder start-up on timers. The render thread started by onFreeView posts each
 * frame to the UI thread and bumps mCurrentFrame, and the audio thread reads that counter to
 * release one chunk per four frames. The static filefreeviewstop_flag2 is the shared stop signal
 * that ends both loops, which then close the sockets and finish.
 */
package com.cyveza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyveza.utils.Logger;
import com.cyveza.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MainFileFreeView extends Activity implements View.OnClickListener
{

	/**
	 * Frame bitmap shared by the render thread, which fills it through renderFrame, and the UI
	 * thread, which shows it; created in screen_mode at the fixed 720x640 size passed to naSetup,
	 * and nulled in onDestroy, which stops both users.
	 */
	Bitmap backbit;


	/**
	 * Shared stop signal: 0 while playing, nonzero once back is pressed or the decoder reports the
	 * end; the audio loop exits on it and the render loop tears down sockets and the decoder.
	 * Reset to 0 in onCreate because, being static, it keeps its value across activity instances.
	 */
	public static int filefreeviewstop_flag2 = 0;
	/**
	 * Frame periods in microseconds; divided by TIME_BASE they give whole milliseconds, 33300/1000
	 * = 33 and 40000/1000 = 40, since long division drops the remainder.
	 */
	private static final int INTERVAL_FOR_30FPS = 33300;
	private static final int INTERVAL_FOR_25FPS = 40000;
	/**
	 * Static because the static setDurationHandler also converts frame counts to seconds with it;
	 * set in onCreate from file_ch.
	 */
	private static int framesPerSecond=30;
	private Handler mHandler;
	private long TIME_BASE = (long)1000;
	/**
	 * Milliseconds between rendered frames; this initial 40 is overwritten in onCreate according
	 * to file_ch.
	 */
	private long mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
	/**
	 * Time the previous frame was due, in milliseconds; the render loop sleeps until mInterval has
	 * passed from it.
	 */
	private long mOldTime = 0;
	private long mCurTime = 0;
	/**
	 * Frames displayed so far; incremented on the UI thread after each shown frame, it drives the
	 * seek bar and gates audio writes, and is guarded by syncObj in currentFrameIns and
	 * isAudioWrite.
	 */
	private int mCurrentFrame;
	private int mDuration;
	ImageView tmpIv;
	ProgressBar asyncProgressBar;
	BufferedReader mReader;
	BufferedWriter mWriter;
	private ProgressDialog mProgressDialog;
	int file_index;
	String file_stae;
	int file_ch;
	private static Context mContext = null;
	Socket mSock = null;
	public static String filename2 = null;
	public static String filechannele = null;
	String mRecvData = "";
	StringTokenizer st;
	byte [] readsize = new byte[1024];
	byte [] readchannle = new byte[1024];
	int data_size = 0;
	int db_ch = 0;

	// audio 관련
	Socket socketAudio = null;
	private BufferedOutputStream out_audio;
	private InputStream in_audio;

	boolean audio_flag = false;

	/**
	 * Bytes per audio chunk and the AudioTrack buffer size; 8000 Hz mono 16-bit audio is 16000
	 * bytes per second, so the values set in onCreate, 2144 and 2560, last about 134 ms and 160
	 * ms, close to four frames at 30 and 25 fps.
	 */
	private static int minBufferSize = 2048;
	private static AudioTrack myAudioTrack;
	/**
	 * Audio chunks in arrival order; mCheckRecv appends and mAudioRender removes from the head, so
	 * the list is synchronized for both threads. Emptied in closeAudioTrack.
	 */
	private List<byte[]> mAudioQueue2 = Collections.synchronizedList(new LinkedList<byte[]>());
	private boolean mAudioStarted = false;
	/**
	 * Frame count at which the next chunk may be written; starts at 4 and rises by 4 per granted
	 * write.
	 */
	private int mFrameCnt = 4 ;            // 오디오 쓰기 프레임 간격

	// GPS 관련
	Socket socketGps = null;
	private InputStream inGps;

	// GSensor 관련
	Socket socketGSensor = null;
	private InputStream inGSensor;


	Handler seekbarUpdateHandler = null;
	PhotoViewAttacher mAttacher;

	int old_width;
	int old_height;

	Boolean bOrientation = false;

	int width;
	int height;
	float widthScaledRatio;
	float heightScaledRatio;

	/**
	 * Navigation bar height in pixels, or 0 when the platform dimension is not found; added to the
	 * image height in screen_mode.
	 */
	int deviceHeight = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_filefreeview);
		Logger.e("MainFileFreeView onCreate");

		mContext = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Permits network calls on the main thread; onBtnConnect, GPSReader and GSensorReader open
		// sockets from Runnables posted to main-thread Handlers, which StrictMode would otherwise
		// reject.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		mHandler = new Handler();

		// Static stop flags are cleared so a value left by an earlier activity does not make the
		// new audio and render loops exit at once.
		filefreeviewstop_flag2 = 0;
		MainFreeView.freeviewstop_flag2 = 0;
		MainProtocol.OnStopFlag = false;

		// Shows the preparing dialog; checkUpdate2, Counter and the render loop dismiss it later.
		FilListDialog();

		checkUpdate2.start();

		// start timer!
		Counter counter = new Counter();
		// Counter shows the failure alert after about twenty seconds unless onFreeView or
		// screen_mode's failure path clears videoStarted first.
		counter.start();

		// 네비게이션 바 높이를 얻어오기
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			deviceHeight = resources.getDimensionPixelSize(resourceId);
			Logger.e("deviceHeight = " + deviceHeight);
		}

		Intent i = new Intent(this.getIntent());
		file_index = i.getIntExtra("file_index", 0);
		// getExtras() must be non-null, and file_stae should be one of I, E, P or J: Fileview
		// encodes only those letters, and J skips audio and hides the seek bar.
		file_stae = i.getExtras().getString("file_stae");
		file_ch = i.getIntExtra("file_ch", 0);

		Log.e("MSKIM" , "file_index = " + file_index);
		Log.e("MSKIM" , "file_stae = " + file_stae);
		Log.e("MSKIM" , "file_ch = " + file_ch);

		// Channel 0 uses 30 fps pacing with 2144-byte audio chunks, any other channel 25 fps with
		// 2560-byte chunks; both must be set before the AudioTrack below, which is sized from
		// minBufferSize.
		if(file_ch == 0) {
			mInterval = INTERVAL_FOR_30FPS / TIME_BASE;
			framesPerSecond = 30;
			minBufferSize = 2144;
		}
		else {
			mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
			framesPerSecond = 25;
			minBufferSize = 2560;
		}

		Log.e("MSKIM", "play interval = " + mInterval);
		// Streaming track for 8000 Hz mono 16-bit PCM; it is only created here, and mAudioRender
		// calls play once the first frame has been shown.
		myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize,
				AudioTrack.MODE_STREAM);

		Logger.e("audio minbuffer size = " + minBufferSize);

		// initControls reads file_stae, so it must run after the extras are read.
		initControls();

		// Fileview is delayed one second; its own timers then add 1.5 s before the audio
		// connection and 2 s before the decoder starts.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Fileview(file_index, file_stae, file_ch);
			}
		}, 1000);

	}

	/**
	 * Connects to the GPS port and starts the reader thread once; a Thread object cannot be
	 * started twice, hence the NEW check. Connection failures are swallowed, leaving GPS unread.
	 */
	private void GPSReader()
	{
		try {
			socketGps = new Socket(MainProtocol.SERVERIP, MainProtocol.GPSPORT);

			inGps  = socketGps.getInputStream();

			if(GPSReaderRun.getState() == Thread.State.NEW) {
				GPSReaderRun.start();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Same pattern as GPSReader, for the G-sensor port.
	 */
	private void GSensorReader()
	{
		try {
			socketGSensor = new Socket(MainProtocol.SERVERIP, MainProtocol.GSENSORPORT);

			inGSensor  = socketGSensor.getInputStream();

			if(GSensorReaderRun.getState() == Thread.State.NEW) {
				GSensorReaderRun.start();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Opens the audio socket and starts mCheckRecv to fill the audio queue. If the connection
	 * fails, the audio render thread is interrupted instead.
	 */
	private void onBtnConnect(){
		try {
			socketAudio = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);

			out_audio  = new BufferedOutputStream(socketAudio.getOutputStream());
			in_audio  = socketAudio.getInputStream();


			Logger.e("#### thread state = " + mCheckRecv.getState());

			if(mCheckRecv.getState() == Thread.State.NEW) {
				mCheckRecv.start();
			}
		}
		catch (Exception e) {
			mAudioRender.interrupt();		// audio thread 강제 죽임
		}
	}

	/**
	 * Called on the UI thread after each displayed frame; the lock keeps the increment atomic
	 * against isAudioWrite on the audio thread.
	 */
	public void currentFrameIns(){
		synchronized (syncObj) {
			mCurrentFrame++;
		}
	}

	/**
	 * Grants one audio write per four frames and advances the threshold each time it answers true.
	 * If audio lags, successive calls catch up: with mCurrentFrame 10 and mFrameCnt 4, calls
	 * return true at thresholds 4 and 8, then false once it reaches 12.
	 */
	public boolean isAudioWrite() {
		synchronized (syncObj) {
			if(mAudioStarted && !mAudioQueue2.isEmpty() && mCurrentFrame >= mFrameCnt){
				mFrameCnt += 4;
				return true;
			}
		}

		return false;
	}

	private Object syncObj = new Object();

	/**
	 * Audio output loop: starts the track once the first frame has been shown, then writes the
	 * head chunk whenever isAudioWrite allows it and pauses 20 ms. It runs until the stop flag is
	 * set, the track is gone or the thread is interrupted, then closes the track.
	 */
	private Thread mAudioRender = new Thread()
	{
		public void run()
		{
			while(!Thread.interrupted()) {

				if(filefreeviewstop_flag2 == 0 && myAudioTrack != null) {
					if(!mAudioStarted && mCurrentFrame > 0) {
						myAudioTrack.play();
						mAudioStarted = true;
					}

					if(isAudioWrite()) {
						byte[] bytes_pkg = mAudioQueue2.get(0);

						// The chunk leaves the queue only if all its bytes were accepted;
						// otherwise it stays at the head for the next granted write.
						if(myAudioTrack.write(bytes_pkg, 0, bytes_pkg.length) == bytes_pkg.length)
							mAudioQueue2.remove(0);

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							// An interrupt landing in the sleep is consumed here and clears the
							// interrupted status, so the loop then goes on until the stop flag or
							// a null track ends it.
							Logger.d("e = " + e.toString());
						}
					}
				} else break;
			}

			closeAudioTrack();

		}
	};

	/**
	 * Flushes, stops and releases the track and nulls the static reference, which also makes any
	 * later pass of the audio loop exit; the null check makes a second call do nothing to the
	 * track.
	 */
	public void closeAudioTrack() {
		Logger.d("audio track close");
		if(myAudioTrack != null) {
			myAudioTrack.flush();
			myAudioTrack.stop();
			myAudioTrack.release();
			myAudioTrack = null;
		}

		// 종료시 비운다.
		if ( !mAudioQueue2.isEmpty() ) mAudioQueue2.clear();
	}


	/**
	 * Reads the audio socket in chunks of exactly minBufferSize bytes, looping over short reads,
	 * and queues each full chunk. At end of stream a partly filled final chunk is dropped and the
	 * thread ends; a read error, such as the render thread closing the socket, ends it through the
	 * catch.
	 */
	private Thread mCheckRecv = new Thread()
	{
		public void run()
		{
			int recv_pos;
			byte [] recvdata;
			int readlen = 0;
			try {
				Logger.e("\u0451\u00ae\u00b5\u0435 \u0405\u0413\u0410\u042b");
				while (true) {
					recv_pos = 0;
					recvdata = new byte[minBufferSize];

					while(recv_pos < minBufferSize) {
						readlen = in_audio.read(recvdata, recv_pos, (minBufferSize - recv_pos));

						if(readlen <= 0)
							break;
						recv_pos += readlen;
					}
					if(readlen <= 0)
						break;

					mAudioQueue2.add(recvdata);
				}

			} catch (Exception e) {
				Logger.d("\u0457\u0410\u00b5\u0440\u0457\u0410 Receive error");

				mCheckRecv.interrupt();
			}
		}
	};

	/**
	 * Drains the GPS socket in minBufferSize chunks until end of stream or an error, such as the
	 * close in the render loop's teardown.
	 */
	private Thread GPSReaderRun = new Thread()
	{
		public void run() {
			int recv_pos;
			byte[] recvdata;
			int readlen = 0;

			try {
				while(true) {
					recv_pos = 0;
					recvdata = new byte[minBufferSize];

					while(recv_pos < minBufferSize) {
						readlen = inGps.read(recvdata, recv_pos, (minBufferSize - recv_pos));
						if(readlen <= 0) break;
						recv_pos += readlen;
					}

					if(readlen <= 0) break;
				}
			}
			catch(Exception e) {
				GPSReaderRun.interrupt();
			}
		}
	};

	/**
	 * Same read loop as GPSReaderRun, for the G-sensor socket.
	 */
	private Thread GSensorReaderRun = new Thread()
	{
		public void run() {
			int recv_pos;
			byte[] recvdata;
			int readlen = 0;

			try {
				while(true) {
					recv_pos = 0;
					recvdata = new byte[minBufferSize];

					while(recv_pos < minBufferSize) {
						readlen = inGSensor.read(recvdata, recv_pos, (minBufferSize - recv_pos));
						if(readlen <= 0) break;
						recv_pos += readlen;
					}

					if(readlen <= 0) break;
				}
			}
			catch(Exception e) {
				GSensorReaderRun.interrupt();
			}
		}
	};

	/**
	 * Returns {width, height} in pixels from the default display's getSize; used to scale the
	 * video size in screen_mode, onConfigurationChanged and viewzoom.
	 */
	private int[] getScreenRes() {
		// get screen resolution.
		Display display = getWindowManager().getDefaultDisplay();

		int[] resolution_wh = new int[2];
		Point size = new Point();
		display.getSize(size);
		resolution_wh[0] = size.x;
		resolution_wh[1] = size.y;

		return resolution_wh;
	}

	/**
	 * Initialises the native decoder, retrying once after a second if naInit returns a negative
	 * value. On a second failure it dismisses the dialog, stops the audio thread, shows an alert
	 * whose button finishes the activity, and clears videoStarted so Counter stops. On success it
	 * sizes the image view and starts rendering.
	 */
	public void screen_mode(){

		Logger.e("\u0416\u0414\u0410\u041f ffmpeg \u0405\u0413\u0410\u042b");

		int ret;

		if(file_ch == 1)
			ret = naInit("abc", "abc", "b", 1);
		else
			ret = naInit("abc", "abc", "b", 1);

		if (ret < 0) {
			SystemClock.sleep(1000);
			if(file_ch == 1)
				ret = naInit("abc", "abc", "b", 1);
			else
				ret = naInit("abc", "abc", "b", 1);
			Logger.d("\u0410\u0437\u0405\u0413\u00b5\u00b5 ");
		}

		Logger.d("ret = "+ret);

		if (ret < 0) {
			Logger.e("test nainit failed!!");

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			mAudioRender.interrupt();		// audio thread 강제 죽임

			displayPlayFailedAlert(getResources().getString(R.string.file_playback_title),
					getResources().getString(R.string.file_playback_error));

			videoStarted = false;
			return;
		}
		else {
			res = naGetVideoRes();

			screenRes = getScreenRes();

			// Get the scaled ratio of width/height
			widthScaledRatio = (screenRes[0] * 1.0f) / res[0];
			heightScaledRatio = (screenRes[1] * 1.0f) / res[1];

			Logger.d("res  =" + res);
			Logger.d("screenRes  =" + screenRes);

			// With a 1280x720 video on a 1080x1920 screen the ratios are 0.84375 and about 2.667,
			// giving width 1080 and height 1920: the scaled size equals the screen size, up to
			// float truncation.
			width = (int)(res[0] * widthScaledRatio);
			height = (int)(res[1] * heightScaledRatio);
			old_width = width;
			old_height = height;
			Logger.d("res[0] = " + res[0] + "  res[1] = " + res[1]);
			Logger.d("widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
			Logger.d("width = " + width + "  height = " + height);
		}

		// Decoder output and bitmap use 720x640; the screen-derived size survives only in
		// old_width and old_height, which position the view below.
		width = 720;
		height = 640;

		naSetup(width, height);


		if (filefreeviewstop_flag2 == 0) {
			// Skipped if playback was stopped during the startup delays, so no bitmap is made and
			// the render loop never starts.
			backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			tmpIv = (ImageView) findViewById(R.id.musicimage);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			tmpIv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();
			ViewGroup.LayoutParams vlp = tmpIv.getLayoutParams();

			tmpIv.setBackgroundColor(Color.BLACK);

			// With old_width 1080, old_height 1920 and a 126-pixel navigation bar, the view gets a
			// 360-pixel top margin and a height of 1023 pixels.
			lp.topMargin = old_width / 3;
			vlp.height = (old_height + deviceHeight) / 2;
			tmpIv.setLayoutParams(vlp);
			// Starts the render thread only after backbit exists, since the loop renders nothing
			// while it is null.
			onFreeView();

			bOrientation = true;
		}
	}

	/**
	 * Video {width, height} from naGetVideoRes and screen size from getScreenRes, shared by
	 * screen_mode, onConfigurationChanged and viewzoom's portrait Runnable.
	 */
	int[] res;
	int[] screenRes;

	/**
	 * Refreshes the video and screen sizes and relayouts the image for the new orientation through
	 * viewzoom; while naGetVideoRes returns null only the superclass call runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d("###onConfigurationChanged###");

		res = naGetVideoRes();

		screenRes = getScreenRes();

		if(res != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Logger.d("###  ORIENTATION_LANDSCAPE  ###");

				// Get the scaled ratio of width/height
				widthScaledRatio = (screenRes[0] * 1.0f) / res[0];
				heightScaledRatio = (screenRes[1] * 1.0f) / res[1];

				// Re-caculate the scaled width/height
				height = (int)(res[0] * widthScaledRatio);
				width = (int)(res[1] * heightScaledRatio);
				Logger.d("res[0] = " + res[0] + "  res[1] = " + res[1]);
				Logger.d("widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
				Logger.d("width = " + width + "  height = " + height);
				Logger.d("screen width = " + screenRes[0] + " screen height = " + screenRes[1]);

				// The computed sizes are only logged before being replaced by fixed values.
				width = 1280;
				height = 720;

				bOrientation = true;
				viewzoom(0);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				// Get the scaled ratio of width/height
				widthScaledRatio = (screenRes[0] * 1.0f) / res[0];
				heightScaledRatio = (screenRes[1] * 1.0f) / res[1];

				// Re-caculate the scaled width/height
				width = (int)(res[0] * widthScaledRatio);
				height = (int)(res[1] * heightScaledRatio);
				Logger.d("res[0] = " + res[0] + "  res[1] = " + res[1]);
				Logger.d("widthScaledRatio = " + widthScaledRatio + "  heightScaledRatio = " + heightScaledRatio);
				Logger.d("width = " + width + "  height = " + height);
				Logger.d("screen width = " + screenRes[0] + " screen height = " + screenRes[1]);

				width = 720;
				height = 640;

				bOrientation = true;

				viewzoom(1);

			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds and sends the play request for one file, then schedules audio, sensor and decoder
	 * start-up on main-thread timers. A send failure posts the file-download alert, but the timers
	 * are still scheduled.
	 */
	private void Fileview( int m_file_index, String file_stae, int m_file_ch) {

		Logger.e("Fileview m_file_index = " + m_file_index);
		Logger.e("Fileview file_stae = " + file_stae);
		Logger.e("Fileview m_file_ch = " + m_file_ch);

		// Request layout: 0x02 0x20 0x08 0x0C, three zeros, the state code (I=0, E=1, P=2, J=3),
		// three zeros, the file index little-endian, the channel, three zeros, 0x03, then a
		// checksum, 21 bytes in all. A state letter outside those four writes no state byte,
		// shifting the rest left by one.
		byte[] reqHeader = new byte[256];
		int cmd_pos = 0;
		reqHeader[0] = 0x02;
		reqHeader[1] = 0x20;
		cmd_pos += 2;
		reqHeader[cmd_pos++] = 0x08;
		reqHeader[cmd_pos++] = 0x0C;
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		if (file_stae.equals("I")) {
			reqHeader[cmd_pos++] = 0;
		} else if (file_stae.equals("E")) {
			reqHeader[cmd_pos++] = 1;
		} else if (file_stae.equals("P")) {
			reqHeader[cmd_pos++] = 2;
		} else if (file_stae.equals("J")) {
			reqHeader[cmd_pos++] = 3;
		}

		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		// Index 258 (0x102) is sent as 0x02 0x01 0x00 0x00.
		reqHeader[cmd_pos++] = (byte) ((m_file_index & 0xFF));
		reqHeader[cmd_pos++] = (byte) (((m_file_index >> 8) & 0xFF));
		reqHeader[cmd_pos++] = (byte) (((m_file_index >> 16) & 0xFF));
		reqHeader[cmd_pos++] = (byte) (((m_file_index >> 24) & 0xFF));
		reqHeader[cmd_pos++] = (byte) (m_file_ch);
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0;
		reqHeader[cmd_pos++] = 0x03;

		// XOR checksum over the header bytes
		reqHeader[cmd_pos] = reqHeader[0];
		for (int i = 1; i < cmd_pos; i++) {
			reqHeader[cmd_pos] ^= reqHeader[i];
		}

		MainProtocol.targetActivity = 10;

		try {

			// The checksum sits at position 20 and covers bytes 0 to 19, the 0x03 included; the
			// pre-increment turns its index into the length 21, so it is sent too.
			MainProtocol.sendBytes(reqHeader, ++cmd_pos);

		} catch (IOException e) {
			e.printStackTrace();
			String errorTitle = mContext.getResources().getString(R.string.file_playback_title);
			String errorText = mContext.getResources().getString(R.string.file_file_title2);
			String[] para = {errorTitle, errorText};

			Message message = displayAlertFileDownFailHandler.obtainMessage();
			message.obj = para;
			displayAlertFileDownFailHandler.sendMessage(message);

		}



		// State J plays without the audio thread, though onBtnConnect below still opens the audio
		// socket.
		if(!file_stae.equals("J")) {
			mAudioRender.start();
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {

				onBtnConnect();

			}
		}, 1500);


		// GPS and G-sensor streams are connected only for state E.
		if(file_stae.equals("E")) {
			new Handler().postDelayed(new Runnable() {
				public void run() {

					GPSReader();

				}
			}, 1500);

			new Handler().postDelayed(new Runnable() {
				public void run() {

					GSensorReader();

				}
			}, 1500);
		}

		// screen_mode runs 500 ms after the socket connections, so native init follows them.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				screen_mode();
			}
		}, 2000);

	}

	private static byte[] intToByteArray(int value) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.putInt(value); // java is big-endian
		b.order(ByteOrder.LITTLE_ENDIAN);
		return b.array();
	}

	/**
	 * Shows a non-cancelable alert built on MainActivity's context; its button reopens
	 * MainActivity, finishes this activity, closes the protocol socket and kills the process.
	 */
	public void displayFileDownAlert(String title, String message)	{

		String confirmText = MainActivity.mContext.getResources().getString(R.string.action_confirm);

		try	{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
			builder.setMessage(message).setCancelable(false).setPositiveButton(confirmText, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							Intent i = new Intent(MainFileFreeView.mContext, MainActivity.class);
							MainFileFreeView.mContext.startActivity(i);

							((MainFileFreeView) MainFileFreeView.mContext).finish();

							if (MainProtocol.mSock != null)	{
								MainProtocol.finishSocket();
							}

							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});

			AlertDialog alert = builder.create();
			alert.setTitle(title);
			alert.setIcon(R.drawable.ic_launcher);
			alert.show();
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}


	/**
	 * Receives a String[] {title, text} in msg.obj from Fileview's send failure and passes it to
	 * displayFileDownAlert.
	 */
	Handler displayAlertFileDownFailHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String s[] = (String[]) msg.obj;
			displayFileDownAlert(s[0], s[1]);
		}
	};

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (backbit != null) {
				tmpIv.setImageBitmap(backbit);
				tmpIv.invalidate();
				mOldTime = System.currentTimeMillis();
				mCurrentFrame++;
			}
		}
	};


	boolean videoStarted = true;

	int time_sec = 0;
	int time_sec_check = 0;

	// keeps the video-play stop flag set and closes the progress dialog after 6 seconds
	private Thread checkUpdate2 = new Thread()
	{
		public void run() {
			try {
				// Runs at most seven passes, counting 0 through 6, about seven seconds;
				// onFreeView's interrupt makes sleep throw into the catch and ends the thread
				// early. While it runs, onStop will perform its teardown.
				while (time_sec_check <= 6) {
					Thread.sleep(1000);
					MainProtocol.OnStopFlag_VideoPlay = true;
					Logger.e("time_sec_check =" + time_sec_check);
					time_sec_check++;

					if (time_sec_check == 6) {
						Logger.e("time_sec_check =" + time_sec_check);
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
					}
				}
			} catch (Exception e) {
				Logger.e("time_sec \u00a4\u00a7" + e);
			}
		}
	};

	// shows the playback failure alert after 20 seconds
	private Thread checkUpdate = new Thread()
	{
		public void run() {
			try {
				while (time_sec <= 21) {
					Thread.sleep(1000);
					time_sec++;

					if (time_sec == 20) {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();

						Message msg = playFailedAlertHandler.obtainMessage();
						playFailedAlertHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Logger.e("time_sec \u00a4\u00a7" + e);
			}
		}
	};

	final Handler playFailedAlertHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String title = getResources().getString(R.string.file_playback_title);
			String message = getResources().getString(R.string.file_playback_error);
			displayPlayFailedAlert2(title, message);
		}
	};

	/**
	 * Startup watchdog: counts once per second while videoStarted holds and, on reaching 20, after
	 * 19 sleeps, dismisses the dialog and posts the failure alert, then ends. onFreeView and
	 * screen_mode's failure path clear videoStarted to stop it.
	 */
	class Counter extends Thread {
		int count = 0;

		@Override
		public void run() {
			while(videoStarted) {
				count++;

				if(count == 20) {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();

					Message msg = playFailedAlertHandler.obtainMessage();
					playFailedAlertHandler.sendMessage(msg);
					break;
				}
				SystemClock.sleep(1000);
			}
		}
	}

	/**
	 * Starts the render thread: it stops checkUpdate2 and Counter, then loops decoding a frame
	 * into backbit, pacing to mInterval and posting the bitmap to the UI thread, until
	 * filefreeviewstop_flag2 turns nonzero, when it closes the sockets, stops the decoder and
	 * returns.
	 */
	protected void onFreeView() {
		new Thread() {
			public void run() {

				checkUpdate2.interrupt();

				videoStarted = false;

				while (true) {
					try {
						if(filefreeviewstop_flag2 != 0) {
							if(socketGSensor != null) {
								socketGSensor.close();
							}
							if(socketGps != null) {
								socketGps.close();
							}
							if(socketAudio != null) {
								socketAudio.close();
							}
							naStop();

							// For state J the thread returns without finishing the activity;
							// otherwise it waits 1.5 s, stops the seek-bar updates and finishes.
							if(!file_stae.equals("J")) {
								Thread.sleep(1500);

								if ( seekbarUpdateHandler != null ) seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);

								finish();
							}
							return;
						}
						if (backbit != null) {
							int naVideoStatus = renderFrame(backbit);

							// A negative render status ends playback: the stop flag makes the next
							// pass tear down, the seek bar is shown full, and clearing
							// OnStopFlag_VideoPlay keeps onStop from closing the connection and
							// Wi-Fi.
							if(naVideoStatus < 0) {
								MainProtocol.OnStopFlag_VideoPlay = false;
								filefreeviewstop_flag2 = 1;
								if(mSeekBar != null)
									mCurrentFrame = mSeekBar.getMax();
							}

							mCurTime = System.currentTimeMillis();
							// Pacing example: with mInterval 40 and the previous frame 10 ms ago,
							// the thread sleeps 30 ms and sets mOldTime to now plus 30, when the
							// frame was due; a late frame instead resets mOldTime to now.
							if(mCurTime - mOldTime < mInterval) {
								int sleepTime = (int)(mInterval - (mCurTime - mOldTime));
								if(sleepTime > 0){
									Thread.sleep(sleepTime);
								}
								mOldTime = mCurTime + (mInterval - (mCurTime - mOldTime));
							}
							else {
								mOldTime = mCurTime;
							}

							// The frame is counted only when shown on the UI thread, so audio and
							// the seek bar follow displayed rather than decoded frames.
							mHandler.post(new Runnable() {
								public void run() {
									if (backbit != null) {
										tmpIv.setImageBitmap(backbit);
										tmpIv.invalidate();
										currentFrameIns();
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Dismissed on every pass of the loop, from the render thread.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
			}
		}.start();
	}

	/**
	 * Back clears OnStopFlag_VideoPlay so onStop skips its teardown, and sets the stop flag so the
	 * render and audio loops close down; the superclass then handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			case KeyEvent.KEYCODE_BACK:
				MainProtocol.OnStopFlag_VideoPlay = false;
				filefreeviewstop_flag2 = 1;
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog is created inside the posted Runnable, so mProgressDialog stays null until it
	 * runs; every dismiss elsewhere checks for null.
	 */
	public void FilListDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				String loading = getResources().getString(R.string.file_play_preparing);
				mProgressDialog = ProgressDialog.show(MainFileFreeView.this, "", loading, true);
			}
		});
	}

	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	                                               int reqWidth, int reqHeight) {
		return null;
	}

	/**
	 * Scales so the longer side fits maxResolution, keeping the aspect ratio: 1920x1080 with 1280
	 * gives rate 0.6667 and 1280x720. A bitmap within the limit is passed to createScaledBitmap at
	 * its own size.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		if (width > height) {
			if (maxResolution < width) {
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		} else {
			if (maxResolution < height) {
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	private TextView mTextViewCurrentTime;
	/**
	 * Static so the static setDurationHandler can reach them; initControls must run before a
	 * duration message arrives.
	 */
	private static TextView mTextViewDuration;
	private static SeekBar mSeekBar;
	private LinearLayout mBottomControlBox;


	@Override
	public void onClick(View v) {
	}

	/**
	 * For state J hides the control box; otherwise zeroes the counters, blocks touches on the seek
	 * bar and starts the 500 ms update loop, whose maximum stays 0 until a duration arrives.
	 */
	public void initControls() {
		mBottomControlBox = (LinearLayout)findViewById(R.id.file_preview_bottom_controlbox);
		mSeekBar = (SeekBar)findViewById(R.id.file_preview_seekbar);
		mTextViewCurrentTime = (TextView)findViewById(R.id.file_preview_current_time);
		mTextViewDuration = (TextView)findViewById(R.id.file_preview_duration);

		if(file_stae.equals("J")) {
			mBottomControlBox.setVisibility(View.GONE);

		} else {
			mCurrentFrame = 0;
			mDuration = 0;

			mSeekBar.setOnTouchListener(mTouchListener);
			mSeekBar.setMax(0);
			mSeekBar.setProgress(0);

			seekbarUpdateHandler = new Handler();
			seekbarUpdateHandler.post(mRunSeekbarUpdate);


			mBottomControlBox.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Mirrors mCurrentFrame on the seek bar and the elapsed-time text every 500 ms once a duration
	 * has set the maximum; frame 750 at 25 fps shows 30 seconds. It re-posts itself until
	 * removeCallbacks in the render teardown or onDestroy.
	 */
	Runnable mRunSeekbarUpdate = new Runnable() {
		@Override
		public void run() {
			if (mSeekBar.getMax() != 0) {
				mSeekBar.setProgress(mCurrentFrame);
				mTextViewCurrentTime.setText(Utils.timeToText(mCurrentFrame / framesPerSecond));
			}

			if ( seekbarUpdateHandler != null )
				seekbarUpdateHandler.postDelayed(this, 500);
		}
	};

	/**
	 * Returns true for every event, consuming it, so the user cannot drag the seek bar; only
	 * mRunSeekbarUpdate moves it.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return true;
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		Logger.e("onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Teardown runs only while OnStopFlag_VideoPlay is set, that is, neither back was pressed nor
	 * playback ended: it sends command 41022 with index 0, closes the protocol socket and turns
	 * Wi-Fi off, then, unless mShareValue is 1, finishes MainActivity and kills the process at
	 * once; with mShareValue 1 it finishes and kills 1.5 s later.
	 */
	@Override
	protected void onStop() {
		Logger.e("#### " +this.getClass().getName()+ "::onStop() - OnStopFlag_VideoPlay: "+MainProtocol.OnStopFlag_VideoPlay);
		// "onStop()" can be called on diffrent cases. so if statement for those cases.
		if (MainProtocol.OnStopFlag_VideoPlay == true) {
			MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
			simpleIndex.setIndex(0);
			MainProtocol.send(41022, simpleIndex.getBytes(), -1);


			MainProtocol.finishSocket();

			SystemClock.sleep(100);

			WifiManager wifiManager = (WifiManager) this.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}

			if (MainFileListView2.mShareValue != 1) {
				Logger.e("mShareValue 99999_I: " + MainFileListView2.mShareValue);
				if (MainActivity.activity != null)
					MainActivity.activity.finish();

				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 1.5초 여유를 두고 App 종료..
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 1500);

				this.finish();
			}
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks stops the self-reposting seek-bar Runnable from touching views
		// after destruction.
		if ( seekbarUpdateHandler != null ) seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);

		if(backbit != null) backbit = null;

		super.onDestroy();
	}

	/**
	 * Used when naInit fails; its button only finishes this activity, while
	 * displayPlayFailedAlert2 also returns to MainActivity, closes the protocol socket and kills
	 * the process.
	 */
	public void displayPlayFailedAlert(String title, String message)	{
		String confirmText = getResources().getString(R.string.action_confirm);

		try	{
			if (mContext != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message).setCancelable(false).setPositiveButton(confirmText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								finish();
							}
						});

				AlertDialog alert = builder.create();
				alert.setTitle(title);
				alert.setIcon(R.drawable.ic_launcher);
				alert.show();
			}
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public void displayPlayFailedAlert2(String title, String message)	{
		String confirmText = getResources().getString(R.string.action_confirm);

		try	{
			if (mContext != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message).setCancelable(false).setPositiveButton(confirmText, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Intent i = new Intent(mContext, MainActivity.class);
								mContext.startActivity(i);

								((MainFileFreeView) mContext).finish();

								if (MainProtocol.mSock != null)	{
									MainProtocol.finishSocket();
								}

								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});

				AlertDialog alert = builder.create();
				alert.setTitle(title);
				alert.setIcon(R.drawable.ic_launcher);
				alert.show();
			}
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

	/**
	 * Static entry for protocol results; for 8201 it parses the file-start reply and forwards a
	 * non-negative duration to the UI thread. The duration is a frame count: it becomes the seek
	 * bar maximum compared with mCurrentFrame and is divided by framesPerSecond for display.
	 */
	public static void onReceive(int cmd, byte[] data) {
		Logger.d("#### onReceive cmd = "+cmd+" size = " + data.length + " ####");
		switch (cmd) {
			case 8201:
				MainProtocol.targetActivity = 0x2;
				MainProtocol.CNSResultFileStart resultFileStart = new MainProtocol.CNSResultFileStart(data);
				Logger.d("#### file size = "+resultFileStart.getFileSize() + " duration = " + resultFileStart.getDuration() + " ####");

				if (resultFileStart.getDuration() >= 0) {
					Message msg = setDurationHandler.obtainMessage();
					msg.arg1 = resultFileStart.getDuration();
					setDurationHandler.sendMessage(msg);
				}
			break;
		}
	}


	/**
	 * A zero duration is forwarded but ignored here, so the seek bar keeps maximum 0 and
	 * mRunSeekbarUpdate keeps skipping. A duration of 4500 frames at 30 fps shows 150 seconds.
	 */
	static final Handler setDurationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int duration = msg.arg1;

			if(duration > 0) {
				mSeekBar.setMax(duration);
				mTextViewDuration.setText(Utils.timeToText(duration / framesPerSecond));
			}
		}
	};


	/**
	 * Must return a non-negative value before naGetVideoRes and naSetup are used; screen_mode
	 * calls it with fixed arguments.
	 */
	private static native int naInit(String debugLib, String filesDir, String vdkey, int videoOrientReverse);

	private static native int naSetSurface(Surface surface);
	private static native int naSetup(int videoWidth, int videoHeight);
	private static native int naPrepare(String videoURI, String videoHeader, int bLoadFromUri);
	private static native int naPlay();
	private static native void naStop();
	private static native int[] naGetVideoRes();
	private static native int naFileAvi();
	private static native int naIsFirstFrameReceived();

	/**
	 * Decodes into the given bitmap; the render loop treats a negative return as the end of
	 * playback.
	 */
	private static native int renderFrame(Bitmap pRenderBitmap);

	static {
		// Loaded once at class initialisation, before any native method can be called; a missing
		// library makes class loading fail with UnsatisfiedLinkError.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");

		System.loadLibrary("tutorial02");
	}




	/**
	 * Re-lays out the image 250 ms after an orientation change. Flag 0, landscape, enables pinch
	 * zoom through a PhotoViewAttacher and drops the top margin; any other flag restores the
	 * portrait margin old_width/3 and height old_height/2, without the navigation bar added in
	 * screen_mode, and cleans up the attacher it has just made.
	 */
	public void viewzoom(int flag){

		if(flag == 0){
			//landscape로 바뀌면 실행
			new Handler().postDelayed(new Runnable() {
				public void run() {

					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ScaleType.FIT_XY);

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();

					// Background를 검은색으로 칠함
					tmpIv.setBackgroundColor(Color.BLACK);

					lp.topMargin = 0;

				}
			}, 250);
		}
		else {
			// potrait로 바뀌면 실행
			new Handler().postDelayed(new Runnable() {
				public void run() {

					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ScaleType.FIT_XY);
					tmpIv.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();
					ViewGroup.LayoutParams vlp = tmpIv.getLayoutParams();

					widthScaledRatio = (screenRes[0] * 1.0f) / res[0];
					heightScaledRatio = (screenRes[1] * 1.0f) / res[1];

					width = (int) (res[0] * widthScaledRatio);
					height = (int) (res[1] * heightScaledRatio);

					// Background를 검은색으로 칠함
					tmpIv.setBackgroundColor(Color.BLACK);

					lp.topMargin = old_width / 3;
					vlp.height = old_height / 2;
					tmpIv.setLayoutParams(vlp);

					mAttacher.cleanup();

				}
			}, 250);
		}

		}

}
