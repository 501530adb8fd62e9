/*
 * Shows the stored scan history in a RecyclerView, filters it as the user types in a SearchView,
 * opens a tapped entry in a bottom sheet, and deletes a long-pressed entry after a confirmation
 * dialog. onViewCreated creates the DatabaseHelper and builds the views in initLayout before the
 * first getHistoryFromDb call. Each getHistoryFromDb call replaces both historyModelArrayList and
 * mAdapter, so the filter always searches the most recently loaded list. The tapped row's id
 * reaches the result sheet through the static MainActivity.rowId. When the page becomes visible it
 * sets static flags on TabHistoryFavouriteFragment.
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
import com.scanlibrary.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.docsign.digitalSignature.R;

public class ScanHistoryFragment extends BaseFragment implements HistroyItemClickListener,
        SearchView.OnQueryTextListener {

    private TextView noDataTv;
    private DatabaseHelper databaseHelper;
    private RecyclerView recyclerView;
    private ScanHistoryAdapter mAdapter;
    private Button scanQrFirstBtn;
    private SearchView searchView;
    /**
     * Full, unfiltered history from the last database load; filter searches this list, not what
     * the adapter currently shows, so an empty query matches every entry because contains("") is
     * true for any string.
     */
    ArrayList<HistoryModel> historyModelArrayList = new ArrayList<HistoryModel>();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Runs on each change of the query text: the matching subset goes to the adapter's animateTo,
     * and the list scrolls back to the top so the first match is visible.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        final List<HistoryModel> filteredModelList = filter(historyModelArrayList, query);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on both the scanned text and the extra field; an entry is
     * kept when either contains the query, and the order of models is preserved. Example: query
     * "ABC" becomes "abc", so an entry with scan data "xyzabc1" matches whatever its extra is.
     * getScanData and getExtra must not return null, or toLowerCase throws.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.scan_history_fragment_layout, container, false));
    }

    /**
     * Shows the action bar titled History with an up arrow and passes 2 to
     * MainActivity.showActionBar; any exception, such as a missing action bar or a host that is
     * not MainActivity, is printed and ignored.
     */
    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        try {
            getBaseActivity().getmActionBar().show();
            getBaseActivity().getmActionBar().setTitle("History");
            getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getLifecycleActivity()).showActionBar(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads from the database on every resume so that changes made elsewhere appear;
     * getHistoryFromDb has already installed a fresh adapter, so the notify call acts on that new
     * adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHistoryFromDb();
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When this page becomes the visible tab, historyStatus is the only one of the three shared
     * flags left true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TabHistoryFavouriteFragment.historyFavourite = false;
            TabHistoryFavouriteFragment.historyStatus = true;
            TabHistoryFavouriteFragment.QrCodeSelection = false;
        }
    }

    /**
     * Order matters: databaseHelper and the views from initLayout must exist before
     * getHistoryFromDb, which uses recyclerView, noDataTv and scanQrFirstBtn. An exception at any
     * step is printed, and every step after it is skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getLifecycleActivity()).enableBackButton();
            databaseHelper = new DatabaseHelper(getLifecycleActivity());
            initLayout(view);
            getHistoryFromDb();
            ((MainActivity) getLifecycleActivity()).changeActionBarColorToBlue();
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is handled only on release: it sends "reload_Activity_history"
                    // to MainActivity before going back, while other keys and the press event
                    // return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        ((MainActivity) getLifecycleActivity()).itemClicked("reload_Activity_history");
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
     * Creates a new adapter on every call instead of updating the old one. An empty result shows
     * the no-data text and the scan-first button; otherwise both are hidden.
     */
    private void getHistoryFromDb() {
        historyModelArrayList = databaseHelper.getAllData();
        mAdapter = new ScanHistoryAdapter(this, historyModelArrayList);
        recyclerView.setAdapter(mAdapter);
        if (historyModelArrayList.size() <= 0) {
            noDataTv.setVisibility(View.VISIBLE);
            scanQrFirstBtn.setVisibility(View.VISIBLE);
        } else {
            noDataTv.setVisibility(View.GONE);
            scanQrFirstBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter built here wraps the still-empty initial list and is replaced by
     * getHistoryFromDb right after. Taps and long presses are caught by RecyclerTouchListener on
     * the RecyclerView, not inside the adapter.
     */
    private void initLayout(View view) {

        scanQrFirstBtn = view.findViewById(R.id.scanQrFirstBtn);
        scanQrFirstBtn.setOnClickListener(this);
        noDataTv = view.findViewById(R.id.noDataTv);
        mAdapter = new ScanHistoryAdapter(this, historyModelArrayList);
        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        recyclerView = view.findViewById(R.id.scanHistoryRecylerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                ((MainActivity) getLifecycleActivity()).itemClicked("history_item_clicked");
                // The id is read from the idTv text inside the tapped item view and stored in
                // MainActivity.rowId; the bottom sheet is shown without arguments.
                TextView idTvAdpterColumn = view.findViewById(R.id.idTv);
                MainActivity.rowId = (idTvAdpterColumn.getText().toString());
                BottomSheetResultDialog resultSheet = new BottomSheetResultDialog();
                resultSheet.show(getLifecycleActivity().getSupportFragmentManager(),
                        resultSheet.getTag());
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press starts deletion of the row whose id idTv shows, keeping the adapter
                // position so that the same row can be removed from the list afterwards.
                TextView idTvAdpterColumn = view.findViewById(R.id.idTv);
                deleteSingleItems(idTvAdpterColumn.getText().toString(), position);

            }
        }));
    }

    private void deleteSingleItems(String id, int position) {
        deleteRowDataDialog(id, position);
    }

    /**
     * Only the positive button deletes; the negative button cancels the dialog and leaves both the
     * database and the list unchanged.
     */
    private void deleteRowDataDialog(final String id, final int position) {


        new MaterialDialog.Builder(getLifecycleActivity())
                .title("Delete")
                .content("Are you really want to delete this item?")
                .positiveColorRes(com.divyanshu.draw.R.color.dull_lime_second_add_on_top)
                .positiveText((getResources().getString(R.string.OK)))
                .negativeText((getResources().getString(R.string.CANCEL)))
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
                })
                .show();
    }


    /**
     * Deletes by id in the database, removes the item at the position captured at long press from
     * the adapter, then asks MainActivity to refresh the history page.
     */
    private void deleteTableData(String id, int position) {
        databaseHelper.deleteData(id);
        showToast("Item deleted successfully.");
        mAdapter.notifyDataSetChanged();
        mAdapter.removeAt(position);
        ((MainActivity) getLifecycleActivity()).refreshHistoryPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTAG(String TAG) {

    }

    /**
     * Handles only the scan-first button, which is visible only when the history is empty; it
     * replaces the content frame with the scanner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.scanQrFirstBtn:
                getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);
                break;
        }
    }

    /**
     * Any message reloads the whole list from the database; the message text is not inspected.
     */
    @Override
    public void itemClicked(String msg) {
        getHistoryFromDb();

    }

    /**
     * Public reload from the database, with the same effect as itemClicked.
     */
    public void updateData() {
        getHistoryFromDb();

    }

    /**
     * Calls onResume directly, which reloads the list and notifies the adapter without a real
     * lifecycle change.
     */
    public void recreateList() {

        onResume();
    }


    /**
     * Returning false leaves the submit action to the SearchView; filtering has already happened
     * in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }
}
