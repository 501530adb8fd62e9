package org.renvavel.docscanner.pdfExtract;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.R;

/**
 * Asks for a star rating. Four or five stars open the app's store page; fewer open the feedback
 * screen (CommonBaseActivity, flowType 1).
 */
public class AppRateDialog extends DialogFragment {

    /**
     * The only caller passes "rateApp"; there is one kind of rate dialog.
     */
    public static AppRateDialog newInstance(String title) {
        return new AppRateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RatingBar ratingBar = new RatingBar(requireActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);
        LinearLayout frame = new LinearLayout(requireActivity());
        frame.setPadding(40, 40, 40, 0);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.rate_us)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (ratingBar.getRating() >= 4) {
                        openStorePage();
                    } else {
                        startActivity(new Intent(requireActivity(), CommonBaseActivity.class).putExtra("flowType", 1));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().getPackageName())));
    }
}
