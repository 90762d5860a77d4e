/*
 * Holds the user's preferences and the last connected server, deck and page as public fields, with
 * defaults set by the field initialisers.
 */
package tbm.matric.client;

public class MatricSettings {
    /**
     * Values for screensaverTimeout. The default is TIMEOUT_MEDIUM.
     */
    public static final int TIMEOUT_OFF = -1;
    public static final int TIMEOUT_SHORT = 60;
    public static final int TIMEOUT_MEDIUM = 180;
    public static final int TIMEOUT_LONG = 600;

    //last connected server
    public MatricServerInfo serverInfo = null;
    public String lastDeckId = null;
    public String lastPageId = null;

    public boolean autoConnectOnStartup = true;
    public boolean immersiveMode = false;
    public boolean haptic = true;
    public boolean soundEnabled = true;
    public boolean showPremiumDialog = true;
    public boolean doNotPromptForRating = false;
    public long lastRateSnoozeTime = 0;
    /**
     * Starts at TIMEOUT_MEDIUM; TIMEOUT_OFF (-1) is the only negative value among the choices.
     */
    public int screensaverTimeout = TIMEOUT_MEDIUM;
    /**
     * Defaults to the client's standard discovery port unless changed.
     */
    public int udpBroadcastPort = MatricClient.DEFAULT_SERVER_BROADCAST_PORT;
    public boolean hackIframes = true;
}
