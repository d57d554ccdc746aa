/*
 * Lists the agent's belief keys in a single-selection list and copies the selected one into a name
 * field and a type box, which the user may also fill in by hand. On Ok, accept() checks the fields
 * against the agent's belief set, adds a new belief with no value if the name is unused, and
 * stores the key for getKey(). The belief set changes only on a successful Ok, never on Cancel.
 */
package diaspora.agent.postcondition;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.term.AbstractOkCancelDialog;
import diaspora.agent.term.TermType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal picker of the belief a postcondition changes: an existing belief of the agent, or a new
 * one given by name and type, which Ok adds to the agent's belief set so that the change can take
 * its type from there. Read getKey() only after checking isCancelled().
 */
public class NewBeliefChangeDialog extends AbstractOkCancelDialog {

	private final Agent agent;
	private final DiasporaContext context;
	private final JList<String> keys;
	private final JTextField keyField = new JTextField(20);
	private final JComboBox<TermType> typeBox = new JComboBox<TermType>(TermType.values());
	/**
	 * Null until accept() succeeds.
	 */
	private String key;

	public NewBeliefChangeDialog(Window parent, Agent agent, DiasporaContext context) {

		super(parent, "Variable");

		this.agent = agent;
		this.context = context;

		final BeliefSet beliefs = agent.getBeliefSet();
		DefaultListModel<String> model = new DefaultListModel<String>();
		// The list is filled once, so beliefs added while the dialog is open do not appear in it.
		for (String k : beliefs.getBeliefs().keySet())
			model.addElement(k);
		keys = new JList<String>(model);
		keys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Picking an existing belief shows its name and type in the fields below.
		keys.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {

				String k = keys.getSelectedValue();
				// Waits for the final selection event and ignores a cleared selection, so the
				// fields keep what was typed.
				if (!e.getValueIsAdjusting() && k != null) {
					keyField.setText(k);
					typeBox.setSelectedItem(beliefs.getType(k));
				}
			}
		});

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(new TitledBorder("Variables"));
		listPanel.add(new JScrollPane(keys), BorderLayout.CENTER);

		JPanel fieldsPanel = new JPanel(new GridLayout(2, 2));
		fieldsPanel.setBorder(new TitledBorder("Variable"));
		fieldsPanel.add(new JLabel("Name"));
		fieldsPanel.add(keyField);
		fieldsPanel.add(new JLabel("Type"));
		fieldsPanel.add(typeBox);

		JPanel south = new JPanel(new BorderLayout());
		south.add(fieldsPanel, BorderLayout.CENTER);
		south.add(getButtonsPanel(), BorderLayout.SOUTH);

		add(listPanel, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(350, 400));
	}

	public String getKey() {

		return key;
	}

	/**
	 * Adds the belief if it is new. A name already used with another type is refused.
	 * @return true if the dialog may close
	 */
	@Override
	protected boolean accept() {

		// Trimmed so a name of only spaces counts as empty and stray spaces do not create a second
		// key.
		String k = keyField.getText().trim();
		TermType type = (TermType) typeBox.getSelectedItem();
		if (k.length() == 0 || type == null) {
			JOptionPane.showMessageDialog(this, "Enter a name and a type", "Variable", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// An existing belief keeps its value; only a new name is added, with no value yet.
		TermType existing = agent.getBeliefSet().getType(k);
		if (existing == null) {
			agent.getBeliefSet().add(k, type, null);
		} else if (existing != type) {
			JOptionPane.showMessageDialog(this, "Variable \"" + k + "\" already exists with type " + existing, "Variable", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Set only on success, so a refused Ok leaves getKey() unchanged and the dialog open.
		key = k;
		return true;
	}
}
