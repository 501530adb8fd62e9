/*
 * Builds three labelled sliders in code and turns their raw progress into brightness, contrast and
 * saturation values for its listener as they move. Each drag is bracketed by start and stop calls.
 * resetControls sets the neutral positions and can be called by the host to return to them.
 */
package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import renvavel.scanlibrary.R;

/**
 * Brightness (-100..100), contrast (0.5..2) and saturation (0..3) sliders; releasing one commits.
 */
public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private EditImageFragmentListener listener;
    SeekBar seekBarBrightness, seekBarContrast, seekBarSaturation;

    public interface EditImageFragmentListener {
        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        void onEditStarted();

        void onEditCompleted();
    }

    public void setListener(EditImageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Raw ranges: brightness 0..200, contrast and saturation 0..30.
        seekBarBrightness = addSeekBar(layout, R.string.brightness, 200);
        seekBarContrast = addSeekBar(layout, R.string.contrast, 30);
        seekBarSaturation = addSeekBar(layout, R.string.saturation, 30);
        resetControls();
        return layout;
    }

    private SeekBar addSeekBar(LinearLayout layout, int label, int max) {
        TextView text = new TextView(getContext());
        text.setText(label);
        layout.addView(text);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);
        return seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a listener every change, including those from resetControls, is dropped; with
        // one, a reset that moves a bar reports the new value like a drag.
        if (listener == null) return;
        if (seekBar == seekBarBrightness) {
            // Shifts 0..200 to -100..100, so the middle position 100 means 0.
            listener.onBrightnessChanged(progress - 100);
        } else if (seekBar == seekBarContrast) {
            // 0..30 maps to 0.5..2; position 10 gives (10 + 10) / 20 = 1.
            listener.onContrastChanged((progress + 10) / 20f);
        } else {
            // Any other bar is saturation: 0..30 maps to 0..3, and 10 gives 1.
            listener.onSaturationChanged(progress / 10f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onEditStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onEditCompleted();
    }

    public void resetControls() {
        // The bars exist only after onCreateView; until then a reset does nothing.
        if (seekBarBrightness == null) return;
        seekBarBrightness.setProgress(100);
        seekBarContrast.setProgress(10);
        seekBarSaturation.setProgress(10);
    }
}
