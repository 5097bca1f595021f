// Stand-in for Media3's Player interface (also named M.Y_2); only the members this app's merged code calls.
package media;

public interface Player {
}
