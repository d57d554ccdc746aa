/*
 * Six initial fleet size options; ordinals follow declaration order, from Minimal.
 */
package diaspora.game;

public enum InitialFleetSize {

    Minimal,
    Scant,
    Meagre,
    Adequate,
    Ample,
    Considerable
}
