/*
 * Reads a bundled resource into a string, choosing by suffix: a .txt path is read as UTF-8 and a
 * .gz path is decompressed first. Any other path yields an empty string. The busy flag is raised
 * during the read and lowered on every exit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceReader
{
    /**
     * Set by each read call so the private readers can see it.
     */
    private String path;
    
    public final String read(final String path) {
        this.path = path;
        if (this.path.endsWith(".txt")) {
            return this.readText();
        }
        if (this.path.endsWith(".gz")) {
            return this.readCompressed();
        }
        return "";
    }
    
    /**
     * A missing resource makes getResourceAsStream return null, the read then throws, and the
     * caught exception yields an empty string.
     */
    private String readText() {
        GameSettings.isBusy = true;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(this.path);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n = 0;
            while ((n = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(n);
            }
            resourceAsStream.close();
            GameSettings.isBusy = false;
            return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
        }
        catch (Exception ex) {
            GameSettings.isBusy = false;
            return "";
        }
    }
    
    private String readCompressed() {
        GameSettings.isBusy = true;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(this.path);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n;
            while ((n = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(n);
            }
            resourceAsStream.close();
            byte[] a = null;
            try {
                // A decompression failure leaves the result null, falling through to the
                // empty-string return instead of throwing.
                a = Decompressor.decompress(byteArrayOutputStream.toByteArray());
            }
            catch (Exception ex) {}
            if (a != null) {
                GameSettings.isBusy = false;
                return new String(a, "UTF-8");
            }
        }
        catch (Exception ex2) {}
        GameSettings.isBusy = false;
        return "";
    }
}
