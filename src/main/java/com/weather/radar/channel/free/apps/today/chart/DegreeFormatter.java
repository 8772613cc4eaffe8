package com.weather.radar.channel.free.apps.today.chart;

import android.os.Build;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.e.f;

public class DegreeFormatter implements f {

    @Override
    public String a(float value, i axis, int entryIndex, com.github.mikephil.charting.j.i viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        builder.append(Math.round(value));
        // The suffix character is added only on Lollipop and above. Older versions show just the
        // rounded number, e.g. 21.6 gives "22".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("\u1D52");
        }
        return builder.toString().trim();

    }

}
