/*
 * Empty styles class; a new instance is set on the template before each ad.
 */
package app.ads;

public class NativeAdStyles {
}
