/*
 * Lists the scans marked as favourite, with search, a tap to view and a long press to delete.
 * getHistoryFromDb loads the favourites into historyModelArrayList and puts a new adapter on the
 * RecyclerView, and it runs on view creation and on every resume. Search filters that full list
 * and passes the matches to the adapter, while the stored list stays unfiltered. A tap puts the
 * row id in the static MainActivity.rowId and opens a bottom sheet. A long press deletes the row
 * from the database after confirmation.
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.adapter.ScanHistoryAdapter;
import barcodescanner.common.RecyclerTouchListener;
import barcodescanner.listeners.HistroyItemClickListener;
import barcodescanner.model.HistoryModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.docsign.digitalSignature.R;

public class ScanHistoryFavouriteFragment extends BaseFragment implements HistroyItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Holds the full favourites list from the last load. filter always reads from this list, so
     * clearing the query brings back every item.
     */
    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private RecyclerView recyclerView;
    private TextView noDataTv;
    private ScanHistoryAdapter mAdapter;
    private SearchView searchView;
    private Button scanQrFirstBtn;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Each keystroke filters the full list again and animates the adapter to the matches. The list
     * scrolls to the top so the first match stays in view.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        final List<HistoryModel> filteredModelList = filter(historyModelArrayList, newText);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Matching is a case-insensitive substring test on the scan data or on the extra field. An
     * empty query matches every item, because every string contains "".
     */
    private List<HistoryModel> filter(List<HistoryModel> models, String query) {
        query = query.toLowerCase();

        final List<HistoryModel> filteredModelList = new ArrayList<>();
        for (HistoryModel model : models) {
            final String text = model.getScanData().toLowerCase();
            final String extra = model.getExtra().toLowerCase();
            if (extra.contains(query) || text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_history_fragment_layout, container, false);
    }


    /**
     * Titles the bar "Favourite" and shows the up arrow. Unlike the scanner screen, nothing here
     * catches exceptions.
     */
    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Favourite");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getLifecycleActivity()).showActionBar(2);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getHistoryFromDb();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When this page becomes visible it marks favourites as the active tab in
     * TabHistoryFavouriteFragment's static flags and clears the history and QR selection flags.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TabHistoryFavouriteFragment.historyFavourite = true;
            TabHistoryFavouriteFragment.historyStatus = false;
            TabHistoryFavouriteFragment.QrCodeSelection = false;
        }
    }

    @Override
    public void setTAG(String TAG) {

    }


    /**
     * initLayout has to run before getHistoryFromDb, because the load sets the adapter on
     * recyclerView and changes the visibility of noDataTv and scanQrFirstBtn, which initLayout
     * looks up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getLifecycleActivity()).enableBackButton();
            databaseHelper = new DatabaseHelper(getLifecycleActivity());
            initLayout(view);
            getHistoryFromDb();
            ((MainActivity) getLifecycleActivity()).changeActionBarColorToBlue();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
            mFirebaseAnalytics.setUserProperty("ScanHistoryFavouriteFragment", "Scan History Favourite Opened");
            mFirebaseAnalytics.setCurrentScreen(getLifecycleActivity(), "ScanHistoryFavouriteFragment", null);
            // The root view takes focus so that it receives key events. Without focus the back-key
            // listener below would never fire.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled, and it is consumed, so one back press
                    // triggers onBackPressed once. The press-down event returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        ((MainActivity) getLifecycleActivity()).itemClicked("favourite_Activity_history");
                        ((MainActivity) getLifecycleActivity()).onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter replaces the old one on each load, so an active search filter is dropped and
     * the full list is shown. An empty result shows the message and the button that opens the
     * scanner.
     */
    private void getHistoryFromDb() {
        historyModelArrayList = databaseHelper.getAllFavouriteData();
        mAdapter = new ScanHistoryAdapter(ScanHistoryFavouriteFragment.this, historyModelArrayList);
        recyclerView.setAdapter(mAdapter);
        if (historyModelArrayList.size() <= 0) {
            noDataTv.setVisibility(View.VISIBLE);
            scanQrFirstBtn.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
            scanQrFirstBtn.setVisibility(View.GONE);
        }

    }

    private void initLayout(View view) {
        scanQrFirstBtn = view.findViewById(R.id.scanQrFirstBtn);
        scanQrFirstBtn.setOnClickListener(this);
        noDataTv = view.findViewById(R.id.noDataTv);
        noDataTv.setText("You have not set any scan as Favourite.\nPlease set as Favourite to see data here.");
        // This first adapter is built on the list as it stands, which is empty before the first
        // load, and getHistoryFromDb replaces it.
        mAdapter = new ScanHistoryAdapter(ScanHistoryFavouriteFragment.this, historyModelArrayList);
        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        recyclerView = view.findViewById(R.id.scanHistoryRecylerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                ((MainActivity) getLifecycleActivity()).itemClicked("favourite_item_clicked");
                // The id comes from the row's hidden idTv text rather than from the list position,
                // so it stays correct while the list is filtered. It is stored before the bottom
                // sheet is shown.
                MainActivity.rowId = ((TextView) view.findViewById(R.id.idTv)).getText().toString();
                BottomSheetResultDialog bottomSheetDialogFragment = new BottomSheetResultDialog();
                bottomSheetDialogFragment.show(getLifecycleActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }

            @Override
            public void onLongClick(View view, int position) {
                TextView id = view.findViewById(R.id.idTv);
                deleteSingleItems(id.getText().toString(), position);
            }
        }));
    }

    private void deleteSingleItems(final String id, final int position) {
        deleteRowDataDialog(id, position);
    }

    /**
     * The row is deleted only from the positive button. Cancel just closes the dialog and leaves
     * the data as it is.
     */
    private void deleteRowDataDialog(final String id, final int position) {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title("Delete")
                .content("Are you really want to delete this item?")
                .positiveColorRes(com.divyanshu.draw.R.color.dull_lime_second_add_on_top)
                .positiveText(getResources().getString(R.string.OK))
                .negativeText(getResources().getString(R.string.CANCEL))
                .neutralColorRes(com.divyanshu.draw.R.color.Salmon_fourth_addon_bottom)
                .negativeColorRes(com.divyanshu.draw.R.color.Salmon_fourth_addon_bottom)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteTableData(id, position);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }

                }).show();
    }

    /**
     * The row is removed from the database by id. It is then removed from the adapter at the
     * touched position, which is its index in the adapter's current, possibly filtered, list.
     * MainActivity is then asked to refresh the history page as well.
     */
    private void deleteTableData(final String id, final int position) {
        databaseHelper.deleteData(id);
        showToast("Item deleted successfully.");
        mAdapter.notifyDataSetChanged();
        mAdapter.removeAt(position);
        ((MainActivity) getLifecycleActivity()).refreshHistoryPage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // The empty-state button opens the scanner and adds this screen to the back stack.
        switch (v.getId()) {
            case R.id.scanQrFirstBtn:
                getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);
                break;
        }

    }

    /**
     * Forwards the tag to MainActivity, which opens the scan data screen.
     */
    @Override
    public void itemClicked(String TAG) {
        ((MainActivity) getLifecycleActivity()).showScanDataFragment(TAG);
    }


    public void updateData() {
        getHistoryFromDb();
    }

    // reloads the list from the database
    public void recreateList() {
            // Calls the lifecycle method directly, so BaseFragment's onResume runs along with the
            // reload.
            onResume();
    }
}
