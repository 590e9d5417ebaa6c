/*
 * Lists the steps of a consignment, one row each with the step's status and date. The three arrays
 * are parallel and indexed by position, and the count is taken from ids. Ids are never shown.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.R;

/** The steps of a cargo consignment on the tracking screen: each step's status and date. */
public class TrackingAdapter extends RecyclerView.Adapter<TrackingAdapter.StepHolder> {

    private final Context context;
    /**
     * ids, statuses and dates describe one step per index; statuses and dates must be at least as
     * long as ids, or binding past their end throws.
     */
    private final String[] ids;
    private final String[] statuses;
    private final String[] dates;

    public TrackingAdapter(Context context, String[] ids, String[] statuses, String[] dates) {
        this.context = context;
        this.ids = ids;
        this.statuses = statuses;
        this.dates = dates;
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        final TextView status;
        final TextView date;

        StepHolder(View row) {
            super(row);
            status = row.findViewById(R.id.tracking_status);
            date = row.findViewById(R.id.tracking_date);
        }
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StepHolder(LayoutInflater.from(context).inflate(R.layout.row_tracking, parent, false));
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        holder.status.setText(statuses[position]);
        holder.date.setText(dates[position]);
    }

    @Override
    public int getItemCount() {
        // ids fixes the count even though only statuses and dates are shown; three ids with three
        // statuses and three dates give three rows.
        return ids.length;
    }
}
