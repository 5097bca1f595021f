// Stand-in for Media3's AudioSink.AudioTrackConfig; only the members this app's merged code calls.
package W;

public class S_2 {
}
