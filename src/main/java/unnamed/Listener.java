package unnamed;

public interface Listener
{
    void onResult(final int p0, final int p1, final Object p2);
}
