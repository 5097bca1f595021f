// Stand-in for Media3's internal AudioFocusManager.AudioFocusListener; only the members this app's merged code calls.
package audiofocus;

public class AudioFocusEvent {
    public AudioFocusManager manager;
}
