/*
 * Runs one HTTP request at a time on a background thread and hands the body to a subclass decoder.
 * startNext pops the oldest queued link, puts a loading dialog chosen from the stored labels on
 * the listener screen, and starts a worker. That worker's run opens the connection, and download
 * then reads the body and calls decode. Failures reach the listener as -1, and a start while
 * another connection is open reaches it as -2. Queue, connection, worker and state are static, so
 * every instance shares them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class HttpLoader implements Runnable
{
    private String url;
    private int requestId;
    private int decodeMode;
    private static Vector pending;
    /**
     * Receives every result; startNext and the dialog items cast it to BaseScreen, so it must be a
     * screen whenever a dialog is shown.
     */
    public Listener listener;
    /**
     * Dialog text and labels come from the most recent enqueue call, so queuing a second job
     * overwrites them for the first.
     */
    private String message;
    private String cancelLabel;
    private String confirmLabel;
    /**
     * 0 when idle and 1 once run has claimed the connection; closeConnection and reset put it back
     * to 0.
     */
    protected static volatile short state;
    protected static HttpConnection connection;
    protected static Thread worker = null;
    
    public final void enqueue(final PageLink job, final String message, final String confirmLabel, final String cancelLabel) {
        this.message = message;
        this.cancelLabel = cancelLabel;
        this.confirmLabel = confirmLabel;
        pending.addElement(job);
    }
    
    public final void setListener(final Listener listener) {
        this.listener = listener;
    }
    
    public final void release() {
        this.closeConnection();
    }
    
    /**
     * Empties the queue and marks the loader idle without closing an open connection; ImageLoader
     * calls it before each request, so only the newest request stays queued.
     */
    public static void reset() {
        state = 0;
        worker = null;
        pending.removeAllElements();
    }
    
    public void run() {
        try {
            // Checked on the worker thread: if another job already holds state 1, this job reports
            // -2 and opens nothing.
            if (HttpLoader.state == 0) {
                HttpLoader.state = 1;
                HttpLoader.connection = (HttpConnection)Connector.open(this.url);
                HttpLoader.connection.setRequestProperty("content-type", "*/*");
                HttpLoader.connection.setRequestProperty("accept", "*/*");
                this.download(); 
            }
            else {
                this.listener.onResult(-2, this.requestId, "");
            }
            return;
        }
        catch (Exception ex) {
            this.listener.onResult(-1, this.requestId, "");
            return;
        }
        finally {
            // a load that the listener started (the next mirror) keeps its connection
            if (HttpLoader.worker == Thread.currentThread()) {
                this.closeConnection();
            }
        }
    }
    
    public final void startNext() {
        try {
            // Returns at once while a job is active; with an empty queue nothing happens,
            // otherwise the oldest job is removed and started.
            if (HttpLoader.state != 0 || HttpLoader.worker != null) {
                return;
            }
            PageLink pageLink;
            if (HttpLoader.pending.size() > 0) {
                pageLink = (PageLink)HttpLoader.pending.elementAt(0);
                HttpLoader.pending.removeElementAt(0);
            }
            else {
                pageLink = null;
            }
            if (pageLink != null) {
                // the dialog shown while loading depends on which button labels were given
                if (this.confirmLabel.equals("") && this.cancelLabel.equals("")) {}
                else if (this.cancelLabel.equals("Tho\u00e1t")) {
                    ((BaseScreen)this.listener).dialog = new ExitAction(this, this.message, this.confirmLabel, this.cancelLabel);
                }
                else if (this.confirmLabel.equals("Tho\u00e1t") && this.cancelLabel.equals("")) {
                    ((BaseScreen)this.listener).dialog = new ExitConfirmItem(this, this.message, this.confirmLabel);
                }
                else if (!this.confirmLabel.equals("") && this.cancelLabel.equals("")) {
                    ((BaseScreen)this.listener).dialog = new ConfirmItem(this, this.message, this.confirmLabel);
                }
                else {
                    ((BaseScreen)this.listener).dialog = new ReloadItem(this, this.message, this.confirmLabel, this.cancelLabel);
                }
                // run and download read these fields from the loader itself, so they must be set
                // before the thread starts.
                this.url = pageLink.url;
                this.requestId = pageLink.requestId;
                this.decodeMode = pageLink.decodeMode;
                (HttpLoader.worker = new Thread(this)).start();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * A status other than 200, or an error reading it, reports -1; otherwise the whole body is
     * buffered in memory and decode receives it with status -4. run ignores the boolean result.
     */
    private boolean download() {
        InputStream stream = null;
        int responseCode;
        try {
            responseCode = HttpLoader.connection.getResponseCode();
            HttpLoader.connection.getLength();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.listener.onResult(-1, this.requestId, "");
            return false;
        }
        try {
            if (responseCode != HttpConnection.HTTP_OK) {
                this.listener.onResult(-1, this.requestId, "");
                return false;
            }
            stream = HttpLoader.connection.openInputStream();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = stream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Closed and nulled before decode, since the listener callback may start a new load
            // that stores its own connection in this same static field.
            if (HttpLoader.connection != null) {
                HttpLoader.connection.close();
                HttpLoader.connection = null;
            }
            if (stream != null) {
                stream.close();
            }
            byteArrayOutputStream.close();
            System.gc();
            this.decode(-4, this.requestId, byteArray, this.decodeMode);
            return true;
        }
        catch (Throwable t2) {
            // Unlike the status failures above, a failure while reading or decoding also empties
            // the pending queue.
            this.closeConnection();
            HttpLoader.reset();
            t2.printStackTrace();
            this.listener.onResult(-1, this.requestId, "");
            return false;
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable t3) {}
        }
    }
    
    abstract boolean decode(final int status, final int requestId, final byte[] data, final int decodeMode);
    
    private void closeConnection()
    {
        try
        {
            if (connection != null)
            {
                connection.close();
                connection = null;
            }
            worker = null;
            System.gc();
        }
        catch (Throwable t)
        {
        }
        // Outside the try so that even a failed close leaves the loader idle.
        HttpLoader.state = 0;
    }
    
    /**
     * Resets all shared fields, so constructing another loader discards the queue and drops the
     * connection reference without closing it.
     */
    protected HttpLoader() {
        HttpLoader.pending = new Vector();
        HttpLoader.connection = null;
        HttpLoader.worker = null;
        HttpLoader.state = 0;
    }
}
