/*
 * Rebuilds a SaveFile from a version 1 body on a stream already past GameDecoder's header.
 * Sections are read in stream order through AbstractDecoder1's readers. Alliances are read before
 * factions because readFactions receives the alliance map.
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

public class GameDecoder1 extends AbstractDecoder1 implements GameDecoderImpl {

    public GameDecoder1(InputStream inputStream, GeneralProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    @Override
    public SaveFile readSaveFile() throws IOException {
        final GalaxyGeneratorKey generatorKey = readGalaxyGeneratorKey();
        final Storyline storyline = readStoryline();
        final long clockTimeInMillans = readLong();
        // Version 1 stores no gain, so it is fixed at 1.0. Reading a float here would shift every
        // later field by four bytes.
        final float masterGain = 1.0f;
        final UIDManager uidManager = readUIDManager();
        final ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        final Map<String, Alliance> alliances = readAlliances();
        final List<Faction> factions = readFactions(alliances, storyline);
        final GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        final Map<String, String> namedObjects = readNamedObjects();
        // This layout has no settings section, so a fresh SettingsManager supplies its constructor
        // defaults.
        final SettingsManager settingsManager = new SettingsManager();
        return new SaveFile(generatorKey, clockTimeInMillans, masterGain, uidManager, resourceZoneManager, settingsManager, storyline, alliances.values(), factions, galacticModelSaveData, namedObjects);
    }
}
