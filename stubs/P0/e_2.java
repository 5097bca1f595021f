// Stand-in for Media3's internal WebvttCueParser.Element; only the members this app's merged code calls.
package P0;

public class e_2 {
    public StartTag a;

    // WebvttCueParser.StartTag
    public static class StartTag {
        public int b; // position
    }
}
