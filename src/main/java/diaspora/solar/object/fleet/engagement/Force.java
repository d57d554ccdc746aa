/*
 * Builds one side of an automatic engagement from a fleet in a single pass over its living
 * members. It sums weapon impacts, volume-weighted resistances and bonuses, and damage capacity,
 * then packs the first three into AutoEngagementEffectors. The random source is drawn once per
 * force, so every weapon kind shares the same fortune.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * One fleet's side in an {@link AutoEngagement}, summed over its surviving members. Its weapons
 * are the members' emplacements, each at its base impact times the member's yield multiplier for
 * that kind; its resistances and bonuses are volume-weighted averages over the members; its
 * damage capacity is the undamaged volume plus the armour, deflector and EPM strengths. The
 * fortunes of the day vary the weapons by up to 10% either way.
 */
public class Force
{
	private final AutoEngagementEffectors effectors;
	private final double damageCapacity;

	public Force(Fleet fleet, Random random)
	{
		Map<EmplacementType, Double> impacts = new EnumMap<EmplacementType, Double>(EmplacementType.class);
		Map<EmplacementType, Double> resistances = new EnumMap<EmplacementType, Double>(EmplacementType.class);
		double totalVolume = 0;
		double targetting = 0;
		double evasion = 0;
		double capacity = 0;
		for (FleetMember member : fleet.getConstituents())
		{
			if (member.isDestroyed())
			{
				continue;
			}
			double volume = member.getVolume();
			totalVolume += volume;
			targetting += volume * member.getTargettingBonus();
			evasion += volume * member.getEvasionBonus();
			// Damage beyond the volume counts as zero hull rather than a negative amount, so a
			// wrecked member still adds its armour, deflector and EPM.
			capacity += Math.max(0, volume - member.getDamage())
				+ member.getArmourStrength() + member.getDeflectorFieldStrength() + member.getEPMStrength();
			for (EmplacementType type : EmplacementType.values())
			{
				double resistance = member.getDeflectorResistanceMultiplier(type)
					* member.getArmourResistanceMultiplier(type) * member.getHullResistanceMultiplier(type);
				// Each member adds its volume times the combined multiplier, so dividing by the
				// total volume later gives the weighted mean. Volume 100 at 0.5 and volume 300 at
				// 1.0 average to 0.875.
				add(resistances, type, volume * resistance);
			}
			for (HardpointModel hardpoint : member.getHardpoints())
			{
				Emplacement emplacement = hardpoint.getEmplacement();
				if (emplacement != null)
				{
					// Each emplacement adds on its own, so two emplacements of the same kind
					// double that kind's impact.
					add(impacts, emplacement.getType(), emplacement.getBaseImpact() * getYieldMultiplier(member, emplacement.getType()));
				}
			}
		}
		// One draw in the range 0.9 up to but not including 1.1 scales all weapon kinds alike.
		double fortune = 0.9 + random.nextDouble() * 0.2;
		for (Map.Entry<EmplacementType, Double> entry : impacts.entrySet())
		{
			entry.setValue(entry.getValue() * fortune);
		}
		// A force with no living volume keeps zero bonuses and no resistances, so weapons used
		// against it land at full multiplier.
		if (totalVolume > 0)
		{
			for (Map.Entry<EmplacementType, Double> entry : resistances.entrySet())
			{
				entry.setValue(entry.getValue() / totalVolume);
			}
			targetting /= totalVolume;
			evasion /= totalVolume;
		}
		else
		{
			resistances.clear();
		}
		this.effectors = new AutoEngagementEffectors(impacts, resistances, targetting, evasion);
		this.damageCapacity = capacity;
	}

	private static void add(Map<EmplacementType, Double> map, EmplacementType type, double value)
	{
		Double sum = map.get(type);
		map.put(type, (sum == null) ? value : sum + value);
	}

	private static double getYieldMultiplier(FleetMember member, EmplacementType type)
	{
		// Weapon kinds without a yield multiplier fire at their base impact.
		switch (type)
		{
		case AntiMatter:
			return member.getAntiMatterYieldMultiplier();
		case NovaEmission:
			return member.getNovaYieldMultiplier();
		case PhysicalDissociator:
			return member.getDissociatorYieldMultiplier();
		case ElectroMagnetic:
			return member.getEMYieldMultiplier();
		default:
			return 1.0;
		}
	}

	public AutoEngagementEffectors getAutoEngagementEffectors()
	{
		return effectors;
	}

	/** Gets the damage the force can take before it is destroyed. */
	public double getDamageCapacity()
	{
		return damageCapacity;
	}
}
