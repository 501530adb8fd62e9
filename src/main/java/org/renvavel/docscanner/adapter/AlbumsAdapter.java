/*
 * Binds each Album of the given list to a card or row and routes taps and menu choices to a
 * DeleteFolderListener by position or folder name. Selected positions sit in a SparseBooleanArray
 * that paints a translucent highlight. The list passed in is the one edited, so animateTo changes
 * the caller's list too. The owner drives selection through toggleSelection and removeSelection.
 */
package org.renvavel.docscanner.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.listener.DeleteFolderListener;
import org.renvavel.docscanner.model.Album;

import java.io.File;
import java.util.List;

/**
 * The folders of the home screen, as a grid of cards or as a list (MainActivity.mainListViewStyle).
 * The last entry, "alpha_add_view_icon", is the tile that creates a new folder. A tap opens a
 * folder, the overflow menu acts on it, and the multi-select of MainActivity marks items here.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    /**
     * Matched by name: any album with exactly this name is treated as the add tile, not as a
     * folder.
     */
    public static final String ADD_FOLDER_ITEM = "alpha_add_view_icon";

    private final Context mContext;
    private final Activity activity;
    private final List<Album> albumList;
    private final DeleteFolderListener deleteFolderListener;
    /**
     * Keys are adapter positions and only true entries are stored, so size() equals the number
     * selected.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    // Whether the multi-select was on when the current touch began. The touch listener of the
    // RecyclerView toggles the selection before the item's click runs, so the click reads this.
    private boolean selectingAtTouchDown;

    public AlbumsAdapter(Context mContext, Activity activity, List<Album> albumList, DeleteFolderListener deleteFolderListener) {
        this.mContext = mContext;
        this.activity = activity;
        this.albumList = albumList;
        this.deleteFolderListener = deleteFolderListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, count;
        ImageView thumbnail, overflow;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.album_title);
            count = view.findViewById(R.id.album_count);
            thumbnail = view.findViewById(R.id.album_thumbnail);
            overflow = view.findViewById(R.id.album_overflow);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is fixed when a holder is created; holders already built keep theirs after
        // mainListViewStyle changes.
        int layout = MainActivity.mainListViewStyle ? R.layout.album_card : R.layout.album_list_row;
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Album album = albumList.get(position);
        final boolean addFolderItem = album.getName().equals(ADD_FOLDER_ITEM);
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x6633B5E5 : Color.TRANSPARENT);
        // Returning false leaves the event to the click and long-click handling.
        holder.itemView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                selectingAtTouchDown = getSelectedCount() > 0;
            }
            return false;
        });
        // A long press selects (through the RecyclerView's touch listener); consuming it here
        // keeps the release from also opening the folder.
        holder.itemView.setOnLongClickListener(v -> true);
        holder.itemView.setOnClickListener(v -> {
            if (selectingAtTouchDown) {
                return;
            }
            if (addFolderItem) {
                deleteFolderListener.createFolder();
            } else {
                // getAdapterPosition gives the item's current place, which can differ from the
                // bound position after inserts or moves.
                deleteFolderListener.openFolder(holder.getAdapterPosition());
            }
        });
        // Glide's clear cancels a load left over from a recycled holder, so it cannot later
        // overwrite the fixed icon. The empty-thumbnail branch clears for the same reason.
        if (addFolderItem) {
            holder.title.setText("Create Folder");
            holder.count.setVisibility(View.GONE);
            holder.overflow.setVisibility(View.GONE);
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(android.R.drawable.ic_input_add);
            return;
        }
        holder.title.setText(album.getName());
        holder.count.setVisibility(View.VISIBLE);
        holder.count.setText(album.getNumOfImages() + " Page(s)");
        holder.overflow.setVisibility(View.VISIBLE);
        // An empty thumbnail path means there is no image to show, so the folder icon is used.
        if (album.getThumbnail().isEmpty()) {
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_action_folder_new);
        } else {
            Glide.with(activity).load(new File(album.getThumbnail())).into(holder.thumbnail);
        }
        // The position is read at tap time, like the item click, while the name is captured at
        // bind.
        holder.overflow.setOnClickListener(v -> showPopupMenu(v, album.getName(), holder.getAdapterPosition()));
    }

    private void showPopupMenu(View view, final String folderName, final int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.inflate(R.menu.album_item_menu);
        // Open is routed by position; every other action is routed by folder name.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.album_open:
                    deleteFolderListener.openFolder(position);
                    return true;
                case R.id.album_rename:
                    deleteFolderListener.renameFolder(folderName);
                    return true;
                case R.id.album_delete:
                    deleteFolderListener.deleteFolder(folderName);
                    return true;
                case R.id.album_move:
                    deleteFolderListener.moveFolder(folderName);
                    return true;
                case R.id.album_save_pdf:
                    deleteFolderListener.savePdfToPhone(folderName);
                    return true;
                case R.id.album_print:
                    deleteFolderListener.printPdf(folderName);
                    return true;
                case R.id.album_share:
                    deleteFolderListener.shareFolder(folderName);
                    return true;
            }
            // Unknown items are not consumed.
            return false;
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    /**
     * Marks or unmarks a folder. The add-folder tile cannot be selected.
     */
    public void toggleSelection(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0 || albumList.get(position).getName().equals(ADD_FOLDER_ITEM)) {
            return;
        }
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
        } else {
            mSelectedItemsIds.put(position, true);
        }
        // Rebinds only that row so its highlight updates.
        notifyItemChanged(position);
    }

    public void removeSelection() {
        // A fresh array plus a full rebind clears every highlight at once.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, so later toggles show through it. removeSelection swaps in a new
     * array and leaves one returned earlier unchanged.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Makes the shown list equal to the given one (a search result), animating the removed,
     * added and moved folders. Items are compared by identity.
     */
    public void animateTo(List<Album> models) {
        // Pass one removes from the end so indices not yet visited stay valid. For example, going
        // from [A,B,C] to models [C,A], B is removed, giving [A,C].
        for (int i = albumList.size() - 1; i >= 0; i--) {
            if (!models.contains(albumList.get(i))) {
                albumList.remove(i);
                notifyItemRemoved(i);
            }
        }
        // Pass two inserts missing models at their target index; in the example nothing is
        // missing.
        for (int i = 0; i < models.size(); i++) {
            if (!albumList.contains(models.get(i))) {
                albumList.add(i, models.get(i));
                notifyItemInserted(i);
            }
        }
        // Pass three walks targets from the end and moves each item into place. In the example, A
        // moves from 0 to 1, giving [C,A], and C is then already at 0.
        for (int to = models.size() - 1; to >= 0; to--) {
            int from = albumList.indexOf(models.get(to));
            if (from >= 0 && from != to) {
                albumList.add(to, albumList.remove(from));
                notifyItemMoved(from, to);
            }
        }
    }
}
