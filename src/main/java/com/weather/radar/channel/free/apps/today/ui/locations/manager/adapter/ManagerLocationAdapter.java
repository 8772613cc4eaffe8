/*
 * Shows the saved addresses in a list and removes them, either one at a time through a row's
 * delete icon or as a multi-selection while delete mode is on. In delete mode a row tap toggles
 * the address in `selectedAddresses` and rebinds that row so its highlight follows. Outside delete
 * mode the tap goes to the base holder's click handling. Removal goes through `confirmDelete`'s
 * dialog, which deletes each address from the SDK address manager and from this adapter's list. A
 * bulk delete then reports to `DeleteCallback`. Switching the mode empties the selection and
 * redraws every row.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.manager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Manager Location
 */
public class ManagerLocationAdapter extends BaseAdapter {

    /**
     * Decides how rows draw (delete icon hidden, selection highlight) and what both a row tap and
     * the confirmed dialog do.
     */
    private boolean deleteMode;
    /**
     * Membership is tested with `contains`/`remove`, so it depends on `Address` equality. Emptied
     * on every mode change and after a bulk delete.
     */
    private List<Address> selectedAddresses = new ArrayList<>();
    private DeleteCallback deleteCallback;

    public ManagerLocationAdapter(Context context, List<Address> addresses, boolean deleteMode,
                                  DeleteCallback deleteCallback,
                                  OnItemClickListener onItemClickListener) {
        super(context, addresses);
        this.deleteMode = deleteMode;
        this.deleteCallback = deleteCallback;
        // `itemClickListener` is not declared here; it is the base adapter's field, and
        // `newViewHolder` hands it to each holder.
        this.itemClickListener = onItemClickListener;

    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_location;
    }

    /**
     * method set Mode Delete
     *
     * @param deleteMode, status of delete mode
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Without the clear, addresses picked in an earlier delete session would still count as
        // selected. A full refresh is needed because the icon visibility and highlight of every
        // row depend on the mode.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    /**
     * method check whether no address is selected
     *
     * @return true if no address is selected
     */
    public boolean hasNoSelection() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * method creat view Holder
     *
     * @param parent,   view group
     * @param viewType, view type
     * @return ManagerLocationAdapter.ViewHolder
     */
    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Passing `itemClickListener` lets taps outside delete mode reach it through
        // `super.onClick`.
        return new ViewHolder(createItemView(parent, viewType), context, itemClickListener);
    }

    /**
     * method delete all selected Addresses
     */
    private void deleteSelectedAddresses() {
        // Each selected address leaves both the persistent address manager and the adapter list.
        // This loop reads `selectedAddresses`, while `removeItem` changes the adapter's own list.
        for (Address address : selectedAddresses) {
            WeatherSdk.getInstance().getAddressManager().removeAddress(address);
            removeItem(address);
        }

        // The selection is cleared before the callback, so hasNoSelection() is already true when
        // the callback runs. deleteCallback must not be null here.
        selectedAddresses.clear();
        deleteCallback.onSelectionDeleted();
    }

    /**
     * method Toggle Address Selection
     *
     * @param position
     * @param address
     */
    private void toggleAddressSelection(int position, Address address) {
        // Tapping the same address twice adds it and then removes it again. `notifyItemChanged`
        // rebinds only that row, so `bindAddress` recomputes its highlight.
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyItemChanged(position);
    }

    /**
     * method show Dialog Confirm Delete
     *
     * @param address, Address
     */
    public void confirmDelete(final Address address) {
        // The selection is compared with the stored count: with 3 stored and 3 selected, `3 <= 3`
        // shows the last-location warning and nothing is deleted. With 3 stored and 2 selected,
        // the confirm dialog opens.
        if (deleteMode) {
            List<Address> storedAddresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
            if (storedAddresses != null && storedAddresses.size() <= selectedAddresses.size()) {

                DialogUtils.showLastLocationWarningDialog(context, null);
                return;
            }
        }
        // `deleteMode` is read when the dialog button is pressed, not when the dialog opened. In
        // delete mode the `address` argument is ignored and the whole selection is deleted.
        DialogUtils.showDeleteAddressDialog(context, (dialog, which) -> {
            if (deleteMode) {
                deleteSelectedAddresses();
            } else {
                WeatherSdk.getInstance().getAddressManager().removeAddress(address);
                removeItem(address);
            }
        });
    }

    public class ViewHolder extends ItemViewHolder {
        @BindView(R.id.ll_my_location)
        LinearLayout llMyLocation;
        @BindView(R.id.tvInfoLocation)
        TextView tvInfoLocation;
        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        /**
         * Set on every bind so `onClick`, which receives only the view, knows which address this
         * row shows.
         */
        private Address boundAddress;

        ViewHolder(View view, final Context context, final OnItemClickListener listener) {
            super(context, view, listener, null);

        }

        @Override
        public void bind(Object item) {
            bindAddress((Address) item);
        }

        @Override
        public void onClick(View v) {
            if (deleteMode) {
                // Toggles this row's address and redraws it instead of forwarding the click.
                toggleAddressSelection(getAdapterPosition(), boundAddress);
            } else {
                super.onClick(v);
            }
        }

        /**
         * method bind Address
         *
         * @param address, contains info location
         */
        public void bindAddress(final Address address) {
            boundAddress = address;


            // Holders are reused for other addresses, so the background is reset first. Otherwise
            // a highlight bound earlier for another address would remain.
            llMyLocation.setBackgroundColor(ResourceUtils.getColor(context, android.R.color.transparent));
            if (deleteMode) {
                // In delete mode the per-row icon is hidden and selection is shown only by the
                // `dim_blue` background.
                ivDelete.setVisibility(View.GONE);
                if (selectedAddresses.contains(address)) {
                    llMyLocation.setBackgroundColor(ResourceUtils.getColor(context, R.color.dim_blue));
                }
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }

            tvInfoLocation.setText(address.getAddressName());
            // The listener is replaced on each bind, so it always captures the address currently
            // shown. With exactly one stored address it warns instead of opening the confirm
            // dialog.
            ivDelete.setOnClickListener(v -> {
                List<Address> storedAddresses = WeatherSdk.getInstance().getAddressManager().getAddresses();
                if (storedAddresses != null && storedAddresses.size() == 1) {
                    DialogUtils.showLastLocationWarningDialog(context, null);
                    return;
                }

                confirmDelete(address);
            });
        }
    }

    /**
     * Called after a bulk delete, once the deleted addresses have left the manager and the list.
     */
    public interface DeleteCallback {
        void onSelectionDeleted();
    }
}
