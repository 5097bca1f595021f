// Stand-in for Media3's MediaLoadData (also named e0.w_2, source.Result); only the members this app's merged code calls.
package app.events;

public class EventData {
}
