/*
 * Single callback a view implements so that an edit made outside it can make it redraw the
 * affected editor.
 */
package diaspora.agent.term;

/**
 * A view holding term editors; told to redraw after an edit made through a popup menu.
 * @param context identifies which part of the view to refresh
 */
public interface TermEditorContainer {

	public void refreshTermEditor(Object context);
}
