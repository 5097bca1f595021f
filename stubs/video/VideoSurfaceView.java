// Stand-in for Media3's video surface view (SphericalGLSurfaceView in exoplayer-video), not served here: the view a
// player's video goes to (U.C_2.setVideoOutput). The fields are the ones its detach task releases.
package video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSurfaceView extends SurfaceView {
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public CopyOnWriteArrayList surfaceListeners;

    /**
     * Unlike SphericalGLSurfaceView, sets up no GL renderer or sensors.
     */
    public VideoSurfaceView(Context context) { super(context); }
}
