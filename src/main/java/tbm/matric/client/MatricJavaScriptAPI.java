/*
 * Exposes native actions to page scripts in the main activity's WebView. These cover camera and
 * barcode capture, opening URLs and settings screens, storing and reading settings, purchase
 * status, version data, and the current client and server info as JSON. Capture calls store the
 * script's callback id on the activity and start an activity with a MatricClient request code, so
 * results reach the activity rather than this class. The WebView calls these methods off the UI
 * thread, which is why the error dialog is posted with runOnUiThread.
 */
package tbm.matric.client;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.IOException;

import tbm.matric.client.activities.activityMain;

public class MatricJavaScriptAPI {
    activityMain mActivity;

    public MatricJavaScriptAPI(activityMain activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void scanBarcode(String callbackId) {
        // The callback id is stored before the permission check. A call made without camera
        // permission only requests the permission and returns, so the page must call again once it
        // is granted.
        mActivity.scanCallbackId = callbackId;
        final IntentIntegrator integrator = new IntentIntegrator(mActivity);

        integrator.setRequestCode(MatricClient.ACTION_BARCODE);
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA},
                    0);
            return;
        }

        integrator.initiateScan();
    }

    @JavascriptInterface
    public void getPhoto(String callbackId) throws IOException {
        mActivity.photoCallbackId = callbackId;
        // The capture goes to the app-private files directory and is handed to the camera app
        // through a FileProvider content URI.
        File storageDir = mActivity.getApplicationContext().getFilesDir();
        String fname = "matric_capture.jpg";
        File f = new File(storageDir, fname);

        // Removes an older fixed-name capture; the new photo goes into a unique temp file instead.
        if (f.exists()) {
            f.delete();
        }

        // createTempFile inserts a unique number between the prefix and the suffix and creates the
        // empty file on disk.
        File newImage = File.createTempFile(
                "matric_temp_",  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored on the activity next to photoCallbackId, for the request code ACTION_PHOTO.
        mActivity.photoPath = newImage.getPath();
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(mActivity,
                "tbm.matric.client.fileprovider",
                newImage);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app use the content URI given as EXTRA_OUTPUT.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        int permissionCheck = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(),
                Manifest.permission.CAMERA);

        // The check comes after the temp file is created, so a denied call leaves an empty file
        // behind.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA},
                    0);
            return;
        }

        mActivity.startActivityForResult(takePictureIntent, MatricClient.ACTION_PHOTO);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        // The page's string is handed to the system as ACTION_VIEW; if no app handles the URI,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void showWiFiSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public boolean getWiFiStatus() {
        ConnectivityManager cm =
                (ConnectivityManager) MatricApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the default active network is checked. Wi-Fi or Bluetooth counts, and unlike
        // getConnectedNetwork, type 13 does not.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) return false;

        return (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH);
    }

    @JavascriptInterface
    public void saveSettings(String setStr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        // Stores the page's raw settings string under the key SETTINGS; apply writes to disk
        // asynchronously.
        edit.putString("SETTINGS", setStr);
        edit.apply();
    }

    @JavascriptInterface
    public void logJSError(String msg, String file, String trace) {
        String errorMsg = String.format("Good news is that you can show it to us on our support discord and we'll try to fix it.\n MSG: %s \nTRACE: %s", msg, trace);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage(errorMsg);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle("MATRIC team is sad :(");
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Dialogs must be shown on the UI thread, and this method runs on the WebView's bridge
        // thread.
        mActivity.runOnUiThread(alertDialog::show);
    }

    @JavascriptInterface
    public String getSettingsAsString() {
        GsonBuilder gsonb = new GsonBuilder();
        // serializeNulls writes null fields as explicit nulls, so the page sees every key.
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        return gson.toJson(MatricApp.getSettings());
    }

    @JavascriptInterface
    public String getPurchasedProducts() {
        Gson gson = new Gson();
        return gson.toJson(MatricApp.billingManager.listOwnedProducts());
    }

    @JavascriptInterface
    public String isProductPurchased(String productId) {
        // Booleans are returned to the page as the strings true or false.
        return String.valueOf(MatricApp.billingManager.isPurchased(productId));
    }

    @JavascriptInterface
    public String isUnlockedAll() {
        return String.valueOf(MatricApp.billingManager.isPremium());
    }

    @JavascriptInterface
    public void showPremiumRequiredDialog(String pageToGoBack) {
        mActivity.showPremiumDialog(pageToGoBack);
    }

    @JavascriptInterface
    public void notifyInteraction() {
        mActivity.onWebViewInteraction();
        mActivity.resetScreenSaverTimeout();
    }

    @JavascriptInterface
    public void pageReady() {
        mActivity.OnPageReady();
    }

    @JavascriptInterface
    public String getVersion() {
        try {
            PackageInfo pInfo = MatricApp.getContext().getPackageManager().
                    getPackageInfo(MatricApp.getContext().getPackageName(), 0);
            String versionCode = String.valueOf(pInfo.versionCode);
            String versionName = pInfo.versionName;

            // Formats as name followed by the code in parentheses, e.g. 1.2 (12); a lookup failure
            // returns an empty string.
            return String.format("%s (%s)", versionName, versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getClientInfo() {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        // If no client info has been set yet, Gson returns the string null.
        return gson.toJson(MatricClient.ClientInfo);
    }

    @JavascriptInterface
    public String getServerInfo() {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        return gson.toJson(MatricClient.ConnectedServer);
    }

    @JavascriptInterface
    public void startServerSearch() {
        mActivity.startServerSearch();
    }

    @JavascriptInterface
    public int getWebViewVersion() {
        return MatricClientInfo.getWebViewVersion();
    }

    @JavascriptInterface
    public void updateSelectedDeckIndicator(String deckTitle) {
        mActivity.setCurrentDeckTitle(deckTitle);
    }
}
