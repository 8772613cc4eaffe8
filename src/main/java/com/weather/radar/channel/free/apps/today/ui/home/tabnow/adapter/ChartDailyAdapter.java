/*
 * Fills a list of daily chart rows from BarChartItem data, showing the max and min temperatures as
 * text and a vertical bar image. The base adapter inflates R.layout.item_chart_daily and passes
 * each item to ViewHolder.bind, which casts it and calls bindItem. bindItem formats both labels
 * and then sizes the bar from the item's max, progressMax and tempMax values.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.AppUtils;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.BarChartItem;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;

import java.util.List;

public class ChartDailyAdapter extends BaseAdapter<BarChartItem, ChartDailyAdapter.ViewHolder> {

    /**
     * The list is a raw List, so each element is cast to BarChartItem only when it is bound.
     */
    public ChartDailyAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // createItemView inflates the layout returned by getItemLayoutResId.
        return new ViewHolder(context, createItemView(parent, viewType));
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_chart_daily;
    }

    static class ViewHolder extends ItemViewHolder {
        @BindView(R.id.tv_temp_max)
        TextView tvTempMax;
        @BindView(R.id.tv_temp_min)
        TextView tvTempMin;
        @BindView(R.id.iv_chart_item_daily)
        ImageView ivChart;

        @Override
        public void bind(Object item) {
            // Any element that is not a BarChartItem throws ClassCastException here.
            bindItem((BarChartItem) item);
        }

        ViewHolder(Context context, View itemView) {
            // The two extra constructor arguments are passed as null, so this holder relies on no
            // base-class callbacks.
            super(context, itemView, null, null);
        }

        public void bindItem(BarChartItem item) {
            StringBuilder builderTempMin = new StringBuilder();
            StringBuilder builderTempMax = new StringBuilder();

            // The leading space is removed later by trim, so for a minimum of 12 the label ends as
            // "12" or "12ᵒ".
            builderTempMin.append(" ").append(item.getTempMin());
            builderTempMax.append(" ").append(item.getTempMax());

            // Superscript "o" used as a degree mark
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builderTempMin.append("\u1d52");
                builderTempMax.append("\u1d52");
            }

            // Trimming runs after the mark is appended, so only the leading space is removed.
            tvTempMin.setText(builderTempMin.toString().trim());
            tvTempMax.setText(builderTempMax.toString().trim());

            // The bar is resized on every bind, so a recycled row never keeps the height from an
            // earlier item.
            setBarHeight(ivChart, item);
        }

        /**
         * The height uses int arithmetic with the multiplication first. With 330 px, progressMax 40,
         * max 30 and tempMax 25, that gives 330 * (40 - 5) = 11550, then 11550 / 40 = 288 px. Any
         * exception is logged and the bar keeps its previous height. This covers a progressMax of 0
         * and layout params that are not LinearLayout's.
         */
        private void setBarHeight(View view, BarChartItem item) {
            try {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

                params.height = AppUtils.dpToPx(context, 165) *
                        (item.getProgressMax() - (item.getMax() - item.getTempMax())) / item.getProgressMax();
                view.setLayoutParams(params);
            } catch (Exception ex) {
                Logger.log(ex);
            }
        }
    }
}
