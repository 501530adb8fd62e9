/*
 * Shows a bottom sheet of export actions for either one scanned image or a whole folder of images,
 * and runs the chosen action. The folder name, single-image path and source page come in through
 * the constructor and are also stored in the fragment arguments, so onCreate can restore them
 * after the framework recreates the fragment. onViewCreated builds the ZIP and PDF helpers and
 * reads the footer setting, then initView wires every button. Several buttons choose an image list
 * by the same rule (the single image, DocumentsListActivity.imagesList when fromPage is 1,
 * otherwise the folder's entry in MainActivity.directoryList) and pass it to createPdf with a
 * different integer mode. The two save-to-phone actions open the system document picker, and
 * onActivityResult writes the file to the uri the user picked.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.itextpdf.text.DocumentException;
import com.litekite.inappbilling.view.activity.HomeActivity;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;

public class ShareBottomSheetDialog extends BottomSheetDialogFragment {

    Button pdf_save_to_phone_btn;
    Button print_btn;
    Activity activity;
    Button zip_share_btn;
    Button pdf_share_btn;
    Button email_share_btn;
    Button email_image_share_btn;
    Button image_share_btn;
    Button btnPreViewPdf;
    Context context;
    View mainLayout;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * Only the value 1 is tested. It makes the print, preview, PDF-save and email buttons use
     * DocumentsListActivity.imagesList, and any other value falls back to
     * MainActivity.directoryList for foldername.
     */
    int fromPage;
    /**
     * The key into MainActivity.directoryList. It is also the subject of share intents, the name
     * passed to createPdf, and both the ZIP file name and the ZIP source directory name.
     */
    String foldername;
    /**
     * Filled from settingPref in onViewCreated. When ads are off, an empty value is the only case
     * that shows shareNoteTv.
     */
    String fotterText = "";
    /**
     * Path of the one image used when isSingleImageShare is true. It is null when the
     * three-argument constructor built this dialog.
     */
    String singleImagePath;
    /**
     * Chooses between the single-image branch and the folder branch in every button handler, and
     * decides whether save_to_phone_btn is visible.
     */
    boolean isSingleImageShare;
    Button cancelBtn,btnUpgrade;
    TextView shareNoteTv,upgradeLabelTv ;
    /**
     * Static so the path outlives this dialog: openDirChooserIntent stores it just before dismiss,
     * and the request-9000 branch of onActivityResult reads it after the picker returns.
     */
    public static String choosedImage;
    LinearLayout shareBtnLL,btnUpgradeToPremiumLl;
    Button save_to_phone_btn;


    /**
     * The no-argument constructor lets the framework recreate the fragment. A recreated instance
     * reads fromPage, foldername, singleImagePath and isSingleImageShare back from its arguments
     * in onCreate.
     */
    public ShareBottomSheetDialog() {
        //Empty Constructor
    }

    /**
     * Fills the fields for immediate use and copies the same values into the arguments Bundle,
     * which the framework keeps across recreation. The Bundle keys must stay identical to the ones
     * onCreate reads back.
     */
    public ShareBottomSheetDialog(int fromPage, String folder, String singleImagePath,boolean isSingleImageShare) {
        this.fromPage = fromPage;
        foldername = folder;
        this.singleImagePath = singleImagePath;
        this.isSingleImageShare = isSingleImageShare;
        Bundle args = new Bundle();
        args.putInt("fromPage", fromPage);
        args.putString("foldername", folder);
        args.putString("singleImagePath", singleImagePath);
        args.putBoolean("isSingleImageShare", isSingleImageShare);
        setArguments(args);
    }

    /**
     * Delegates with a null singleImagePath, which every single-image branch below reads when
     * isSingleImageShare is true.
     */
    public ShareBottomSheetDialog(int fromPage, String folder,boolean isSingleImageShare) {
        this(fromPage, folder, null, isSingleImageShare);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it has to run here rather
        // than in onViewCreated.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
        // Null only when the no-argument constructor ran without setArguments. In that case the
        // fields keep their defaults of 0, null and false, so the folder branches run with
        // fromPage 0.
        if (getArguments() != null) {
            fromPage = getArguments().getInt("fromPage");
            foldername = getArguments().getString("foldername");
            singleImagePath = getArguments().getString("singleImagePath");
            isSingleImageShare = getArguments().getBoolean("isSingleImageShare");
        }
    }

    public void CancelBottomSheet(View view) {
        dismiss();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.share_dialog_document_list, container, false);
        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet container is the parent of the inflated layout, and that parent exists only
        // once the dialog is attached, which is why this runs in onStart. Forcing STATE_EXPANDED
        // shows the whole button list without the user dragging the sheet up.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) mainLayout.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        //result for export/save to phone
        if (requestCode == 220 && resultCode == Activity.RESULT_OK) {
            if (resultData == null) {
                Toast.makeText(activity, this.getString(R.string.failed_to_open_pdf), Toast.LENGTH_SHORT).show();
            } else {
                // Both streams are opened in the try header, so they are closed even when a write
                // throws. A missing source file or destination surfaces as FileNotFoundException
                // and shows the retry toast.
                try (InputStream is = context.getContentResolver().openInputStream(Uri.fromFile(new File(CreatePdfAndPreview.savePdfToPhoneFilePath)));
                    //save the file to the selected uri
                    OutputStream out = activity.getContentResolver().openOutputStream(resultData.getData())) {
                    // Copies in 1024-byte chunks until read returns a value that is not positive.
                    // For a 2500-byte PDF the reads return 1024, 1024, 452 and then -1, which ends
                    // the loop after three writes.
                    byte buf[] = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, this.getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, this.getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            if (resultData == null) {
                Toast.makeText(getActivity(),
                        "Failed to open picture!", Toast.LENGTH_SHORT).show();
            } else {
                //save the chosen image as JPEG to the selected uri
                try (OutputStream out = getActivity().getContentResolver().openOutputStream(resultData.getData())) {
                    File sourceFile = new File(choosedImage);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The file is decoded into a full bitmap with default options and then
                    // re-encoded as JPEG at quality 80. The saved file is therefore a recompressed
                    // image, not a byte copy of the source.
                    Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // context and activity both hold the host activity. The helpers below receive it in
            // both roles.
            context = getActivity();
            activity = getActivity();
            createZipFile = new CreateZipFile(context, activity);
            createPdfAndPreview = new CreatePdfAndPreview(context, activity);
            SharedPreferences pref = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            // The default applies only when the key is absent. A footer saved as an empty string
            // is kept as empty, and that empty value is what makes shareNoteTv visible in
            // initView.
            fotterText = pref.getString("pdfFooterText", "Created By: Sign Doc");
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView(View view) {
        try {
            cancelBtn = view.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(v -> dismiss());
            shareNoteTv = view.findViewById(R.id.shareNoteTv);
            btnUpgradeToPremiumLl = view.findViewById(R.id.btnUpgradeToPremiumLl);
            upgradeLabelTv = view.findViewById(R.id.upgradeLabelTv);
            shareBtnLL = view.findViewById(R.id.shareBtnLL);
            btnUpgrade = view.findViewById(R.id.btnUpgradeToPremium);

            // Opens CommonBaseActivity with flowType 2 and a slide transition. The transition is
            // applied to the host activity before this sheet is dismissed.
            shareNoteTv.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), CommonBaseActivity.class);
                intent.putExtra("flowType",2);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                dismiss();
            });
            save_to_phone_btn = view.findViewById(R.id.save_to_phone_btn);
            // Starts the image save picker for singleImagePath. This button is shown only for
            // single-image shares (see the visibility switch below), so the path is set whenever
            // it can be clicked.
            save_to_phone_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirChooserIntent(singleImagePath);
                    dismiss();
                }
            });
            print_btn = view.findViewById(R.id.print_btn);
            // Print passes mode 4 and true as the last createPdf argument. Any exception from the
            // single-image or fromPage-1 call shows a toast, while errors in the directoryList
            // branch are only logged. The sheet is dismissed in every case.
            print_btn.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        // createPdf takes a list, so the single image is wrapped in a one-element
                        // list.
                        ArrayList<String> imagesList = new ArrayList<String>();
                        imagesList.add(singleImagePath);
                        createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 4, imagesList, foldername,true);
                    }
                    else {
                        if (fromPage == 1) {
                            createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 4, DocumentsListActivity.imagesList, foldername,true);
                        } else {
                            try {
                                // Looks up the folder's image paths by foldername, so the list is
                                // exactly what MainActivity.directoryList holds for that key at
                                // click time.
                                ArrayList<String> imagepaths = (MainActivity.directoryList.get(foldername));
                                createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 4, imagepaths, foldername,true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            });

            // Saving a lone image as JPEG only makes sense for single-image shares, so the button
            // is removed from layout for folder shares.
            if(isSingleImageShare){
                save_to_phone_btn.setVisibility(View.VISIBLE);
            }else {
                save_to_phone_btn.setVisibility(View.GONE);
            }
            // With ads on, the upgrade button and label replace the note. With ads off, the note
            // appears only when the footer text is empty, and the upgrade views are hidden.
            if (Constants.SHOW_ADS) {
                btnUpgrade.setVisibility(View.VISIBLE);
                upgradeLabelTv.setVisibility(View.VISIBLE);
                shareNoteTv.setVisibility(View.GONE);
            } else {
                if (fotterText.equals("")) {
                    shareNoteTv.setVisibility(View.VISIBLE);
                } else {
                    shareNoteTv.setVisibility(View.GONE);
                }
                upgradeLabelTv.setVisibility(View.GONE);
                btnUpgrade.setVisibility(View.GONE);
            }
            // Opens the in-app billing HomeActivity and closes the sheet, so returning from
            // purchase lands on the calling screen.
            btnUpgrade.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                dismiss();
            });
            btnPreViewPdf = view.findViewById(R.id.btnPreViewPdf);
            // Preview passes mode 0. Here dismiss sits inside the try, so an IOException or
            // DocumentException from the single-image or fromPage-1 call leaves the sheet open.
            // Failures in the directoryList branch are caught inside, and the sheet still closes.
            btnPreViewPdf.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        ArrayList<String> imagesList = new ArrayList<String>();
                        imagesList.add(singleImagePath);
                        createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 0, imagesList, foldername,true);
                    }
                    else {
                        if (fromPage == 1) {
                            createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 0, DocumentsListActivity.imagesList, foldername,true);
                        } else {
                            try {
                                ArrayList<String> imagepaths = (MainActivity.directoryList.get(foldername));
                                createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 0, imagepaths, foldername,true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            });

            pdf_save_to_phone_btn = view.findViewById(R.id.pdf_save_to_phone_btn);
            // Builds the PDF with mode 3 and false as the last argument, then lets the user pick a
            // destination. The picker is started from the host activity with request code 220, the
            // same code onActivityResult checks before copying the file.
            pdf_save_to_phone_btn.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        ArrayList<String> mImageList = new ArrayList<String>();
                        mImageList.add(singleImagePath);
                        createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 3, mImageList, foldername,false);
                    }else {
                        if (fromPage == 1) {
                            createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 3, DocumentsListActivity.imagesList, foldername,false);
                        } else {
                            try {
                                ArrayList<String> imagepaths = (MainActivity.directoryList.get(foldername));
                                createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 3, imagepaths, foldername,false);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                                // Returning here skips both the picker and dismiss, so the sheet
                                // stays open after the error toast.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.error_please_try_again), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // Milliseconds since the epoch give every export a distinct suggested name,
                    // such as 1234567890123.pdf. The user can still rename it in the picker.
                    long time = Calendar.getInstance().getTimeInMillis();
                    //dialog for the user to pick where to store the file
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_TITLE, time + ".pdf");
                    getActivity().startActivityForResult(intent, 220);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                dismiss();
            });

            email_image_share_btn = view.findViewById(R.id.email_image_share_btn);
            // Sends images rather than a PDF. The single-image branch sends one uri with
            // ACTION_SEND, and the folder branch sends every path in the folder's directoryList
            // entry with ACTION_SEND_MULTIPLE. MainActivity.userEmail is prefilled as the
            // recipient.
            email_image_share_btn.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        File file = new File(singleImagePath);
                        // The FileProvider authority comes from a string resource. getUriForFile
                        // throws IllegalArgumentException for a file outside the provider's
                        // configured paths, and the outer catch then skips dismiss.
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path), file);
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MainActivity.userEmail});
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_SUBJECT, foldername);
                        if (Constants.SHOW_ADS){
                            intent.putExtra(Intent.EXTRA_TEXT,"Created By - "+getActivity().getResources().getString(R.string.app_name)+" \n" + context.getResources().getString(R.string.get_it_from_play_store));
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // resolveActivity returns null when no installed app handles the intent.
                        // Nothing is started in that case, but the sheet is still dismissed.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(intent);
                        }
                    }else {
                        // Overwrites the shared static MainActivity.imagesList with this folder's
                        // paths, so anything else reading that list afterwards sees this folder.
                        MainActivity.imagesList = (MainActivity.directoryList.get(foldername));
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MainActivity.userEmail});
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_SUBJECT, foldername);
                        if (Constants.SHOW_ADS){
                            intent.putExtra(Intent.EXTRA_TEXT,"Photo Made By :"+getResources().getString(R.string.app_name)+" \n" + getResources().getString(R.string.get_it_from_play_store));
                        }
                        ArrayList<Uri> uriArrayList = new ArrayList<>();
                        // Each path becomes a content uri from the same provider. The receiving
                        // app reads them through FLAG_GRANT_READ_URI_PERMISSION rather than
                        // through raw file paths.
                        for (String filePath : MainActivity.imagesList) {
                            File file = new File(filePath);
                            uriArrayList.add(FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path), file));
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            email_share_btn = view.findViewById(R.id.email_share_btn);
            // Email share passes mode 7 and true, using the same three-way list choice as print
            // and preview. dismiss runs only when the single-image or fromPage-1 call did not
            // throw.
            email_share_btn.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        ArrayList<String> mImageList = new ArrayList<String>();
                        mImageList.add(singleImagePath);
                        createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 7, mImageList, foldername,true);
                    }else {
                        if (fromPage == 1) {
                            createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 7, DocumentsListActivity.imagesList, foldername,true);
                        } else {
                            try {
                                ArrayList<String> imagepaths = (MainActivity.directoryList.get(foldername));
                                createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 7, imagepaths, foldername,true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            pdf_share_btn = view.findViewById(R.id.pdf_share_btn);
            // PDF share passes mode 1. Unlike print and preview, it ignores fromPage and always
            // takes the folder list from MainActivity.directoryList, storing that list in
            // MainActivity.imagesList first.
            pdf_share_btn.setOnClickListener(v -> {
                try {
                    if (isSingleImageShare){
                        ArrayList<String> mImageList = new ArrayList<String>();
                        mImageList.add(singleImagePath);
                        try {
                            createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 1, mImageList, foldername,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        MainActivity.imagesList = (MainActivity.directoryList.get(foldername));
                        createPdfAndPreview.createPdf((getActivity().getFilesDir() + "/PdfFiles/"), 1, MainActivity.imagesList, foldername,true);
                    }
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            zip_share_btn = view.findViewById(R.id.zip_share_btn);
            // Both branches write files/PdfFiles/<foldername>.zip. For a folder named Receipts,
            // the folder branch zips the directory files/PdfConverter/Receipts/ into
            // files/PdfFiles/Receipts.zip, and the single-image branch zips only singleImagePath
            // under that same name.
            zip_share_btn.setOnClickListener(v -> {
                if (isSingleImageShare){
                    String zipPath = (getActivity().getFilesDir() + "/PdfFiles/" + foldername + ".zip");
                    createZipFile.zipSingleFile(singleImagePath,zipPath);
                }else {
                    String path = getActivity().getFilesDir() + "/PdfConverter/" + foldername + "/";
                    String zipPath = getActivity().getFilesDir() + "/PdfFiles/" + foldername + ".zip";
                    createZipFile.zipFileAtPath(path, zipPath);
                }
                dismiss();
            });

            image_share_btn = view.findViewById(R.id.image_share_btn);
            // Shares raw JPEG images through the system chooser path. The single-image branch
            // still uses ACTION_SEND_MULTIPLE with a one-element uri list, so both branches build
            // the same kind of intent. No resolveActivity check is made before startActivity.
            image_share_btn.setOnClickListener(v -> {
                if (isSingleImageShare){
                    ArrayList<String> mImageList = new ArrayList<String>();
                    mImageList.add(singleImagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, foldername);
                    shareIntent.setType("image/jpeg");
                    if (Constants.SHOW_ADS)
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"Photo Made By :"+getResources().getString(R.string.app_name)+" \n" + getResources().getString(R.string.get_it_from_play_store));
                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    for (String filePath : mImageList) {
                        File file = new File(filePath);
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path), file);
                        uriArrayList.add(uri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    startActivity(shareIntent);
                }else {
                    // As with email and PDF share, the folder's list is written into the shared
                    // MainActivity.imagesList before its paths are turned into content uris.
                    MainActivity.imagesList = (MainActivity.directoryList.get(foldername));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, foldername);
                    shareIntent.setType("image/jpeg");
                    if (Constants.SHOW_ADS)
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"Photo Made By :"+getResources().getString(R.string.app_name)+" \n" + getResources().getString(R.string.get_it_from_play_store));
                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    for (String filePath : MainActivity.imagesList) {
                        File file = new File(filePath);
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.content_provide_path), file);
                        uriArrayList.add(uri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    startActivity(shareIntent);
                }
                dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the path in the static choosedImage so the result handler can find it after this
     * sheet is gone. It then asks the document picker for a new image document named from the
     * current millisecond count, using request code 9000. If no app on the device can handle the
     * intent, the exception is caught and a toast asks the user to pick another option.
     */
    public void openDirChooserIntent(String photo) {
        try {
            choosedImage = photo;
            long time = Calendar.getInstance().getTimeInMillis();
            //dialog for the user to pick where to store the file
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TITLE, time + ".jpg");
            getActivity().startActivityForResult(intent, 9000);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please choose other options! No functionality found in your phone to handle this task.", Toast.LENGTH_SHORT).show();
        }
    }
}
