/*
 * Lists address search results, one TextView per row, and marks in bold white the first part of
 * each formatted address that matches the current query. The adapter holds the query, and each
 * MyViewHolder reads it through the outer instance when it is bound, so setSearchQuery only
 * affects rows bound afterwards. Rows with no query, or whose address does not contain the query,
 * show plain text.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.maryuvarova.weathersdk.models.search.AddressComponent;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.BaseAdapter;
import com.weather.radar.channel.free.apps.today.ui.base.adapter.holder.ItemViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressSearchAdapter extends BaseAdapter {

    private OnItemClickListener listener;
    private String searchQuery;

    public AddressSearchAdapter(Context context, List<AddressComponent> items, OnItemClickListener listener, String searchQuery) {
        super(context, items);
        this.listener = listener;
        this.searchQuery = searchQuery;
    }

    /**
     * Only stores the query; rows already on screen keep their old highlight until they are bound
     * again.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        return R.layout.item_search_address;
    }

    @Override
    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        // The holder gets the listener passed to the constructor.
        return new MyViewHolder(context, createItemView(parent, viewType), listener);
    }

    public class MyViewHolder extends ItemViewHolder {
        @BindView(R.id.tv_address)
        TextView tvAddress;

        @Override
        public void bind(Object item) {
            bindAddress((AddressComponent) item);
        }

        MyViewHolder(Context context, View view, OnItemClickListener listener) {
            super(context, view, listener, null);
        }

        public void bindAddress(AddressComponent addressComponent) {
            // A null item sets nothing, so the TextView keeps the text it held before.
            if (addressComponent != null) {
                String address = addressComponent.formatted_address;
                if (searchQuery == null || searchQuery.isEmpty()) {
                    tvAddress.setText(address);
                } else {
                    // The match ignores case letter by letter, so its indexes are those of the
                    // address itself. Only the first occurrence counts: query "par" in "Paris,
                    // Paris" gives the span 0..3.
                    Matcher match = Pattern.compile(Pattern.quote(searchQuery),
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(address);
                    // Pattern.quote makes characters such as '.' or '(' in the query match
                    // themselves. A miss leaves startIndex at -1, and endIndex is then used only
                    // inside the match branch.
                    int startIndex = match.find() ? match.start() : -1;
                    int endIndex = startIndex + searchQuery.length();

                    if (startIndex != -1) {
                        // Highlight the part of the address that matches the query
                        Spannable spannable = new SpannableString(address);
                        // The single empty state set matches every view state, so the color is
                        // white whatever the state.
                        ColorStateList cs = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.WHITE});
                        // A size of -1 keeps the TextView's own text size, so only the style and
                        // color change.
                        TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, cs, null);
                        spannable.setSpan(highlightSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvAddress.setText(spannable);
                    } else {
                        tvAddress.setText(address);
                    }
                }
            }
        }
    }
}
