/*
 * Builds each row as a RadioButton that is checked when its position equals selectedPosition. A
 * tap stores the new position and rebinds every row so that one stays checked. Only if setDialog
 * has been called, the tap also passes the dialog, row view, position and text to the callback
 * (when it is not null) and dismisses the dialog.
 */
package com.weather.radar.channel.free.apps.today.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Radio rows for a MaterialDialog list. A tap selects the row. Once a dialog is set, the tap also
 * reports the row to the callback and closes the dialog; without one the caller reads
 * getSelectedPosition() itself.
 */
public class RadioSelectAdapter extends RecyclerView.Adapter<RadioSelectAdapter.ViewHolder> {
	private final Context context;
	private final List<String> items;
	private final MaterialDialog.ListCallbackSingleChoice callback;
	/**
	 * Not range-checked; a value outside the list leaves no row checked.
	 */
	private int selectedPosition;
	private MaterialDialog dialog;

	public RadioSelectAdapter(Context context, List<String> items, int selectedPosition, MaterialDialog.ListCallbackSingleChoice callback) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
		this.callback = callback;
	}

	public void setDialog(MaterialDialog dialog) {
		this.dialog = dialog;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RadioButton row = new RadioButton(context);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Rows are built in code with 12 dp padding and text sized in dp, so the text does not
		// follow the font scale.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.radioButton.setText(items.get(position));
		holder.radioButton.setChecked(position == selectedPosition);
		holder.radioButton.setOnClickListener(v -> {
			// The position is read at tap time rather than captured at bind, because recycled rows
			// change position; NO_POSITION means the row is no longer in the adapter's data.
			int clicked = holder.getAdapterPosition();
			if (clicked == RecyclerView.NO_POSITION) return;
			selectedPosition = clicked;
			// Rebinding all rows is what unchecks the previous choice.
			notifyDataSetChanged();
			if (dialog != null) {
				if (callback != null) {
					callback.onSelection(dialog, v, clicked, items.get(clicked));
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final RadioButton radioButton;

		ViewHolder(RadioButton itemView) {
			super(itemView);
			radioButton = itemView;
		}
	}
}
