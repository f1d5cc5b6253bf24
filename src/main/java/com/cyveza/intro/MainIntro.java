/*
 * Splash activity that records whether mobile data is on, then gates entry to MainActivity on
 * runtime permissions. onCreate picks one of two permission sets by SDK level. If every checked
 * permission is already granted, it sets m_AppAuthority and moves on; otherwise it requests them,
 * and the answer arrives in onRequestPermissionsResult. A full grant there also moves on, while a
 * refusal posts to authorityHandler, which shows an alert whose confirm button closes the
 * activity. Moving on shows the app version and starts MainActivity one second later, finishing
 * this activity.
 */
package com.cyveza.intro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.cyveza.MainActivity;
import com.cyveza.R;
import com.cyveza.utils.Logger;

import java.lang.reflect.Method;

public class MainIntro extends Activity {

    private static final String TAG = "MainIntro";

    /**
     * Set to 1 when a permission request comes back granted; it is static, so the value outlives
     * this activity instance.
     */
    private static int m_FirstAuthority;
    /**
     * Request code used by both requestPermission and requestPermissionAndroid13, so results for
     * either permission set arrive under this code.
     */
    private static final int ACCESS_ANDROID_13_PERMISSION = 2;
    /**
     * Public and static so other classes can read the mobile-data state captured in onCreate: 1
     * for on, 0 for off or unknown.
     */
    public static int mMobileData = 0;

    private String mAPPVersion;
    private TextView mTextViewVWVersion;
    WifiManager wifimanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        setContentView(R.layout.mainintro);

        // Boolean.TRUE.equals treats the null that isMobileDataEnabled returns on reflection
        // failure as off, instead of unboxing it and throwing NullPointerException.
        if(Boolean.TRUE.equals(isMobileDataEnabled())){
            Logger.e("Jiho Data On");
            mMobileData = 1;
        }else{
            Logger.e("Jiho Data Off");
            mMobileData = 0;
        }

        // Devices below API 33 (TIRAMISU) get the storage and location check; API 33 and up get
        // the check that adds the media, nearby Wi-Fi and Wi-Fi state permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermission();//android 12이하에서의 권한체크
        } else {
            checkPermissionAndroid13();//android 13환경에서의 권한체크

        }

        //권한을 안챙겨 받았으면 자동으로 꺼진다.
        if(m_AppAuthority == 1){
            // m_AppAuthority is 1 only when the check above found every permission already
            // granted; otherwise navigation waits for onRequestPermissionsResult, because
            // requestPermissions returns before the user answers.
            goToMainActivityAndFinish();
        }

    }

    // Reads the hidden ConnectivityManager#getMobileDataEnabled via reflection; null if unavailable
    private Boolean isMobileDataEnabled(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        try {
            // Reflection targets the runtime class of the service; getDeclaredMethod looks only at
            // methods declared on that exact class, so an inherited or absent method throws and
            // the catch returns null.
            Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            // setAccessible lets invoke call the method even when it is not public.
            m.setAccessible(true);
            return (Boolean)m.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Stays 0 until a permission check sees every permission already granted; onCreate reads it
     * right after the check runs.
     */
    private int m_AppAuthority;

    /**
     * The no-argument Handler binds to the calling thread's looper, the main thread here, so the
     * runnable runs there after 1000 ms, while the version text is set at once during that delay.
     * It is reached from onCreate and from onRequestPermissionsResult.
     */
    private void goToMainActivityAndFinish(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                Intent mainIntent = new Intent(MainIntro.this, com.cyveza.MainActivity.class);
                startActivity(mainIntent);

                // Finishing removes the intro from the back stack, so pressing back from
                // MainActivity does not return here.
                MainIntro.this.finish();
            }
        }, 1000);

        ((TextView) findViewById(R.id.textview_firmware)).setText(getAppVersion());
    }

    /**
     * Returns the versionName from the package manager, or an empty string if the package lookup
     * throws NameNotFoundException.
     */
    public String getAppVersion(){
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();

        String version = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
        }catch(PackageManager.NameNotFoundException e){
        }
        return version;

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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for storage read and write plus both location permissions under request code 2;
     * READ_EXTERNAL_STORAGE is requested here but is not among the permissions checkPermission
     * tests.
     */
    private void requestPermission(){
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                ACCESS_ANDROID_13_PERMISSION
        );
    }

    /**
     * Asks for the same eight permissions that checkPermissionAndroid13 tests, under the same
     * request code 2.
     */
    private void requestPermissionAndroid13(){
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE},
                ACCESS_ANDROID_13_PERMISSION
        );
    }


    /**
     * Final fields with constant initializers are compile-time constants, which lets
     * onRequestPermissionsResult use them as case labels; the value 2 here equals
     * ACCESS_ANDROID_13_PERMISSION.
     */
    public final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    public final int ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Used below API 33. Storage write, coarse location and fine location must all be granted to
     * set m_AppAuthority; otherwise the system dialog is requested and the result comes back
     * asynchronously.
     */
    private void checkPermission() {
        if (
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
        ) {
            m_AppAuthority = 1;
        } else {

            requestPermission();
            if (
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
            }
        }
    }

    /**
     * Used on API 33 and up. Every one of the eight permissions must already be granted to set
     * m_AppAuthority; otherwise all eight are requested at once.
     */
    private void checkPermissionAndroid13() {
        if (
                checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)
                        == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO)
                        == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.NEARBY_WIFI_DEVICES)
                        == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED
        ) {
            m_AppAuthority = 1;
        } else {

            requestPermissionAndroid13();
            if (
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.NEARBY_WIFI_DEVICES) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.NEARBY_WIFI_DEVICES) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
            }
        }
    }

    //권한이 없을 때 내주는 권한요청창
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i("WAN1", "case\u2116\u00ae  \u2116\u0429\u00b1\u0449" );
        // Request codes 0 and 1 look only at the first entry of grantResults, while code 2
        // requires every entry to be granted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
                // grantResults can be empty when the request was interrupted, hence the length
                // test before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_FirstAuthority = 1;
                    goToMainActivityAndFinish();

                } else {
                    authorityHandler.sendMessage(authorityHandler.obtainMessage());
                }
                break;


            case ACCESS_ANDROID_13_PERMISSION: {
                // Both request arrays share code 2; whichever was asked, every permission in it
                // must be granted.
                boolean granted = grantResults.length > 0;
                // PERMISSION_GRANTED is 0 and a denial is -1, so results {0, -1} clear granted to
                // false; an empty array fails the length test above and also counts as refused.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    m_FirstAuthority = 1;
                    goToMainActivityAndFinish();
                } else {
                    authorityHandler.sendMessage(authorityHandler.obtainMessage());
                }
            }
            break;
        }
    }


    /**
     * Bound to the main looper explicitly, so the dialog is built on the UI thread whichever
     * thread sends the message; the message carries no data.
     */
    final Handler authorityHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            AlertDialog.Builder authorityAlert = new AlertDialog.Builder(MainIntro.this);

            authorityAlert.setPositiveButton(getResources().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the notice closes the intro without reaching MainActivity.
                    finish();
                }
            });

            authorityAlert.setIcon(R.drawable.ic_launcher);
            authorityAlert.setTitle(getResources().getString(R.string.App_authority));
            authorityAlert.setMessage(getResources().getString(R.string.App_authority_content));
            authorityAlert.show();


        }

    };
}
