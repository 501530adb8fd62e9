package signature.fragments;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OptionSignatureBottomSheet extends BottomSheetDialogFragment {

    public static OptionSignatureBottomSheet newInstance(boolean directSignature, String fromActivity, String mainImagePath) {
        return new OptionSignatureBottomSheet();
    }
}
