/*
 * Enumerates kinds of indigenous life, each with a lower-case display phrase that toString returns
 * in place of the constant name.
 */
package diaspora.resource;

public enum IndigenousLife {
	PSYCHOACTIVE ("psychoactive herbs"),
	SPICE ("indigenous spices"),
	BEVERAGE ("aromatic beverage"),
	FRUIT ("delectable fruits"),
	PETS("exotic pets"),
	FRAGRANT ("fragrant plants"),
	FLOWERS ("exquisite flowering plants");
	private final String name; 
	private IndigenousLife(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
}
