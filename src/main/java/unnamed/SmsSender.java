/*
 * Sends one text message on its own thread: start spawns the thread, and run opens an sms
 * connection to the number, sends the body and reports success or failure to the listener. The
 * connection is closed afterwards whether or not sending worked.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
    private ResultListener listener;
    private String phoneNumber;
    private String body;
    
    public SmsSender(final ResultListener listener, final String phoneNumber, final String body) {
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        this.body = body;
    }
    
    public final void start() {
        new Thread(this).start();
    }
    
    public final void run() {
        MessageConnection messageConnection = null;
        try
        {
            messageConnection = (MessageConnection)Connector.open("sms://" + this.phoneNumber);
            final TextMessage textMessage = (TextMessage)messageConnection.newMessage("text");
            textMessage.setPayloadText(this.body);
            messageConnection.send(textMessage);
            // Called inside the try, so an exception from onSuccess leads to onFailure being
            // called as well.
            this.listener.onSuccess();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.listener.onFailure();
        }
        finally {
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
}
