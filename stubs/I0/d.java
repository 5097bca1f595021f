// Stand-in for Media3's internal Cea708Decoder.Cea708CueInfo; only the members this app's merged code calls.
package I0;

public class d {
    public int b; // priority
}
