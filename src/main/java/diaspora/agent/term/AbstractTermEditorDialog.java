/*
 * Adds to the Ok/Cancel dialog a way to turn a click in an HTML pane into a term menu. getHref
 * finds the link under the pointer, its href picks a TermEditor, and TermEditorUtil builds the
 * menu. This dialog is passed twice, as the window and as the TermEditorContainer.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Ok/Cancel dialog that edits terms in clickable HTML panes, whose links name the term editors.
 */
public abstract class AbstractTermEditorDialog extends AbstractOkCancelDialog implements TermEditorContainer {

	protected AbstractTermEditorDialog(Window parent, String title) {

		super(parent, title);
	}

	/**
	 * Shows the term menu of the link clicked in the pane, if any: the root editor's for the root
	 * key, otherwise the editor the link names.
	 */
	protected void showTermPopupMenu(DiasporaContext context, Agent agent, boolean autoClientSide, JEditorPane pane, MouseEvent event, String rootKey, TermEditor rootEditor, Map<String, TermEditor> editors) {

		String href = getHref(pane, event);
		if (href != null) {
			// The root key is checked first, so an argument editor stored under the same key is
			// never reached.
			TermEditor editor = href.equals(rootKey) ? rootEditor : editors.get(href);
			if (editor != null) {
				JPopupMenu menu = TermEditorUtil.getTermPopupMenu(context, this, agent, editor, this, pane, autoClientSide);
				// A null menu means there is nothing to offer, and the click does nothing.
				if (menu != null) {
					menu.show(pane, event.getX(), event.getY());
				}
			}
		}
	}

	/**
	 * @return the href of the link under the mouse, or null
	 */
	private static String getHref(JEditorPane pane, MouseEvent event) {

		// Maps the click point to a character offset in the document; the cast below holds because
		// the panes are created with text/html content.
		int pos = pane.viewToModel(new Point(event.getX(), event.getY()));
		HTMLDocument doc = (HTMLDocument) pane.getDocument();
		Element e = doc.getCharacterElement(pos);
		// In Swing's HTML model a link is stored as an attribute set under the A tag on the
		// character run, not as an element of its own.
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
