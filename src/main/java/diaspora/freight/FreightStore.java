/*
 * Keeps a fleet's cargo as a list of items, at most one per type and subtype, with a running total
 * load and per-type loads that changeLoad keeps in step. addUpdate merges into a matching item or
 * appends one, remove draws down items of a type in list order, and acquire takes whole batches of
 * a manifest through remove. Every change runs under the store's lock and, while the lock is still
 * held, tells each contents view which row changed, with a fresh copy of the list.
 */
package diaspora.freight;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A fleet's cargo: one item per type and subtype, a capacity in SCU and optional per-type limits.
 * Contents views are told of every change with a copy of the item list, so they never share it.
 */
public class FreightStore {
	private long capacity;
	private FreightStoreLimits limits;
	private final ArrayList<FreightItem> items = new ArrayList<FreightItem>();
	/**
	 * Holds only types with a non-zero load; getLoad(type) turns a missing entry into 0.
	 */
	private final EnumMap<FreightType, Long> loads = new EnumMap<FreightType, Long>(FreightType.class);
	private long load;
	private final List<FreightStoreContentsView> views = new CopyOnWriteArrayList<FreightStoreContentsView>();

	public FreightStore() {
		this(0L);
	}

	public FreightStore(long capacity) {
		this.capacity = capacity;
	}

	public synchronized long getCapacity() {
		return capacity;
	}

	/**
	 * A capacity below the load leaves the contents as they are; only further additions are refused.
	 */
	public synchronized void setCapacity(long capacity) {
		this.capacity = capacity;
		// Views redraw their capacity bar under the lock; the contents are unchanged, so no rows
		// are reported.
		for (FreightStoreContentsView view : views) {
			view.updateProgressBar();
		}
	}

	public synchronized FreightStoreLimits getLimits() {
		return limits;
	}

	/**
	 * Null removes all limits.
	 */
	public synchronized void setLimits(FreightStoreLimits limits) {
		this.limits = limits;
	}

	public synchronized long getLoad() {
		return load;
	}

	public synchronized long getLoad(FreightType type) {
		Long typeLoad = loads.get(type);
		return typeLoad == null ? 0L : typeLoad;
	}

	/**
	 * The volume allowed for the type, from its basis-point limit and the capacity; null when the
	 * type is unlimited.
	 */
	public synchronized Long getLimit(FreightType type) {
		if (limits == null) {
			return null;
		}
		Integer bpLimit = limits.getBPLimit(type);
		if (bpLimit == null) {
			return null;
		}
		// Basis points are hundredths of a percent: capacity 1000 with a limit of 2500 gives 1000
		// × 0.25 = 250, truncated toward zero.
		return (long) (capacity * (bpLimit / 10000d));
	}

	public synchronized long getAvailableCapacity() {
		return capacity - load;
	}

	/**
	 * The room left for the type: the free capacity, or less if the type's limit leaves less. It is
	 * negative when the store or the type is over its capacity or limit.
	 */
	public synchronized long getAvailableCapacity(FreightType type) {
		long available = capacity - load;
		Long limit = getLimit(type);
		if (limit != null) {
			// Capacity 1000 and load 600, with a limit of 250 and 200 of the type already stored,
			// give min(400, 50) = 50.
			available = Math.min(available, limit - getLoad(type));
		}
		return available;
	}

	/**
	 * Same as addUpdate(item, true).
	 */
	public long addUpdate(FreightItem item) {
		return addUpdate(item, true);
	}

	/**
	 * Adds the item, merged with a stored item of the same type and subtype. When constrained, only
	 * as much as getAvailableCapacity(type) allows is added; otherwise all of it.
	 *
	 * @return the volume added
	 */
	public synchronized long addUpdate(FreightItem item, boolean constrained) {
		if (item == null) {
			return 0L;
		}
		long volume = item.getVolume();
		if (constrained) {
			// Negative room makes the volume negative here, and the check below then returns 0.
			volume = Math.min(volume, getAvailableCapacity(item.getType()));
		}
		if (volume <= 0) {
			return 0L;
		}
		int row = indexOf(item);
		if (row >= 0) {
			FreightItem stored = items.get(row);
			items.set(row, stored.withVolume(stored.getVolume() + volume));
			changeLoad(item.getType(), volume);
			ArrayList<FreightItem> copy = copyItems();
			for (FreightStoreContentsView view : views) {
				view.rowsUpdated(row, row, copy);
			}
		} else {
			// The stored item carries the clipped volume, not the caller's.
			items.add(item.withVolume(volume));
			changeLoad(item.getType(), volume);
			row = items.size() - 1;
			ArrayList<FreightItem> copy = copyItems();
			for (FreightStoreContentsView view : views) {
				view.rowsInserted(row, row, copy);
			}
		}
		return volume;
	}

