/*
 * Builds a debug table of the AI values stored on one fleet by trying every key from 0 to MAX_KEY.
 * The constructor calls refresh() only after both fields are set. fillRows reads the fleet, so it
 * must not run before then. The faction is used only in toString.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

/**
 * Debug view of the AI values a faction's controller keeps on one of its fleets, keys 0 to
 * MAX_KEY.
 */
public class FactionFleetAIContextViewPanel extends AIContextViewPanel {
	/**
	 * The bound is inclusive, so 256 keys are tried on every fill.
	 */
	private static final int MAX_KEY = 255;

	private final Faction faction;
	private final Fleet fleet;

	public FactionFleetAIContextViewPanel(DiasporaContext context, Faction faction, Fleet fleet) {
		super("Fleet AI");
		this.faction = faction;
		this.fleet = fleet;
		refresh();
	}

	@Override
	void fillRows() {
		// Each key can add no row, one row or two rows, because the integer value and the string
		// value are looked up separately.
		for (int key = 0; key <= MAX_KEY; key++) {
			final Long integerValue = fleet.getAIIntegerValue(key);
			if (integerValue != null) {
				addRow(key, "Integer", integerValue);
			}
			final String stringValue = fleet.getAIStringValue(key);
			if (stringValue != null) {
				addRow(key, "String", stringValue);
			}
		}
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + ", " + fleet + "]";
	}
}
