// Stand-in for Media3's Player interface; only the members this app's merged code calls.
package media;

public interface Player {
}
