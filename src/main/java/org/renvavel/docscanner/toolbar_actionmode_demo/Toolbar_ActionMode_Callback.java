/*
 * Runs the contextual action bar shown while folders are selected in the home list. It inflates
 * the delete and share menu, turns the adapter's selected positions into folder names and hands
 * them to the ToolbarCallback. Ending the mode, whether through an action or otherwise, clears the
 * adapter's selection and MainActivity's action-mode reference.
 */
package org.renvavel.docscanner.toolbar_actionmode_demo;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.adapter.AlbumsAdapter;
import org.renvavel.docscanner.listener.ToolbarCallback;
import org.renvavel.docscanner.model.Album;

import java.util.ArrayList;

/**
 * The multi-select toolbar of the home list: delete or share the selected folders. Closing it
 * clears the selection and MainActivity's action mode.
 */
public class Toolbar_ActionMode_Callback implements ActionMode.Callback {

    private final Context context;
    private final ToolbarCallback toolbarCallback;
    private final AlbumsAdapter adapter;
    private final ArrayList<Album> albumList;

    public Toolbar_ActionMode_Callback(Context context, ToolbarCallback toolbarCallback, AlbumsAdapter gridAdapter,
                                       AlbumsAdapter listAdapter, ArrayList<Album> albumList, boolean isListView) {
        this.context = context;
        this.toolbarCallback = toolbarCallback;
        // Only the adapter for the current layout is kept, since its selection is the one the
        // actions act on.
        this.adapter = isListView ? listAdapter : gridAdapter;
        this.albumList = albumList;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_album_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The names are taken before any delete, because each delete rebuilds the folder list.
        ArrayList<String> selectedNames = new ArrayList<>();
        // Keys are positions in albumList, so the list has to be in the adapter's order; entries
        // whose value is false are skipped.
        SparseBooleanArray selected = adapter.getSelectedIds();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                selectedNames.add(albumList.get(selected.keyAt(i)).getName());
            }
        }
        switch (item.getItemId()) {
            case R.id.action_mode_delete:
                for (String name : selectedNames) {
                    toolbarCallback.toolbarDeleteClicked(name);
                }
                // finish() leads to onDestroyActionMode, which clears the selection.
                mode.finish();
                return true;
            case R.id.action_mode_share:
                // Share gets every selected name in one call, with the app name as the second
                // argument.
                toolbarCallback.toolbarShareClicked(selectedNames, context.getString(R.string.app_name));
                mode.finish();
                return true;
        }
        // An unknown item leaves the mode open.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.removeSelection();
        MainActivity.setNullToActionMode();
    }
}
