/*
 * GradientDrawable subclass that declares no members of its own.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;

public final class FocusDrawable extends GradientDrawable {
}
