/*
 * Generic RecyclerView adapter that keeps its own list of items. Subclasses supply the item layout
 * for each view type and create the holders, and each holder binds the item at its position.
 * addItems, clearItems and replaceItems change the list and refresh the whole set. removeItemAt
 * notifies only the removed position.
 */
package com.weather.radar.channel.free.apps.today.ui.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<Data, Holder extends ItemViewHolder> extends RecyclerView.Adapter {

	protected Context context;

	protected List<Data> items;

	public BaseAdapter(Context context, List<Data> items) {
		this.context = context;
		// Items are copied into a new list, so later changes to the caller's list don't reach the
		// adapter; null gives an empty list.
		this.items = new ArrayList<>();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	protected abstract int getItemLayoutResId(int viewType);

	public abstract Holder createHolder(ViewGroup parent, int viewType);

	protected View createItemView(ViewGroup parent, int viewType) {
		// Inflated without attaching, because RecyclerView adds the view itself.
		final View itemView = LayoutInflater.from(context).inflate(
				getItemLayoutResId(viewType), parent, false);

		// Remember the height of the first laid out item
		if (itemHeight == 0){
			itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					BaseAdapter.this.itemHeight = itemView.getHeight();
					// The listener removes itself after its first layout pass, so it records the
					// height once per view.
					itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}

		return itemView;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}

	public void bindItem(Holder holder, final int position) {
		holder.bind(items.get(position));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// An unchecked cast: holders must be the ones createHolder returned.
		bindItem((Holder) holder, position);
	}

	@Override
	public int getItemCount() {
		try {
			return items.size();
		} catch (Exception e) {
			Logger.logError(e);
		}
		return 0;
	}

	protected OnItemClickListener itemClickListener;

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public List<Data> getItems() {
		// The live list is returned; changes made through it notify nothing.
		return items;
	}

	public void addItems(List<Data> items) {
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void removeItemAt(int position) {
		// Out-of-range positions are ignored, so removeItem of an absent item (indexOf gives -1)
		// does nothing.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyItemRemoved(position);
		}
	}

	public void removeItem(Data item) {
		int index = items.indexOf(item);
		removeItemAt(index);
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void replaceItems(List<Data> newItems){
		items.clear();
		// A null newItems leaves the list empty, and addItems still notifies once.
		addItems(newItems);
	}

	private int itemHeight;

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when earlier items are removed.
		return position;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int adapterPosition);
	}

	public interface OnItemLongClickListener{
		void onItemLongClick(View v, int position);
	}

}
