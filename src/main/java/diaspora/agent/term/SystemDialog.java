/*
 * Shows every system of the galaxy in a single-choice list inside the OK/Cancel frame of
 * AbstractOkCancelDialog and reports the one chosen. Its static getSystems and
 * SystemListCellRenderer are package helpers that OrbitableDialog also uses, so both dialogs list
 * systems in the same order and show the same text.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Modal picker of one system of the galaxy. Read getSolarModel() only after checking
 * isCancelled().
 */
public class SystemDialog extends AbstractOkCancelDialog {

	private final DiasporaContext context;
	private final JList<SolarModel> list;

	public SystemDialog(Window parent, DiasporaContext context, SolarModel value) {

		super(parent, "System");

		this.context = context;

		list = addPickList("Systems", getSystems(context), value);
		list.setCellRenderer(new SystemListCellRenderer());
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * @return the systems of the galaxy sorted by name
	 */
	static final List<SolarModel> getSystems(DiasporaContext context) {

		// The values are copied into a new list, so sorting never reorders the galaxy's own map.
		List<SolarModel> systems = new ArrayList<SolarModel>(context.getGalacticModel().getSolarModelsByUID().values());
		Collections.sort(systems, new Comparator<SolarModel>() {
			public int compare(SolarModel s1, SolarModel s2) {
				// String.valueOf turns a null name into "null" instead of throwing. The comparison
				// ignores case, so "beta" sorts between "Alpha" and "Gamma".
				return String.valueOf(s1.getName()).compareToIgnoreCase(String.valueOf(s2.getName()));
			}
		});
		return systems;
	}

	/**
	 * @return the selected system, or null if none is selected
	 */
	public SolarModel getSolarModel() {

		return list.getSelectedValue();
	}

	/**
	 * Shows systems by name.
	 */
	static final class SystemListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// Only the label text changes; values of other types keep the default text.
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof SolarModel)
				setText(((SolarModel) value).getName());
			return c;
		}
	}
}
