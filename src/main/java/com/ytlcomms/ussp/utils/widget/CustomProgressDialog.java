package com.ytlcomms.ussp.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loader: a spinner with a line of text, which setTitle sets. The user cannot cancel it.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView messageTv;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setPadding(padding, 0, 0, 0);
        layout.addView(messageTv);
        setContentView(layout);
        setCancelable(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        messageTv.setText(title);
    }
}
