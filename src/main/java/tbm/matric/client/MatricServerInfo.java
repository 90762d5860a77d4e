/*
 * Describes a discovered MATRIC server, with default ports that JSON parsing or callers can
 * override; equality and ordering both look at the pair of IP and Name. GenerateId derives an id
 * as a Base64 HMAC-SHA256 of IP concatenated with Name, keyed with MatricClient.SERVER_SEC. Any
 * failure there returns an empty string.
 */
package tbm.matric.client;

import android.util.Base64;

import java.io.Serializable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MatricServerInfo implements Comparable<MatricServerInfo>, Serializable {
    public int HTTPPort = 50230;
    public int WebSocketPort = 50228;
    public String Name = "";
    public String IP = "";
    public String Id = "";
    public String Version = "";
    public int MajorVersion = 0;
    public int MinorVersion = 0;
    public int MatricVersion = 0;
    public String ProductVersion = "";

    public static String GenerateId(String IP, String Name) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            SecretKeySpec secret_key = new SecretKeySpec(MatricClient.SERVER_SEC.getBytes(), sha256_HMAC.getAlgorithm());
            sha256_HMAC.init(secret_key);

            return Base64.encodeToString(sha256_HMAC.doFinal((IP + Name).getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {

        }
        return "";
    }

    @Override
    public int compareTo(MatricServerInfo o) {
        // Returns 0 when IP and Name both match. Otherwise it orders by Name alone, so two servers
        // with the same name on different IPs also compare as 0.
        if (this.IP.equals(o.IP) && this.Name.equals(o.Name)) {
            return 0;
        } else {
            return this.Name.compareTo(o.Name);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof MatricServerInfo)) {
            return false;
        }
        MatricServerInfo obj = (MatricServerInfo) o;
        // Equal only when both Name and IP match; the ports, Id and version fields are ignored.
        if (this.Name.equals(obj.Name) && this.IP.equals(obj.IP)) return true;
        return false;
    }
}
