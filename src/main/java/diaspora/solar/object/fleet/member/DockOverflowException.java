/*
 * Checked exception thrown by DockModel.add; its message says why docking failed.
 */
package diaspora.solar.object.fleet.member;

/**
 * A member could not be docked: the dock lacks the room or refuses it.
 */
public class DockOverflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public DockOverflowException(String message) {
        super(message);
    }
}
