package org.renvavel.docscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.utils.Common;

import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The pages of the folder named by extra "key": tap a page to preview it, add pages from the
 * camera, the gallery, a PDF or an Office file, or share the folder.
 */
public class DocumentsListActivity extends BaseActivity {

    public static String key;
    public static ArrayList<String> imagesList = new ArrayList<>();
    public static org.renvavel.docscanner.fragment.CompressToFixedValueFragment.CompressImageFragmentCompletedListener compressImageFragmentCompletedListener;
    RecyclerView pagesRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_list_layout);
        compressImageFragmentCompletedListener = this::loadPages;
        key = getIntent().getStringExtra("key");
        setTitle(key);
        pagesRv = findViewById(R.id.pagesRv);
        pagesRv.setLayoutManager(new GridLayoutManager(this, 2));
        for (int id : new int[]{R.id.addCameraBtn, R.id.addGalleryBtn, R.id.addPdfBtn, R.id.addOfficeBtn, R.id.shareBtn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPages();
    }

    void loadPages() {
        new Utils(this).displayDirectoryContents(new File(getFilesDir(), "PdfConverter/" + key), true);
        imagesList = MainActivity.directoryList.get(key);
        pagesRv.setAdapter(new PagesAdapter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addCameraBtn) {
            addPages(ScanActivity.class, 4, 1022);
        } else if (v.getId() == R.id.addGalleryBtn) {
            addPages(ScanActivity.class, 5, 2022);
        } else if (v.getId() == R.id.addPdfBtn) {
            addPages(PdfSelectActivity.class, 0, Common.PICK_PDF);
        } else if (v.getId() == R.id.addOfficeBtn) {
            addPages(ScrollableTabsActivity.class, 0, Common.PICK_PDF);
        } else if (v.getId() == R.id.shareBtn) {
            new ShareBottomSheetDialog(1, key, false).show(getSupportFragmentManager(), "share");
        }
    }

    private void addPages(Class<? extends Activity> screen, int selectContent, int requestCode) {
        ScanActivity.position = 1;
        PdfSelectActivity.imageListSize = imagesList.size();
        Intent intent = new Intent(this, screen);
        if (selectContent != 0) {
            intent.putExtra("selectContent", selectContent);
        }
        intent.putExtra("isFromDocumentActivity", "yes");
        intent.putExtra("imageListSize", imagesList.size());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        saveToPhone(this, requestCode, resultCode, data);
    }

    /**
     * The share sheet's save-to-phone results, as MainActivity handles them: 220 copies the PDF
     * just written, 9000 writes the chosen image as JPEG (quality 80) to the picked Uri.
     */
    public static void saveToPhone(Activity activity, int requestCode, int resultCode, Intent data) {
        if ((requestCode != 220 && requestCode != 9000) || resultCode != RESULT_OK) {
            return;
        }
        if (data == null || data.getData() == null) {
            Toast.makeText(activity, activity.getString(R.string.failed_to_open_pdf), Toast.LENGTH_SHORT).show();
            return;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
            if (requestCode == 9000) {
                Bitmap bitmap = BitmapFactory.decodeFile(ShareBottomSheetDialog.choosedImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                return;
            }
            try (InputStream in = new FileInputStream(CreatePdfAndPreview.savePdfToPhoneFilePath)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            int height = getResources().getDisplayMetrics().widthPixels * 2 / 3;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setPadding(8, 8, 8, 8);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            File file = new File(imagesList.get(position));
            Glide.with(DocumentsListActivity.this).load(file).signature(new ObjectKey(file.lastModified())).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                PreviewImageActivity.selectedPos = holder.getAdapterPosition();
                PreviewImageActivity.selectedImageUri = imagesList.get(PreviewImageActivity.selectedPos);
                startActivity(new Intent(DocumentsListActivity.this, PreviewImageActivity.class));
            });
        }

        @Override
        public int getItemCount() {
            return imagesList == null ? 0 : imagesList.size();
        }
    }
}
