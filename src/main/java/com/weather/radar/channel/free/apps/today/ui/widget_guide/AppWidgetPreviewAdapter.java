/*
 * Shows GuideStepInfo items as clickable preview cards in a RecyclerView, each with a name, a
 * widget preview image and a background image. Both onCreateViewHolder and createHolder go through
 * newViewHolder, which wraps an item view from createItemView in a ViewHolder. The ViewHolder's
 * bind casts the item and fills the card. Images are loaded through Glide by drawable resource id.
 * A click on any card goes to the OnWidgetClickListener given at construction and carries no item
 * data.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;

import java.util.List;

public class AppWidgetPreviewAdapter extends BaseAdapter {
    private OnWidgetClickListener listener;

    /**
     * The listener may be null, and bindItem checks it only when a click happens.
     */
    AppWidgetPreviewAdapter(Context context, List<GuideStepInfo> stepInfoList, OnWidgetClickListener listener) {
        super(context, stepInfoList);
        this.listener = listener;
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, createItemView(parent, viewType));
    }

    /**
     * Exceptions from building or starting the Glide request are only logged, so binding continues
     * with the next image.
     */
    private void loadPreviewImage(Context context, int iconResId, ImageView ivPreview) {
        try {
            // The same drawable is used while loading and when loading fails
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(iconResId)
                    .error(iconResId)
                    .priority(Priority.IMMEDIATE);

            Glide.with(context)
                    .load(iconResId)
                    .apply(options)
                    .into(ivPreview);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Every view type gets the same layout, so viewType does not change how a card looks.
     */
    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_app_widgets;
    }

    /**
     * This and createHolder both return newViewHolder, so either entry point yields the same
     * holder type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public class ViewHolder extends ItemViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(Context context, View view) {
            super(context, view, null, null);
            // ButterKnife fills the annotated fields here, and bindItem dereferences all of them,
            // so it must not run before this.
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(Object object) {
            // The cast throws ClassCastException if the adapter's list holds anything other than
            // GuideStepInfo.
            this.bindItem((GuideStepInfo) object);
        }

        public void bindItem(final GuideStepInfo item) {
            tvWidgetName.setText(item.label);
            // item.previewRes and item.backgroundRes are both used as drawable resource ids.
            loadPreviewImage(context, item.previewRes, ivWidgetPreview);
            loadPreviewImage(context, item.backgroundRes, ivBackgroundPreview);

            // A new listener is set on every bind and replaces the one left from the card's
            // previous item.
            cardView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onWidgetClick();
                }
            });
        }
    }

    public interface OnWidgetClickListener {
        void onWidgetClick();
    }
}
