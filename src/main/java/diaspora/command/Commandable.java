/*
 * Implementers hand out their actions as arrays, read separately by the solar view and the
 * information view.
 */
package diaspora.command;

/**
 * An object that offers actions: those shown in the solar view and those shown with its
 * information.
 */
public interface Commandable {
  ToolAction[] getSolarActions();

  ToolAction[] getInfoActions();
}
