/*
 * Builds one PredicateRow per predicate of the conjunction. Each row renders its predicate as HTML
 * whose links are keyed to TermEditors, and clicks on those links go to the shared term popup
 * menu. A row holds only an index into the conjunction, so every add or delete rebuilds all rows
 * to keep the indexes aligned. Editing a predicate in place only redraws its pane through
 * refreshTermEditor. Ok runs accept(), which initialises every term of the conjunction with the
 * agent before the dialog closes.
 */
package diaspora.agent.condition;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.True;
import diaspora.agent.term.AbstractTermEditorDialog;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.command.ToolAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Modal editor of a conjunction: one clickable pane per predicate, each with a delete button,
 * and a button to add a predicate. Clicking a predicate's name replaces it through the predicate
 * menu; clicking an argument edits that argument. The conjunction passed in is edited in place, so
 * callers hand in a copy; read getConjunction() only after checking isCancelled().
 */
public class ConjunctionEditorDialog extends AbstractTermEditorDialog {

	/**
	 * Href of the predicate itself in every pane.
	 */
	public static final String ROOT_KEY = "r";

	private final DiasporaContext context;
	private final Agent agent;
	/**
	 * Passed unchanged to the term popup menu of every row.
	 */
	private final boolean autoClientSide;
	private final Conjunction conjunction;
	private final JPanel predicatesPanel = new JPanel();
	/**
	 * Kept in the same order as the conjunction's predicates: row i shows predicate i.
	 */
	private final List<PredicateRow> rows = new ArrayList<PredicateRow>();

	public ConjunctionEditorDialog(Window parent, DiasporaContext context, Agent agent, boolean autoClientSide, Conjunction conjunction) {

		super(parent, "Conjunction");

		this.context = context;
		this.agent = agent;
		this.autoClientSide = autoClientSide;
		this.conjunction = conjunction;

		predicatesPanel.setLayout(new BoxLayout(predicatesPanel, BoxLayout.Y_AXIS));
		rebuildRows();

		JPanel north = new JPanel(new BorderLayout());
		// Placing the rows in the NORTH of a BorderLayout keeps them at their preferred height at
		// the top instead of stretched over the scroll area.
		north.add(predicatesPanel, BorderLayout.NORTH);
		JPanel panel = addContent("Predicates", north);

		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.add(new JButton(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add predicate") {

			public void actionPerformed(ActionEvent e) {

				// True() leaves the conjunction unchanged until the user edits it.
				Predicate p = new True();
				p.init(ConjunctionEditorDialog.this.agent);
				ConjunctionEditorDialog.this.conjunction.add(p);
				// The new predicate gets a row at the end; all other rows are recreated too, since
				// rows are only ever built in rebuildRows.
				rebuildRows();
			}
		}));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);
		setPreferredSize(new Dimension(500, 300));
	}

	/**
	 * Returns the edited conjunction even after Cancel, so callers must check isCancelled() first.
	 */
	public Conjunction getConjunction() {

		return conjunction;
	}

	/**
	 * Terms picked from the menus may not know the agent yet.
	 */
	@Override
	protected boolean accept() {

		conjunction.init(agent);
		// Never refuses Ok; the conjunction is not validated here.
		return true;
	}

	/**
	 * Redraws the pane passed in, which is one of the predicate panes.
	 */
	@Override
	public void refreshTermEditor(Object component) {

		// Compares by identity, because the component handed back is the very pane this row gave
		// to the popup menu.
		for (PredicateRow row : rows) {
			if (row.pane == component) {
				row.refresh();
			}
		}
	}

	private void rebuildRows() {

		// Old rows are dropped with their panes and editor maps, so no stale index survives a
		// rebuild.
		rows.clear();
		predicatesPanel.removeAll();
		List<Predicate> predicates = conjunction.getPredicates();
		for (int i = 0; i < predicates.size(); i++) {
			PredicateRow row = new PredicateRow(i);
			rows.add(row);
			predicatesPanel.add(row.panel);
		}
		predicatesPanel.revalidate();
		predicatesPanel.repaint();
	}

	/**
	 * The pane and delete button of the predicate at one index of the conjunction.
	 */
	private final class PredicateRow {

		/**
		 * Position of this row's predicate in the conjunction, fixed at construction; it stays
		 * correct only because every add or delete rebuilds all rows.
		 */
		private final int index;
		private final JEditorPane pane = new JEditorPane("text/html", "");
		/**
		 * Maps the link keys written by prepareEditors to editors of the predicate's arguments; it
		 * is refilled on each refresh.
		 */
		private final Map<String, TermEditor> editors = new HashMap<String, TermEditor>();
		private final JPanel panel = new JPanel(new BorderLayout());

		/**
		 * Reads and replaces the predicate at this row's index.
		 */
		private final TermEditor rootEditor = new TermEditor() {

			public void set(Term term) {

				// Looks up the current predicate by index at call time, so replace swaps the
				// predicate this row shows even after earlier replacements.
				conjunction.replace(conjunction.getPredicates().get(index), (Predicate) term);
			}

			public TermType getType() {

				return TermType.Predicate;
			}

			public Term get() {

				return conjunction.getPredicates().get(index);
			}
		};

		private PredicateRow(int index) {

			this.index = index;
			// Not editable, so the user cannot type into the generated HTML; changes go only
			// through the menus.
			pane.setEditable(false);
			refresh();
			pane.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent event) {

					// A click outside any link finds no href and shows nothing.
					showTermPopupMenu(context, agent, autoClientSide, pane, event, ROOT_KEY, rootEditor, editors);
				}
			});

			JButton delete = new JButton(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete predicate") {

				public void actionPerformed(ActionEvent e) {

					// Removes the predicate object at this index, then rebuilds, because every
					// later index shifts down by one; for example, deleting row 0 of three makes
					// the old row 1 the new row 0.
					conjunction.remove(conjunction.getPredicates().get(PredicateRow.this.index));
					rebuildRows();
				}
			});

			panel.add(pane, BorderLayout.CENTER);
			panel.add(delete, BorderLayout.EAST);
			// Predicates after the first are joined by the logical-and sign.
			if (index > 0) {
				panel.setBorder(new TitledBorder("\u2227"));
			}
		}

		private void refresh() {

			StringBuilder sb = new StringBuilder("<html>");
			// Cleared first so links from the previous rendering cannot reach editors of a
			// replaced predicate.
			editors.clear();
			// prepareEditors writes the predicate's HTML into sb and fills editors with one entry
			// per argument link; ROOT_KEY is passed as the predicate's own key.
			conjunction.getPredicates().get(index).prepareEditors(ROOT_KEY, editors, sb);
			sb.append("</html>");
			pane.setText(sb.toString());
		}
	}
}
