package tbm.matric.client;

import android.webkit.WebResourceResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a CORS preflight (OPTIONS) request in the WebView, allowing any origin, method and header.
 */
public class OptionsAllowResponse {
    public static WebResourceResponse build() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "*");
        headers.put("Access-Control-Allow-Headers", "*");
        return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headers, null);
    }
}
