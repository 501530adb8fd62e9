/*
 * Adapts a list of strings to a spinner with the platform's plain layouts, one for the closed
 * spinner and one for the open drop-down.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
