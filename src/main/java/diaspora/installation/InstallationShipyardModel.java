package diaspora.installation;

/**
 * The shipyard section: 20 units of hull volume per built module.
 */
public class InstallationShipyardModel extends InstallationModuleModel implements ShipyardSummary {

    public final static long CAPACITY_PER_MODULE = 20L;

    /**
     * Members are produced whole, never built up in a shipyard, so nothing occupies it.
     */
    public long getShipyardLoad() {
        return 0l;
    }

    public long getShipyardCapacity() {
        return getModules() * CAPACITY_PER_MODULE;
    }
}
