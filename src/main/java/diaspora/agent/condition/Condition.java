/*
 * Holds a condition as an OR over Conjunction objects, each of which is an AND of predicates, so
 * evaluate needs only one conjunction to hold. init and recover pass through to each conjunction
 * in list order. copy and bindFleetClient build new conditions conjunction by conjunction. depends
 * and dependsFactionVariable report whether any conjunction refers to a key. Each list method
 * takes the lock returned by BigLock.getLock() around its access, while init and recover iterate
 * without it.
 */
package diaspora.agent.condition;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Condition {

    /**
     * List order is kept, and the same conjunction may appear more than once.
     */
    private final List<Conjunction> conjunctions = new LinkedList<>();

    /**
     * Runs without the lock, unlike the list methods below.
     */
    public void init(final Agent agent) {
        for (final Conjunction conjunction : this.conjunctions) {
            conjunction.init(agent);
        }
    }

    public void recover(final RecoveryYellowPages yp) {
        for (final Conjunction conjunction : this.conjunctions) {
            conjunction.recover(yp);
        }
    }

    /**
     * Returns the internal list itself, not a copy; the lock is held only while the reference is
     * fetched, so callers that walk or change the list later do so outside the lock.
     */
    public List<Conjunction> getConjunctions() {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            return this.conjunctions;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Appends to the end; duplicates are accepted, so the LinkedList result is true.
     */
    public boolean add(final Conjunction conjunction) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            return this.conjunctions.add(conjunction);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes only the first conjunction equal to the argument and returns whether one was found.
     */
    public boolean remove(final Conjunction conjunction) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            return this.conjunctions.remove(conjunction);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Swaps only the first match found by equals; if there is none, newConjunction is appended.
     * Example: with [a, b], replace(b, c) gives [a, c], while replace(d, c) gives [a, b, c].
     */
    public void replace(final Conjunction oldConjunction, final Conjunction newConjunction) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            final int index = this.conjunctions.indexOf(oldConjunction);
            if (index >= 0) {
                this.conjunctions.set(index, newConjunction);
            } else {
                this.conjunctions.add(newConjunction);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops at the first conjunction that holds, and an empty condition evaluates to false. The
     * finally block unlocks on both the early return and the fall-through.
     */
    public boolean evaluate() {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            for (final Conjunction c : this.conjunctions) {
                if (c.evaluate()) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * True as soon as one conjunction depends on the belief key; false when the list is empty.
     */
    public boolean depends(final String beliefKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            for (final Conjunction c : this.conjunctions) {
                if (c.depends(beliefKey)) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    public boolean dependsFactionVariable(final String attitudeKey) {
        final ReentrantLock lock = this.getLock();
        lock.lock();
        try {
            for (final Conjunction c : this.conjunctions) {
                if (c.dependsFactionVariable(attitudeKey)) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * All locking in this class goes through this call.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Create a non-shallow (full, deep) copy of the target object.
     */
    public Condition copy() {
        final Condition condition = new Condition();
        // This list is read without the lock, while each add on the new condition takes it once
        // per element.
        for (final Conjunction c : this.conjunctions) {
            condition.add(c.copy());
        }
        return condition;
    }

    /**
     * Returns a new condition built from per-conjunction results and leaves this condition
     * unchanged.
     */
    public Condition bindFleetClient(final Fleet fleet) {
        final Condition condition = new Condition();
        for (final Conjunction conjunction : this.conjunctions) {
            condition.add(conjunction.bindFleetClient(fleet));
        }
        return condition;
    }

}
