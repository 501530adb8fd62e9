/*
 * Asks the user to confirm inside a dialog that has no title and cannot be cancelled. OK dismisses
 * the dialog and calls MainActivity.finishActivityMain; Cancel only dismisses it. newInstance
 * builds the fragment and puts the given id into its arguments under "rowId".
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import barcodescanner.MainActivity;

import org.docsign.digitalSignature.R;

public class DeleteItemFragment extends DialogFragment {

    Button upgradeBtn, okBtn, cancelBtn;

    public static DeleteItemFragment newInstance(String rowyId){
        DeleteItemFragment deleteItemFragment = new DeleteItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rowId", rowyId);
        deleteItemFragment.setArguments(bundle);
        return deleteItemFragment;
    }

    int totalPages = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_delete_view,container,false);
        // The title bar is removed here, before the dialog is shown. setCancelable(false) stops
        // outside taps and back presses from dismissing the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        okBtn = view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host is told to finish. The cast requires the
                // host activity to be MainActivity.
                dismiss();
                ((MainActivity)getActivity()).finishActivityMain();

            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consume the back key so the dialog only closes through its buttons.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }

                }

                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
