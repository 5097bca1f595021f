// Stand-in for Media3's internal WebvttCueInfo; only the members this app's merged code calls.
package P0;

public class d {
    public long b; // startTimeUs
}
