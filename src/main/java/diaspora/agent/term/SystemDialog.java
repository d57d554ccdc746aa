package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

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

		DefaultListModel<SolarModel> model = new DefaultListModel<SolarModel>();
		for (SolarModel system : getSystems(context))
			model.addElement(system);
		list = new JList<SolarModel>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new SystemListCellRenderer());
		if (value != null)
			list.setSelectedValue(value, true);
		// A double click picks the system at once.
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					close(false);
				}
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Systems"));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * @return the systems of the galaxy sorted by name
	 */
	static final List<SolarModel> getSystems(DiasporaContext context) {

		List<SolarModel> systems = new ArrayList<SolarModel>(context.getGalacticModel().getSolarModelsByUID().values());
		Collections.sort(systems, new Comparator<SolarModel>() {
			public int compare(SolarModel s1, SolarModel s2) {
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

			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof SolarModel)
				setText(((SolarModel) value).getName());
			return c;
		}
	}
}
