/*
 * Shows discovered servers as rows of name and address, and marks the ones this client cannot work
 * with. getView inflates a new server_list_item row on each call, relabels a loopback entry as a
 * USB connection, and then checks version numbers before it sets the name.
 */
package tbm.matric.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tbm.matric.client.MatricClient;
import tbm.matric.client.MatricServerInfo;
import tbm.matric.client.R;

public class ServerListAdapter extends BaseAdapter {

    private ArrayList<MatricServerInfo> mItems;
    private Context mContext;

    public ServerListAdapter(Context context, ArrayList<MatricServerInfo> items) {
        mContext = context;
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
        MatricServerInfo serverInfo = mItems.get(position);
        View rowView = inflater.inflate(R.layout.server_list_item, parent,
                false);

        TextView txtServerName = rowView.findViewById(R.id.lblName);
        TextView txtInfo       = rowView.findViewById(R.id.lblIP);

        String serverName = serverInfo.Name;
        String info       = serverInfo.IP;
        if (serverInfo.IP.equals("127.0.0.1")) {
            serverName  = "[USB] " + serverInfo.Name;
            info        = "USB";
        }

        // A server is compatible only if its MatricVersion matches the client's and its version is
        // not a 1.x below 1.22. So 1.21 is rejected, while 1.22 and 2.0 pass.
        if (serverInfo.MatricVersion == MatricClient.CLIENT_MATRIC_VERSION && (serverInfo.MajorVersion != 1 || serverInfo.MinorVersion >= 22)) {
            txtServerName.setText(serverName);
        } else {
            // Incompatible servers are still listed, with a tinted name that carries a suffix.
            txtServerName.setTextColor(mContext.getResources().getColor(R.color.incompatibleServerColor));
            txtServerName.setText(serverName + " (not compatible)");
        }
        txtInfo.setText(info);

        return rowView;
    }

}
