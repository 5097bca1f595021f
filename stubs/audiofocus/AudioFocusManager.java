// Stand-in for Media3's internal AudioFocusManager; only the members this app's merged code calls.
package audiofocus;

import player.AudioFocusTarget;

public class AudioFocusManager {
    public AudioFocusTarget callback; // playerControl

    /**
     * Both methods are empty here, while Media3's change or release the held audio focus.
     */
    public void setFocusState(int state) {}

    public void abandonFocus() {}
}
