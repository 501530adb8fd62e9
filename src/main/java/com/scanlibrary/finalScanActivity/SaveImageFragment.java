package com.scanlibrary.finalScanActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import renvavel.scanlibrary.R;

/**
 * A save button: the editor writes the image and returns it.
 */
public class SaveImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getContext());
        button.setText(R.string.action_save);
        // The editor is looked up at click time, not when the view is created.
        button.setOnClickListener(v -> editor(this).saveImageAndKillActivity());
        return button;
    }

    /**
     * The editor these tabs belong to: the tabs live in the activity's fragment manager, beside it.
     */
    static ScanFinshedResultActivity editor(Fragment tab) {
        // The cast throws if something else occupies android.R.id.content.
        return (ScanFinshedResultActivity) tab.getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
