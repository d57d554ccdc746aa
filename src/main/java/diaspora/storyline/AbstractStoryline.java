/*
 * Stores a storyline's AI context in two sorted maps, each guarded by its own monitor, so integer
 * and string-set operations never wait on each other. String-set reads and both save getters hand
 * out copies, and both setters copy what they are given, so no caller shares a map or set with the
 * storyline. Subclasses supply the lock through getLock; the methods here never take it.
 */
package diaspora.storyline;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps a storyline's state: AI integers (mostly absolute due times and counters) and AI string
 * sets, both by integer key. Access to the maps is synchronised on each map, so it is safe from
 * any thread; getLock guards the storyline's own multi-step work.
 */
public abstract class AbstractStoryline implements Storyline {

	/**
	 * TreeMap keeps the keys in ascending order, so the copies made for saving list them in a
	 * stable order.
	 */
	private final Map<Integer, Long> aiIntegerContext =
			new TreeMap<Integer, Long>();
	private final Map<Integer, Set<String>> aiStringSetContext =
			new TreeMap<Integer, Set<String>>();

	protected abstract ReentrantLock getLock();

	/**
	 * Null when no value is stored.
	 */
	public Long getAIIntegerValue(int key) {
		synchronized (aiIntegerContext) {
			return aiIntegerContext.get(key);
		}
	}

	/**
	 * Example: with nothing stored under key 15, getAIIntegerValue(15, 0) gives 0.
	 */
	public long getAIIntegerValue(int key, long defaultValue) {
		final Long value = getAIIntegerValue(key);
		return value == null ? defaultValue : value;
	}

	public void putAIIntegerValue(int key, long value) {
		synchronized (aiIntegerContext) {
			aiIntegerContext.put(key, value);
		}
	}

	/**
	 * Returns the removed value, or null.
	 */
	public Long removeAIIntegerValue(int key) {
		synchronized (aiIntegerContext) {
			return aiIntegerContext.remove(key);
		}
	}

	/**
	 * A copy, so callers may iterate it while the set changes.
	 */
	@Override
	public Set<String> getAIStringSetValues(int key) {
		synchronized (aiStringSetContext) {
			final Set<String> values = aiStringSetContext.get(key);
			if (values == null) {
				// The empty set given for an unknown key is immutable, unlike the copies given
				// otherwise, so callers must not add to the result.
				return Collections.emptySet();
			}
			return new TreeSet<String>(values);
		}
	}

	@Override
	public void addAIStringSetValue(int key, String value) {
		synchronized (aiStringSetContext) {
			Set<String> values = aiStringSetContext.get(key);
			// Sets are made on first add, so a key without values has no entry at all;
			// removeAIStringSetValue keeps this by dropping emptied sets.
			if (values == null) {
				values = new TreeSet<String>();
				aiStringSetContext.put(key, values);
			}
			values.add(value);
		}
	}

	/**
	 * An emptied set is dropped, so it is not saved.
	 */
	@Override
	public void removeAIStringSetValue(int key, String value) {
		synchronized (aiStringSetContext) {
			final Set<String> values = aiStringSetContext.get(key);
			if (values != null) {
				values.remove(value);
				if (values.isEmpty()) {
					aiStringSetContext.remove(key);
				}
			}
		}
	}

	/**
	 * A copy of the AI integers, for saving.
	 */
	@Override
	public Map<Integer, Long> getAIIntegerContext() {
		synchronized (aiIntegerContext) {
			return new TreeMap<Integer, Long>(aiIntegerContext);
		}
	}

	/**
	 * Replaces the AI integers with a loaded context.
	 */
	@Override
	public void setAIIntegerContext(Map<Integer, Long> context) {
		synchronized (aiIntegerContext) {
			aiIntegerContext.clear();
			// putAll copies the entries, so later changes to the loaded map do not reach the
			// storyline.
			aiIntegerContext.putAll(context);
		}
	}

	/**
	 * A deep copy of the AI string sets, for saving.
	 */
	@Override
	public Map<Integer, Set<String>> getAIStringSetContext() {
		synchronized (aiStringSetContext) {
			final Map<Integer, Set<String>> copy =
					new TreeMap<Integer, Set<String>>();
			for (Map.Entry<Integer, Set<String>> entry : aiStringSetContext
					.entrySet()) {
				// Each set is copied as well as the map, so the saved form does not change when
				// values are added or removed afterwards.
				copy.put(entry.getKey(), new TreeSet<String>(entry.getValue()));
			}
			return copy;
		}
	}

	/**
	 * Replaces the AI string sets with a loaded context.
	 */
	@Override
	public void setAIStringSetContext(Map<Integer, Set<String>> context) {
		synchronized (aiStringSetContext) {
			aiStringSetContext.clear();
			for (Map.Entry<Integer, Set<String>> entry : context.entrySet()) {
				// Each loaded set is copied into a new TreeSet owned by the storyline; an empty
				// loaded set is kept as an entry, unlike one emptied by removeAIStringSetValue.
				aiStringSetContext.put(entry.getKey(),
						new TreeSet<String>(entry.getValue()));
			}
		}
	}

}
