/*
 * Tallies built and specified modules per equipment type in two EnumMaps and derives combat
 * figures from the built counts against a hull volume passed in on each call. add accumulates and
 * reset clears. The strength getters cap the modules' volume at the hull volume and multiply in a
 * boost, while the resistance multipliers depend only on the weapon type. The yield, hull, EPM
 * resistance and bonus getters return constants.
 */
package diaspora.installation.equipment;

import diaspora.faction.FactionKnowledge;
import diaspora.hardpoint.EmplacementType;

import java.util.EnumMap;
import java.util.Map;

/**
 * What a member's equipment amounts to. Each equipment type's modules give it a volume of 30 per
 * module. Armour, deflector field and EPM strength are that volume, capped at the hull volume;
 * stabilisers boost the deflector field and the EPM agency the EPM shell by ten times their share
 * of the hull, up to double. The resistance multipliers scale the damage a weapon type does:
 * deflectors turn electro-magnetic and anti-matter fire, armour dissociator and nova fire.
 */
public class EquipmentCapabilities {

    /** Volume of one equipment module. */
    public final static long MODULE_VOLUME = 30L;

    /** Hull volume of hull class 1; each doubling adds a class. */
    private final static long HULL_CLASS_VOLUME = 1000L;

    /**
     * A type never added reads as zero through getModules, so only added types have entries.
     */
    private final Map<EquipmentType, Long> modules = new EnumMap<EquipmentType, Long>(EquipmentType.class);

    private final Map<EquipmentType, Long> specifiedModules = new EnumMap<EquipmentType, Long>(EquipmentType.class);

    private FactionKnowledge factionKnowledge;

    /**
     * 0 below 1000 volume, 1 up to 1999, 2 up to 3999, and so on: 30,000 gives 5.
     */
    public static int getHullClass(long volume) {
        // Integer division first: 1999 gives 1 unit and 2000 gives 2.
        long units = volume / HULL_CLASS_VOLUME;
        // The bit length of the unit count; Math.max maps a negative volume to class 0.
        return 64 - Long.numberOfLeadingZeros(Math.max(0l, units));
    }

    /**
     * Adds built and specified modules of one type.
     */
    public void add(EquipmentType type, long modules, long specifiedModules) {
        // Counts accumulate, so adding the same type twice sums both until reset.
        this.modules.put(type, getModules(type) + modules);
        this.specifiedModules.put(type, getSpecifiedModules(type) + specifiedModules);
    }

    /**
     * Back to no equipment at all.
     */
    public void reset() {
        modules.clear();
        specifiedModules.clear();
    }

    public long getModules(EquipmentType type) {
        Long m = modules.get(type);
        return m == null ? 0l : m;
    }

    public long getSpecifiedModules(EquipmentType type) {
        Long m = specifiedModules.get(type);
        return m == null ? 0l : m;
    }

    public FactionKnowledge getFactionKnowledge() {
        return factionKnowledge;
    }

    public void setFactionKnowledge(FactionKnowledge factionKnowledge) {
        this.factionKnowledge = factionKnowledge;
    }

    private double getCappedVolume(EquipmentType type, long volume) {
        // Example: 5 armour modules give 150, which a hull of volume 100 caps at 100.
        return Math.min(volume, getModules(type) * MODULE_VOLUME);
    }

    private double getBoost(EquipmentType type, long volume) {
        // A zero or negative hull volume gets no boost rather than a division by zero.
        if (volume <= 0l) {
            return 0d;
        }
        // Ten times the modules' share of the hull, capped at 1: 2 modules (60) on a 1000 hull
        // give 0.6, and 4 or more give the full 1.
        return Math.min(1d, getModules(type) * MODULE_VOLUME * 10d / volume);
    }

    public double getArmourStrength(long volume) {
        return getCappedVolume(EquipmentType.Armour, volume);
    }

    public double getDeflectorFieldStrength(long volume) {
        // Example: 10 field modules and 2 stabilisers on a 1000 hull give 300 × 1.6 = 480.
        return getCappedVolume(EquipmentType.DeflectorField, volume) * (1d + getDeflectorStabiliserBoost(volume));
    }

    public double getDeflectorStabiliserBoost(long volume) {
        return getBoost(EquipmentType.DeflectorStabliser, volume);
    }

    public double getEPMStrength(long volume) {
        return getCappedVolume(EquipmentType.EPMShell, volume) * (1d + getEPMAgencyBoost(volume));
    }

    public double getEPMAgencyBoost(long volume) {
        return getBoost(EquipmentType.EPMAgency, volume);
    }

    public double getAntiMatterYieldMultiplier() {
        return 1d;
    }

    public double getNovaYieldMultiplier() {
        return 1d;
    }

    public double getDissociatorYieldMultiplier() {
        return 1d;
    }

    public double getEMYieldMultiplier() {
        return 1d;
    }

    public double getDeflectorResistanceMultiplier(EmplacementType type) {
        // A null type throws here, as a switch on an enum dereferences it.
        switch (type) {
        case ElectroMagnetic:
            return 0.5d;
        case AntiMatter:
            return 0.75d;
        default:
            return 1d;
        }
    }

    public double getArmourResistanceMultiplier(EmplacementType type) {
        switch (type) {
        case PhysicalDissociator:
            return 0.5d;
        case NovaEmission:
            return 0.75d;
        default:
            return 1d;
        }
    }

    public double getHullResistanceMultiplier(EmplacementType type) {
        return 1d;
    }

    public double getEPMResistanceMultiplier() {
        return 1d;
    }

    public int getTargettingBonus() {
        return 0;
    }

    public int getEvasionBonus() {
        return 0;
    }
}
