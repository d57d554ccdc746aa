/*
 * Collects the belief changes of a postcondition, one BeliefChange per belief key, in a TreeMap so
 * that iteration follows key order. init stores the agent and initialises every change, and add
 * later uses that stored agent for new changes, so init must come first. Lookup and edit methods
 * take the lock from BigLock.getLock(). copy and bindFleetClient produce independent sets whose
 * agent is unset. getConcreteChanges evaluates each term now and turns the result into a constant
 * per key, giving a snapshot of the values the changes would write.
 */
package diaspora.agent.postcondition;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.BeliefTerm;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class BeliefChangeSet {

    /**
     * Keys are ordered by String natural order, so a null key throws NullPointerException; a
     * change in the map may still hold a null term.
     */
    private final Map<String, BeliefChange> changes = new TreeMap<>();
    /**
     * Set only by init, and still null in sets made by copy or bindFleetClient.
     */
    private Agent agent;

    public void init(final Agent agent) {
        this.agent = agent;
        for (final BeliefChange change : this.changes.values()) {
            change.init(agent);
        }
    }

    public void recover(final RecoveryYellowPages yp) {
        for (final BeliefChange change : this.changes.values()) {
            change.recover(yp);
        }
    }

    /**
     * Returns the live map, not a copy, and does so without taking the lock.
     */
    public Map<String, BeliefChange> getChanges() {
        return this.changes;
    }

    /**
     * Merges rather than replaces: entries with the same key are overwritten and others are kept.
     * This runs without the lock and does not initialise the added changes.
     */
    public void setChanges(final Map<String, BeliefChange> changes) {
        this.changes.putAll(changes);
    }

    /**
     * Creates and initialises a change only for a new key. For an existing key it only swaps the
     * term through put, so the type stays as it was and the new term is not initialised.
     */
    public void add(final String beliefKey, final Term term) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final BeliefChange existingChange = this.changes.get(beliefKey);
            if (existingChange != null) {
                // put locks again while this method holds the lock; a ReentrantLock already held
                // by the current thread is re-entered instead of blocking.
                this.put(beliefKey, term);
                return;
            }
            final BeliefChange newChange = new BeliefChange(beliefKey);
            if (term != null) {
                newChange.setTerm(term);
            }
            // Passes the agent saved by init; without an earlier init that agent is null, and
            // BeliefChange.init fails when it asks it for the belief set.
            newChange.init(this.agent);
            this.changes.put(beliefKey, newChange);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null both for an unknown key and for a known key whose change has no term.
     */
    public Term get(final String beliefKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final BeliefChange change = this.changes.get(beliefKey);
            return (change == null) ? null : change.getTerm();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Compares types with ==, so passing null collects the keys of changes whose type was never
     * resolved. The result is a new sorted set, and changing it does not affect this set.
     */
    public Set<String> getKeys(final TermType type) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final Set<String> keys = new TreeSet<>();
            for (final BeliefChange change : this.changes.values()) {
                if (change.getType() == type) {
                    keys.add(change.getKey());
                }
            }
            return keys;
        } finally {
            lock.unlock();
        }
    }

    public TermType getType(final String beliefKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final BeliefChange change = this.changes.get(beliefKey);
            return (change == null) ? null : change.getType();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing for an unknown key; unlike add, it never creates a change.
     */
    public void put(final String beliefKey, final Term term) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final BeliefChange change = this.changes.get(beliefKey);
            if (change != null) {
                change.setTerm(term);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removing an absent key has no effect.
     */
    public void remove(final String beliefKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            this.changes.remove(beliefKey);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns copies in key order, so editing them leaves this set unchanged.
     */
    private ArrayList<BeliefChange> getBeliefChangeList() {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final ArrayList<BeliefChange> list = new ArrayList<>();
            for (final BeliefChange change : this.changes.values()) {
                list.add(change.copy());
            }
            return list;
        } finally {
            lock.unlock();
        }
    }

    private ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Reads the map without the lock and writes entries straight into the new map, so the new
     * changes are not re-initialised and the new set has no agent.
     */
    public BeliefChangeSet bindFleetClient(final Fleet fleet) {
        final BeliefChangeSet changeSet = new BeliefChangeSet();
        for (final Map.Entry<String, BeliefChange> entry : this.changes.entrySet()) {
            changeSet.changes.put(entry.getKey(), entry.getValue().bindFleetClient(fleet));
        }
        return changeSet;
    }

    /**
     * True if any change targets this key or has a term that depends on it.
     */
    public boolean depends(final String beliefKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            for (final BeliefChange belief : this.changes.values()) {
                if (belief.depends(beliefKey)) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Only terms are checked; a change's own belief key is never compared with the attitude key.
     */
    public boolean dependsFactionVariable(final String attitudeKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            for (final BeliefChange belief : this.changes.values()) {
                if (belief.dependsFactionVariable(attitudeKey)) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Create a non-shallow (full, deep) copy of the target object.
     */
    public BeliefChangeSet copy() {
        // The copy keeps the same keys and deep-copied changes but not the agent, so init must run
        // on it before add.
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final BeliefChangeSet copy = new BeliefChangeSet();
            for (final BeliefChange change : this.changes.values()) {
                copy.changes.put(change.getKey(), change.copy());
            }
            return copy;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps each belief key to a constant. A missing term gives a null entry, a BeliefTerm gives
     * the constant it holds, and each listed term kind is evaluated now and wrapped in its
     * matching constant type. A term of any other kind gets no entry at all, so containsKey tells
     * "set to null" apart from "not covered".
     */
    public Map<String, ConstantTerm> getConcreteChanges() {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final Map<String, ConstantTerm> map = new TreeMap<>();
            for (final BeliefChange change : this.changes.values()) {
                final Term term = change.getTerm();
                if (term == null) {
                    map.put(change.getKey(), null);
                } else if (term instanceof BeliefTerm) {
                    final BeliefTerm belief = (BeliefTerm) term;
                    map.put(change.getKey(), belief.getTerm());
                } else if (term instanceof AsteroidBeltTypeTerm) {
                    final AsteroidBeltTypeTerm t = (AsteroidBeltTypeTerm) term;
                    // Each typed branch follows this pattern: evaluate once, wrap a non-null
                    // result, and record a null result as a null entry.
                    final ResourceBeltType value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new AsteroidBeltTypeConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof AttitudeTerm) {
                    final AttitudeTerm t = (AttitudeTerm) term;
                    final Attitude value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new AttitudeConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof DesignationTerm) {
                    final DesignationTerm t = (DesignationTerm) term;
                    final Designation value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new DesignationConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof FactionTerm) {
                    final FactionTerm t = (FactionTerm) term;
                    final Faction value = t.evaluate();
                    if (value != null) {
                        // Factions become constants through a factory method rather than a
                        // constructor, and the fleet, orbitable and system branches do the same.
                        map.put(change.getKey(), FactionConstant.getFactionConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof FleetTerm) {
                    final FleetTerm t = (FleetTerm) term;
                    final Fleet value = t.evaluate();
                    if (value != null) {
                        // Example: a key whose FleetTerm evaluates to fleet F maps to
                        // FleetConstant.getFleetConstant(F); if the term evaluates to null, the
                        // key maps to null.
                        map.put(change.getKey(), FleetConstant.getFleetConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof FleetListTerm) {
                    final FleetListTerm t = (FleetListTerm) term;
                    final FleetList value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new FleetListConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof FreightTypeTerm) {
                    final FreightTypeTerm t = (FreightTypeTerm) term;
                    final FreightType value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new FreightTypeConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof FreightTypeSetTerm) {
                    final FreightTypeSetTerm t = (FreightTypeSetTerm) term;
                    final FreightTypeSet value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new FreightTypeSetConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof ManifestTerm) {
                    final ManifestTerm t = (ManifestTerm) term;
                    final Manifest value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new ManifestConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof MiningResourceTypeTerm) {
                    final MiningResourceTypeTerm t = (MiningResourceTypeTerm) term;
                    final ResourceType value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new MiningResourceTypeConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof NumberTerm) {
                    final NumberTerm t = (NumberTerm) term;
                    // evaluate returns a boxed Double that may be null, so the check runs before
                    // the value reaches NumberConstant.
                    final Double value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new NumberConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof OrbitableTerm) {
                    final OrbitableTerm t = (OrbitableTerm) term;
                    final OrbitableValue value = t.evaluate();
                    if (value != null) {
                        // The evaluated value is split into its system and its orbitable, and both
                        // are passed to the factory.
                        map.put(change.getKey(), OrbitableConstant.getConstant(value.getSystem(), value.getOrbitable()));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof StringTerm) {
                    final StringTerm t = (StringTerm) term;
                    final String value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new StringConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof SystemTerm) {
                    final SystemTerm t = (SystemTerm) term;
                    final SolarModel value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), SystemConstant.getConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                } else if (term instanceof SystemListTerm) {
                    final SystemListTerm t = (SystemListTerm) term;
                    final SystemList value = t.evaluate();
                    if (value != null) {
                        map.put(change.getKey(), new SystemListConstant(value));
                    } else {
                        map.put(change.getKey(), null);
                    }
                }
            }
            // The map is newly built and sorted by key, and holds no BeliefChange objects from
            // this set.
            return map;
        } finally {
            lock.unlock();
        }
    }

}
