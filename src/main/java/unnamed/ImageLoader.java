/*
 * Concrete loader that decodes a body by mode: 0 as UTF-8 text, 1 as compressed data inflated and
 * then read as UTF-8, and 2 as an image. load and loadImage each clear the queue, enqueue a single
 * job and start it immediately.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends HttpLoader
{
    /**
     * A successful decode reports status -4 with the result, an exception reports -1 with an empty
     * string, and an unknown mode returns false with no callback at all.
     */
    public final boolean decode(final int status, final int requestId, final byte[] data, final int decodeMode) {
        switch (decodeMode) {
            case 0: {
                try {
                    final String text = new String(data, "UTF-8");
                    this.listener.onResult(-4, requestId, text);
                    return true;
                }
                catch (Exception ex) {
                    this.listener.onResult(-1, requestId, "");
                    return false;
                }
            }
            case 1: {
                try {
                    final byte[] inflated = Decompressor.decompress(data);
                    this.listener.onResult(-4, requestId, new String(inflated, "UTF-8"));
                    return true;
                }
                catch (Exception ex2) {
                    this.listener.onResult(-1, requestId, "");
                    return false;
                }
            }
            case 2: {
                try {
                    Image image = null;
                    // A null body gives a null image result rather than a failure.
                    if (data != null) {
                        image = Image.createImage(data, 0, data.length);
                    }
                    this.listener.onResult(-4, requestId, image);
                    return true;
                }
                catch (Exception ex3) {
                    this.listener.onResult(-1, requestId, "");
                    return false;
                }
            }
            default: {
                return false;
            }
        }
    }
    
    public final void load(final Listener listener, final String url, final int requestId, final String message, final String confirmLabel, final String cancelLabel) {
        this.setListener(listener);
        reset();
        // Only the URL suffix picks the mode: "list.gz" is inflated, while "list.txt" or "page" is
        // read as plain text.
        if (url.endsWith(".gz")) {
            this.enqueue(new PageLink(url, requestId, 1), message, confirmLabel, cancelLabel);
        }
        else {
            this.enqueue(new PageLink(url, requestId, 0), message, confirmLabel, cancelLabel);
        }
        this.startNext();
    }
    
    public final void loadImage(final Listener listener, final String url, final int requestId, final String message, final String confirmLabel, final String cancelLabel) {
        this.setListener(listener);
        reset();
        this.enqueue(new PageLink(url, requestId, 2), message, confirmLabel, cancelLabel);
        this.startNext();
    }
    
    public ImageLoader() {
        HttpLoader.connection = null;
        HttpLoader.worker = null;
        HttpLoader.state = 0;
    }
}
