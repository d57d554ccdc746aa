/*
 * Keeps a positive volume per freight type in an EnumMap, so an absent type and a zero volume read
 * the same through getVolume. getItems and toString walk the map in type order. copy() duplicates
 * the map, and since its values are immutable Longs, the copy shares no changeable state.
 */
package diaspora.freight;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Volumes by freight type, such as the freight to take or give at a rendezvous. Types with no
 * volume are not listed.
 */
public class Manifest {
	private final EnumMap<FreightType, Long> volumes = new EnumMap<FreightType, Long>(FreightType.class);

	public Manifest() {
	}

	/**
	 * A volume of zero or less removes the type.
	 */
	public void setVolume(FreightType type, long volume) {
		// Zero and negative volumes both delete, so the map never holds a non-positive value.
		if (volume <= 0) {
			volumes.remove(type);
		} else {
			volumes.put(type, volume);
		}
	}

	public long getVolume(FreightType type) {
		Long volume = volumes.get(type);
		return volume == null ? 0L : volume;
	}

	/**
	 * A new list in freight type order.
	 */
	public List<ManifestItem> getItems() {
		List<ManifestItem> items = new ArrayList<ManifestItem>(volumes.size());
		for (Map.Entry<FreightType, Long> en : volumes.entrySet()) {
			items.add(new ManifestItem(en.getKey(), en.getValue()));
		}
		return items;
	}

	public boolean isEmpty() {
		return volumes.isEmpty();
	}

	public Manifest copy() {
		Manifest copy = new Manifest();
		copy.volumes.putAll(volumes);
		return copy;
	}

	@Override
	public String toString() {
		if (volumes.isEmpty()) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder("[");
		for (Map.Entry<FreightType, Long> en : volumes.entrySet()) {
			// A length above 1 means an entry already follows the opening bracket; two entries
			// give, for example, [Alloys: 5, Soil: 2].
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(en.getKey()).append(": ").append(en.getValue());
		}
		return sb.append("]").toString();
	}
}
