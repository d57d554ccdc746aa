/*
 * Immutable holder pairing a damage amount with a sovereign flag; both are fixed at construction
 * and only read back through the getters.
 */
package diaspora.faction.diplomacy;

public class CombatConclusionAttachment
{
	private final double       damage;
	private final boolean      sovereign;
	
	public CombatConclusionAttachment(double damage, boolean sovereign)
	{
		this.damage = damage;
		this.sovereign = sovereign;
	}

	/**
	 * @return the damage
	 */
	public double getDamage() {
		return damage;
	}

	/**
	 * @return the sovereign
	 */
	public boolean isSovereign() {
		return sovereign;
	}
}
