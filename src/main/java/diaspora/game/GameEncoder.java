/*
 * Writes a SaveFile as the two-int header that GameDecoder checks, followed by the version 5 body.
 * The body's sections are written in exactly the order GameDecoder5 reads them.
 */
package diaspora.game;

import java.io.IOException;
import java.io.OutputStream;

public class GameEncoder extends AbstractEncoder {

    public GameEncoder(OutputStream outputStream, GeneralProgressDialog progressDialog) {
        super(outputStream, progressDialog);
    }

    public void persistSaveFile(SaveFile saveFile) throws IOException {
        writeInt(GameEncoder.APPLICATION);
        // Any change to the section order or content below calls for a new VERSION value and a
        // matching decoder case, or older decoders misread the stream.
        writeInt(GameEncoder.VERSION);
        writeGalaxyGeneratorKey(saveFile.getGeneratorKey());
        writeStoryline(saveFile.getStoryline());
        writeLong(saveFile.getClockTimeInMillans());
        writeFloat(saveFile.getMasterGain());
        writeUIDManager(saveFile.getUIDManager());
        writeResourceZoneManager(saveFile.getResourceZoneManager());
        writeSettingsManager(saveFile.getSettingsManager());
        writeAlliances(saveFile.getAlliances());
        writeFactions(saveFile.getFactions());
        writeGalacticModelSaveData(saveFile.getGalacticModelSaveData());
        writeNamedSystems(saveFile.getNamedObjects());
    }

    private static final int APPLICATION = 1138322;
    private static final int VERSION = 5;
}
