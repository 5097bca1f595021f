// Stand-in for Media3 Timeline (no members are read).
package app.media;

public class MediaTimeline {
}
