/*
 * Extracts raw freight from the resource zone that matches the factory's specialization, as a
 * hook-based subclass of AbstractFactory. recover and preManufacture look up the container's zone
 * for the specialization and cache it in currentResourceZone. getOutput reads that cached zone and
 * computes one cycle's whole-unit yield, carrying the fractional part forward in remainder.
 * postManufacture reports success only if the same zone instance is still present. The per-type
 * ManufacturingParameters only name the raw output type and list no inputs.
 */
package diaspora.installation.factory;

import diaspora.faction.Faction;
import diaspora.faction.Proficiency;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.renderer.Efficiency;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ResourceExtractionFactory extends AbstractFactory {
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 8388608L;
	/**
	 * Fraction of a unit left over from earlier cycles, always in [0, 1) after getOutput and added
	 * to the next cycle's yield.
	 */
	private double remainder = 0;
	private ResourceZone currentResourceZone;
	/**
	 * Stays at 0 until a zone is resolved, then mirrors that zone's extraction rate modifier.
	 */
	private Efficiency currentEfficiency = new Efficiency(0);

	@Override
	public void recover() {
		// The base state is restored first, so getSpecialization reflects the recovered
		// specialization before the zone is looked up again.
		super.recover();
		FreightType spec = getSpecialization();
		if (spec != null) {
			currentResourceZone = installation.getInstallationContainer()
					.getResourceZone(spec);
			if (currentResourceZone != null) {
				currentEfficiency.setEfficiency(currentResourceZone
						.getExtractionRateModifier());
			}
		}
	}

	@Override
	public FreightType[] getManufacturingOptions() {
		// A mobile container can offer several zones, so every distinct freight type among them is
		// an option; TreeSet removes duplicates and sorts by the enum's natural order.
		if (installation.getInstallationContainer().isMobile()) {
			Collection<ResourceZone> zones = installation
					.getInstallationContainer().getResourceZones();
			if (zones != null) {
				Set<FreightType> types = new TreeSet<FreightType>();
				for (ResourceZone z : zones) {
					types.add(z.getFreightType());
				}
				return types.toArray(new FreightType[types.size()]);
			} else {
				return new FreightType[0];
			}
		} else {
			// A fixed container has at most one zone, giving zero or one option.
			ResourceZone rz = installation.getInstallationContainer()
					.getResourceZone();
			if (rz != null) {
				return new FreightType[] { rz.getFreightType() };
			} else {
				return new FreightType[0];
			}
		}

	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}

	@Override
	protected long getBaseManufacturingTimeMillans() {
		return BASE_MANUFACTURING_TIME_MILLANS;
	}

	@Override
	public List<ManifestItem> getManufacturingManifest() {
		return null;
	}

	private static final ManufacturingParameters PARAMETERS_Ferrous = new ManufacturingParameters(
			FreightType.RAW_METALS_FERROUS);
	private static final ManufacturingParameters PARAMETERS_NonFerrous = new ManufacturingParameters(
			FreightType.RAW_METALS_NONFERROUS);
	private static final ManufacturingParameters PARAMETERS_Precious = new ManufacturingParameters(
			FreightType.RAW_METALS_PRECIOUS);
	private static final ManufacturingParameters PARAMETERS_Rare = new ManufacturingParameters(
			FreightType.RAW_METALS_RARE);
	private static final ManufacturingParameters PARAMETERS_SuperHeavy = new ManufacturingParameters(
			FreightType.RAW_METALS_SUPERHEAVY);
	private static final ManufacturingParameters PARAMETERS_Inorganic = new ManufacturingParameters(
			FreightType.RAW_COMPOUNDS_INORGANIC);
	private static final ManufacturingParameters PARAMETERS_Organic = new ManufacturingParameters(
			FreightType.RAW_COMPOUNDS_ORGANIC);
	private static final ManufacturingParameters PARAMETERS_Water = new ManufacturingParameters(
			FreightType.RAW_WATER);
	private static final ManufacturingParameters PARAMETERS_Industrial = new ManufacturingParameters(
			FreightType.RAW_INDUSTRIAL);

	private static final ManufacturingParameters PARAMETERS_K_Filaments = new ManufacturingParameters(
			FreightType.RAW_K_FILAMENTS);

	private static final ManufacturingParameters PARAMETERS_Q_Filaments = new ManufacturingParameters(
			FreightType.RAW_Q_FILAMENTS);

	private static final ManufacturingParameters PARAMETERS_E_Filaments = new ManufacturingParameters(
			FreightType.RAW_E_FILAMENTS);

	private static final ManufacturingParameters PARAMETERS_Gemstones = new ManufacturingParameters(
			FreightType.RAW_GEMSTONES);

	private static final ManufacturingParameters PARAMETERS_Ornamental = new ManufacturingParameters(
			FreightType.RAW_MINERALS_ORNAMENTAL);

	/**
	 * Both the zone cached by preManufacture and a selected recipe must be present, otherwise no
	 * item is produced.
	 */
	@Override
	protected FreightItem getOutput(long millans, List<FreightItem> warehouse) {
		ResourceZone currentResourceZone = this.currentResourceZone;
		if (currentResourceZone != null && manufacturingParameters != null) {
			double dredgeFactor = installation.getInstallationContainer()
					.getFleetMember().getDredgeFactor();
			// Every 250 modules count as 1.0; dredging can at most double this. Example: 500
			// modules give 2.0, and a dredge factor of 3.0 adds min(2.0, 3.0) = 2.0, giving 4.0.
			double modules = (double) this.modules / 250d;
			// dredging adds at most as much as the modules themselves
			double deltaModules = Math.min(modules, dredgeFactor);
			modules = modules + deltaModules;

			double rate = currentResourceZone.getExtractionRateModifier();

			// Yield grows with the square of abundance. Example: abundance 10, rate 1 and modules
			// 4.0 give 100 * 4 / 120,000,000 ≈ 3.33e-6 per unit of cycle time.
			double baseExtraction = currentResourceZone.getAbundance()
					* currentResourceZone.getAbundance() * rate;
			baseExtraction = baseExtraction * modules / 120_000_000;
			currentEfficiency.setEfficiency(rate);

			// extraction over one full manufacturing cycle, fractions carried over
			double saved = remainder
					+ (baseExtraction * ((double) BASE_MANUFACTURING_TIME_MILLANS));
			// Continuing the example, 3.33e-6 * 8388608 ≈ 27.96 plus a remainder of 0.5 gives
			// 28.46, so 28 units are produced and 0.46 is kept.
			long quantity = (long) saved;
			remainder = saved - ((double) quantity);

			// The same whole quantity goes to the context's resource zone manager and then to the
			// zone's own extract call.
			context.getResourceZoneManager().extract(currentResourceZone,
					quantity);

			// Without a fleet faction the modifier stays at 1; otherwise it is the faction's
			// ExtractionYield knowledge.
			double modifier = 1d;
			Faction f = installation.getInstallationContainer().getFleet()
					.getFaction();
			if (f != null) {
				modifier = f.getFactionKnowledge()
						.get(Proficiency.ExtractionYield).doubleValue();
			}

			return currentResourceZone.extract(quantity, modifier);

		}
		return null;
	}

	@Override
	public Efficiency getEfficiency() {
		return currentEfficiency;
	}

	public void setRemainder(double remainder) {
		this.remainder = remainder;
	}

	public double getRemainder() {
		return remainder;
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Extraction;
	}

	@Override
	protected boolean preManufacture() {
		FreightType spec = getSpecialization();
		if (spec != null) {
			ResourceZone zone = installation.getInstallationContainer()
					.getResourceZone(spec);
			if (zone == null) {
				currentResourceZone = null;
			} else {
				currentResourceZone = zone;
			}
			return currentResourceZone != null;
		}
		return false;
	}

	/**
	 * Does nothing when no specialization is set; otherwise it clears both the desired and the
	 * current specialization before the buffer check and the task update.
	 */
	protected void clearSpecialization() {
		if (getSpecialization() != null) {
			desiredSpecialization = null;
			setSpecialization(null);
			checkBuffer();
			fireTaskUpdated();
		}
	}

	@Override
	protected void periManufacture() {
		Faction f = installation.getInstallationContainer().getFaction();
		SolarModel solarModel = installation.getInstallationContainer()
				.getSolarModel();
		if (solarModel != null && f != null) {
			context.getStoryline().factionMining(f, solarModel);
		}

	}

	@Override
	protected boolean postManufacture() {
		FreightType spec = getSpecialization();
		if (spec != null) {
			ResourceZone zone = installation.getInstallationContainer()
					.getResourceZone(spec);
			if (zone == null) {
				return false;
			} else if (zone != currentResourceZone) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	@Override
	public Factory copy() {
		ResourceExtractionFactory factory = new ResourceExtractionFactory();
		factory.setModules(modules);
		factory.setSpecifiedModules(specifiedModules);
		factory.setAllocatedModules(allocatedModules);
		factory.setDesiredSpecialization(desiredSpecialization);
		factory.setSpecialization(getSpecialization());
		return factory;
	}

	@Override
	protected ManufacturingParameters getManufacturingParameters(
			FreightType type) {
		// Returns null for a null type or any type not listed here, which covers every non-raw
		// freight type.
		if (type == null) {
			return null;
		}

		switch (type) {
		case RAW_INDUSTRIAL:
			return PARAMETERS_Industrial;
		case RAW_COMPOUNDS_INORGANIC:
			return PARAMETERS_Inorganic;
		case RAW_COMPOUNDS_ORGANIC:
			return PARAMETERS_Organic;
		case RAW_METALS_FERROUS:
			return PARAMETERS_Ferrous;
		case RAW_METALS_NONFERROUS:
			return PARAMETERS_NonFerrous;
		case RAW_METALS_PRECIOUS:
			return PARAMETERS_Precious;
		case RAW_METALS_RARE:
			return PARAMETERS_Rare;
		case RAW_METALS_SUPERHEAVY:
			return PARAMETERS_SuperHeavy;
		case RAW_K_FILAMENTS:
			return PARAMETERS_K_Filaments;
		case RAW_Q_FILAMENTS:
			return PARAMETERS_Q_Filaments;
		case RAW_E_FILAMENTS:
			return PARAMETERS_E_Filaments;
		case RAW_WATER:
			return PARAMETERS_Water;
		case RAW_GEMSTONES:
			return PARAMETERS_Gemstones;
		case RAW_MINERALS_ORNAMENTAL:
			return PARAMETERS_Ornamental;
		}

		return null;
	}

}
