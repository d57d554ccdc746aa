/*
 * Turns raw resources into refined goods. Each specialization has a single-input recipe consuming
 * 12 units of its raw counterpart. Output is computed from the yield of each raw input's subtype,
 * counted in hundredths of a ton. The fraction left after whole tons is kept in refiningRemainder
 * and added to the next run, so partial yield is not lost between runs. That carry is cleared when
 * the factory completes a switch to a different specialization, and the switch is done under the
 * inherited lock.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.freight.RawResourceFreightSubType;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RefineryFactory extends AbstractFactory
{
	protected long getBaseSpecializationTimeMillans()
	{
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}

	/**
	 * Leftover yield in hundredths of a ton from the previous getOutput call. getOutput always
	 * stores a value from yield % 100, which lies in 0..99 when the yield is non-negative.
	 */
	private int refiningRemainder;
	public int getRefiningRemainder()
	{
		return refiningRemainder;
	}
	public void setRefiningRemainder(int refiningRemainder)
	{
		this.refiningRemainder = refiningRemainder;
	}
	/**
	 * Runs under the factory's ReentrantLock, so the remainder reset and the inherited completion
	 * happen together. A nested lock taken by the same thread does not deadlock.
	 */
	public void specializationComplete(FactorySpecializationTask specializationTask)
	{
		ReentrantLock l = getLock();
		l.lock();
		try
		{
			// The comparison runs before super is called, so it sees the specialization in force
			// until now. A carry from one raw type must not be credited to another. For example,
			// 60 hundredths left from ferrous refining are dropped when switching to water, but
			// kept if the same specialization is re-applied.
			if(specializationTask.getPendingSpecialization() != getSpecialization())
			{
				this.setRefiningRemainder(0);
			}
			super.specializationComplete(specializationTask);
		}
		finally
		{
			l.unlock();
		}
	}
	protected long getBaseManufacturingTimeMillans()
	{
		return BASE_MANUFACTURING_TIME_MILLANS;
	}
	/**
	 * Gives the raw type that the current specialization refines, matching the single input of
	 * that specialization's recipe. It returns null when there is no specialization or the
	 * specialization is unlisted.
	 */
	private FreightType getFundamentalType()
	{
		FreightType specialization = this.getSpecialization();
		if(specialization == null) return null;
		switch(specialization)
		{
			case REFINED_INDUSTRIAL:			
				return FreightType.RAW_INDUSTRIAL;
			case REFINED_COMPOUNDS_INORGANIC:			
				return FreightType.RAW_COMPOUNDS_INORGANIC;
			case REFINED_COMPOUNDS_ORGANIC:			
				return FreightType.RAW_COMPOUNDS_ORGANIC;
			case REFINED_METALS_FERROUS:
				return FreightType.RAW_METALS_FERROUS;
			case REFINED_METALS_NONFERROUS:
				return FreightType.RAW_METALS_NONFERROUS;
			case REFINED_METALS_PRECIOUS:
				return FreightType.RAW_METALS_PRECIOUS;
			case REFINED_METALS_RARE:
				return FreightType.RAW_METALS_RARE;
			case REFINED_METALS_SUPERHEAVY:
				return FreightType.RAW_METALS_SUPERHEAVY;
			case REFINED_K_FILAMENTS:			
				return FreightType.RAW_K_FILAMENTS;
			case REFINED_Q_FILAMENTS:			
				return FreightType.RAW_Q_FILAMENTS;
			case REFINED_E_FILAMENTS:			
				return FreightType.RAW_E_FILAMENTS;
			case REFINED_WATER:			
				return FreightType.RAW_WATER;
			case REFINED_GEMSTONES:			
				return FreightType.RAW_GEMSTONES;
			case REFINED_MINERALS_ORNAMENTAL:			
				return FreightType.RAW_MINERALS_ORNAMENTAL;
		}
		return null;
	}
	/**
	 * Sums the carried remainder and the yields of matching inputs, then splits the total into
	 * whole tons and a new remainder. Worked example: a remainder of 40 plus one input of volume
	 * 12 whose subtype yield is 75 gives 40 + 900 = 940, which produces 9 tons and leaves a
	 * remainder of 40.
	 */
	protected FreightItem getOutput(long duration, List<FreightItem> inputs)
	{
		long yield = this.getRefiningRemainder();
		FreightType fundamental = getFundamentalType(); 
		for(FreightItem item : inputs)
		{
			// Inputs of any other type are skipped and add nothing to the yield.
			if(item.getType() == fundamental)
			{
				// The cast requires every matching input's subtype to be a
				// RawResourceFreightSubType; any other subtype throws ClassCastException here.
				RawResourceFreightSubType subType = (RawResourceFreightSubType)(item.getSubType()); 
				yield += item.getVolume() * subType.getYield();
			}
		}
		// Integer division truncates to whole tons, and the modulo keeps the remainder, which
		// always fits the int field.
		long tons = yield / 100;
		this.setRefiningRemainder((int)(yield % 100));
		return new FreightItem(getSpecialization(), tons);
	}
	public FactoryType getFactoryType()
	{
		return FactoryType.Refinery;
	}
	/**
	 * Only the fields passed to setters are carried over. refiningRemainder is not passed, so the
	 * copy's remainder starts at 0.
	 */
	public Factory copy()
	{
		RefineryFactory copy = new RefineryFactory();
		copy.setModules(modules);
		copy.setSpecifiedModules(specifiedModules);
		copy.setAllocatedModules(allocatedModules);
		copy.setDesiredSpecialization(desiredSpecialization);
		copy.setSpecialization(this.getSpecialization());
		return copy;
	}
	/**
	 * Same lookup pattern as ProductFactory, with fourteen refined types. It returns null for a
	 * null or unlisted specialization, and the null guard avoids the NullPointerException a switch
	 * on null would throw.
	 */
	protected ManufacturingParameters getManufacturingParameters(FreightType specialization)
	{
		if(specialization == null) return null;
		switch(specialization)
		{
			case REFINED_INDUSTRIAL:			
				return PARAMETERS_Industrial;
			case REFINED_COMPOUNDS_INORGANIC:			
				return PARAMETERS_Inorganic;
			case REFINED_COMPOUNDS_ORGANIC:			
				return PARAMETERS_Organic;
			case REFINED_METALS_FERROUS:
				return PARAMETERS_Ferrous;
			case REFINED_METALS_NONFERROUS:
				return PARAMETERS_NonFerrous;
			case REFINED_METALS_PRECIOUS:
				return PARAMETERS_Precious;
			case REFINED_METALS_RARE:
				return PARAMETERS_Rare;
			case REFINED_METALS_SUPERHEAVY:
				return PARAMETERS_SuperHeavy;
			case REFINED_K_FILAMENTS:			
				return PARAMETERS_K_Filaments;
			case REFINED_Q_FILAMENTS:			
				return PARAMETERS_Q_Filaments;
			case REFINED_E_FILAMENTS:			
				return PARAMETERS_E_Filaments;
			case REFINED_WATER:			
				return PARAMETERS_Water;
			case REFINED_GEMSTONES:			
				return PARAMETERS_Gemstones;
			case REFINED_MINERALS_ORNAMENTAL:			
				return PARAMETERS_Ornamental;
		}
		return null;
	}
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 
			16777216L //2^24
			;
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 
			8388608L //2^23
			;
	/**
	 * Every refinery recipe takes 12 of the matching raw type and has 1 as its second integer.
	 * Only the first integer differs, ranging from 1 for water and industrial up to 6 for
	 * gemstones and ornamental minerals.
	 */
	private static final ManufacturingParameters PARAMETERS_Ferrous = new ManufacturingParameters(
			FreightType.REFINED_METALS_FERROUS,
			4,
			1,
			new ManifestItem(FreightType.RAW_METALS_FERROUS,12)
			);
	private static final ManufacturingParameters PARAMETERS_NonFerrous = new ManufacturingParameters(
			FreightType.REFINED_METALS_NONFERROUS,
			4,
			1,
			new ManifestItem(FreightType.RAW_METALS_NONFERROUS,12)
			);
	private static final ManufacturingParameters PARAMETERS_Precious = new ManufacturingParameters(
			FreightType.REFINED_METALS_PRECIOUS,
			4,
			1,
			new ManifestItem(FreightType.RAW_METALS_PRECIOUS,12)
			);
	private static final ManufacturingParameters PARAMETERS_Rare = new ManufacturingParameters(
			FreightType.REFINED_METALS_RARE,
			4,
			1,
			new ManifestItem(FreightType.RAW_METALS_RARE,12)
			);
	private static final ManufacturingParameters PARAMETERS_SuperHeavy = new ManufacturingParameters(
			FreightType.REFINED_METALS_SUPERHEAVY,
			4,
			1,
			new ManifestItem(FreightType.RAW_METALS_SUPERHEAVY,12)
			);
	private static final ManufacturingParameters PARAMETERS_Inorganic = new ManufacturingParameters(
			FreightType.REFINED_COMPOUNDS_INORGANIC,
			2,
			1,
			new ManifestItem(FreightType.RAW_COMPOUNDS_INORGANIC,12)
			);
	private static final ManufacturingParameters PARAMETERS_Organic = new ManufacturingParameters(
			FreightType.REFINED_COMPOUNDS_ORGANIC,
			2,
			1,
			new ManifestItem(FreightType.RAW_COMPOUNDS_ORGANIC,12)
			);
	private static final ManufacturingParameters PARAMETERS_Water = new ManufacturingParameters(
			FreightType.REFINED_WATER,
			1,
			1,
			new ManifestItem(FreightType.RAW_WATER,12)
			);
	private static final ManufacturingParameters PARAMETERS_Industrial = new ManufacturingParameters(
			FreightType.REFINED_INDUSTRIAL,
			1,
			1,
			new ManifestItem(FreightType.RAW_INDUSTRIAL,12)
			);
	private static final ManufacturingParameters PARAMETERS_K_Filaments = new ManufacturingParameters(
			FreightType.REFINED_K_FILAMENTS,
			5,
			1,
			new ManifestItem(FreightType.RAW_K_FILAMENTS,12)
			);
	private static final ManufacturingParameters PARAMETERS_Q_Filaments = new ManufacturingParameters(
			FreightType.REFINED_Q_FILAMENTS,
			5,
			1,
			new ManifestItem(FreightType.RAW_Q_FILAMENTS,12)
			);
	private static final ManufacturingParameters PARAMETERS_E_Filaments = new ManufacturingParameters(
			FreightType.REFINED_E_FILAMENTS,
			5,
			1,
			new ManifestItem(FreightType.RAW_E_FILAMENTS,12)
			);	
	/**
	 * Gemstones and ornamental minerals have the highest first integer, 6. Their outputs are the
	 * inputs of ProductFactory's two merchandise recipes.
	 */
	private static final ManufacturingParameters PARAMETERS_Gemstones = new ManufacturingParameters(
			FreightType.REFINED_GEMSTONES,
			6,
			1,
			new ManifestItem(FreightType.RAW_GEMSTONES,12)
			);
	private static final ManufacturingParameters PARAMETERS_Ornamental = new ManufacturingParameters(
			FreightType.REFINED_MINERALS_ORNAMENTAL,
			6,
			1,
			new ManifestItem(FreightType.RAW_MINERALS_ORNAMENTAL,12)
			);	
}
