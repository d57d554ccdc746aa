package diaspora.agent.belief;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The set of beliefs of an agent, keyed by name, with listeners
 * notified of changes.
 */
public class BeliefSet {
    /**
     * The beliefs, keyed by name.
     */
    private final Map<String, Belief> beliefs = new TreeMap<>();
    /**
     * The list of all listeners of belief mutations.
     */
    private final List<BeliefSetListener> listeners = new LinkedList<>();

    /**
     * Initializes every belief with the agent.
     * @param agent The owning agent.
     */
    public void init(Agent agent) {
        // Unlike the mutators below, this runs without the BigLock.
        for (Belief belief : beliefs.values()) {
            belief.init(agent);
        }
    }

    /**
     * Recovers the beliefs from long-term storage.
     * @param pages The recovery cache.
     */
    public void recover(RecoveryYellowPages pages) {
        for (Belief belief : beliefs.values()) {
            belief.recover(pages);
        }
    }

    /**
     * @return The map of beliefs currently maintained.
     */
    public Map<String, Belief> getBeliefs() {
        // This is the live map, not a copy, and it is returned without the lock. Changes made
        // through it reach no listener.
        return beliefs;
    }

    /**
     * Adds the given beliefs to the set, replacing those with the same keys.
     * @param beliefs A map of beliefs.
     */
    public void setBeliefs(Map<String, Belief> beliefs) {
        // Entries with matching keys are replaced without the lock, without notifying listeners
        // and without initializing the added beliefs.
        this.beliefs.putAll(beliefs);
    }

    /**
     * Adds a belief. If the belief does not exist yet, it
     * is created with the given type and value.
     *
     * If the belief already exists with the same type, its
     * value is set to the new value. If its type differs,
     * an IllegalArgumentException is thrown.
     *
     * @param key The index of the belief.
     * @param type The type of the belief.
     * @param value The value that is assigned.
     */
    public void add(String key, TermType type, ConstantTerm value) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {

            // Either the belief exists or it
            // does not

            Belief target = beliefs.get(key);
            if (target != null) {
                // A type mismatch aborts with nothing changed. A matching type goes through put,
                // so listeners hear beliefUpdated, not beliefAdded.
                if (target.getType() != type) {
                    throw new IllegalArgumentException("Belief \"" + key + "\" already exists with incompatible type " + target.getType());
                }
                put(key, value);
            } else {
                target = new Belief(key, type);
                // A null value leaves the new belief with whatever term Belief starts with. For an
                // existing belief, put passes the null through to setTerm.
                if (value != null) {
                    target.setTerm(value);
                }
                beliefs.put(key, target);
                for (BeliefSetListener listener : listeners) {
                    // Listeners receive copies, so they cannot alter the stored belief.
                    listener.beliefAdded(this, target.copy());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param key The belief index.
     * @return The value of the belief, or null if there is no such belief.
     */
    public ConstantTerm get(String key) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Belief target = beliefs.get(key);
            if (target == null) {
                return null;
            } else {
                return target.getTerm();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the names of all beliefs of the given type.
     * @param type The type of beliefs required.
     * @return The sorted belief names.
     */
    public Set<String> getKeys(TermType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Each call builds a fresh set sorted by name. A type with no beliefs yields an empty
            // set.
            TreeSet<String> keys = new TreeSet<>();
            for (Belief belief : beliefs.values()) {
                if (belief.getType() == type) {
                    keys.add(belief.getKey());
                }
            }
            return keys;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the type associated with the given belief.
     * @param key The belief key.
     * @return The type of the belief, or null if there is no such belief.
     */
    public TermType getType(String key) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Belief target = beliefs.get(key);
            if (target == null) {
                return null;
            } else {
                return target.getType();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the value of an existing belief and notifies the listeners.
     * If the key did not previously exist, then this method
     * does nothing.
     * @param key The key under which the value argument is to be recorded.
     * @param value The new value of the belief.
     */
    public void put(String key, ConstantTerm value) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            Belief target = beliefs.get(key);
            // An absent key is ignored silently and no listener is called. Only add creates
            // beliefs.
            if (target != null) {
                target.setTerm(value);
                if (target != null) {
                    for (BeliefSetListener listener : listeners) {
                        listener.beliefUpdated(this, target.copy());
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the key from the belief set and
     * notifies the listeners.
     * @param key The key to be removed from the system.
     */
    public void remove(String key) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Removing an absent key changes nothing and notifies nobody.
            Belief target = beliefs.remove(key);
            if (target != null) {
                for (BeliefSetListener listener : listeners) {
                    listener.beliefRemoved(this, target.copy());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds a belief set listener to the belief base. Also, it gives
     * the listener a belief image to read.
     * @param listener The additional listener.
     */
    public void addBeliefSetListener(BeliefSetListener listener) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            listeners.add(listener);
            // The image is taken under the same lock as the registration, so the listener misses
            // no change between the snapshot and its first event.
            listener.beliefImage(this, getBeliefList());
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return A snapshot of copies of all beliefs.
     */
    private ArrayList<Belief> getBeliefList() {
        // The BigLock is reentrant, so this may be called while addBeliefSetListener already holds
        // it.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            ArrayList<Belief> beliefList = new ArrayList<Belief>();
            for (Belief belief : beliefs.values()) {
                beliefList.add(belief.copy());
            }
            return beliefList;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a listener from the set of listeners.
     * @param listener The listener which is to be removed from the list.
     */
    public void removeBeliefSetListener(BeliefSetListener listener) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return The BigLock.
     */
    private ReentrantLock getLock() {
        return BigLock.getLock();
    }
}
