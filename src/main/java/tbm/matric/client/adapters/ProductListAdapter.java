/*
 * Shows purchasable products from the billing library as tiles, each with a title, a description,
 * an icon chosen by SKU, and either the price or a purchased label. The owned SKU list, set in the
 * constructor or replaced through setOwnedProducts, decides for each row which of the two looks it
 * gets. getView reads that list when it binds a row, so a row changes only when the list view
 * binds it again.
 */
package tbm.matric.client.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import tbm.matric.client.R;

public class ProductListAdapter extends BaseAdapter
{
    private Context mContext;

    ArrayList<SkuDetails> mItems;
    List<String> mOwnedProductIds;

    public ProductListAdapter(Context context, ArrayList<SkuDetails> items,
        List<String> ownedProductIds) {
        mContext = context;
        mItems = items;
        mOwnedProductIds = ownedProductIds;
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
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        SkuDetails productDetails = mItems.get(position);
        View rowView = inflater.inflate(R.layout.product_tile, parent, false);

        TextView txtProductTitle = rowView.findViewById(R.id.lblProductTitle);
        TextView txtProductDescription = rowView.findViewById(R.id.lblProductDescription);
        TextView txtPrice = rowView.findViewById(R.id.lblPrice);
        ImageView ivProductIcon = rowView.findViewById(R.id.ivProductIcon);

        txtProductTitle.setText(productDetails.getTitle());
        txtProductDescription.setText(productDetails.getDescription());

        // Each known SKU string gets its own drawable, and any other SKU falls back to
        // ic_feature_default.
        switch (productDetails.getSku()) {
            case "matric.all.beer"        : ivProductIcon.setImageResource(R.drawable.ic_feature_beer); break;
            case "matric.all.burger"      : ivProductIcon.setImageResource(R.drawable.ic_feature_burger); break;
            case "matric.all.lunch"       : ivProductIcon.setImageResource(R.drawable.ic_feature_lunch); break;
            case "matric.unlimited.buttons": ivProductIcon.setImageResource(R.drawable.ic_feature_unlimited); break;
            default                  : ivProductIcon.setImageResource(R.drawable.ic_feature_default); break;
        }

        // Each branch sets only the styling it needs. This works because a new product_tile is
        // inflated on every call, so no bold typeface or tint from an earlier binding carries into
        // the row.
        if (mOwnedProductIds.contains(productDetails.getSku())) {
            // User already owns that product.
            ivProductIcon.setColorFilter(null);
            txtPrice.setText(mContext.getString(R.string.purchased_price));
            txtPrice.setTypeface(null, Typeface.BOLD);
        } else {
            // User does not own this product
            ivProductIcon
                    .setColorFilter(mContext.getResources().getColor(R.color.icon_inactive));
            txtPrice.setTextColor(mContext.getResources().getColor(R.color.mediumText));
            txtPrice.setText(productDetails.getPrice());
        }
        return rowView;
    }

    /**
     * Replaces the owned list without notifying observers, so the caller has to call
     * notifyDataSetChanged for visible tiles to show the new state.
     */
    public void setOwnedProducts(List<String> ownedProducts) {mOwnedProductIds = ownedProducts; }
}
