/*
 * Contract for reading the rest of one save-format version into a SaveFile.
 */
package diaspora.game;

import java.io.IOException;

/**
 * Reads the body of a save file of one format version, the marker and version already read.
 */
public interface GameDecoderImpl {
    public SaveFile readSaveFile() throws IOException;
}
