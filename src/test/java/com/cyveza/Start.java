package com.cyveza;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cyveza.stub.DashCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start (README): the host's part, then the app as its user starts it against the camera
 * stand-in. Prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        DashCam camera = Host.startCamera();
        Host.grantPermissions();
        Host.joinDeviceWifi();
        Activity main = Host.startApp();
        Host.run(Long.getLong("start.seconds", 5) * 1000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + Host.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog\n" + Host.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("== the camera received " + camera.received());
        Host.savePng(screen, new File("target/start.png"));
        camera.stop();
    }
}
