/*
 * Builds a split inbox view with a CorrespondenceView as the table model over the faction's
 * messages. Each settled row selection runs showSelected, which renders that message below and
 * marks it read, then fires a row update so the subject loses its unread marker. The owner must
 * call dispose so that the model stops listening to the faction.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.faction.Faction;
import diaspora.renderer.TimeRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The inbox: the list of messages above, the selected message below. Selecting a message marks it
 * read.
 */
public class CorrespondencePanel extends JPanel {
	private final CorrespondenceView view;
	private final JTable table;
	private final JTextArea body = new JTextArea();

	public CorrespondencePanel(Faction faction) {
		super(new BorderLayout());
		view = new CorrespondenceView(faction);
		table = new JTable(view);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The time column reports Long.class, so this renderer formats its millans.
		table.setDefaultRenderer(Long.class, new TimeRenderer());
		table.getColumnModel().getColumn(CorrespondenceView.COL_SUBJECT).setPreferredWidth(300);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events so the body is rebuilt and the message marked only
				// once per settled selection.
				if (!e.getValueIsAdjusting()) {
					showSelected();
				}
			}
		});
		body.setEditable(false);
		body.setLineWrap(true);
		body.setWrapStyleWord(true);

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(body));
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 450));
	}

	private void showSelected() {
		final int row = table.getSelectedRow();
		// -1 when nothing is selected, such as after the selection is cleared.
		if (row < 0) {
			body.setText("");
			return;
		}
		// Needed once the table is sorted; without a row sorter the index comes back unchanged.
		final int modelRow = table.convertRowIndexToModel(row);
		final Message message = view.getMessage(modelRow);
		final StringBuilder text = new StringBuilder();
		if (message.getSolarModel() != null) {
			text.append("Location: ").append(message.getSolarModel().getName()).append("\n\n");
		}
		text.append(message.getBody());
		body.setText(text.toString());
		// Scrolls the body back to the top for each newly shown message.
		body.setCaretPosition(0);
		// Only the first viewing fires an update, repainting the row without its "* " prefix.
		if (!message.isRead()) {
			message.setRead(true);
			view.fireTableRowsUpdated(modelRow, modelRow);
		}
	}

	public void dispose() {
		view.dispose();
	}
}
