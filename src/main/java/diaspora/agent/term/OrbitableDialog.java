/*
 * Lets the user choose a system in a combo box and one orbitable of it in a list below, within the
 * OK/Cancel frame of AbstractOkCancelDialog. Systems come from SystemDialog.getSystems, and each
 * change of the combo box selection refills the list through loadOrbitables. The constructor
 * selects the starting system, fills the list and only then selects the starting orbitable. The
 * getters read both selections straight from the widgets.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Modal picker of a system and of one orbitable in it. Read the result only after checking
 * isCancelled().
 */
public class OrbitableDialog extends AbstractOkCancelDialog {

	private final DiasporaContext context;
	private final JComboBox<SolarModel> systems;
	private final DefaultListModel<Orbitable> orbitablesModel = new DefaultListModel<Orbitable>();
	private final JList<Orbitable> orbitables = new JList<Orbitable>(orbitablesModel);

	public OrbitableDialog(Window parent, DiasporaContext context, SolarModel system, OrbitableValue value) {

		super(parent, "Orbitable");

		this.context = context;

		DefaultComboBoxModel<SolarModel> systemsModel = new DefaultComboBoxModel<SolarModel>();
		for (SolarModel s : SystemDialog.getSystems(context))
			systemsModel.addElement(s);
		systems = new JComboBox<SolarModel>(systemsModel);
		systems.setRenderer(new SystemDialog.SystemListCellRenderer());
		orbitables.setCellRenderer(new OrbitableListCellRenderer());
		orbitables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// A given value wins over the system argument, so the dialog opens on that value's own
		// system.
		if (value != null)
			system = value.getSystem();
		// A null system leaves the combo box without a selection and the list empty. A system that
		// is not listed keeps the first entry, which DefaultComboBoxModel selects on its first
		// add. The listener is added only after this call, so it does not trigger a second load.
		systems.setSelectedItem(system);
		loadOrbitables();
		// An orbitable absent from the loaded list leaves nothing selected, and getOrbitable then
		// returns null.
		if (value != null)
			orbitables.setSelectedValue(value.getOrbitable(), true);

		// Choosing another system lists its orbitables instead.
		systems.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				loadOrbitables();
			}
		});

		JPanel systemPanel = new JPanel(new BorderLayout());
		systemPanel.setBorder(new TitledBorder("System"));
		systemPanel.add(systems, BorderLayout.CENTER);

		add(systemPanel, BorderLayout.NORTH);
		addContent("Orbitables", orbitables);
		setPreferredSize(new Dimension(300, 400));
	}

	private void loadOrbitables() {

		// Clearing first drops the previous system's entries together with any selection.
		orbitablesModel.clear();
		SolarModel system = getSolarModel();
		if (system != null) {
			for (Orbitable orbitable : system.getOrbitableSortedList())
				orbitablesModel.addElement(orbitable);
		}
	}

	/**
	 * @return the selected system, or null
	 */
	public SolarModel getSolarModel() {

		return (SolarModel) systems.getSelectedItem();
	}

	/**
	 * @return the selected orbitable, or null
	 */
	public Orbitable getOrbitable() {

		return orbitables.getSelectedValue();
	}

	/**
	 * Shows orbitables by name.
	 */
	private static final class OrbitableListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// The default renderer runs first so selection colours still apply; only the text is
			// replaced by the name.
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof Orbitable)
				setText(((Orbitable) value).getName());
			return c;
		}
	}
}
