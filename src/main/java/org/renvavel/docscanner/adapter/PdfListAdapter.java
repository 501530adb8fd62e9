/*
 * Binds PdfDirModel entries to rows with a name line and a size-and-date line. The list kept is
 * the constructor's own object, so the caller's list changes whenever animateTo runs. The
 * deleteSelected interface declares delete and extract callbacks keyed by position.
 */
package org.renvavel.docscanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.model.PdfDirModel;

/**
 * Rows of document files: name, size and date. It shows the list it is given, which animateTo
 * rewrites in place.
 */
public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.ViewHolder> {

    private final List<PdfDirModel> list;

    public PdfListAdapter(List<PdfDirModel> list, deleteSelected listener) {
        this.list = list;
    }

    public void animateTo(List<PdfDirModel> models) {
        // Replaces all contents and rebinds every row, with no per-item animation.
        list.clear();
        list.addAll(models);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PdfDirModel model = list.get(position);
        holder.nameTv.setText(model.getFileName());
        // Size and date are separated by two spaces.
        holder.detailTv.setText(model.getFileSize() + "  " + model.getDateOfCreation());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView detailTv;

        ViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.pdfNameTv);
            detailTv = view.findViewById(R.id.pdfDetailTv);
        }
    }

    /**
     * Both callbacks take the row position of the file to act on.
     */
    public interface deleteSelected {
        void deleteFile(int position);

        void extractFileContent(int position);
    }
}
