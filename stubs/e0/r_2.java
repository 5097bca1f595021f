// Stand-in for Media3's LoadEventInfo; only the members this app's merged code calls.
package e0;

public class r_2 {
}
