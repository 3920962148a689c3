package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends HttpLoader
{
    public final boolean decode(final int n, final int n2, final byte[] array, final int n3) {
        switch (n3) {
            case 0: {
                try {
                    final String text = new String(array, "UTF-8");
                    this.listener.onResult(-4, n2, text);
                    return true;
                }
                catch (Exception ex) {
                    this.listener.onResult(-1, n2, "");
                    return false;
                }
            }
            case 1: {
                try {
                    final byte[] inflated = Decompressor.decompress(array);
                    this.listener.onResult(-4, n2, new String(inflated, "UTF-8"));
                    return true;
                }
                catch (Exception ex2) {
                    this.listener.onResult(-1, n2, "");
                    return false;
                }
            }
            case 2: {
                try {
                    Image image = null;
                    if (array != null) {
                        image = Image.createImage(array, 0, array.length);
                    }
                    this.listener.onResult(-4, n2, image);
                    return true;
                }
                catch (Exception ex3) {
                    this.listener.onResult(-1, n2, "");
                    return false;
                }
            }
            default: {
                return false;
            }
        }
    }
    
    public final void load(final Listener listener, final String s, final int n, final String s2, final String s3, final String s4) {
        this.setListener(listener);
        reset();
        if (s.endsWith(".gz")) {
            this.enqueue(new PageLink(s, n, 1), s2, s3, s4);
        }
        else {
            this.enqueue(new PageLink(s, n, 0), s2, s3, s4);
        }
        this.startNext();
    }
    
    public final void loadImage(final Listener listener, final String s, final int n, final String s2, final String s3, final String s4) {
        this.setListener(listener);
        reset();
        this.enqueue(new PageLink(s, n, 2), s2, s3, s4);
        this.startNext();
    }
    
    public ImageLoader() {
        HttpLoader.connection = null;
        HttpLoader.worker = null;
        HttpLoader.state = 0;
    }
}
