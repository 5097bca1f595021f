// Stand-in for a Media3 PlayerView (media3-ui), not served here: the preview box's video view, a frame that holds
// the preview player's VideoSurfaceView.
package widget;

import android.content.Context;
import android.widget.FrameLayout;

public class StatusOverlay extends FrameLayout {
    /**
     * Inflates no layout, unlike PlayerView.
     */
    public StatusOverlay(Context context) { super(context); }
}
