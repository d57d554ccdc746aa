/*
 * The two phases of a game, read and written through GameStatusManager.
 */
package diaspora.game;

/**
 * The phase of a game: NEW while the player chooses a cluster and a starting system, ACTIVE once
 * the game has begun (or was loaded).
 */
public enum GameState {
    NEW, ACTIVE
}
