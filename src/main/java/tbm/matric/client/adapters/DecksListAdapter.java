/*
 * Shows a list of decks as rows with a title and a description, using the caller's list after
 * sorting it once into its natural order. getCount and getItem read that list by position. getView
 * inflates a new deck_list_item row on every call and fills it from the deck at that position.
 */
package tbm.matric.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import tbm.matric.client.MatricDeckInfo;
import tbm.matric.client.R;

public class DecksListAdapter extends BaseAdapter {

    private ArrayList<MatricDeckInfo> mItems;
    private Context mContext;

    public DecksListAdapter(Context context, ArrayList<MatricDeckInfo> items) {
        mContext = context;
        // Sorts the passed list in place by MatricDeckInfo's own ordering, so the caller's list is
        // reordered too; items added to it later are not re-sorted.
        Collections.sort(items);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MatricDeckInfo deckInfo = mItems.get(position);
        View rowView = inflater.inflate(R.layout.deck_list_item, parent,
                false);

        TextView txtDeckName = rowView.findViewById(R.id.lblName);
        TextView txtDeckDesc = rowView.findViewById(R.id.lblIP);

        txtDeckName.setText(deckInfo.title);
        txtDeckDesc.setText(deckInfo.description);

        return rowView;
    }

}
