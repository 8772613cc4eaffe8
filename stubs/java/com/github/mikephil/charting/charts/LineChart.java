// Stand-in for MPAndroidChart's LineChart (the chart library is not served here): a View that draws its entries as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each data set as straight segments scaled to the view, with optional fill, dots and value
 * text, but no axes, grid lines, legend or description, which MPAndroidChart's LineChart draws by
 * default.
 */
public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawGridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The stand-in takes no touches, so dragging, scaling and zooming stay off whatever is set.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Redraws after the data changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        // With no data this draws only the background, where MPAndroidChart shows its no-data
        // text.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 16 * density;
        float left = getPaddingLeft() + pad, right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad, bottom = getHeight() - getPaddingBottom() - pad;
        float xMin = data.getXMin(), xMax = data.getXMax();
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : data.getYMin();
        float yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : data.getYMax();
        float xRange = xMax > xMin ? xMax - xMin : 1f, yRange = yMax > yMin ? yMax - yMin : 1f;

        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (count == 0) continue;
            float[] px = new float[count], py = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                px[i] = left + (e.getX() - xMin) / xRange * (right - left);
                py[i] = bottom - (e.getY() - yMin) / yRange * (bottom - top);
                if (i == 0) line.moveTo(px[i], py[i]);
                else line.lineTo(px[i], py[i]);
            }
            Drawable fill = set.getFillDrawable();
            // A filled set with no drawable gets no fill here, unlike MPAndroidChart, which then
            // fills with the set's fill colour.
            if (set.isDrawFilledEnabled() && fill != null) {
                Path area = new Path(line);
                area.lineTo(px[count - 1], bottom);
                area.lineTo(px[0], bottom);
                area.close();
                canvas.save();
                canvas.clipPath(area);
                fill.setBounds((int) left, (int) top, (int) right, (int) bottom);
                fill.draw(canvas);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(px[i], py[i], 4 * density, paint);
                }
            }
            // Values appear only when a formatter is set, whereas MPAndroidChart draws them by
            // default with its own formatter.
            if (set.getValueFormatter() != null) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, s, viewPortHandler),
                            px[i], py[i] - 6 * density, paint);
                }
            }
        }
    }
}
