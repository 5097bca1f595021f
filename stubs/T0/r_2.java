// Stand-in for Media3-UI's PlayerControlView; only the members this app's merged code calls.
package T0;

import android.widget.PopupWindow;

public class r_2 {
    public PopupWindow t; // settingsWindow

    // setPlaybackSpeed through R8's synthetic accessor
    public static void b(r_2 view, float speed) {}
}
