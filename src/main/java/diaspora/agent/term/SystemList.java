/*
 * Ordered list of solar systems in which every method except the constructors and toString holds
 * the global lock from BigLock.getLock(). Its edits therefore serialize with any other code
 * holding that lock. getSystems and copy hand out new lists, so callers never reach the backing
 * list directly.
 */
package diaspora.agent.term;

import diaspora.BigLock;
import diaspora.solar.SolarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SystemList {

	/**
	 * Backing list. Unlike the fleet list, nothing here clears entries, so it holds exactly what
	 * was added, including any nulls.
	 */
	private final ArrayList<SolarModel> systems = new ArrayList<SolarModel>();
	
	public SystemList() {

	}
	
	/**
	 * Copies the given list's elements without taking the lock. A null list throws
	 * NullPointerException from addAll.
	 */
	public SystemList(List<SolarModel> list) {
		
		systems.addAll(list);
	}
		
	public int size() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return systems.size();
		}
		finally {
			lock.unlock();
		}
	}
		
	public boolean add(SolarModel system) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return systems.add(system);
		}
		finally {
			lock.unlock();
		}
	}
	
	public boolean contains(SolarModel system) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return systems.contains(system);
		}
		finally {
			lock.unlock();
		}
	}
		
	public void add(int index, SolarModel system) {

		ReentrantLock lock = getLock();
		lock.lock();
		try {
			systems.add(index, system);
		}
		finally {
			lock.unlock();
		}
	}
	
	public boolean remove(SolarModel system) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return systems.remove(system);
		}
		finally {
			lock.unlock();
		}
	}
	
	public SolarModel remove(int index) {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return systems.remove(index);
		}
		finally {
			lock.unlock();
		}
	}
		
	/**
	 * Returns null for an index outside zero to size minus one instead of throwing. For example,
	 * get(-1) and get(size()) both give null.
	 */
	public SolarModel get(int index) {
			
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (index < 0 || index >= systems.size())
				return null;
			SolarModel system = systems.get(index);
			return system;
		}
		finally {
			lock.unlock();
		}
	}
	
	public void rotate(int distance) {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.rotate(systems, distance);
		}
		finally {
			lock.unlock();
		}		
	}
	
	public void reverse() {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.reverse(systems);
		}
		finally {
			lock.unlock();
		}		
	}

	public void shuffle() {
	
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Collections.shuffle(systems);
		}
		finally {
			lock.unlock();
		}		
	}

	/**
	 * Takes the snapshot while the lock is held, so the copy's order is consistent. The SolarModel
	 * objects are shared, not copied.
	 */
	public SystemList copy() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new SystemList(systems);
		}
		finally {
			lock.unlock();
		}
	}

	public List<SolarModel> getSystems() {
		
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<SolarModel>(systems);
		}
		finally {
			lock.unlock();
		}
	}	

	/**
	 * Each SystemList and FleetList uses this same global ReentrantLock. Reentrancy lets a thread
	 * that already holds it call these methods without blocking on itself.
	 */
	private final ReentrantLock getLock() {

		return BigLock.getLock();
	}

	public String toString() {
		
		return "<SystemList>";
	}
}
