package helpers;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Snaps a horizontal list to the card nearest its centre when a scroll or fling ends. */
public class RecyclerViewHelper extends LinearSnapHelper {

    public void attachTo(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
