// Stand-in for Media3's MediaLoadData; only the members this app's merged code calls.
package app.events;

public class EventData {
}
