/*
 * Empty class with no fields or methods; CardPlaceholder extends it.
 */
package app.tangram.loader;

public class CardBase 
{
	
}
