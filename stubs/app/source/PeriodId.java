// Stand-in for Media3 MediaSource.MediaPeriodId (no members are read).
package app.source;

public class PeriodId {
}
