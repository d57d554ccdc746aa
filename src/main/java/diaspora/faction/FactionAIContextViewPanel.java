/*
 * Lists every AI context the faction holds in a debug panel, one row per key for each of the six
 * context kinds. It reads the faction's context maps whenever the base panel asks for rows.
 */
package diaspora.faction;

import diaspora.DiasporaContext;

import java.util.Map;
import java.util.TreeMap;

/**
 * Debug view of a faction's AI contexts, one row per key and kind.
 */
public class FactionAIContextViewPanel extends AIContextViewPanel {
	private final Faction faction;

	public FactionAIContextViewPanel(DiasporaContext context, Faction faction) {
		super("Faction AI");
		this.faction = faction;
		refresh();
	}

	@Override
	void fillRows() {
		addRows("Integer", faction.getAIIntegerContext());
		addRows("String", faction.getAIStringContext());
		addRows("String set", faction.getAIStringSetContext());
		addRows("Integer map", faction.getAIIntegerMapContext());
		addRows("Integer list", faction.getAIIntegerListContext());
		addRows("Double list", faction.getAIDoubleListContext());
	}

	private void addRows(String kind, Map<Integer, ?> context) {
		// Copying into a TreeMap sorts the rows by ascending key, whatever order the faction's map
		// keeps; a null key would throw here.
		for (Map.Entry<Integer, ?> entry : new TreeMap<Integer, Object>(context).entrySet()) {
			addRow(entry.getKey(), kind, entry.getValue());
		}
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction + "]";
	}
}
