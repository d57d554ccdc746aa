/*
 * Holds the current GameState in one field, set at construction and replaced by setGameState.
 */
package diaspora.game;

/**
 * Holds the phase of the game. The frame manager reads it to decide which cluster window to show.
 */
public class GameStatusManager {
    /**
     * Volatile, so a phase set on one thread, such as a loader working off the event thread, is
     * seen by readers on other threads without further locking.
     */
    private volatile GameState gameState;

    public GameStatusManager(GameState gameState) {
        this.gameState = gameState;
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }
}
