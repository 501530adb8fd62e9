package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.renvavel.docscanner.listener.DeleteFolderListener;

import java.io.File;
import java.util.ArrayList;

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
        ImageView imageView = new ImageView(context);
        int height = (int) (96 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = signatureList.get(position).getAbsolutePath();
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        holder.imageView.setOnClickListener(v -> listener.renameFolder(path));
        holder.imageView.setOnLongClickListener(v -> {
            listener.deleteFolder(path);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return signatureList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
