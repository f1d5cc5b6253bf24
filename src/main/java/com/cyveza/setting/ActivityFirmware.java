package com.cyveza.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyveza.R;

/**
 * Shows the device's firmware version, given by ActivitySetting in the extra
 * "logon.t5j.firmware.version". Back returns to the settings.
 */
public class ActivityFirmware extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_firmware);

        TextView version = (TextView) findViewById(R.id.textview_firmware);
        version.setText(getIntent().getStringExtra("logon.t5j.firmware.version"));
    }
}
