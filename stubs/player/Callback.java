// Stand-in for Media3's DecoderReuseEvaluation; only the members this app's merged code calls.
package player;

public class Callback {
}
