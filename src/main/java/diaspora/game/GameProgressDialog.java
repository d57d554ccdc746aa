/*
 * Receives the progress of a long load or save as a min to max range, the current value within it,
 * lines of text, and a final close.
 */
package diaspora.game;

/**
 * Progress reporting of a long load or save; every method may be called off the event thread.
 */
public interface GameProgressDialog {
    public void appendProgressText(String text);

    public void initProgress(int min, int max);

    public void updateProgress(int progress);

    /**
     * Closes the dialog.
     */
    public void destroy();
}
