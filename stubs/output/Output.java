// Stand-in for an R8-merged Consumer lambda class (kind 2 = ImmutableList.Builder::add); only the members this app's merged code calls.
package output;

import app.base.ValueConsumer;

public class Output implements ValueConsumer {
    public Output(int kind, Object target) {}

    @Override
    public void accept(Object value) {}
}
