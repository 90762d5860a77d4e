/*
 * Main screen: hosts a WebView that shows either a bundled start page or a deck page served over
 * HTTP by a chosen server, and connects the toolbar buttons, navigation drawer and child-activity
 * results to it. On creation, init configures the WebView and then either asks for a WebView
 * update or runs handleAutoConnect, which reuses the saved server and last deck or falls back to
 * startServerSearch. A picked server leads straight to the deck browser, and a picked deck is
 * saved and passed to loadDeck; once the deck page finishes loading, CLIENT.loadDeck is run in it.
 * Every page request is refetched through HttpURLConnection so extra headers can be added. The
 * static server and deck are read by all of these paths.
 */
package tbm.matric.client.activities;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tbm.matric.client.MatricApiResponseHandler;
import tbm.matric.client.MatricApp;
import tbm.matric.client.MatricClient;
import tbm.matric.client.MatricClientInfo;
import tbm.matric.client.MatricDeckInfo;
import tbm.matric.client.MatricJavaScriptAPI;
import tbm.matric.client.MatricServerInfo;
import tbm.matric.client.MatricSettings;
import tbm.matric.client.OptionsAllowResponse;
import tbm.matric.client.R;
import tbm.matric.client.databinding.ActivityMainBinding;

public class activityMain extends AppCompatActivity {
    /**
     * Bundled page shown while no deck page is loaded; onActivityResult compares the current URL
     * against it to tell whether the page can accept CLIENT.loadSettings.
     */
    private static final String START_PAGE_URL = "file:///android_asset/start.html";
    private static String TAG = "MATRICDBG_MAIN_ACTIVITY";

    /**
     * Set in onCreate from the package versionName, or "unknown" if that lookup throws, and
     * appended to the User-Agent of every refetched request.
     */
    private static String ClientAppVersion;

    /**
     * Static, so the chosen server and deck outlive a recreated activity within the process; a
     * null deck means no deck has been picked yet, and OnPageReady and onPageFinished then do
     * nothing.
     */
    private static MatricServerInfo server;
    private static MatricDeckInfo deck;

    private ActivityMainBinding binding;

    private List<String> PurchasedSKU;

    /**
     * Window dim amount saved by showScreenSaver before it forces full dimming, and restored by
     * hideScreenSaver; it is 0.0 until a screensaver has been shown.
     */
    private float screenDimAmount = 0.0f;

    /**
     * Assigned in init after the click listeners are attached; the listeners read it only when
     * clicked, so they always see the loaded settings.
     */
    MatricSettings mSettings;

    SharedPreferences mPreferences;

    private View decorView;

    /**
     * Id echoed back as the first argument of CLIENT.actionBarcodeCallback, so the page can pair a
     * scan result with the request that asked for it.
     */
    public String scanCallbackId;

    /**
     * Id echoed back in CLIENT.actionPhotoCallback for the same pairing purpose as scanCallbackId.
     */
    public String photoCallbackId;

    /**
     * File that the ACTION_PHOTO result handler reads, encodes as Base64 and then deletes.
     */
    public String photoPath;

    MatricJavaScriptAPI mMatricJavaScriptAPI;

    WifiManager wifi;

    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * only one is registered while the activity is in the foreground.
     */
    private BroadcastReceiver mPurchaseBroadcastReceiver;

    /**
     * Example: 14 days gives 14*86,400,000 = 1,209,600,000 ms.
     */
    private long daysToMS(long days){
        return days*24*60*60*1000;
    }

