// Stand-in for Media3-UI's internal SpannedToHtmlConverter.SpanInfo; only the members this app's merged code calls.
package T0;

public class E_2 {
    public int a; // start
    public int b; // end
    public String c; // openingTag
    public String d; // closingTag
}
