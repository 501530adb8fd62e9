/*
 * Shows a scan result in a bottom sheet: the sheet's view is a bare FrameLayout, and a
 * ScanResultFragment is placed in it as a child fragment.
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.docsign.digitalSignature.R;

/**
 * The history row MainActivity.rowId in a bottom sheet: the result page's details and actions.
 */
public class BottomSheetResultDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The ID lets the child transaction find its container. The nested ScanResultFragment sees
        // this dialog as its parent, so it leaves the action bar alone and dismisses the sheet on
        // delete.
        frame.setId(R.id.content_frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped after recreation, when the child fragment manager restores the result page
        // itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.content_frame, new ScanResultFragment()).commit();
        }
    }
}
