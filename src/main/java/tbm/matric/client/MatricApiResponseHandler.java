package tbm.matric.client;

/**
 * Receives the result of a server API call such as MatricClient.getDecks. Callers subclass this and
 * override what they need. The base methods do nothing.
 */
public class MatricApiResponseHandler {
    public void onResponse(Object result) {
        //override
    }

    public void onError(Exception ex) {
        //override
    }
}
