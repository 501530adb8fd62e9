/*
 * Lists signature image files, each row built in code as the image followed by Rescan and Delete
 * buttons. Every tap hands the file's absolute path to a DeleteFolderListener, whose folder-named
 * methods are reused for the three signature actions.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.listener.DeleteFolderListener;

import java.io.File;
import java.util.ArrayList;

/** Saved signatures: tap one to use it (renameFolder), or rescan (moveFolder) or delete (deleteFolder) it. */
public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<File> signatureList;
    private final DeleteFolderListener listener;

    public SignatureAdapter(Context context, ArrayList<File> signatureList, DeleteFolderListener listener) {
        this.context = context;
        this.signatureList = signatureList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // RecyclerView.LayoutParams make the row span the list's width and wrap its content
        // height.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = signatureList.get(position).getAbsolutePath();
        // Decodes the whole file on every bind; a file that cannot be decoded leaves the image
        // empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        // The path is captured at bind time, so each click acts on the file this row shows.
        holder.imageView.setOnClickListener(v -> listener.renameFolder(path));
        holder.rescanBtn.setOnClickListener(v -> listener.moveFolder(path));
        holder.deleteBtn.setOnClickListener(v -> listener.deleteFolder(path));
    }

    @Override
    public int getItemCount() {
        return signatureList.size();
    }

    /**
     * The holder builds its own children, so onCreateViewHolder passes in only an empty row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final Button rescanBtn, deleteBtn;

        ViewHolder(LinearLayout row) {
            super(row);
            Context context = row.getContext();
            imageView = new ImageView(context);
            rescanBtn = new Button(context);
            rescanBtn.setText(R.string.rescan);
            deleteBtn = new Button(context);
            deleteBtn.setText(R.string.navigation_delete);
            // Width 0 with weight 1 gives the image whatever space the buttons leave. The height
            // is 96 dp in pixels, for example 192 at density 2.0.
            row.addView(imageView, new LinearLayout.LayoutParams(0, (int) (96 * context.getResources().getDisplayMetrics().density), 1));
            row.addView(rescanBtn);
            row.addView(deleteBtn);
        }
    }
}
