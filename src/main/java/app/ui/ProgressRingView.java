/*
 * Draws a percentage indicator: a rounded box that fills from the bottom in proportion to
 * progress, with the percentage printed in the middle. progress is a plain field, so a new value
 * shows only after the view is invalidated.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ProgressRingView extends View {
    public int progress = 0;
    public final Paint backgroundPaint;
    public final Paint progressPaint;
    public final Paint textPaint;

    public ProgressRingView(Context context) {
        super(context);
        backgroundPaint = new Paint(1);
        progressPaint = new Paint(1);
        textPaint = new Paint(1);
        backgroundPaint.setColor(0xFF11223A);
        progressPaint.setColor(0xFF22C55E);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The corner radius is 20% of the shorter side, and the 1 px inset keeps the edges inside
        // the view.
        float radius = Math.min(width, height) * 0.2f;
        float right = width - 1;
        float bottom = height - 1;
        RectF rectF = new RectF(1.0f, 1.0f, right, bottom);
        canvas.drawRoundRect(rectF, radius, radius, this.backgroundPaint);
        // The fill spans the inner height: with height 102 and progress 50, fill = 50 * 100 / 100
        // = 50 px.
        float fill = (this.progress * (height - 2)) / 100.0f;
        if (fill > 0.0f) {
            canvas.save();
            // Clipping to the bottom band and then redrawing the full round rect keeps rounded
            // corners on the filled part.
            canvas.clipRect(1.0f, bottom - fill, right, bottom);
            canvas.drawRoundRect(rectF, radius, radius, this.progressPaint);
            canvas.restore();
        }
        this.textPaint.setTextSize(height * 0.3f);
        String progressText = this.progress + "%";
        // ascent is negative, so subtracting the mean of ascent and descent centers the text
        // vertically, e.g. ascent -20 and descent 6 put the baseline 7 px below the middle.
        float baseline = (height / 2.0f) - ((this.textPaint.ascent() + this.textPaint.descent()) / 2.0f);
        canvas.drawText(progressText, width / 2.0f, baseline, this.textPaint);
    }
}