    /**
     * FULLSCREEN hides the status bar, HIDE_NAVIGATION hides the navigation bar, and IMMERSIVE
     * keeps them hidden until the user swipes; visibilityChangeListener then hides pnlTop because
     * FULLSCREEN is set.
     */
    private void hideSystemUI() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Integer division truncates, so 13.9 days of milliseconds counts as 13, and the 14-day rule
     * in shouldPromptForRating waits for full days.
     */
    private long msToDays(long ms){
        return ms/(24*60*60*1000);
    }
    /**
     * Posts to the UI thread because the WebView may only be touched there; Gson encodes the id as
     * a JSON literal, so an id such as ab"c becomes "ab\"c" and cannot break the script.
     */
    public void OnPageReady(){
        if(server != null && deck != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.browser.evaluateJavascript("CLIENT.loadDeck(" + new Gson().toJson(deck.id) + ");",null);
                }
            });
        }
    }

    /**
     * With auto-connect on and a saved server, asks that server for its decks and opens the saved
     * deck; every other case, including a failed request, opens the server browser through
     * startServerSearch.
     */
    protected void handleAutoConnect(){
        MatricSettings settings = MatricApp.getSettings();
        if(settings.autoConnectOnStartup){
            if(settings.serverInfo != null){
                // Both the client's target server and the static field are set before getDecks, so
                // the request goes to the saved server and later deck loads use it.
                MatricClient.ConnectedServer = server = settings.serverInfo;
                MatricClient.getDecks(new MatricApiResponseHandler() {
                    @Override
                    public void onError(Exception ex) {
                        startServerSearch();
                    }

                    @Override
                    public void onResponse(Object result) {
                        binding.btnServer.setText(settings.serverInfo.Name);
                        // Example: if lastDeckId matches the second deck, that deck is chosen; if
                        // none matches, the first is used. An empty list leaves the deck button
                        // and the page unchanged.
                        ArrayList<MatricDeckInfo> decks = (ArrayList<MatricDeckInfo>)result;
                        if(decks.size() > 0){
                            for(int i=0;i<decks.size();i++){
                                MatricDeckInfo tmp = decks.get(i);
                                if(tmp.id.equals(settings.lastDeckId)){
                                    deck = tmp;
                                    break;
                                }
                            }
                            if(deck == null) {
                                deck = decks.get(0); //если последнюю загруженную колу на сервере с таким ИД не нашли, показываем первую
                            }
                            binding.btnDeck.setText(deck.title);
                            loadDeck(server,deck.id);
                        }
                    }
                });
            }else
                startServerSearch();
        }else
            startServerSearch();
    }

    /**
     * Opens the store listing through the market: scheme, and falls back to the web store URL when
     * no app handles that scheme. doNotPromptForRating is saved before either launch, so the
     * prompt does not come back.
     */
    private void rateAppFallback(){
        String url = String.format("market://details?id=%s",getPackageName());
        Uri uri = Uri.parse(url);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        // Opens the store as a separate document task and keeps it out of the back stack, so
        // returning lands back on this screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            mSettings.doNotPromptForRating = true;
            MatricApp.saveSettings(mSettings);
            startActivity(goToMarket);
        }catch (ActivityNotFoundException e){
            mSettings.doNotPromptForRating = true;
            MatricApp.saveSettings(mSettings);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", getPackageName())));
            startActivity(i);
        }
    }

    /**
     * Example: installed 20 days ago and never snoozed gives true; snoozed 10 days ago gives false
     * until 21 days have passed. If the install time can't be read, it is taken as now, so the
     * result is false.
     */
    private boolean shouldPromptForRating(){
        if(mSettings.doNotPromptForRating)
            return false;

        long firstInstallTime;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        }
        catch (Exception e) {
            firstInstallTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        //не спрашиваем рейтинг приложения как минимум в первые 2 недели
        if(msToDays(now - firstInstallTime) < 14)
            return false;

        if(mSettings.lastRateSnoozeTime == 0)
            return true;

        //Спросим снова рейтинг приложения как минимум через 3 недели
        if(msToDays(now - mSettings.lastRateSnoozeTime) >= 21)
            return true;

        return false;
    }

    /**
     * Yes goes through rateApp and No sets doNotPromptForRating, both stopping future prompts;
     * Later records a snooze time. The dismiss listener also runs after any button closes the
     * dialog, but shouldPromptForRating checks doNotPromptForRating first, so that extra snooze
     * time does not matter.
     */
    private void showRateAppPromptDialog(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.rate_app_yes,(dialog, which) -> {rateApp();})
                .setNegativeButton(R.string.rate_app_no,(dialog,which) -> {
                    mSettings.doNotPromptForRating = true;
                    MatricApp.saveSettings(mSettings);
                })
                .setNeutralButton(R.string.rate_app_later,(dialog,which) -> {
                    mSettings.lastRateSnoozeTime = System.currentTimeMillis();
                    MatricApp.saveSettings(mSettings);
                })
                .setOnDismissListener(dialog -> {
                    mSettings.lastRateSnoozeTime = System.currentTimeMillis();
                    MatricApp.saveSettings(mSettings);
                })
                .show();
    }

    /**
     * Undoes showScreenSaver and re-arms the inactivity timer; screensaverTimeout is in seconds,
     * so 60 posts the check after 60,000 ms. Called from onResume and when the overlay is tapped.
     */
    protected void hideScreenSaver(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = screenDimAmount;
        getWindow().setAttributes(lp);
        binding.screenSaverContainer.setVisibility(View.GONE);
        if(!mSettings.immersiveMode)
            showSystemUI();

        if(mSettings.screensaverTimeout != MatricSettings.TIMEOUT_OFF) {
            startTime = System.currentTimeMillis();
            screenSaverHandler.postDelayed(screenSaverRunnable, mSettings.screensaverTimeout * 1000);
        }
    }

    /**
     * Order matters: the WebView settings and the JavaScript bridge are set before the first
     * loadUrl, and mSettings is loaded before that load, so request interception never sees it
     * null.
     */
    protected void init(){
        binding.browser.getSettings().setJavaScriptEnabled(true);
        binding.browser.getSettings().setDomStorageEnabled(true);
        binding.browser.getSettings().setDatabaseEnabled(false);
        binding.browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.browser.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        binding.browser.clearCache(true);
        // Objects injected this way become visible to pages loaded afterwards, so this must stay
        // ahead of loadUrl for the start page to reach window.MATRIC.
        binding.browser.addJavascriptInterface(mMatricJavaScriptAPI, "MATRIC");
        binding.browser.getSettings().setMediaPlaybackRequiresUserGesture(false);

        binding.btnServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activityMain.this, activityServerBrowser.class);
                startActivityForResult(i, MatricClient.ACTION_GET_SERVER);
            }
        });

        binding.btnDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a server has been picked, because the deck browser needs one in
                // its SERVER extra.
                if(server != null) {
                    Intent i = new Intent(activityMain.this, activityDecksBrowser.class);
                    i.putExtra("SERVER", server);
                    startActivityForResult(i, MatricClient.ACTION_GET_DECK);
                }
            }
        });

        binding.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Pushes the current deck into the page only when the finished URL is the deck page of the
        // current server, so the start page and other URLs are left alone.
        binding.browser.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (server != null) {
                    String expectedPageURL = "http://" + server.IP + ":" + String.valueOf(server.HTTPPort) + "/client/client.html";
                    if (url.equalsIgnoreCase(expectedPageURL)) {
                        if(deck != null)
                            binding.browser.evaluateJavascript("CLIENT.loadDeck(" + new Gson().toJson(deck.id) + ");",null);
                    }

                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(webView, req, rerr);
                String errMsg;
                // Error code and description are added only above API 23; below that only the URL
                // is logged.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    errMsg =  "WebView error "+ req.getUrl().toString()+" : "+rerr.getErrorCode()+" "+rerr.getDescription();
                    Log.e(TAG, errMsg);
                } else {
                    errMsg = "WebView error " + req.getUrl().toString();
                }
                Log.e(TAG, errMsg);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                try{
                    // With hackIframes on, CORS preflight requests get a canned allow response and
                    // never reach the network.
                    if(request.getMethod().equalsIgnoreCase("OPTIONS") && mSettings.hackIframes){
                        return OptionsAllowResponse.build();
                    }
                    URL url = new URL(request.getUrl().toString());
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod(request.getMethod());
                    urlConnection.setRequestProperty("Connection","Keep-Alive");
                    for (String key: request.getRequestHeaders().keySet()){
                        urlConnection.setRequestProperty(key,request.getRequestHeaders().get(key));
                    }

                    urlConnection.setRequestProperty("Matric-Client-Id",MatricClient.ClientInfo.clientId);

                    urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android) Matric Android Client/ "+ClientAppVersion);
                    // Waits up to 10 s to connect and up to 20 s between reads before the request
                    // throws and falls back to default loading.
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(10000);

                    urlConnection.connect();

                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    String encoding = "";

                    String mimeType = "";

                    // Example: "text/html; charset=ISO-8859-1" gives mime text/html and encoding
                    // ISO-8859-1; "application/json" gives encoding UTF-8; with no Content-Type,
                    // both stay empty.
                    if (urlConnection.getContentType() != null) {
                        String[] parsedType = urlConnection.getContentType().split(";");
                        mimeType = parsedType[0];
                        for (String entry : parsedType) {
                            entry = entry.trim();
                            if (entry.toLowerCase().startsWith("charset=")) {
                                encoding = entry.substring("charset=".length());
                            }
                        }
                        if ("".equals(encoding)) {
                            encoding = "UTF-8";
                        }
                    }
                    Map<String, List<String>> headerMap = urlConnection.getHeaderFields();

                    WebResourceResponse response = new WebResourceResponse(mimeType, encoding, inputStream);
                    Map<String,String> newHeaderVals = new HashMap<>();
                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // repeated headers are joined with commas, for example two Cache-Control
                    // values become "a,b".
                    for (String key: headerMap.keySet()){
                        if(key == null)
                            continue;
                        // Dropping X-Frame-Options when hackIframes is on lets the response be
                        // shown inside frames.
                        if(key.equalsIgnoreCase("X-Frame-Options") && mSettings.hackIframes)
                                continue;
                        newHeaderVals.put(key,TextUtils.join(",",headerMap.get(key)));
                    }
                    response.setResponseHeaders(newHeaderVals);
                    return response;

                }catch (Exception e){
                    Log.e(TAG,"*** !!!!!! ->"+request.getMethod()+" "+request.getUrl().toString());
                    Log.e(TAG,e.getMessage()+"\n");
                    return null;
                }
            }

        });
        // Routes page console output to logcat at error level; returning false keeps the WebView's
        // default handling.
        binding.browser.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage){
                Log.e(TAG,consoleMessage.message());
                return false;
            }
        });
        binding.browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Returning false leaves the tapped item unhighlighted in the drawer.
        binding.navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.miDebug: {
                        Intent debug = new Intent(activityMain.this, activityDebug.class);
                        startActivity(debug);
                        break;
                    }
                    case R.id.miAbout: {
                        showAboutDialog();
                        break;
                    }
                    case R.id.miSettings: {
                        Intent settings = new Intent(activityMain.this, activitySettings.class);
                        startActivityForResult(settings, MatricClient.ACTION_SETTINGS);
                        break;
                    }
                    case R.id.miReloadDeck : {
                        // The cache is cleared before reloading, so the deck page and its assets
                        // are fetched again rather than served from the cache.
                        binding.browser.clearCache(true);
                        binding.browser.reload();
                        binding.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                    // Opens a view intent for a URL decoded from one of two embedded Base64
                    // strings, picked by whether the device is in television UI mode; if no app
                    // can open it, nothing happens.
                    case R.id.miPurchase : {
                        Context ctx = activityMain.this;
                        UiModeManager uiManager = (UiModeManager) ctx.getSystemService(UI_MODE_SERVICE);
                        String decoded;
                        if(Configuration.UI_MODE_TYPE_TELEVISION != uiManager.getCurrentModeType()) {
                            decoded = new String(Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT));
                        }else{
                            decoded = new String(Base64.decode("aHR0cHM6Ly9zdHJhbm5pa21vZHoubWUv", Base64.DEFAULT));
                        }
                        Uri uri = Uri.parse(decoded);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            ctx.startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                    }
                    case R.id.miSupport: {
                        String url = getString(R.string.support_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        break;
                    }

                    case R.id.miToggleImmersiveMode: {
                        // Changes the setting only in memory; it is written out only when a later
                        // saveSettings call is passed this object.
                        mSettings.immersiveMode = !mSettings.immersiveMode;
                        if (mSettings.immersiveMode)
                           hideSystemUI();
                        else
                            showSystemUI();
                        binding.drawerLayout.closeDrawer(Gravity.START);
                        break;
                    }
                }
                return false;
            }
        });
        mSettings = MatricApp.getSettings();
        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(visibilityChangeListener);

        if(mSettings.immersiveMode)
            hideSystemUI();
        else
            showSystemUI();

        // The start page loads first. If the WebView is older than MIN_WEBVIEW_VERSION (for
        // example 75 against 80), the update dialog is shown and auto-connect is skipped for this
        // launch.
        binding.browser.loadUrl(START_PAGE_URL);
        int ver = MatricClientInfo.getWebViewVersion();
        if (ver < Integer.valueOf(getString(R.string.MIN_WEBVIEW_VERSION))) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(String.format(getString(R.string.webview_update_prompt), ver, Integer.valueOf(getString(R.string.MIN_WEBVIEW_VERSION))));
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setTitle(getString(R.string.webview_update_title));
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")));
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            dialog.show();
        }else{
            handleAutoConnect();
        }
    }

    /**
     * Builds the deck page URL from the server's IP and HTTP port. If the WebView is already on
     * that page, the deck is switched in place using the static deck's id; otherwise the page is
     * loaded and onPageFinished sends CLIENT.loadDeck.
     */
    protected void loadDeck(MatricServerInfo server,String deckId){
        if(mSettings.immersiveMode)
            hideSystemUI();
        String url = "http://" + server.IP + ":" + String.valueOf(server.HTTPPort) + "/client/client.html";
        binding.browser.clearCache(true);
        //если мы уже находимся на желаемой колоде, то тогда ее и просто открываем
        if(binding.browser.getUrl().equalsIgnoreCase(url)) {
            binding.browser.evaluateJavascript("CLIENT.loadDeck(" + new Gson().toJson(deck.id) + ");",null);
        }else{
            binding.browser.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == MatricClient.ACTION_GET_SERVER){
                // A server pick leads straight to the deck browser, so both choices are made in
                // one flow.
                server = (MatricServerInfo)data.getExtras().getSerializable("RESULT");
                binding.btnServer.setText(server.Name);
                Intent i = new Intent(this,activityDecksBrowser.class);
                i.putExtra("SERVER",server);
                startActivityForResult(i,MatricClient.ACTION_GET_DECK);
            }else if(requestCode == MatricClient.ACTION_GET_DECK){
                 // The pair is saved as the auto-connect target before loading, so the next launch
                 // reopens this deck.
                 deck = (MatricDeckInfo)data.getExtras().getSerializable("RESULT");
                 binding.btnDeck.setText(deck.title);
                 //Сохраняем настройки
                MatricSettings settings = MatricApp.getSettings();
                settings.serverInfo = server;
                settings.lastDeckId = deck.id;
                MatricApp.saveSettings(settings);
                loadDeck(server,deck.id);
            }else if(requestCode == MatricClient.ACTION_BARCODE){
                //результат сканирования QR-кода или штрихкода
                String scanResult = data.getStringExtra("SCAN_RESULT");
                // String.valueOf turns a missing scan into the text "null" before Gson quotes and
                // escapes it as a JS string.
                String scanResultEscaped = new Gson().toJson(String.valueOf(scanResult));
                binding.browser.evaluateJavascript("CLIENT.actionBarcodeCallback('"+this.scanCallbackId+"',"+scanResultEscaped+");",null);
            }else if(requestCode == MatricClient.ACTION_PHOTO){
                try{
                    // Reads the whole photo into memory, encodes it as Base64 with DEFAULT (which
                    // inserts line breaks), quotes it with Gson for the callback, then deletes the
                    // file; on any exception the trace is printed and the page gets no callback.
                    File bmpFile = new File(photoPath);
                    int size = (int)bmpFile.length();
                    byte[] bytes = new byte[size];
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(bmpFile));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    String base64EncodedString = Base64.encodeToString(bytes,Base64.DEFAULT);
                    Gson gson = new Gson();
                    String base64Escaped = gson.toJson(base64EncodedString);
                    binding.browser.evaluateJavascript("CLIENT.actionPhotoCallback('"+this.photoCallbackId+"',"+base64Escaped+");",null);
                    if(bmpFile.exists())
                        bmpFile.delete();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(requestCode == MatricClient.ACTION_SETTINGS){
                // Settings are reloaded because the settings screen may have changed them. The
                // current server and deck are written back only when auto-connect is on and both
                // are set.
                mSettings = MatricApp.getSettings();
                if(resultCode != Activity.RESULT_CANCELED){
                    if(mSettings.autoConnectOnStartup && server != null && deck != null) {
                        mSettings.serverInfo = server;
                        mSettings.lastDeckId = deck.id;
                        MatricApp.saveSettings(mSettings);
                        if (mSettings.immersiveMode) {
                            hideSystemUI();
                            binding.pnlTop.setVisibility(View.GONE);
                        } else {
                            showSystemUI();
                            binding.pnlTop.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only the deck page defines CLIENT, so the start page is not told to reload
                    // its settings.
                    if(!START_PAGE_URL.equals(binding.browser.getUrl())){
                        binding.browser.evaluateJavascript("CLIENT.loadSettings();",null);
                    }
                }
            }else {
                Log.d(TAG,"**** Unknow activity result? ****");
            }
        }
    }

    /**
     * The JavaScript API and the version string must exist before init, which registers the API
     * and may start requests that put the version in their headers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMatricJavaScriptAPI = new MatricJavaScriptAPI(this);

        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ClientAppVersion = packageInfo.versionName;
        }
        catch (Exception e) {
            ClientAppVersion ="unknown";
        }
        decorView = getWindow().getDecorView();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        init();
        // Tapping the screensaver overlay dismisses it and restarts the inactivity timer.
        binding.screenSaverContainer.setOnClickListener(v -> hideScreenSaver());
    }

    /**
     * Unregisters the receiver created in onResume and stops the pending screensaver check while
     * the activity is in the background.
     */
    protected void onPause()
    {
        super.onPause();
        if(mPurchaseBroadcastReceiver != null)
            this.unregisterReceiver(mPurchaseBroadcastReceiver);
        screenSaverHandler.removeCallbacks(screenSaverRunnable);
    }

    /**
     * hideScreenSaver also re-arms the timer. On API 26 and up, RECEIVER_NOT_EXPORTED keeps the
     * purchase receiver from getting broadcasts sent from other apps.
     */
    protected void onResume() {
        super.onResume();
        hideScreenSaver();
        binding.browser.onResume();

        IntentFilter purchaseIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        mPurchaseBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG,"*** Purchase broadcast receiver triggered");
                MatricApp.billingManager.refreshPurchases();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(mPurchaseBroadcastReceiver,purchaseIntentFilter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            this.registerReceiver(mPurchaseBroadcastReceiver,purchaseIntentFilter);
        }

        // Checked on every resume, so the rating prompt can appear whenever the time rules in
        // shouldPromptForRating allow it.
        if(shouldPromptForRating())
            showRateAppPromptDialog();


    }

    /**
     * Created during construction on the main thread, so posted checks run on the UI thread.
     */
    Handler screenSaverHandler = new Handler();
    /**
     * Start of the current inactivity period; reset by hideScreenSaver and
     * resetScreenSaverTimeout.
     */
    long startTime = 0;
    /**
     * Posting waits a full timeout again, so a reset delays the screensaver. With a 60 s timeout
     * posted at 0 s and a reset at 40 s, the check at 60 s sees 20 s and reposts; the check at 120
     * s sees 80 s and shows it. Once shown, no check is reposted until hideScreenSaver runs.
     */
    Runnable screenSaverRunnable = new Runnable(){
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            int inactivityDuration = (int)((currentTime - startTime)/1000);
            if(inactivityDuration >= mSettings.screensaverTimeout){
                runOnUiThread(()->showScreenSaver());
            }else{
                screenSaverHandler.postDelayed(screenSaverRunnable, mSettings.screensaverTimeout * 1000);
            }
        }
    };
    protected void showScreenSaver(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The current dim is saved first so hideScreenSaver can restore it.
        screenDimAmount = lp.dimAmount;
        lp.dimAmount = 1.0f;
        getWindow().setAttributes(lp);
        binding.screenSaverContainer.setVisibility(View.VISIBLE);
        hideSystemUI();
    }

    private void showSystemUI() {
        // Clearing every flag brings back the status and navigation bars; visibilityChangeListener
        // then shows pnlTop again.
        decorView.setSystemUiVisibility(0);
    }


    /**
     * Finds the product whose id equals featureName so its title can go in the message. When the
     * user has ticked do-not-show-again, a styled toast is shown instead of the dialog.
     */
    public void showPremiumDialog(String featureName){
        MatricSettings settings = MatricApp.getSettings();
        List<ProductDetails> productDetails = MatricApp.billingManager.getAllProductDetails();
        ProductDetails orderItem = null;
        if(featureName != null){
            for(ProductDetails detail : productDetails){
                if(detail.getProductId().equals(featureName)){
                    orderItem = detail;
                    break;
                }
            }
        }

        if(settings.showPremiumDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.premium_dialog_title);
            builder.setIcon(R.mipmap.ic_launcher);

            final View dialogPromptView = getLayoutInflater().inflate(R.layout.dialog_premium_feature_required, null);

            TextView messageText = dialogPromptView.findViewById(R.id.lblMessage);
            final CheckBox chb = dialogPromptView.findViewById(R.id.cbDoNotShowAgain);

            builder.setView(dialogPromptView);

            if(orderItem != null)
                messageText.setText(String.format(getString(R.string.premium_dialog_message_format),orderItem.getTitle()));
            else
                messageText.setText(String.format(getString(R.string.premium_dialog_message_format),""));

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Either button stores the checkbox state, so ticking it switches every later
                    // call to the toast.
                    settings.showPremiumDialog = !chb.isChecked();
                    MatricApp.saveSettings(settings);
                    dialog.cancel();
                    startActivity(new Intent(activityMain.this, activityPurchase.class));
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    settings.showPremiumDialog = !chb.isChecked();
                    MatricApp.saveSettings(settings);
                    dialog.cancel();
                }
            });

            // Only showing the dialog is posted to the UI thread; building it here does not touch
            // the window.
            runOnUiThread(()->{
                AlertDialog dialog = builder.create();
                dialog.show();
            });
        }else{
            Toast aToast = Toast.makeText(getApplicationContext(),getString(R.string.premium_required_toast),Toast.LENGTH_LONG);
            aToast.setGravity(Gravity.CENTER, 0,20);
            // getView can return null for text toasts, so any styling failure is caught and the
            // plain toast is still shown.
            try{
                View view = aToast.getView();
                view.setBackgroundColor(getResources().getColor(R.color.incompatibleServerColor));
                TextView tv = view.findViewById(android.R.id.message);
                tv.setTextColor(Color.WHITE);
            }catch(Exception e){
                Log.e(TAG,"Couldn't modify toast message appearance, will show default toast");
            }
            aToast.show();
        }
    }

    /**
     * Keeps pnlTop visible exactly when the status bar is, so the toolbar hides along with the
     * bars in immersive mode.
     */
    protected View.OnSystemUiVisibilityChangeListener visibilityChangeListener = new View.OnSystemUiVisibilityChangeListener()
    {
        public void onSystemUiVisibilityChange(int flags)
        {
            if((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN){
                binding.pnlTop.setVisibility(View.GONE);
            }else {
                binding.pnlTop.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The system can clear the immersive flags while another window, such as a dialog, has focus;
     * applying them again when focus returns keeps immersive mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && mSettings.immersiveMode)
            hideSystemUI();
    }

    public void rateApp(){
        rateAppFallback();
    }

    /**
     * Only moves the start time; the pending check reads it when it next fires.
     */
    public void resetScreenSaverTimeout(){
        startTime = System.currentTimeMillis();
    }

    public void onWebViewInteraction(){
        //You can react on interactions with embedded html client here, for example refresh screensaver timeout, or hide
        //on-screen toolbars if they areof the screen or something like that.
        if(mSettings.immersiveMode) {
            // Re-hides the bars only when the fullscreen flag is gone, posting to the UI thread
            // because this is called from outside it.
            if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUI();
                    }
                });
            }
        }
    }

    public void setCurrentDeckTitle(String title){
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(() -> binding.btnDeck.setText(title));
    }

    public void showAboutDialog(){
        String msg = String.format("Protocol version: %d\nVersion: %s\nVersion code: %d\n%s",MatricClient.CLIENT_MATRIC_VERSION,"2.0.38",108,"release");
        AlertDialog aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.about_dialog_title)
                .setMessage(msg)
                .setIcon(R.mipmap.ic_launcher)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Opens the server browser when WiFi is on, or the JavaScript API reports WiFi, and connection
     * info is available; otherwise it falls back to the bundled start page.
     */
    public void startServerSearch(){
        if(wifi.isWifiEnabled() || mMatricJavaScriptAPI.getWiFiStatus()){
            if(wifi.getConnectionInfo() != null) {
                Intent i = new Intent(this, activityServerBrowser.class);
                startActivityForResult(i, MatricClient.ACTION_GET_SERVER);
            }else {
                binding.browser.loadUrl(activityMain.START_PAGE_URL);
            }
        }else {
            // Posted through the WebView's queue so the load runs on the UI thread.
            binding.browser.post(new Runnable() {
                @Override
                public void run() {
                    binding.browser.loadUrl(activityMain.START_PAGE_URL);
                }
            });
        }
    }
}
