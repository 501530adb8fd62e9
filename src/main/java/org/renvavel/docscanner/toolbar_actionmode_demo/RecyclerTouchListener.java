package org.renvavel.docscanner.toolbar_actionmode_demo;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the items of a RecyclerView, as the helper package's listener does.
 */
public class RecyclerTouchListener extends org.renvavel.docscanner.helper.RecyclerTouchListener {

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, RecyclerClick_Listener clickListener) {
        // Passes everything to the helper listener; a RecyclerClick_Listener is accepted because
        // it is a ClickListener.
        super(context, recyclerView, clickListener);
    }
}
