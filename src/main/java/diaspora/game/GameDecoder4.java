/*
 * Rebuilds a SaveFile from a version 4 body. The section order matches GameDecoder3 exactly. The
 * difference lies in the base class: AbstractDecoder4 overrides readSettingsManager and
 * readEquipmentItem, so those sections follow the version 4 record shapes.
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

public class GameDecoder4 extends AbstractDecoder4 implements GameDecoderImpl {

    public GameDecoder4(InputStream inputStream, GeneralProgressDialog progressDialog) {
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
        // This dispatches to AbstractDecoder4's override, which consumes a double and then an int.
        final SettingsManager settingsManager = readSettingsManager();
        final Map<String, Alliance> alliances = readAlliances();
        final List<Faction> factions = readFactions(alliances, storyline);
        final GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        final Map<String, String> namedObjects = readNamedObjects();
        // Every section has been consumed by this point, and alliances.values() passes along the
        // alliances read above.
        return new SaveFile(generatorKey, clockTimeInMillans, masterGain, uidManager, resourceZoneManager, settingsManager, storyline, alliances.values(), factions, galacticModelSaveData, namedObjects);
    }
}
