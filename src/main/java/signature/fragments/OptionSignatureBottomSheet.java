/*
 * A bottom sheet that adds a signature either by drawing it on a SignatureLayout pad or by picking
 * an image from the gallery. Save writes the drawn bitmap to a timestamped PNG under
 * files/PdfConverter/Signatures and puts it in SignatureLayout.bitmapTransparent. It then opens
 * SignatureBottomSheetFragment with the three values this sheet was made with. Gallery starts a
 * pick on the host activity with request code 999, so that result arrives in the activity, not
 * here.
 */
package signature.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Add a signature: draw it on the pad (saved as a PNG with a transparent background, then the
 * signature list opens again) or pick one from the gallery (request 999 to the host activity).
 */
public class OptionSignatureBottomSheet extends BottomSheetDialogFragment {

    /**
     * These fields are set only by newInstance and passed on unchanged; they are plain fields, not
     * in the arguments bundle, so a fragment the system re-creates gets false and nulls.
     */
    boolean directSignature;
    String fromActivity;
    String mainImagePath;
    SignatureLayout signatureLayout;

    public static OptionSignatureBottomSheet newInstance(boolean directSignature, String fromActivity, String mainImagePath) {
        OptionSignatureBottomSheet sheet = new OptionSignatureBottomSheet();
        sheet.directSignature = directSignature;
        sheet.fromActivity = fromActivity;
        sheet.mainImagePath = mainImagePath;
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it is in onCreate.
        setStyle(STYLE_NORMAL, R.style.SheetDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getActivity());
        title.setText(R.string.draw_signature);
        layout.addView(title);
        signatureLayout = new SignatureLayout(getActivity(), null);
        // The pad is 200 dp high, converted to pixels; a density of 2.0 gives 400 px.
        layout.addView(signatureLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        LinearLayout bar = new LinearLayout(getActivity());
        Button gallery = new Button(getActivity());
        gallery.setText(R.string.action_gallery);
        gallery.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Started on the activity, so code 999 reaches its onActivityResult; the sheet closes
            // without waiting for the pick.
            getActivity().startActivityForResult(intent, 999);
            dismiss();
        });
        Button save = new Button(getActivity());
        save.setText(R.string.save);
        save.setOnClickListener(v -> saveSignature());
        // Zero width with weight 1 splits the bar evenly between the two buttons.
        bar.addView(gallery, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(bar);
        return layout;
    }

    private void saveSignature() {
        Bitmap signature = signatureLayout.getSignature();
        // A null signature shows the draw prompt again and saves nothing.
        if (signature == null) {
            Toast.makeText(getActivity(), R.string.draw_signature, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(getActivity().getFilesDir(), "PdfConverter/Signatures/IMG_" + System.currentTimeMillis() + ".png");
        // Creates the Signatures folder on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel that JPEG would drop, so the transparent background
            // survives; PNG is lossless and ignores the quality value.
            signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_please_try_again, Toast.LENGTH_SHORT).show();
            // On a write failure the sheet stays open and nothing is handed on.
            return;
        }
        // This is the static field that NewSignatureStickerActivity's description names as the
        // signature it places.
        SignatureLayout.bitmapTransparent = signature;
        SignatureBottomSheetFragment list = new SignatureBottomSheetFragment(directSignature, fromActivity, mainImagePath);
        // The list is shown through the activity's fragment manager before this sheet is
        // dismissed.
        list.show(getActivity().getSupportFragmentManager(), list.getTag());
        dismiss();
    }
}
