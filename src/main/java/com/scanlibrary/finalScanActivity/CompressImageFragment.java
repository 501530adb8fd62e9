/*
 * Builds a label and a slider in code and tells its listener only about whole drags:
 * onCompressStarted on touch, then onCompressionChanged with the quality and onCompressCompleted
 * on release. setListener must be called before the first touch.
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
 * A JPEG quality slider (1..100); releasing it reduces the image at that quality.
 */
public class CompressImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private CompressImageFragmentListener listener;

    public interface CompressImageFragmentListener {
        void onCompressionChanged(int value);

        void onCompressStarted();

        void onCompressCompleted();
    }

    public void setListener(CompressImageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getContext());
        text.setText(R.string.compression_quality);
        layout.addView(text);
        SeekBar seekBar = new SeekBar(getContext());
        // Progress 0..99 plus one on release gives quality 1..100; it starts at 99, meaning 100.
        seekBar.setMax(99);
        seekBar.setProgress(99);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onCompressStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress 49 sends quality 50.
        listener.onCompressionChanged(seekBar.getProgress() + 1);
        listener.onCompressCompleted();
    }
}