	/**
	 * Takes whole batches of the manifest: as many as every item allows, up to maxBatches. Nothing
	 * is taken unless at least one batch can be.
	 *
	 * @param manifest volumes of one batch
	 * @param acquired receives the items taken, with their subtypes; may be null
	 * @param maxBatches the most batches to take
	 * @param missing receives the types that fall short of even one batch; may be null
	 * @return the number of batches taken
	 */
	public synchronized long acquire(List<ManifestItem> manifest, List<FreightItem> acquired, long maxBatches, List<FreightType> missing) {
		EnumMap<FreightType, Long> perBatch = new EnumMap<FreightType, Long>(FreightType.class);
		for (ManifestItem item : manifest) {
			// Zero and negative volumes are skipped, which also keeps them out of the division
			// below; repeated types add up into one per-batch volume.
			if (item.getVolume() > 0) {
				Long volume = perBatch.get(item.getType());
				perBatch.put(item.getType(), (volume == null ? 0L : volume) + item.getVolume());
			}
		}
		// An empty per-batch map leaves this at maxBatches, which is then returned without taking
		// anything.
		long batches = maxBatches;
		for (Map.Entry<FreightType, Long> en : perBatch.entrySet()) {
			// Manifest A 10 and B 5, with 35 of A and 12 of B stored and maxBatches 5: A allows 3
			// and B allows 2, so 2 batches take 20 of A and 10 of B.
			long possible = getLoad(en.getKey()) / en.getValue();
			// The loop runs over all types, so every short type is listed, not just the first.
			if (possible <= 0 && missing != null) {
				missing.add(en.getKey());
			}
			batches = Math.min(batches, possible);
		}
		// Nothing has been removed yet, so one short type leaves every other type untouched.
		if (batches <= 0) {
			return 0L;
		}
		for (Map.Entry<FreightType, Long> en : perBatch.entrySet()) {
			List<FreightItem> taken = remove(en.getKey(), en.getValue() * batches);
			if (acquired != null) {
				acquired.addAll(taken);
			}
		}
		return batches;
	}

	/**
	 * Takes up to the volume of the type, from the stored items in order.
	 *
	 * @return the items taken, with their subtypes
	 */
	public synchronized List<FreightItem> remove(FreightType type, long volume) {
		List<FreightItem> taken = new ArrayList<FreightItem>();
		int row = 0;
		while (volume > 0 && row < items.size()) {
			FreightItem stored = items.get(row);
			if (stored.getType() != type) {
				row++;
				continue;
			}
			long take = Math.min(volume, stored.getVolume());
			taken.add(stored.withVolume(take));
			volume -= take;
			changeLoad(type, -take);
			// A fully emptied item is removed, and row stays put because the next item slides into
			// it.
			if (take == stored.getVolume()) {
				items.remove(row);
				ArrayList<FreightItem> copy = copyItems();
				for (FreightStoreContentsView view : views) {
					view.rowsDeleted(row, row, copy);
				}
			} else {
				items.set(row, stored.withVolume(stored.getVolume() - take));
				ArrayList<FreightItem> copy = copyItems();
				for (FreightStoreContentsView view : views) {
					view.rowsUpdated(row, row, copy);
				}
				// A partial take means the requested volume is used up, so the loop ends after
				// this step.
				row++;
			}
		}
		// Less than asked for is returned when the store holds less of the type.
		return taken;
	}

	/**
	 * A copy of the stored items.
	 */
	public synchronized List<FreightItem> getContents() {
		return copyItems();
	}

	/**
	 * Registers the view and sends it the current contents.
	 */
	public synchronized void addContentsView(FreightStoreContentsView view) {
		views.add(view);
		// The view receives the contents under the lock, so no change can come between registering
		// and the first image.
		view.tableDataChanged(copyItems());
	}

	public void removeContentsView(FreightStoreContentsView view) {
		views.remove(view);
	}

	private int indexOf(FreightItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).mutableWith(item)) {
				return i;
			}
		}
		return -1;
	}

	private void changeLoad(FreightType type, long delta) {
		load += delta;
		long typeLoad = getLoad(type) + delta;
		// The total and the type's load move together, so getLoad() stays the sum of the per-type
		// loads.
		if (typeLoad == 0) {
			loads.remove(type);
		} else {
			loads.put(type, typeLoad);
		}
	}

	private ArrayList<FreightItem> copyItems() {
		return new ArrayList<FreightItem>(items);
	}
}
