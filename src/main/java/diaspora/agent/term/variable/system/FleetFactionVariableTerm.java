/*
 * Reads a Fleet stored in the agent's faction variable for a chosen system, passing on null
 * whenever the lookup finds nothing.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;

/**
 * Allows access to any Fleet stored in a faction variable (any system)
 *
 */
public class FleetFactionVariableTerm extends FactionSystemVariableTerm<FleetConstant> implements FleetTerm {

    /**
     * Keep this one-argument constructor public, because copy and bindFleetClient build new
     * instances through it by reflection.
     */
    public FleetFactionVariableTerm(String key) {
        super(key);
    }


    /**
     * Replaces the default SystemConstant with the given system; init must still run before
     * evaluate can find anything.
     */
    public FleetFactionVariableTerm(String key, SystemTerm system) {
        super(key);
        this.setSystem(system);
    }

    @Override
    public Fleet evaluate() {
        FleetConstant term = this.getTerm();
        return term != null ? term.evaluate() : null;
    }
}
