/*
 * Backs a two-line list of PhoneItem rows and narrows it by a search query. It keeps two lists:
 * allItems, the full list handed in, and items, the one shown. getCount, getItem and getView read
 * items. The filter always searches allItems, then swaps items for its result and notifies
 * observers so the list redraws.
 */
package alritec.com.vvip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the phone book, each with the contact's name and number. The filter keeps the items whose
 * name or number contains the query, case aside; an empty query gives the whole list back.
 */
public class CustomAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * Only read here, so each query is matched against the full set and never against the previous
     * result.
     */
    private final List<PhoneItem> allItems;
    /**
     * Starts as the very list passed in and is replaced by each published filter result.
     */
    private List<PhoneItem> items;

    public CustomAdapter(Context context, List<PhoneItem> items) {
        this.context = context;
        this.allItems = items;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PhoneItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so an item's id changes after each
        // filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated, with the name in text1
        // and the number in text2.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getNumber());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or spaces-only query becomes the empty string, which every name and
                // number contains, so the whole list comes back. For example, " ZO " becomes "zo"
                // and matches "Zoe". Locale.ROOT keeps lowercasing the same on every device
                // language.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<PhoneItem> found = new ArrayList<>();
                for (PhoneItem item : allItems) {
                    if (item.getName().toLowerCase(Locale.ROOT).contains(query) || item.getNumber().toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is swapped only here, and notifyDataSetChanged makes the view
                // read getCount and getView again.
                items = (List<PhoneItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
