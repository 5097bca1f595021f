// Stand-in for an R8-merged Consumer lambda class (kind 2 = ImmutableList.Builder::add); only the members this app's merged code calls.
package output;

import app.base.ValueConsumer;
import com.google.common.collect.ImmutableList;

public class Output implements ValueConsumer {
    public final int kind;
    public final Object target;

    public Output(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        if (kind == 2) ((ImmutableList.Builder) target).add(value);
    }
}
