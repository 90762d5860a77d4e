/*
 * Describes this device to a MATRIC server. Gson serializes the fields into the discovery datagram
 * and the USB connect body, and clientId is also sent as a request header. The constructor fills
 * them from the device-name setting, the client protocol version and the package info. clientId is
 * a Base64 HMAC-SHA256 of the device name keyed with MatricClient.CLIENT_SEC, so a given device
 * name always yields the same id.
 */
package tbm.matric.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MatricClientInfo {
    public String clientName;
    public String clientId;
    public int matricVersion;
    public String version;
    public String versionCode;
    public String messageType = "CLIENT_BROADCAST";

    public MatricClientInfo() {
        Context context = MatricApp.getContext();

        clientName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        matricVersion = MatricClient.CLIENT_MATRIC_VERSION;
        PreferenceManager.getDefaultSharedPreferences(context);

        clientId = getClientId();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
            version = pInfo.versionName;
        } catch (Exception e) {
            // Should never happen
            version = "0";
            versionCode = "0";
        }
    }

    public static int getWebViewVersion() {
        try {
            String packageName = MatricApp.getContext().getPackageManager().
                    getPackageInfo("com.google.android.webview", 0).versionName;
            // Takes the part before the first dot of the system WebView's version name, e.g.
            // 96.0.4664.104 gives 96. A missing package, or a name without a dot (substring then
            // throws), returns -1.
            return Integer.valueOf(packageName.substring(0, packageName.indexOf(".")));
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getClientId() {
        String deviceName = Settings.Global.getString(MatricApp.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        try {

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            SecretKeySpec secret_key = new SecretKeySpec(MatricClient.CLIENT_SEC.getBytes(), sha256_HMAC.getAlgorithm());
            sha256_HMAC.init(secret_key);

            // NO_WRAP keeps the 44-character Base64 form of the 32-byte MAC on one line, as a
            // header value needs.
            return Base64.encodeToString(sha256_HMAC.doFinal(deviceName.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {

        }
        // Any failure, including a null device name, yields an empty id.
        return "";
    }
}
