// Stand-in for Media3's Timeline.Period; only the members this app's merged code calls.
package media;

public class Allocator {
}
