package barcodescanner.common;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's row tap and long-press listener (its ClickListener is inherited).
 */
public class RecyclerTouchListener extends org.renvavel.docscanner.helper.RecyclerTouchListener {

    /**
     * Adds nothing of its own; this package uses the helper's listener under its own name.
     */
    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        super(context, recyclerView, clickListener);
    }
}
