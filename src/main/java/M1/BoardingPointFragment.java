/*
 * Shows the trip's pick-up points as a list and lets the customer choose one. points filters the
 * shared SeatArrangementActivity.pickupPoints by kind, and the dropping tab reuses it, along with
 * choose and legStore. A tap clears every point's selected state and marks the tapped one. It then
 * records the 1-based index in DroppingBoardingSelectionActivity.selectedBoardingIndex, saves the
 * point to the store of the current leg and switches to page 1. The dropping tab reads that index
 * to tell whether a boarding point was chosen, so the order of these steps matters.
 */
package M1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.util.ArrayList;
import java.util.List;

import model.BoardingPoint;
import session.SessionManager;
import storage.AgentBookingStore;
import storage.OnwardBooking;

/**
 * The boarding tab: the trip's pick-up points (of SeatArrangementActivity.pickupPoints); a tap marks
 * the point, stores it for the leg being booked and moves on to the dropping tab.
 */
public class BoardingPointFragment extends Fragment {

    /** The points of the list whose PickupDrop is the given kind ("P" pick-up, "D" drop). */
    static List<BoardingPoint> points(String kind) {
        // A new list is built on every call, so the caller may mark points without touching the
        // shared list's order; an absent shared list gives an empty list and an empty tab.
        List<BoardingPoint> points = new ArrayList<>();
        if (SeatArrangementActivity.pickupPoints != null) {
            for (Object item : SeatArrangementActivity.pickupPoints) {
                BoardingPoint point = (BoardingPoint) item;
                // equalsIgnoreCase returns false for a null argument, so a point with no
                // PickupDrop value is left out of both tabs rather than failing.
                if (kind.equalsIgnoreCase(point.getPickupDrop())) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    /** The store of the leg being booked: the return leg's on the return journey. */
    static OnwardBooking legStore(android.content.Context context) {
        // AgentBookingStore is returned through the OnwardBooking type, so it must extend it; a
        // journey type of 2 picks it, and every other value, including unset, picks the onward
        // store.
        return new SessionManager(context).getJourneyType() == 2 ? new AgentBookingStore(context) : new OnwardBooking(context);
    }

    /** Marks the point at position as the only chosen one of the list and returns it. */
    static BoardingPoint choose(List<BoardingPoint> points, int position, PointListAdapter adapter) {
        // Clearing every point first keeps exactly one point marked, so a second tap moves the
        // choice rather than adding to it.
        for (BoardingPoint point : points) {
            point.setSelectedState(0);
        }
        BoardingPoint point = points.get(position);
        point.setSelectedState(1);
        // The adapter reads the selected states in getView, so without this notify the radio
        // buttons would keep showing the old choice.
        adapter.notifyDataSetChanged();
        return point;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        final List<BoardingPoint> points = points("P");
        final PointListAdapter adapter = new PointListAdapter(getActivity(), points);
        ListView list = view.findViewById(R.id.points_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                BoardingPoint point = choose(points, position, adapter);
                // Stored as position plus one so that 0 can mean no boarding point; tapping the
                // third row (position 2) stores 3.
                DroppingBoardingSelectionActivity.selectedBoardingIndex = position + 1;
                legStore(getActivity()).savePickupPoint(point.getPickUpId(), point.getPickUpName(), point.getPickUpTime(),
                        point.getPickUpAddress());
                // Page 1 is the dropping tab, so choosing a boarding point moves the customer
                // straight on to the drop point.
                DroppingBoardingSelectionActivity.selectPage(1);
            }
        });
        return view;
    }
}
