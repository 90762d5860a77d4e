/*
 * Lists Matric servers that answer the client's connection requests and lets the user pick one.
 * init binds the servers list to an adapter, starts a MatricServerReplyListener whose replies are
 * appended to that list, and sends the first requests. A refresh clears the list and sends the
 * requests again. Picking a server with a matching version stores it in
 * MatricClient.ConnectedServer, returns it to the caller under the "RESULT" extra, cancels the
 * listener and finishes. An address typed into the dialog gets a single request of its own.
 */
package tbm.matric.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import tbm.matric.client.MatricClient;
import tbm.matric.client.MatricClientInfo;
import tbm.matric.client.MatricServerInfo;
import tbm.matric.client.MatricServerReplyListener;
import tbm.matric.client.MatricServerResponseReceiver;
import tbm.matric.client.R;
import tbm.matric.client.adapters.ServerListAdapter;
import tbm.matric.client.databinding.ActivityServerBrowserBinding;

public class activityServerBrowser extends AppCompatActivity implements EnterServerAddressDialogFragment.ServerAddressDialogListener {

    private static String TAG = "MATRICDBG_SERVER_BROWSER_ACTIVITY";

    private ActivityServerBrowserBinding    binding;

    /**
     * Shared by the adapter, the reply callback and refreshServers. Each change is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private ArrayList<MatricServerInfo>     servers = new ArrayList<MatricServerInfo>();

    private ServerListAdapter               serverListAdapter;
    private MatricServerReplyListener       listener;

    private void init() {


        serverListAdapter = new ServerListAdapter(this, servers);
        binding.lstServers.setAdapter(serverListAdapter);


        binding.lstServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Servers whose MatricVersion differs from the client's are listed but ignore
                // taps, so the activity stays open.
                MatricServerInfo info = servers.get(position);

                if (info.MatricVersion != MatricClient.CLIENT_MATRIC_VERSION)
                    return;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("RESULT", info);
                setResult(Activity.RESULT_OK, returnIntent);

                Log.d(TAG, "Picked server from the list, setting MatricClient.ConnectedServer to " + info.Name + " (" + info.IP + ")");
                MatricClient.ConnectedServer = info;

                // Cancels the listener before finishing, as onDestroy also does.
                listener.cancel(true);
                Log.d(TAG, "Exiting activity, returning to main");



                finish();

            }
        });

        listener = new MatricServerReplyListener(new MatricServerResponseReceiver() {
                                                      @Override
                                                      public void onServerReply(MatricServerInfo serverInfo) {
                                                          // Duplicate replies are dropped via contains, which
                                                          // relies on MatricServerInfo's equals.
                                                          if (!servers.contains(serverInfo))
                                                                servers.add(serverInfo);
                                                          serverListAdapter.notifyDataSetChanged();
                                                      }
                                                  }

        );
        listener.execute();

        binding.refreshServers.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshServers();
                            // The refresh indicator is cleared right away; results arrive later
                            // through the listener.
                            binding.refreshServers.setRefreshing(false);
                        }
                    }
            );
        refreshServers();

    }

    /**
     * Empties the list, then sends a connection request and a USB connection request. Any answers
     * come back through the listener started in init.
     */
    private void refreshServers()
    {
        servers.clear();
        serverListAdapter.notifyDataSetChanged();

        MatricClient.sendConnectionRequest(new MatricClientInfo());
        MatricClient.sendUSBConnectionRequest(new MatricClientInfo());
    }

    private void showEnterServerAddressDialog() {
        // Create an instance of the dialog fragment and show it
        FragmentManager fm = getSupportFragmentManager();

        EnterServerAddressDialogFragment dialog = new EnterServerAddressDialogFragment();
        dialog.show(fm, "enterserveraddress");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_server_browser);
        this.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_servers_list, menu);
        return true;
    }


    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Cancels the listener that init started; the item-click path may already have cancelled
        // it.
        listener.cancel(true);
    }

    @Override
    public void onDialogPositiveClick(String address) {
        // Sends a request to the typed address only. Any reply is added to the list through the
        // same listener.
        MatricClient.sendConnectionRequest(new MatricClientInfo(), address);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Both menu items are handled here, and the event still goes on to the superclass.
        if (id == R.id.miDirectConnect)
            showEnterServerAddressDialog();
        else if (id == R.id.miRefresh)
            refreshServers();

        return super.onOptionsItemSelected(item);
    }
}
