/*
 * Base callback with an empty method; callers subclass it and override onServerReply to get each
 * server the reply listener finds.
 */
package tbm.matric.client;

public class MatricServerResponseReceiver{
    public void onServerReply(MatricServerInfo server){
        //override
    }
}
