/*
 * Receives load outcomes; HttpLoader passes -4 on success, -1 on failure, -2 when busy.
 */
package unnamed;

public interface Listener
{
    void onResult(final int status, final int requestId, final Object result);
}
