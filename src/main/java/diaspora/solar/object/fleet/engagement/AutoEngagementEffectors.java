/*
 * Holds one side's weapon impacts and damage multipliers per kind, plus its targetting and evasion
 * bonuses, and turns two such sides into damage per hit. The caller's maps are copied into
 * enum-keyed maps at construction, so later changes to the caller's maps do not reach them.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.EmplacementType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The weapons and defences one side brings to an {@link AutoEngagement}: the impact of each kind
 * of weapon, the share of each kind's damage that gets through the side's deflectors, armour and
 * hull, and its targetting and evasion bonuses.
 */
public class AutoEngagementEffectors
{
	private final Map<EmplacementType, Double> impacts = new EnumMap<EmplacementType, Double>(EmplacementType.class);
	private final Map<EmplacementType, Double> resistances = new EnumMap<EmplacementType, Double>(EmplacementType.class);
	private final double targettingBonus;
	private final double evasionBonus;

	/**
	 * @param impacts the summed impact per hit of each kind of weapon
	 * @param resistances the multiplier applied to incoming damage of each kind; missing kinds
	 * 		count as 1
	 */
	public AutoEngagementEffectors(Map<EmplacementType, Double> impacts, Map<EmplacementType, Double> resistances,
		double targettingBonus, double evasionBonus)
	{
		this.impacts.putAll(impacts);
		this.resistances.putAll(resistances);
		this.targettingBonus = targettingBonus;
		this.evasionBonus = evasionBonus;
	}

	private double getResistance(EmplacementType type)
	{
		Double resistance = resistances.get(type);
		// A kind the side has no multiplier for passes through at full strength.
		return (resistance == null) ? 1.0 : resistance;
	}

	/**
	 * Gets the damage per hit these effectors deal to a side with the <code>other</code>
	 * effectors: each weapon kind's impact through the other side's resistance to it, scaled by
	 * one percent per point of targetting over the other side's evasion (between a tenth and
	 * double).
	 */
	public double getDamageVersus(AutoEngagementEffectors other)
	{
		double damage = 0;
		for (Map.Entry<EmplacementType, Double> entry : impacts.entrySet())
		{
			damage += entry.getValue() * other.getResistance(entry.getKey());
		}
		// Example: targetting 30 against evasion 10 gives 1.2. A gap of -95 would give 0.05 and is
		// raised to 0.1, and a gap of +150 would give 2.5 and is cut to 2.
		double accuracy = Math.min(2.0, Math.max(0.1, 1.0 + (targettingBonus - other.evasionBonus) / 100.0));
		return damage * accuracy;
	}
}
