/*
 * ImageView whose measured height is forced to one and a half times its measured width.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

/** ImageView com altura de 1,5x a largura medida. */
public final class PosterImageView extends ImageView {
   public PosterImageView(Context context) {
      super(context);
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int w = this.getMeasuredWidth();
      // A zero width keeps the parent's measurement; 116 px wide becomes 174 px tall.
      if (w > 0) {
         this.setMeasuredDimension(w, (int)(w * 1.5F));
      }
   }
}
