/*
 * Builds three buttons in code that turn the editor's image left or right or restore its original
 * rotation. Each tap finds the editor through SaveImageFragment.editor.
 */
package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import renvavel.scanlibrary.R;

/**
 * Buttons: rotate left, rotate right, back to the original.
 */
public class RotateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        int[] labels = {R.string.rotate_left, R.string.rotate_right, R.string.original};
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(getContext());
            button.setText(labels[i]);
            // A fixed copy of i for the lambda: 0 rotates left, 1 rotates right, 2 restores the
            // original.
            int which = i;
            button.setOnClickListener(v -> {
                // Looked up on each tap rather than stored, so it always reaches the fragment
                // currently in android.R.id.content.
                ScanFinshedResultActivity editor = SaveImageFragment.editor(this);
                if (which == 0) editor.rotateLeft();
                else if (which == 1) editor.rotateRight();
                else editor.setOriginalRotation();
            });
            layout.addView(button);
        }
        return layout;
    }
}
