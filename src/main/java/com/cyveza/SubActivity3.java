/*
 * Shows the sub_layout3 screen; the activity has no state or event handling of its own.
 */
package com.cyveza;

import android.app.Activity;
import android.os.Bundle;

public class SubActivity3 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub_layout3);

    }
}
