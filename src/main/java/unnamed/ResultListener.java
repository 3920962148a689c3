/*
 * Two no-argument callbacks, one to report success and one to report failure.
 */
package unnamed;

public interface ResultListener
{
    void onSuccess();

    void onFailure();
}
