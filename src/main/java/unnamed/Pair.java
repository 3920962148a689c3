/*
 * Mutable holder for two strings, named first and second.
 */
package unnamed;

final class Pair
{
    public String first;
    public String second;
    
    public Pair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
