/*
 * Empty subclass of CardBase that adds no fields or behavior.
 */
package app.tangram.loader;

public class CardPlaceholder extends CardBase 
{
	
}
