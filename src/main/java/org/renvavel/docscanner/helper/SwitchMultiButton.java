package org.renvavel.docscanner.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvavel.docscanner.R;

/**
 * A row of tabs of which one is selected; the listener hears the tab chosen.
 */
public class SwitchMultiButton extends LinearLayout {

    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchMultiButton setText(String... tabTexts) {
        removeAllViews();
        for (int i = 0; i < tabTexts.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(R.drawable.switch_tab);
            final int position = i;
            tab.setOnClickListener(v -> setSelectedTab(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    public void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(position, ((TextView) getChildAt(position)).getText().toString());
        }
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
