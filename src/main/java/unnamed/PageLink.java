/*
 * Plain holder pairing a URL with a request id and a decode mode, filled by its constructor.
 */
package unnamed;

public final class PageLink {
    public String url;
    public int requestId;
    public int decodeMode;

    public PageLink(String url, int requestId, int decodeMode) {
        this.url = url;
        this.requestId = requestId;
        this.decodeMode = decodeMode;
    }
}
