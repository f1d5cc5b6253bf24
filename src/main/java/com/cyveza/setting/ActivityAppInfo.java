/*
 * Reads this app's own versionName from the package manager and shows it in the activity_appinfo
 * layout's text view when the screen is created.
 */
package com.cyveza.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cyveza.R;

/**
 * Shows the app's version (the package's versionName). Back returns to the settings.
 */
public class ActivityAppInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the views would not
        // take its styles.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_appinfo);

        TextView version = (TextView) findViewById(R.id.textview_appinfo);
        version.setText(getAppVersion());
    }

    private String getAppVersion() {
        // Stays empty when the package lookup throws, so the text view then shows nothing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
