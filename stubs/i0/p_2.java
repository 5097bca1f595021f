// Stand-in for Media3's internal SlidingPercentile.Sample; only the members this app's merged code calls.
package i0;

public class p_2 {
    public int a; // index
    public float c; // value
}
