package com.cyveza;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView of activity_filedownmyview (videoView1). MainFileDownView2 uses only what
 * VideoView already has, so this adds nothing but the constructor the layout inflater calls.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
