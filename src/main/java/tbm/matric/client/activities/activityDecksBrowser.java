/*
 * Lists the decks of the server passed in the "SERVER" intent extra and returns the tapped deck to
 * the caller. getDecks clears the list, asks MatricClient for the decks and, in the callback, adds
 * and sorts them and refreshes the adapter. The first load starts in init, and a swipe-to-refresh
 * repeats it. A tap sets RESULT_OK with the deck in the "RESULT" extra and finishes the activity.
 */
package tbm.matric.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import tbm.matric.client.MatricApiResponseHandler;
import tbm.matric.client.MatricClient;
import tbm.matric.client.MatricDeckInfo;
import tbm.matric.client.MatricServerInfo;
import tbm.matric.client.R;
import tbm.matric.client.adapters.DecksListAdapter;
import tbm.matric.client.databinding.ActivityDecksBrowserBinding;

public class activityDecksBrowser extends AppCompatActivity {
    private static String TAG = "MATRICDBG_DECKS_BROWSER_ACTIVITY";

    ActivityDecksBrowserBinding binding;

    /**
     * Filled and cleared in place and the adapter notified after each change, rather than
     * replaced.
     */
    private ArrayList<MatricDeckInfo> decks = new ArrayList<>();
    private DecksListAdapter decksListAdapter;
    private MatricServerInfo server;

    private void init(){
        decksListAdapter = new DecksListAdapter(this, decks);
        binding.lstDecks.setAdapter(decksListAdapter);

        //set up the list item click listener
        binding.lstDecks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                //set the result to the selected MatricDeckInfo
                MatricDeckInfo result = decks.get(i);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("RESULT", result);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        binding.refreshDecks.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                binding.refreshDecks.setRefreshing(true);
                getDecks();
            }
        });

        // Shows the refresh spinner for the first load; the response callback turns it off.
        binding.refreshDecks.setRefreshing(true);
        getDecks();
    }

    protected void getDecks(){
        // Without a server no request is made.
        if(server != null){
            // Empties the list before the request so decks from an earlier load are not shown
            // while waiting.
            decks.clear();
            decksListAdapter.notifyDataSetChanged();
            MatricClient.getDecks(new MatricApiResponseHandler(){
                @Override
                public void onResponse(Object result) {
                    binding.refreshDecks.setRefreshing(false);
                    // The result is cast unchecked to a list; sort then uses the decks' own
                    // natural order.
                    decks.addAll((ArrayList)result);
                    Collections.sort(decks);

                    decksListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_decks_browser);

        //setup the browsing data based on the passed server info
        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras with a "SERVER" entry; the log line below reads its
        // IP directly.
        server = (MatricServerInfo) extras.getSerializable("SERVER");
        Log.d(TAG, "Initializing decks browser, IP received in intent" + server.IP);

        init();
    }
}
