/*
 * Holds only the _all binding id, 0, and no other ids.
 */
package cmoney.com.boringchan;

public class BR {
    public static final int _all = 0;
}
