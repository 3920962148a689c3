package unnamed;

public final class PageLink {
    public String label;
    public int kind;
    public int count;

    public PageLink(String label, int kind, int count) {
        this.label = label;
        this.kind = kind;
        this.count = count;
    }
}
