// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: own code, written from the
// app's callers, holding only what they use.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A pie drawn as a ring: one slice per entry, sized by its share of the total and filled with the data set's colour
 * of the same index, starting at the top and going clockwise. The hole (a percentage of the radius) is filled with
 * the hole colour and carries the centre text, one line per "\n". Values (and names, when enabled) are drawn in the
 * middle of each slice; a legend row under the pie names each slice. animateY grows the slices from nothing.
 */
public class PieChart extends View {

    private PieData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private CharSequence centerText = "";
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface = Typeface.DEFAULT;
    private boolean drawEntryLabels = true;
    private int transparentCircleAlpha = 100;
    private int transparentCircleColor = Color.WHITE;
    private float phase = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private final Path path = new Path();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
        invalidate();
    }

    /**
     * Percent of the chart's radius.
     */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
        invalidate();
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText == null ? "" : centerText;
        invalidate();
    }

    /**
     * Size in pixels.
     */
    public void setCenterTextSize(float centerTextSize) {
        // The size is taken as pixels in this stub; MPAndroidChart's setCenterTextSize takes a
        // size in dp and converts it, with setCenterTextSizePixels for pixels.
        this.centerTextSize = centerTextSize;
        invalidate();
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface centerTextTypeface) {
        this.centerTextTypeface = centerTextTypeface;
        invalidate();
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
        invalidate();
    }

    /**
     * Alpha of the ring just outside the hole; 0 hides it.
     */
    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
        invalidate();
    }

    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size in the given milliseconds.
     */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PieDataSet set = data != null ? data.getDataSet() : null;
        List<PieEntry> entries = set != null ? set.getEntries() : null;
        float legendTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        float legendHeight = entries != null && !entries.isEmpty() ? legendTextSize * 2 : 0;

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0)
            return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float holeR = radius * holeRadius / 100f;
        outer.set(cx - radius, cy - radius, cx + radius, cy + radius);
        inner.set(cx - holeR, cy - holeR, cx + holeR, cy + holeR);

        float total = 0;
        if (entries != null)
            for (PieEntry entry : entries)
                total += entry.getValue();

        if (total > 0) {
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry entry = entries.get(i);
                float sweep = entry.getValue() / total * 360f * phase;
                paint.setColor(set.getColor(i));
                path.reset();
                if (sweep >= 359.99f) {
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.addCircle(cx, cy, radius, Path.Direction.CW);
                    path.addCircle(cx, cy, holeR, Path.Direction.CW);
                } else {
                    path.setFillType(Path.FillType.WINDING);
                    path.arcTo(outer, angle, sweep);
                    path.arcTo(inner, angle + sweep, -sweep);
                    path.close();
                }
                canvas.drawPath(path, paint);

                double mid = Math.toRadians(angle + sweep / 2f);
                float r = (radius + holeR) / 2f;
                float x = cx + (float) (r * Math.cos(mid));
                float y = cy + (float) (r * Math.sin(mid));
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(set.getValueTextSize());
                textPaint.setTypeface(set.getValueTypeface());
                if (set.isDrawValuesEnabled() && sweep > 0) {
                    float value = entry.getValue();
                    String text = value == (int) value ? Integer.toString((int) value) : String.format("%.1f", value);
                    canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                    y += textPaint.getFontSpacing();
                }
                // Names are drawn with the data set's value colour, size and typeface, just under
                // the value when both show; MPAndroidChart draws entry labels with a paint of
                // their own, set through setEntryLabelColor and setEntryLabelTextSize.
                if (drawEntryLabels && sweep > 0 && entry.getLabel() != null)
                    canvas.drawText(entry.getLabel(), x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                angle += sweep;
            }
        }

        if (transparentCircleAlpha > 0) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, Math.min(radius, holeR + radius * 0.05f), paint);
        }
        if (holeR > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeR, paint);
        }

        // Centre text: its lines are centred on the middle of the pie.
        String[] lines = centerText.toString().split("\n");
        // The text breaks only at each "\n" and is not fitted to the hole; MPAndroidChart lays the
        // centre text out to wrap within the hole.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(centerTextColor);
        textPaint.setTextSize(centerTextSize);
        textPaint.setTypeface(centerTextTypeface);
        float lineHeight = textPaint.getFontSpacing();
        float y = cy - lineHeight * lines.length / 2f - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, cx, y, textPaint);
            y += lineHeight;
        }

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(legendTextSize);
        if (description != null && description.getText() != null && description.getText().length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(), cy + radius, textPaint);
        }

        // Legend row: a square of each slice's colour followed by its name, the row centred under the pie.
        if (legendHeight > 0) {
            float box = legendTextSize * 0.8f;
            float gap = legendTextSize * 0.4f;
            float rowWidth = 0;
            for (PieEntry entry : entries)
                rowWidth += box + gap + textPaint.measureText(String.valueOf(entry.getLabel())) + 2 * gap;
            float x = cx - (rowWidth - 2 * gap) / 2f;
            float baseline = cy + radius + legendHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(legend.getTextColor());
            for (int i = 0; i < entries.size(); i++) {
                String label = String.valueOf(entries.get(i).getLabel());
                paint.setColor(set.getColor(i));
                float top = cy + radius + (legendHeight - box) / 2f;
                canvas.drawRect(x, top, x + box, top + box, paint);
                x += box + gap;
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + 2 * gap;
            }
        }
    }
}
