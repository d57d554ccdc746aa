/*
 * Modal Swing dialog for editing a list of solar systems in a one-column table. It edits a copy of
 * the given SystemList and shows a separate snapshot in a SystemListView. Each add or delete is
 * applied to both at the same index so rows and entries stay aligned. Add opens a SystemDialog and
 * inserts the chosen system before the selected row or at the end. Callers check isCancelled after
 * the dialog closes, then read getSystemList.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.solar.SolarModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SystemListDialog extends JDialog {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger
	.getLogger(SystemListDialog.class.getName());

	private final DiasporaContext context;
	/**
	 * True until Ok is pressed, so closing from the window frame is treated as a cancel.
	 */
	private boolean cancelled = true;
	/**
	 * Working copy owned by the dialog. getSystemList returns it even after a cancel.
	 */
	private SystemList value;
	private final JTable table;
	private SystemListView tableModel;
	
	public SystemListDialog(Window parent, DiasporaContext context, SystemList value) {
		
		super(parent, 
				"Fleet List",
				Dialog.ModalityType.APPLICATION_MODAL);
		
		setLayout(new BorderLayout());
		
		this.context = context;

		// A null argument starts an empty list. Otherwise copy() keeps the caller's list
		// untouched.
		if (value == null)
			this.value = new SystemList();
		else
			this.value = value.copy();

		// The model gets its own snapshot, so every later edit must be made to both the list and
		// the model.
		tableModel = new SystemListView(this.value.getSystems());
		table = new JTable(tableModel);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false); 
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// getMainPanel reads table and tableModel, so both must be assigned before this call.
		add(getMainPanel(), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(500, 400));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	private final Component getTitledComponent(Component component, String title) {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}
	
	private final Component getMainPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
			
		JPanel claimsPanel = new JPanel(new BorderLayout());
		claimsPanel.setBorder(new TitledBorder("Systems"));
		claimsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(claimsPanel, BorderLayout.CENTER);
		
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		final ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add system") {

			public void actionPerformed(ActionEvent e) {

				SystemDialog dialog = new SystemDialog(SystemListDialog.this,
								context, 
								null);
				dialog.pack();
				dialog.setVisible(true);
				if (!dialog.isCancelled()) {
				
						SolarModel value = dialog.getSolarModel();
						if (value != null) {
							
							// With row 1 selected, the new system is inserted at index 1 and the
							// previous row 1 moves to 2. With nothing selected (-1), it is
							// appended.
							int selected = table.getSelectedRow();
							if (selected < 0) {
								// Qualified because the local variable value hides the field.
								SystemListDialog.this.value.add(value);
								tableModel.add(value);
							}
							else {
								SystemListDialog.this.value.add(selected, value);
								tableModel.add(selected, value);
							}
						}
				}			
			}
		};
		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete system") {

			public void actionPerformed(ActionEvent e) {

				int[] selected = table.getSelectedRows();
				if (selected.length > 0) {
					
					// Walks the ascending selection backwards. With rows 0 and 2 selected,
					// removing 2 first leaves index 0 valid, whereas removing 0 first would turn
					// row 2 into row 1.
					for (int i = selected.length-1; i >= 0; i--) {
						
						tableModel.remove(selected[i]);
						// The unqualified value here is the SystemList field, and the int argument
						// removes by index.
						value.remove(selected[i]);						
					}
				}
			}
		};
		// Starts disabled because the table begins with no selection.
		deleteAction.setEnabled(false);
		
		toolBar.add(new JButton(addAction));
		toolBar.add(new JButton(deleteAction));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {

				// Waits for the selection to stop adjusting, then enables delete only when at
				// least one row is selected.
				if (!e.getValueIsAdjusting()) {
					
					int[] selected = table.getSelectedRows();
					deleteAction.setEnabled(selected.length > 0);
				}
			}
		});
		
		return panel;
	}
	
	public boolean isCancelled() {
		
		return cancelled;
	}
	
	public SystemList getSystemList() {
		
		return value;
	}
		
	private Component getButtonsPanel() {
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
				
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Cancel and Ok both hide and dispose the dialog. Only this flag tells the caller
				// which button closed it.
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		
		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});
		
		panel.add(ok);
		panel.add(cancel);

		return panel;
	}
	
}
