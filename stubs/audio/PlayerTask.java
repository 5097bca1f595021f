// Stand-in for Media3's Audio/VideoRendererEventListener.EventDispatcher (also named W.u_2); only the members this app's merged code calls.
package audio;

import player.AudioFocusTarget;

public class PlayerTask {
    public AudioFocusTarget focusTarget; // listener
}
