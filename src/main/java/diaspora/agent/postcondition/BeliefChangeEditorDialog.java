package diaspora.agent.postcondition;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.predicate.True;
import diaspora.agent.term.AbstractOkCancelDialog;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Modal editor of the term a postcondition writes to a belief, as one clickable pane like the
 * service editor's. It edits a copy, and starts from an empty constant of the type when there is
 * no term. Read getTerm() only after checking isCancelled().
 */
public class BeliefChangeEditorDialog extends AbstractOkCancelDialog implements TermEditorContainer {

	/**
	 * Href of the whole term in the pane.
	 */
	public static final String ROOT_KEY = "r";

	private final DiasporaContext context;
	private final Agent agent;
	private final TermType type;
	private final boolean autoClientSide;
	private Term term;
	private final JEditorPane pane = new JEditorPane("text/html", "");
	private final Map<String, TermEditor> editors = new HashMap<String, TermEditor>();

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
			this.term = term.copy();
		} else {
			this.term = getEmptyTerm(type);
			if (this.term != null) {
				this.term.init(agent);
			}
		}

		pane.setEditable(false);
		refreshTermEditor(pane);
		pane.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {

				String href = getHref(event);
				// Without a type there is no menu to offer.
				if (href != null && BeliefChangeEditorDialog.this.type != null) {
					TermEditor editor = href.equals(ROOT_KEY) ? rootEditor : editors.get(href);
					if (editor != null) {
						JPopupMenu menu = TermEditorUtil.getTermPopupMenu(BeliefChangeEditorDialog.this.context, BeliefChangeEditorDialog.this,
								BeliefChangeEditorDialog.this.agent, editor, BeliefChangeEditorDialog.this, pane, BeliefChangeEditorDialog.this.autoClientSide);
						if (menu != null) {
							menu.show(pane, event.getX(), event.getY());
						}
					}
				}
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(type == null ? "Value" : type.toString()));
		panel.add(new JScrollPane(pane), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(400, 150));
	}

	/**
	 * @return an empty constant of the type, or null for no type
	 */
	private static Term getEmptyTerm(TermType type) {

		if (type == null) {
			return null;
		}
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

		if (component == pane) {
			StringBuilder sb = new StringBuilder("<html>");
			editors.clear();
			if (term == null) {
				sb.append("<a href=\"").append(ROOT_KEY).append("\">--</a>");
			} else {
				term.prepareEditors(ROOT_KEY, editors, sb);
			}
			sb.append("</html>");
			pane.setText(sb.toString());
		}
	}

	/**
	 * @return the href of the link under the mouse, or null
	 */
	private String getHref(MouseEvent event) {

		int pos = pane.viewToModel(new Point(event.getX(), event.getY()));
		HTMLDocument doc = (HTMLDocument) pane.getDocument();
		Element e = doc.getCharacterElement(pos);
		AttributeSet anchor = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
		if (anchor != null) {
			Object href = anchor.getAttribute(HTML.Attribute.HREF);
			if (href != null) {
				return href.toString();
			}
		}
		return null;
	}
}
