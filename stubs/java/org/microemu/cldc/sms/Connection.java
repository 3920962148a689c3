/*
 * Stand-in for a phone's SMS device: MicroEmulator opens this class for "sms://number" (its
 * org.microemu.cldc.<scheme>.Connection rule). Nothing leaves the machine: each message sent is
 * recorded in SENT (number, text) and printed as a line "SMS <number>: <text>". While RADIO_ON
 * is false (no network), a send fails with an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    public static final Vector SENT = new Vector();
    public static volatile boolean RADIO_ON = true;
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!RADIO_ON) {
            throw new IOException("no network");
        }
        String text = ((TextMessage) message).getPayloadText();
        SENT.addElement(new String[] {this.number, text});
        System.out.println("SMS " + this.number + ": " + text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return this.text;
        }
    }
}
