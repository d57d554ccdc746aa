/*
 * Shows a two-column grid of check boxes, one per freight type, ticked from the given set. Each
 * call to getSet() builds a fresh set from the boxes that are ticked.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Modal editor of a set of freight types, one check box per type. The set passed in is never
 * changed; read getSet() only after checking isCancelled().
 */
public class FreightTypeSetDialog extends AbstractOkCancelDialog {

	private final DiasporaContext context;
	/**
	 * EnumMap keeps the boxes in the enum's declaration order, which is the order getSet() adds
	 * the types in.
	 */
	private final Map<FreightType, JCheckBox> boxes = new EnumMap<FreightType, JCheckBox>(FreightType.class);

	public FreightTypeSetDialog(Window parent, FreightTypeSet value, DiasporaContext context) {

		super(parent, "Freight Types");

		this.context = context;

		// Zero rows lets GridLayout add as many rows as two columns need; for example, five types
		// give three rows.
		JPanel grid = new JPanel(new GridLayout(0, 2));
		for (FreightType type : FreightType.values()) {
			// A null set starts with every box unticked.
			JCheckBox box = new JCheckBox(type.toString(), value != null && value.contains(type));
			boxes.put(type, box);
			grid.add(box);
		}

		addContent("Freight Types", grid);
		setPreferredSize(new Dimension(500, 400));
	}

	/**
	 * @return a new set of the checked types
	 */
	public FreightTypeSet getSet() {

		FreightTypeSet set = new FreightTypeSet();
		for (Map.Entry<FreightType, JCheckBox> en : boxes.entrySet()) {
			if (en.getValue().isSelected())
				set.add(en.getKey());
		}
		return set;
	}
}
