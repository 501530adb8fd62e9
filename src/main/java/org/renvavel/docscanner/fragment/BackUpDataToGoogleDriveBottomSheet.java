package org.renvavel.docscanner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

/**
 * Offers Google Drive sign-in for the backup, or stores "signInBottomDialogDoNotShow".
 */
public class BackUpDataToGoogleDriveBottomSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_google_drive_bottom_sheet, container, false);
        view.findViewById(R.id.signInDriveBtn).setOnClickListener(v -> {
            ((MainActivity) getActivity()).signInGoogleDrive();
            dismiss();
        });
        view.findViewById(R.id.doNotShowAgainBtn).setOnClickListener(v -> {
            getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit()
                    .putBoolean("signInBottomDialogDoNotShow", true).apply();
            dismiss();
        });
        return view;
    }
}
