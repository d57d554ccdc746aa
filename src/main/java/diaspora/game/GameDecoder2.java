/*
 * Rebuilds a SaveFile from a version 2 body on a stream already past GameDecoder's header, using
 * AbstractDecoder1's readers. The section order is version 1's, except that a settings section now
 * sits between the resource zones and the alliances.
 */
package diaspora.game;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.storyline.Storyline;
import diaspora.uid.UIDManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class GameDecoder2 extends AbstractDecoder1 implements GameDecoderImpl {

    public GameDecoder2(InputStream inputStream, GeneralProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    @Override
    public SaveFile readSaveFile() throws IOException {
        final GalaxyGeneratorKey generatorKey = readGalaxyGeneratorKey();
        final Storyline storyline = readStoryline();
        final long clockTimeInMillans = readLong();
        // The gain is still absent from this layout, so the fixed 1.0 takes its place.
        final float masterGain = 1.0f;
        final UIDManager uidManager = readUIDManager();
        final ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        // This must stay between the resource zones and the alliances, where version 2 streams
        // hold it. Moving it misreads everything after.
        final SettingsManager settingsManager = readSettingsManager();
        final Map<String, Alliance> alliances = readAlliances();
        final List<Faction> factions = readFactions(alliances, storyline);
        final GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        final Map<String, String> namedObjects = readNamedObjects();
        return new SaveFile(generatorKey, clockTimeInMillans, masterGain, uidManager, resourceZoneManager, settingsManager, storyline, alliances.values(), factions, galacticModelSaveData, namedObjects);
    }
}
