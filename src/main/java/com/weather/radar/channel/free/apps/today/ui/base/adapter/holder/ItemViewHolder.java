/*
 * Base RecyclerView row holder: it binds ButterKnife views, then handles taps and long presses on
 * the whole row itself and passes the adapter position to the listeners the adapter supplied.
 * Subclasses fill the row's views from one item in bind.
 */
package com.weather.radar.channel.free.apps.today.ui.base.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;

public abstract class ItemViewHolder<Data> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    protected Context context;

    public abstract void bind(Data data);

    private BaseAdapter.OnItemClickListener clickListener;
    private BaseAdapter.OnItemLongClickListener longClickListener;

    public ItemViewHolder(Context context, View itemView, BaseAdapter.OnItemClickListener onClickListener, BaseAdapter.OnItemLongClickListener onLongClickListener) {
        super(itemView);
        // Runs in the base constructor, so annotated fields are already bound by the time a
        // subclass constructor body runs.
        ButterKnife.bind(this, itemView);
        this.clickListener = onClickListener;
        this.longClickListener = onLongClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.context = context;
    }

    // When set, reported positions are shifted by one to skip a header row.
    private boolean hasHeader = false;

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on unchanged.
            clickListener.onItemClick(view, hasHeader ? getAdapterPosition() - 1 : getAdapterPosition());
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns true only when a listener exists, which consumes the long press; returning false
        // leaves it unconsumed.
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, hasHeader ? getAdapterPosition() - 1 : getAdapterPosition());
            return true;
        }
        return false;

    }
}
