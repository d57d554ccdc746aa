/*
 * Bundles every part of a saved game: the generator key, the clock time, the master gain, the uid,
 * resource zone and settings managers, the storyline, alliances, factions, the saved cluster data
 * and the named objects. It is filled once through the constructor and read back only through
 * getters. The fields are final, but the alliance, faction and named-object collections are held
 * as passed. Changes the caller makes to those collections afterwards show through the getters.
 */
package diaspora.game;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.storyline.Storyline;
import diaspora.uid.UIDManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Everything a saved game holds. The cluster itself is not saved: it is regenerated from the
 * generator key, then the saved cluster data is re-applied.
 */
public class SaveFile {
    private final GalaxyGeneratorKey generatorKey;
    private final long clockTimeInMillans;
    private final float masterGain;
    private final UIDManager uidManager;
    private final ResourceZoneManager resourceZoneManager;
    private final SettingsManager settingsManager;
    private final Storyline storyline;
    private final Collection<Alliance> alliances;
    private final List<Faction> factions;
    private final GalacticModelSaveData galacticModelSaveData;
    private final Map<String, String> namedObjects;

    /**
     * Every argument is stored as given, with no null check and no copy, so a null part comes back
     * as null from its getter.
     */
    public SaveFile(GalaxyGeneratorKey generatorKey, long clockTimeInMillans, float masterGain, UIDManager uidManager, ResourceZoneManager resourceZoneManager, SettingsManager settingsManager, Storyline storyline, Collection<Alliance> alliances, List<Faction> factions, GalacticModelSaveData galacticModelSaveData, Map<String, String> namedObjects) {
        this.generatorKey = generatorKey;
        this.clockTimeInMillans = clockTimeInMillans;
        this.masterGain = masterGain;
        this.uidManager = uidManager;
        this.resourceZoneManager = resourceZoneManager;
        this.settingsManager = settingsManager;
        this.storyline = storyline;
        this.alliances = alliances;
        this.factions = factions;
        this.galacticModelSaveData = galacticModelSaveData;
        this.namedObjects = namedObjects;
    }

    public GalaxyGeneratorKey getGeneratorKey() {
        return generatorKey;
    }

    public long getClockTimeInMillans() {
        return clockTimeInMillans;
    }

    public float getMasterGain() {
        return masterGain;
    }

    public UIDManager getUIDManager() {
        return uidManager;
    }

    public ResourceZoneManager getResourceZoneManager() {
        return resourceZoneManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public Storyline getStoryline() {
        return storyline;
    }

    public Collection<Alliance> getAlliances() {
        return alliances;
    }

    public List<Faction> getFactions() {
        return factions;
    }

    public GalacticModelSaveData getGalacticModelSaveData() {
        return galacticModelSaveData;
    }

    public Map<String, String> getNamedObjects() {
        return namedObjects;
    }
}
