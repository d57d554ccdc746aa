/*
 * Rebuilds a SaveFile from a version 5 body, the layout GameEncoder currently writes. The
 * top-level order is the same as GameDecoder4's. Because it extends AbstractDecoder5, that class's
 * faction, relation, metric and legislation readers replace the earlier ones wherever they are
 * called.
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

public class GameDecoder5 extends AbstractDecoder5 implements GameDecoderImpl {

    public GameDecoder5(InputStream inputStream, GeneralProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    @Override
    public SaveFile readSaveFile() throws IOException {
        final GalaxyGeneratorKey generatorKey = readGalaxyGeneratorKey();
        final Storyline storyline = readStoryline();
        final long clockTimeInMillans = readLong();
        final float masterGain = readFloat();
        final UIDManager uidManager = readUIDManager();
        final ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        final SettingsManager settingsManager = readSettingsManager();
        final Map<String, Alliance> alliances = readAlliances();
        // The alliance map read just above is passed in so factions can be matched to alliances by
        // id.
        final List<Faction> factions = readFactions(alliances, storyline);
        final GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        final Map<String, String> namedObjects = readNamedObjects();
        // The arguments follow SaveFile's constructor order, not the stream order: settings are
        // read before the alliances but passed after the resource zones.
        return new SaveFile(generatorKey, clockTimeInMillans, masterGain, uidManager, resourceZoneManager, settingsManager, storyline, alliances.values(), factions, galacticModelSaveData, namedObjects);
    }
}
