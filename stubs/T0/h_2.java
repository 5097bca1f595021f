// Stand-in for Media3-UI's internal PlayerControlView.TrackSelectionAdapter; only the members this app's merged code calls.
package T0;

import androidx.recyclerview.widget.RecyclerView;

public abstract class h_2 extends RecyclerView.Adapter {
    public r_2 d; // the outer PlayerControlView

    public void l(String trackName) {}
}
