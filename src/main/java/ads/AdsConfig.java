/*
 * Declares an empty configuration class with no fields or methods.
 */
package ads;

public class AdsConfig {
}
