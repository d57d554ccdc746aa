/*
 * Ordered list of fleets in which every method except the constructors and toString runs under the
 * single lock returned by BigLock.getLock(), so its edits are serialized with any other code
 * holding that lock. Reads hand out copies (getFleets, copy) rather than the backing list. get
 * also clears any slot whose fleet reports isDestroyed, so entries can become null while size
 * stays the same.
 */
package diaspora.agent.term;

import diaspora.BigLock;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FleetList {

	/**
	 * Backing list. It may hold null slots, either from add(null) or from get clearing destroyed
	 * fleets.
	 */
	private final ArrayList<Fleet> fleets = new ArrayList<Fleet>();
	
	public FleetList() {

	}
	
	/**
	 * Copies the given list's elements without taking the lock. A null list throws
	 * NullPointerException from addAll.
	 */
	public FleetList(List<Fleet> list) {
		
		fleets.addAll(list);
	}
		
	public int size() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleets.size();
		}
		finally {
			lock.unlock();
		}
	}
		
	public boolean add(Fleet fleet) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleets.add(fleet);
		}
		finally {
			lock.unlock();
		}
	}
	
	public boolean contains(Fleet fleet) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleets.contains(fleet);
		}
		finally {
			lock.unlock();
		}
	}
		
	public void add(int index, Fleet fleet) {

		ReentrantLock lock = getLock();
		lock.lock();
		try {
			fleets.add(index, fleet);
		}
		finally {
			lock.unlock();
		}
	}
	
	public boolean remove(Fleet fleet) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleets.remove(fleet);
		}
		finally {
			lock.unlock();
		}
	}
	
	public Fleet remove(int index) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleets.remove(index);
		}
		finally {
			lock.unlock();
		}
	}
		
	/**
	 * Out-of-range indices return null instead of throwing. For example, get(3) on a three-element
	 * list gives null.
	 */
	public Fleet get(int index) {
			
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (index < 0 || index >= fleets.size())
				return null;
			Fleet fleet = fleets.get(index);
			// destroyed fleets are cleared from their slot
			if (fleet != null && fleet.isDestroyed()) {
				fleet = null;
				// The slot is overwritten rather than removed, so later fleets keep their indices,
				// size() is unchanged and any later get of this index returns null.
				fleets.set(index, null);
			}
			return fleet;
		}
		finally {
			lock.unlock();
		}
	}
	
	public void rotate(int distance) {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.rotate(fleets, distance);
		}
		finally {
			lock.unlock();
		}		
	}
	
	public void reverse() {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.reverse(fleets);
		}
		finally {
			lock.unlock();
		}		
	}

	public void shuffle() {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.shuffle(fleets);
		}
		finally {
			lock.unlock();
		}		
	}

	/**
	 * Runs the copying constructor while the lock is held, so the new list snapshots one
	 * consistent order. The Fleet objects themselves are shared, not copied.
	 */
	public FleetList copy() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new FleetList(fleets);
		}
		finally {
			lock.unlock();
		}
	}	

	public List<Fleet> getFleets() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<Fleet>(fleets);
		}
		finally {
			lock.unlock();
		}
	}	

	/**
	 * All lists using this lock share one global ReentrantLock. Because it is reentrant, a thread
	 * already holding it can call these methods without blocking on itself.
	 */
	private final ReentrantLock getLock() {

		return BigLock.getLock();
	}

	public String toString() {
		
		return "<FleetList>";
	}
}
