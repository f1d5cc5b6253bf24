/*
 * Builds its whole layout in code when shown: a title, a message padded above and below, and a row
 * of two equal-width buttons whose text comes from string resources. The two listeners from the
 * constructor are attached to those buttons unchanged, so all click behaviour lives in the
 * caller's listeners.
 */
package com.cyveza;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message and two buttons, built in code. The left button opens the Wi-Fi
 * settings and the right one closes; what they do is up to the listeners, which also dismiss the
 * dialog themselves.
 */
public class CustomDialog extends Dialog {

    private String mTitle;
    private String mMessage;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public CustomDialog(Context context, String title, String message,
                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        mTitle = title;
        mMessage = message;
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws;
        // here it runs before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getContext();
        // Converts 16 dp to pixels for all padding, e.g. density 2.0 gives 32 px; the cast drops
        // any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        TextView title = new TextView(context);
        // setTextSize without a unit takes scaled pixels, so the title follows the user's font
        // size.
        title.setTextSize(20);
        title.setText(mTitle);

        TextView message = new TextView(context);
        message.setPadding(0, padding, 0, padding);
        message.setText(mMessage);

        Button left = new Button(context);
        left.setText(R.string.custom_dialog_left);
        left.setOnClickListener(mLeftClickListener);

        Button right = new Button(context);
        right.setText(R.string.custom_dialog_right);
        right.setOnClickListener(mRightClickListener);

        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1 on both buttons splits the row's width equally between them; the
        // row keeps LinearLayout's default horizontal orientation.
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(title);
        layout.addView(message);
        layout.addView(buttons);

        setContentView(layout);
    }
}
