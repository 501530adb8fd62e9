package org.renvavel.docscanner.fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BackUpDataToGoogleDriveBottomSheet extends BottomSheetDialogFragment {
}
