// Stand-in for Media3's Audio/VideoRendererEventListener.EventDispatcher; only the members this app's merged code calls.
package audio;

import player.AudioFocusTarget;

public class PlayerTask {
    public AudioFocusTarget focusTarget; // listener
}
