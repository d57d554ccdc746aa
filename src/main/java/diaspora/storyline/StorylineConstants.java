package diaspora.storyline;

/**
 * Marks the fixed settings a storyline hands out through Storyline.getConstants.
 */
public interface StorylineConstants {
}
