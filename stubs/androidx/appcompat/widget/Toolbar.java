// Stand-in for androidx.appcompat.widget.Toolbar (not served here): the framework Toolbar, whose collapseActionView() it inherits.
package androidx.appcompat.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }
}
