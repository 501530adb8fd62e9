/*
 * Shows the user's saved signature image files in a fully expanded bottom sheet and routes what
 * they pick. When the view is created, it reads the files in the app's private
 * PdfConverter/Signatures folder into signatureList, which SignatureAdapter shares and draws. If
 * that folder yields no files, the sheet hands over to OptionSignatureBottomSheet with the same
 * three settings and closes itself. Row actions come back through the DeleteFolderListener
 * methods: renameFolder opens SignatureDialogActivity for placement, deleteFolder confirms and
 * removes a file, and moveFolder opens ScanActivity. Constructor values are copied into the
 * arguments bundle and read back in onCreate, which runs before onViewCreated uses them.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;
import org.renvavel.docscanner.adapter.SignatureAdapter;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.listener.DeleteFolderListener;

import signature.fragments.OptionSignatureBottomSheet;

public class SignatureBottomSheetFragment extends BottomSheetDialogFragment implements DeleteFolderListener {
    Context context;
    Button cancelBtn, cancelTv, addNewTv;

    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;
    Activity activity;
    View mainLayout;
    RecyclerView signatureListRecylerView;
    SignatureAdapter signatureAdapter;
    /**
     * SignatureAdapter holds this same list instance, so it is always cleared and refilled in
     * place, never replaced; otherwise notifyDataSetChanged would redraw stale contents.
     */
    public ArrayList<File> signatureList = new ArrayList<>();
    /**
     * These three values are passed unchanged to OptionSignatureBottomSheet.newInstance, and
     * mainImagePath is also sent to SignatureDialogActivity as the "path" extra.
     */
    boolean directSignature = false;
    String fromActivity;
    String mainImagePath;


    public SignatureBottomSheetFragment(boolean directSignature) {
        // With a null mainImagePath, renameFolder skips the empty-path toast and launches
        // SignatureDialogActivity anyway.
        this(directSignature, null, null);
    }


    public SignatureBottomSheetFragment(boolean directSignature, String fromActivity, String mainImagePath) {
        this.directSignature = directSignature;
        this.fromActivity = fromActivity;
        this.mainImagePath = mainImagePath;
        // Kept as arguments too, so a sheet the system recreates (rotation) reads them back in
        // onCreate.
        Bundle args = new Bundle();
        args.putBoolean("directSignature", directSignature);
        args.putString("fromActivity", fromActivity);
        args.putString("mainImagePath", mainImagePath);
        setArguments(args);
    }

    /**
     * The framework uses this constructor when it recreates the fragment; the fields are then
     * filled from getArguments in onCreate.
     */
    public SignatureBottomSheetFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView having created signatureAdapter during onViewCreated; the folder is
        // not reread here, only the current list is redrawn.
        signatureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        // Arguments are null only when the no-argument constructor is used directly; the fields
        // then keep false and null.
        if (getArguments() != null) {
            directSignature = getArguments().getBoolean("directSignature");
            fromActivity = getArguments().getString("fromActivity");
            mainImagePath = getArguments().getString("mainImagePath");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.select_signature_layout, container, false);
        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet container that wraps the inflated layout exists only once the dialog is shown,
        // so this runs in onStart rather than onCreateView.
        View parent = (View) mainLayout.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            view.setBackgroundColor(Color.TRANSPARENT);
            context = getActivity();
            activity = getActivity();
            // context and activity must be set first, because both helpers and later toasts and
            // dialogs use them.
            createZipFile = new CreateZipFile(context, activity);
            createPdfAndPreview = new CreatePdfAndPreview(context, activity);
            // The list is filled before initView so the adapter starts with the files and the size
            // check below sees the real count.
            getAllImagesFromSignaturefolder();
            initView(view);

            // No saved signatures yet: go straight to the options for creating one
            if (signatureList.size() == 0) {
                try {
                    OptionSignatureBottomSheet optionSignatureBottomSheet = OptionSignatureBottomSheet.newInstance(directSignature, fromActivity, mainImagePath);

                    optionSignatureBottomSheet.show(getActivity().getSupportFragmentManager(), optionSignatureBottomSheet.getTag());
                    // Dismissing after showing leaves only the options sheet on screen.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getAllImagesFromSignaturefolder() {
        signatureList.clear();
        // File(parent, child) joins the app's files directory with this relative path, even with
        // the leading slash.
        File signaturesDir = new File(getActivity().getFilesDir().getPath(), "/PdfConverter/Signatures");
        displayDirectoryContents(signaturesDir);
    }

    public void displayDirectoryContents(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                if (files.length > 0)
                    Arrays.sort(files);
                for (File file : files) {
                    // Subfolders are only logged; just plain files become list rows.
                    if (file.isDirectory()) {
                        System.out.println("directory:" + file.getCanonicalPath());
                    } else {
                        signatureList.add(file);
                        System.out.println("     file:" + file.getCanonicalPath());
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initView(View view) {
        cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> {
            dismiss();
        });
        cancelTv = view.findViewById(R.id.btnCancel);
        cancelTv.setOnClickListener(v -> {
            dismiss();
        });

        addNewTv = view.findViewById(R.id.btnAddNew);
        addNewTv.setOnClickListener(v -> {
            try {
                OptionSignatureBottomSheet optionSignatureBottomSheet = OptionSignatureBottomSheet.newInstance(directSignature, fromActivity, mainImagePath);

                optionSignatureBottomSheet.show(getActivity().getSupportFragmentManager(), optionSignatureBottomSheet.getTag());
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Passing this makes the fragment the adapter's DeleteFolderListener, so row actions
        // arrive in the overridden methods below.
        signatureAdapter = new SignatureAdapter(getActivity(), signatureList, this);
        signatureListRecylerView = view.findViewById(R.id.signature_list_recylerView);
        // Signals that item changes will not change the RecyclerView's own size.
        signatureListRecylerView.setHasFixedSize(true);
        signatureListRecylerView.setAdapter(signatureAdapter);
        signatureListRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both handlers do nothing; taps act only through the adapter's listener callbacks.
        signatureListRecylerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                signatureListRecylerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    @Override
    public void openFolder(int pos) {

    }

    /**
     * Despite its name, this places the chosen signature: path is the signature file and
     * mainImagePath is the target image.
     */
    @Override
    public void renameFolder(String path) {
        try {
            // An empty target path shows a toast and keeps the sheet open; any other value,
            // including null, goes on to launch the dialog activity.
            if (mainImagePath != null && mainImagePath.equals("")) {
                Toast.makeText(activity, getString(R.string.please_select_file_to_place_signature_first), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), SignatureDialogActivity.class);
                intent.putExtra("path", mainImagePath);
                intent.putExtra("selectedSignature", path);
                // This fragment's onActivityResult never checks request code 6022, only the result
                // code.
                startActivityForResult(intent, 6022);
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, getString(R.string.please_select_file_to_place_signature_first), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareFolder(String path) {

    }

    @Override
    public void deleteFolder(String path) {
        // cancelable(false) means the dialog closes only through OK or CANCEL.
        new MaterialDialog.Builder(context)
                .title(getActivity().getResources().getString(R.string.alert))
                .content(getActivity().getResources().getString(R.string.delete_this_sign))
                .positiveText(R.string.OK).negativeText(R.string.CANCEL)
                .cancelable(false).iconRes(R.drawable.ic_dialog_alert).positiveColorRes(R.color.rose)
                .onPositive((dialog, which) -> {
                    File file = new File(path);
                    // If the file is already gone, no toast appears, but the folder is still
                    // reread below so its row disappears.
                    if (file.exists()) {
                        if (file.delete()) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sign_deleted), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The shared list is rebuilt from disk first; notifying the adapter before
                    // that would redraw the old rows.
                    getAllImagesFromSignaturefolder();
                    signatureAdapter.notifyDataSetChanged();
                    dialog.cancel();
                })
                .onNegative((dialog, which) -> dialog.cancel()).show();
    }

    @Override
    public void moveFolder(String path) {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        intent.putExtra("selectContent", path);
        // Because this starts from the host activity, request 2023's result goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 2023);
    }

    @Override
    public void savePdfToPhone(String path) {

    }

    @Override
    public void printPdf(String path) {

    }

    @Override
    public void createFolder() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a redraw, and it reuses the current list without rereading the
        // folder.
        if (resultCode == Activity.RESULT_OK) {
            try {
                signatureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
