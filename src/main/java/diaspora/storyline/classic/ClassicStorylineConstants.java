/*
 * Carries no state; the no-argument constructor is all a caller needs.
 */
package diaspora.storyline.classic;

import diaspora.storyline.StorylineConstants;

/**
 * The classic storyline's constants. Its timings live in ClassicStoryline itself, so this carries
 * no values yet.
 */
public class ClassicStorylineConstants implements StorylineConstants {

	public ClassicStorylineConstants() {
	}

}
