// Stand-in for AndroidX androidx.core.util.Consumer; only the members this app's merged code calls.
package resultcallback;

public interface ResultCallback {
}
