/*
 * Wraps an EnumSet of freight types, so membership tests and iteration follow type ordinals and
 * duplicates are ignored. copy() gives an independent set: later adds or removes on either side do
 * not affect the other.
 */
package diaspora.freight;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * A set of freight types, such as the types an agent imports or exports.
 */
public class FreightTypeSet implements Iterable<FreightType> {
	private final EnumSet<FreightType> types = EnumSet.noneOf(FreightType.class);

	public FreightTypeSet() {
	}

	/**
	 * Returns false when the type is already present. A null type throws NullPointerException from
	 * EnumSet.
	 */
	public boolean add(FreightType type) {
		return types.add(type);
	}

	public boolean remove(FreightType type) {
		return types.remove(type);
	}

	public boolean contains(FreightType type) {
		return types.contains(type);
	}

	public boolean isEmpty() {
		return types.isEmpty();
	}

	public int size() {
		return types.size();
	}

	/**
	 * Iterates in freight type order.
	 */
	@Override
	public Iterator<FreightType> iterator() {
		return types.iterator();
	}

	public FreightTypeSet copy() {
		FreightTypeSet copy = new FreightTypeSet();
		copy.types.addAll(types);
		return copy;
	}

	@Override
	public String toString() {
		return types.toString();
	}
}
