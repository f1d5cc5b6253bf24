/*
 * Shows one image with the screen kept on; the image location arrives as the "filename" string
 * extra.
 */
package com.cyveza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

public class MainPhotoView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 화면 켜짐 유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_mainphotoview);

        final ImageView imageview = (ImageView) findViewById(R.id.imageview1);


        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");

        // The same string is parsed as a Uri and handed to the ImageView for display.
        Uri uri = Uri.parse(filename);
        // Clears the shared MainProtocol stop flag each time this screen is created.
        MainProtocol.OnStopFlag = false;
        if (intent != null) {
            BitmapFactory.decodeFile(filename, new BitmapFactory.Options());
            imageview.setImageURI(uri);
        }
    }
}
