/*
 * Keeps the term being edited in a field that rootEditor reads and replaces. The term is rendered
 * as HTML whose links map to TermEditors, and clicks on those links go to the shared term popup
 * menu. The constructor copies any given term or, when there is none, builds an empty constant of
 * the type through getEmptyTerm and initialises it with the agent. When the type is null, clicks
 * are ignored, so the term shown cannot be changed.
 */
package diaspora.agent.postcondition;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.predicate.True;
import diaspora.agent.term.AbstractTermEditorDialog;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;

/**
 * Modal editor of the term a postcondition writes to a belief, as one clickable pane like the
 * service editor's. It edits a copy, and starts from an empty constant of the type when there is
 * no term. Read getTerm() only after checking isCancelled().
 */
public class BeliefChangeEditorDialog extends AbstractTermEditorDialog {

	/**
	 * Href of the whole term in the pane.
	 */
	public static final String ROOT_KEY = "r";

	private final DiasporaContext context;
	private final Agent agent;
	private final TermType type;
	private final boolean autoClientSide;
	/**
	 * Not final because rootEditor.set replaces it whole when the user picks another term from the
	 * menu.
	 */
	private Term term;
	private final JEditorPane pane = new JEditorPane("text/html", "");
	private final Map<String, TermEditor> editors = new HashMap<String, TermEditor>();

	/**
	 * Editor of the whole term; it reports the dialog's type to the popup menu and swaps the term
	 * field.
	 */
	private final TermEditor rootEditor = new TermEditor() {

		public void set(Term t) {

			term = t;
		}

		public TermType getType() {

			return type;
		}

		public Term get() {

			return term;
		}
	};

	public BeliefChangeEditorDialog(Window parent, DiasporaContext context, Agent agent, TermType type, Term term, boolean autoClientSide) {

		super(parent, "Variable");

		this.context = context;
		this.agent = agent;
		this.type = type;
		this.autoClientSide = autoClientSide;
		if (term != null) {
			// Working on the copy means edits made before Cancel never reach the caller's term.
			this.term = term.copy();
		} else {
			this.term = getEmptyTerm(type);
			if (this.term != null) {
				// The new constant is initialised with the agent, like terms picked from the
				// menus; this is skipped when getEmptyTerm has no constant for the type.
				this.term.init(agent);
			}
		}

		pane.setEditable(false);
		// Renders the starting term before the pane is first shown.
		refreshTermEditor(pane);
		pane.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {

				// Without a type there is no menu to offer.
				if (BeliefChangeEditorDialog.this.type != null) {
					showTermPopupMenu(BeliefChangeEditorDialog.this.context, BeliefChangeEditorDialog.this.agent, BeliefChangeEditorDialog.this.autoClientSide, pane, event,
							ROOT_KEY, rootEditor, editors);
				}
			}
		});

		addContent(type == null ? "Value" : type.toString(), pane);
		setPreferredSize(new Dimension(400, 150));
	}

	/**
	 * @return an empty constant of the type, or null for no type
	 */
	private static Term getEmptyTerm(TermType type) {

		if (type == null) {
			return null;
		}
		// Any type without a case here gets null, and the pane then shows only the placeholder
		// link.
		switch (type) {
			case Attitude: return new AttitudeConstant();
			case Designation: return new DesignationConstant();
			case Faction: return new FactionConstant();
			case Fleet: return new FleetConstant();
			case FleetList: return new FleetListConstant();
			case FreightType: return new FreightTypeConstant();
			case FreightTypeSet: return new FreightTypeSetConstant();
			case Manifest: return new ManifestConstant();
			case MiningResourceType: return new MiningResourceTypeConstant();
			case AsteroidBeltType: return new AsteroidBeltTypeConstant();
			case Number: return new NumberConstant();
			case Orbitable: return new OrbitableConstant();
			// A predicate starts as True, the same neutral predicate the conjunction editor adds.
			case Predicate: return new True();
			case String: return new StringConstant();
			case System: return new SystemConstant();
			case SystemList: return new SystemListConstant();
			default: return null;
		}
	}

	/**
	 * Returns the edited term even after Cancel, so callers must check isCancelled() first.
	 */
	public Term getTerm() {

		return term;
	}

	@Override
	public void refreshTermEditor(Object component) {

		// Other components are ignored because this dialog has only one pane.
		if (component == pane) {
			StringBuilder sb = new StringBuilder("<html>");
			editors.clear();
			if (term == null) {
				// A null term still gets a link with the root key, so a click can open the menu
				// and set a first value.
				sb.append("<a href=\"").append(ROOT_KEY).append("\">--</a>");
			} else {
				term.prepareEditors(ROOT_KEY, editors, sb);
			}
			sb.append("</html>");
			pane.setText(sb.toString());
		}
	}
}
