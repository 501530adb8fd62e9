/*
 * Shows the scan history as a RecyclerView list, one row per HistoryModel, with an icon for its
 * type, its cleaned-up scanned text, id, date and a favourite marker. The adapter keeps its own
 * copy of the records, and every edit to that copy is paired with the matching RecyclerView
 * notification so rows animate correctly. While binding a row, the record's scan data JSON is
 * parsed with Gson into a ScanDataModel, and field prefixes that depend on the type are stripped
 * from the text. animateTo brings the list in line with a new one in three ordered passes:
 * removals, then additions, then moves.
 */
package barcodescanner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import barcodescanner.listeners.HistroyItemClickListener;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.docsign.digitalSignature.R;

public class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.MyViewHolder> {
    private List<HistoryModel> historyList = new ArrayList<>();
    private HistroyItemClickListener histroyItemClickListener;
    HistoryAdapterListener historyAdapterListener;

    public ScanHistoryAdapter(HistroyItemClickListener histroyItemClickListener, List<HistoryModel> historyList) {
        this.histroyItemClickListener = histroyItemClickListener;
        // The list is copied, so later edits made here and edits to the caller's list do not
        // affect each other.
        this.historyList = new ArrayList<>(historyList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_history_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        HistoryModel model = historyList.get(position);
        // Favourite is stored as a string, and only "1" shows the star; null or any other value
        // hides it. Both branches set the visibility because a recycled row may still carry the
        // previous record's state.
        if (model.getFavourite() != null && model.getFavourite().equals("1")) {
            holder.favouriteImg.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteImg.setVisibility(View.GONE);
        }
        String scanDataJson = model.getScanData();
        ScanDataModel scanDataModel = new Gson().fromJson(scanDataJson, ScanDataModel.class);
        // Semicolons become line breaks, so "a;b" shows as two lines. A row without scan data or
        // text gets an empty string here, and the check further down leaves its views unset.
        String scanTextData = scanDataModel == null || scanDataModel.getText() == null ? "" : scanDataModel.getText().toString().replace(";", "\n");

        // The type string selects the icon, and only Contact, Event, SMS and WIFI also rewrite the
        // text. For example, Contact "ORG:Acme;TEL:123" becomes "ORG:Acme\nTEL:123" above and then
        // "Acme\n123" here.
        if (model.getExtra().equals("Contact")) {
            scanTextData = scanTextData.replace("ORG:", "").replace("TEL:", "").replace("URL:", "")
                    .replace("EMAIL:", "").replace("ADR:", "").replace("NOTE:", "Note - ");
            holder.icon.setImageResource(R.drawable.ic_contact_icon);
        } else if (model.getExtra().equals("Weblink")) {
            holder.icon.setImageResource(R.drawable.ic_insert_link);
        } else if (model.getExtra().equals("Email")) {
            holder.icon.setImageResource(R.drawable.email_icon);
        } else if (model.getExtra().equals("Phone")) {
            holder.icon.setImageResource(R.drawable.phone_number_icon);
        } else if (model.getExtra().equals("Event")) {
            // "\r\nSUMMARY:" is removed before the bare "SUMMARY:" so the line break in front of
            // it goes too. Reversing the order would leave that break behind.
            scanTextData = scanTextData.replace("\r\nSUMMARY:", "").replace("DTSTART", "").replace("DATE:", "").replace("LOCATION:", "")
                    .replace("DESCRIPTION:", "").replace("END:", "").replace("ADR:", "").replace("NOTE:", "Note - ").replace("SUMMARY:", "");
            holder.icon.setImageResource(R.drawable.calender_event);
        } else if (model.getExtra().equals("Geo")) {
            holder.icon.setImageResource(R.drawable.location_icon);
        } else if (model.getExtra().equals("SMS")) {
            // Every colon becomes a line break, so "SMSTO:555:hi" shows as three lines: "SMSTO",
            // "555" and "hi".
            scanTextData = scanTextData.replace(":", "\n");
            holder.icon.setImageResource(R.drawable.sms_grey_icon);
        } else if (model.getExtra().equals("WIFI")) {
            // After the semicolons were turned into line breaks, "WIFI:S:Home;T:WPA;P:pw;;" has
            // become "WIFI:S:Home\nT:WPA\nP:pw\n\n", and removing these prefixes leaves
            // "Home\nWPA\npw\n\n".
            scanTextData = scanTextData.replace("WIFI:S:", "").replace("T:", "").replace("P:", "");
            holder.icon.setImageResource(R.drawable.wifi_grey_icon);
        } else if (model.getExtra().equals("Text")) {
            holder.icon.setImageResource(R.drawable.ic_text_fields);
        }else if (model.getExtra().equals("Product")) {
            holder.icon.setImageResource(R.drawable.barcode_sample);
        }else {
            holder.icon.setImageResource(R.drawable.barcode_sample);
        }

        // Any exception while filling the row is printed, and the row keeps whatever its views
        // already held.
        try {
            if (scanDataModel.getText() != null) {
                holder.scanData.setText(scanTextData);

                // An empty type string is labelled "Product".
                if (model.getExtra().equals("")) {
                    holder.dataTypeTv.setText("Product");
                }else {
                    holder.dataTypeTv.setText(model.getExtra());
                }

                holder.idTv.setText(model.getId().toString());

                holder.dateTimeTv.setText(model.getDate());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After the removal, the rows from position onward are asked to rebind so that anything shown
     * from their position is refreshed.
     */
    public void removeAt(int position) {
        historyList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, historyList.size());
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * The order matters. Removals first leave only models that also appear in the new list,
     * additions then insert the missing ones at their target index, and moves fix the order.
     * Example: old [A,B,C] and new [C,A,D]: removal gives [A,C], addition puts D at 2 to give
     * [A,C,D], and moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<HistoryModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<HistoryModel> newModels) {
        // The loop runs backwards so that removing index i does not shift the indices still to be
        // visited.
        for (int i = historyList.size() - 1; i >= 0; i--) {
            final HistoryModel model = historyList.get(i);
            // Membership uses HistoryModel.equals, both here and in the other two passes.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<HistoryModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final HistoryModel model = newModels.get(i);
            if (!historyList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<HistoryModel> newModels) {
        // Each model already in the list is moved to its index in the new list, working from the
        // last position down.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final HistoryModel model = newModels.get(toPosition);
            final int fromPosition = historyList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Unlike removeAt, this sends only the removal notice and returns the removed model.
     */
    public HistoryModel removeItem(int position) {
        final HistoryModel model = historyList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, HistoryModel model) {
        historyList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition moves the model, and the single notifyItemMoved
     * lets the row animate to its new place.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final HistoryModel model = historyList.remove(fromPosition);
        historyList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Looks up the row's views once when a row is inflated, so binding only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView scanData, dateTimeTv, idTv, dataTypeTv;
        public ImageView icon, favouriteImg;
        RelativeLayout scanItemDataRl;

        public MyViewHolder(View view) {
            super(view);
            dateTimeTv = view.findViewById(R.id.dateTimeTv);
            scanItemDataRl = view.findViewById(R.id.scanItemDataRl);
            icon = view.findViewById(R.id.icon);
            scanData = view.findViewById(R.id.scanDatatv);
            idTv = view.findViewById(R.id.idTv);
            dataTypeTv = view.findViewById(R.id.dataTypeTv);
            favouriteImg = view.findViewById(R.id.favouriteImg);

        }
    }


    public interface HistoryAdapterListener {
        public void onHistorySelected(HistoryModel item);
    }
}
