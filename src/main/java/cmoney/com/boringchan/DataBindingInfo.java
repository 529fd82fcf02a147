/*
 * Declares an empty class with no fields or methods.
 */
package cmoney.com.boringchan;

public class DataBindingInfo {
}
