/*
 * Shows the trip's drop points and finishes the point selection. It filters the shared points by
 * kind "D" and marks the tapped one with BoardingPointFragment's helpers. A tap saves the point to
 * the current leg's store and records its 1-based index. If no boarding point has been chosen yet,
 * the customer is sent back to page 0; otherwise the payment screen opens.
 */
package M1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;

import java.util.List;

import model.BoardingPoint;

/**
 * The dropping tab: the trip's drop points; a tap marks the point, stores it for the leg being booked
 * and opens the payment screen once a boarding point is chosen too.
 */
public class DropPointFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        // The same shared list that the boarding tab reads, kept to the entries whose PickupDrop
        // is "D".
        final List<BoardingPoint> points = BoardingPointFragment.points("D");
        final PointListAdapter adapter = new PointListAdapter(getActivity(), points);
        ListView list = view.findViewById(R.id.points_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                BoardingPoint point = BoardingPointFragment.choose(points, position, adapter);
                // As with boarding, plus one keeps 0 free to mean nothing chosen; the first row
                // stores 1.
                DroppingBoardingSelectionActivity.selectedDropIndex = position + 1;
                // A drop point is saved with its id, name and time only; its address is not passed
                // to the store.
                BoardingPointFragment.legStore(getActivity()).saveDropPoint(point.getPickUpId(), point.getPickUpName(),
                        point.getPickUpTime());
                // The drop point is already saved at this point, so returning to the boarding tab
                // keeps it, and the customer does not have to pick it again.
                if (DroppingBoardingSelectionActivity.selectedBoardingIndex == 0) {
                    Toast.makeText(getActivity(), R.string.select_boarding_point, Toast.LENGTH_SHORT).show();
                    DroppingBoardingSelectionActivity.selectPage(0);
                } else {
                    // Payment opens only after both indexes are non-zero; tapping a drop point
                    // again opens it again.
                    startActivity(new Intent(getActivity(), PaymentSelectionActivityV2.class));
                }
            }
        });
        return view;
    }
}
