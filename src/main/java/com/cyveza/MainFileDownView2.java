/*
 * Plays a local video full-screen in landscape, taking the file path from the "filename" extra and
 * using a MyVideoView with a MediaController. Creating it clears MainProtocol.OnStopFlag, so
 * MainActivity's shutdown does not run when this screen covers it. It sets OnStopFlag_VideoPlay
 * once playback starts. Back clears that flag and finishes. Any other stop with the flag set
 * closes the socket, turns Wi-Fi off and kills the process. Helpers copy a stream into an
 * app-private file and format a video's duration.
 */
package com.cyveza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.cyveza.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MainFileDownView2 extends Activity {
    private static int TIMEOUT_US = -1;
    private MediaCodec mDecoder;
    Boolean sawInputEOS = false;
    Boolean sawOutputEOS = false;
    AudioTrack mAudioTrack;
    MediaCodec codec;
    MediaFormat format;
    ByteBuffer[] codecInputBuffers;
    ByteBuffer[] codecOutputBuffers;
    MediaCodec.BufferInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏模式，不包含状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_filedownmyview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cleared here so that MainActivity.onStop, which runs after this activity is created,
        // skips its shutdown.
        MainProtocol.OnStopFlag = false;
        Intent startingIntent = getIntent();
        String m_FileName = startingIntent.getStringExtra("filename");
        try {
            MyVideoView myVideoView = (MyVideoView) findViewById(R.id.videoView1);
            myVideoView.requestFocus();
            //创建MediaController对象
            myVideoView.setMediaController(new MediaController(this));
            //设置视频文件地址
            myVideoView.setVideoPath(m_FileName);
            //开始播放视频
            myVideoView.start();
            // Reached only if every earlier step succeeds. If one throws, the static keeps its
            // previous value.
            MainProtocol.OnStopFlag_VideoPlay = true;

        } catch (Exception e) {
            Logger.e("e = " + e.toString());
        }
    }

    private void raw2file(Context context, int id, String path) throws Exception {
        InputStream mIS = context.getResources().openRawResource(id);
        in2file(context, mIS, path);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams. On any
     * failure it closes whichever streams exist, ignores errors from closing, and rethrows the
     * original exception.
     */
    private void in2file(Context context, InputStream inputStream, String path) throws Exception {
        byte[] buff = new byte[1024];
        OutputStream mFOS = null;

        try {
            mFOS = context.openFileOutput(path, Context.MODE_WORLD_READABLE);
            while (true) {
                int size = inputStream.read(buff);

                if (size <= 0) {
                    break;
                }

                mFOS.write(buff, 0, size);
            }

            mFOS.close();
            inputStream.close();
        } catch (Exception e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (mFOS != null) {
                    mFOS.close();
                }
            } catch (Exception ex) {
                /* ignore */
            }

            throw e;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clearing the flag before finish makes the onStop that follows skip the socket and Wi-Fi
        // shutdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainProtocol.OnStopFlag_VideoPlay = false;
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts the duration metadata from milliseconds to hours, minutes and seconds. For example,
     * 3725000 ms gives 3725 s, which is hour 1, remainder 125, min 2, sec 5. parseLong throws if
     * the retriever returns no duration.
     */
    private String getPlayTime(String sdpath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(sdpath);
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String time2 = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        String time3 = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        Logger.e("time2 = " + time2);
        Logger.e("time3 = " + time3);
        long video_Duration = Long.parseLong(duration) / 1000;
        long hour = video_Duration / 3600;
        long hour_value = video_Duration - 3600 * (hour);
        long min = hour_value / 60;
        long sec = video_Duration - hour * 3600 - min * 60;

        return hour + "\u0405\u0413 " + min + "\u0454\u0420 " + sec + "\u0413\u041a ";
    }

    @Override
    protected void onStart() {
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

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        Logger.e("#### " + this.getClass().getName() + "::onStop() - OnStopFlag_VideoPlay: " + MainProtocol.OnStopFlag_VideoPlay);


        // Set only after playback started and not cleared by Back, so leaving the player any other
        // way ends the session.
        if (MainProtocol.OnStopFlag_VideoPlay) {

            MainProtocol.finishSocket();
            SystemClock.sleep(100);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
            // When mShareValue is not 1, MainActivity is finished and the process is killed at
            // once. When it is 1, this activity finishes and the kill follows 1500 ms later.
            if (MainFileListView2.mShareValue != 1) {
                Logger.e("mShareValue 99999_I: " + MainFileListView2.mShareValue);
                if (MainActivity.activity != null) MainActivity.activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Handler	forceStopHandler = new Handler();
                forceStopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1500);

                this.finish();
            }

        }

        super.onStop();
    }

    protected void onDestroy() {
        Logger.e("down file onDestroy");
        super.onDestroy();
    }
}
