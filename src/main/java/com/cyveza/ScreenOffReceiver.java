package com.cyveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyveza.utils.Logger;

/**
 * Registered by MainActivity for ACTION_SCREEN_OFF. It only logs the event: the shutdown that a
 * screen-off leads to is done by each screen's own onStop.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("#### " + getClass().getName() + "::onReceive " + intent.getAction() + " ####");
    }
}
