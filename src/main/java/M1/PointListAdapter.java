/*
 * Draws the rows of both point tabs from a list that it shares with the owning fragment. The
 * fragment's choose mutates the points' selected states and calls notifyDataSetChanged. getView
 * then redraws each row's radio button from those states and wires its map button to open
 * PickUpDropMapActivity at that point's coordinates.
 */
package M1;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activity.PickUpDropMapActivity;

import java.util.List;

import model.BoardingPoint;

/** The rows of the boarding and dropping tabs: each point's name, time and address, its choice mark and map link. */
class PointListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The same list object the fragment marks in choose; the adapter never copies it, so changes
     * appear after the next notify.
     */
    private final List<BoardingPoint> points;

    PointListAdapter(Context context, List<BoardingPoint> points) {
        this.context = context;
        this.points = points;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public BoardingPoint getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, which is enough for a ListView whose list is never reordered
        // after creation.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as is; every field below is set again, so no value from the
        // row's previous point can linger.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_point, parent, false);
        }
        final BoardingPoint point = points.get(position);
        ((RadioButton) row.findViewById(R.id.point_selected)).setChecked(point.getSelectedState() == 1);
        ((TextView) row.findViewById(R.id.point_name)).setText(point.getPickUpName());
        ((TextView) row.findViewById(R.id.point_time)).setText(point.getPickUpTime());
        ((TextView) row.findViewById(R.id.point_address)).setText(point.getPickUpAddress());
        // The listener is replaced on every bind because a recycled row may now show a different
        // point; the final point captures this row's point.
        row.findViewById(R.id.point_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PickUpDropMapActivity.class);
                // The map screen reads these three extras by name, so the keys must match what it
                // expects.
                intent.putExtra("Latitude", point.getLatitude());
                intent.putExtra("Longitude", point.getLongitude());
                intent.putExtra("DroppingName", point.getPickUpName());
                context.startActivity(intent);
            }
        });
        return row;
    }
}
