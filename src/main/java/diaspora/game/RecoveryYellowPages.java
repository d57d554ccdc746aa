/*
 * Resolves saved uids back to live objects while a game is re-linked. The maps of systems, rogue
 * systems, factions, fleets, behaviours and services are held as given, not copied, so entries the
 * caller adds later are still found. Resource zones have no map of their own: the first
 * getResourceZone call walks every system object and builds a zone index. Later calls use that
 * index as built.
 */
package diaspora.game;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModel;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.Fleet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Look-ups by uid used while a game's objects are re-linked after a load or a new game: saved
 * references are uids, resolved here once every object exists.
 */
public class RecoveryYellowPages {
    private final Map<String, SolarModel> solarModels;
    private final Map<String, SolarModel> rogueModels;
    private final Map<String, Faction> factions;
    private final Map<String, Fleet> fleets;
    private final Map<String, Behaviour> behaviours;
    private final Map<String, Service> services;
    private final GalacticModel galacticModel;
    /**
     * Not final because it stays null until the first getResourceZone call fills it.
     */
    private Map<String, ResourceZone> resourceZones;

    public RecoveryYellowPages(Map<String, SolarModel> solarModels, Map<String, SolarModel> rogueModels, Map<String, Faction> factions, Map<String, Fleet> fleets, Map<String, Behaviour> behaviours, Map<String, Service> services, GalacticModel galacticModel) {
        this.solarModels = solarModels;
        this.rogueModels = rogueModels;
        this.factions = factions;
        this.fleets = fleets;
        this.behaviours = behaviours;
        this.services = services;
        this.galacticModel = galacticModel;
    }

    /**
     * A main or rogue system; null if unknown.
     */
    public SolarModel getSolarModel(String uid) {
        // Main systems are checked first, so a uid present in both maps gives the main system.
        // Null only when neither map has the uid.
        SolarModel model = solarModels.get(uid);
        return (model != null) ? model : rogueModels.get(uid);
    }

    public Faction getFaction(String uid) {
        return factions.get(uid);
    }

    public Fleet getFleet(String uid) {
        return fleets.get(uid);
    }

    public Behaviour getBehaviour(String uid) {
        return behaviours.get(uid);
    }

    public Service getService(String uid) {
        return services.get(uid);
    }

    /**
     * A resource zone of any planet, moon or field of the cluster; the index is built on first
     * use.
     */
    public synchronized ResourceZone getResourceZone(String uid) {
        // The method is synchronized, so two first callers cannot both build the index. Zones
        // created after the first call are never added to it.
        if (resourceZones == null) {
            resourceZones = new HashMap<String, ResourceZone>();
            indexResourceZones(solarModels);
            // Rogue systems are indexed after main ones, so on a zone uid shared by both the rogue
            // zone is the one kept.
            indexResourceZones(rogueModels);
        }
        return resourceZones.get(uid);
    }

    /**
     * Only planets that can be visited and orbital resource fields are searched; other system
     * objects hold no zones here.
     */
    private void indexResourceZones(Map<String, SolarModel> models) {
        for (SolarModel model : models.values()) {
            for (SolarObject object : model.getSystemObjects()) {
                List<ResourceZone> zones = null;
                if (object instanceof VisitablePlanet) {
                    zones = ((VisitablePlanet) object).getResourceZones();
                } else if (object instanceof OrbitalResourceField) {
                    zones = ((OrbitalResourceField) object).getResourceZones();
                }
                if (zones != null) {
                    for (ResourceZone zone : zones) {
                        // A repeated zone uid overwrites the earlier entry.
                        resourceZones.put(zone.getUID(), zone);
                    }
                }
            }
        }
    }
}
