package diaspora.game;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.storyline.Storyline;
import diaspora.uid.UIDManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the sections of a save file, big-endian as DataOutputStream does. Strings may be null:
 * each is a presence flag, then its modified UTF-8. Each section has a matching reader in the
 * decoders.
 */
public abstract class AbstractEncoder {
    /** The storyline type written before the storyline state. */
    protected static final String CLASSIC_STORYLINE = "Classic";

    private final DataOutputStream out;
    protected final GameProgressDialog progressDialog;

    public AbstractEncoder(OutputStream outputStream, GameProgressDialog progressDialog) {
        this.out = new DataOutputStream(outputStream);
        this.progressDialog = progressDialog;
    }

    protected void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    protected void writeLong(long value) throws IOException {
        out.writeLong(value);
    }

    protected void writeFloat(float value) throws IOException {
        out.writeFloat(value);
    }

    protected void writeDouble(double value) throws IOException {
        out.writeDouble(value);
    }

    protected void writeBoolean(boolean value) throws IOException {
        out.writeBoolean(value);
    }

    protected void writeString(String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    /**
     * The two's-complement bytes, after their count.
     */
    protected void writeBigInteger(BigInteger value) throws IOException {
        byte[] bytes = value.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    protected void writeGalaxyGeneratorKey(GalaxyGeneratorKey key) throws IOException {
        writeInt(key.getVersion());
        writeLong(key.getSeed());
        writeInt(key.getTotalSolarSystems());
    }

    /**
     * The storyline type, then its AI integer and string-set contexts.
     */
    protected void writeStoryline(Storyline storyline) throws IOException {
        progress("Saving storyline...\n");
        writeString(CLASSIC_STORYLINE);
        writeAIIntegerContext(storyline.getAIIntegerContext());
        writeAIStringSetContext(storyline.getAIStringSetContext());
    }

    protected void writeUIDManager(UIDManager uidManager) throws IOException {
        writeLong(uidManager.getNextFleet());
        writeLong(uidManager.getNextShip());
        writeLong(uidManager.getNextBehaviour());
    }

    /**
     * The extraction rate of each zone worked so far, by zone uid.
     */
    protected void writeResourceZoneManager(ResourceZoneManager manager) throws IOException {
        Map<String, ResourceZoneActivity> activities = manager.getRecoverableResourceZoneActivity();
        writeInt(activities.size());
        for (Map.Entry<String, ResourceZoneActivity> entry : activities.entrySet()) {
            writeString(entry.getKey());
            writeDouble(entry.getValue().getCurrentExtractionRate());
        }
    }

    protected void writeSettingsManager(SettingsManager manager) throws IOException {
        writeDouble(manager.getBuildRate());
        writeInt(manager.getFlags());
    }

    /**
     * Members are not written: each faction record names its alliance.
     */
    protected void writeAlliances(Collection<Alliance> alliances) throws IOException {
        progress("Saving alliances...\n");
        writeInt(alliances.size());
        for (Alliance alliance : alliances) {
            writeString(alliance.getUID());
            writeString(alliance.getName());
            writeInt(alliance.getAllianceColours().getPrimaryColor().getRGB());
        }
    }

    /**
     * Faction records hold fleets, designs, agents and their behaviours; their writers belong to
     * the save-format work and do not exist yet, so saving stops here with an error.
     */
    protected void writeFactions(List<Faction> factions) throws IOException {
        throw new IOException("Saving factions is not supported yet");
    }

    protected void writeGalacticModelSaveData(GalacticModelSaveData saveData) throws IOException {
        writeStrings(saveData.getScannedSystemUIDs());
        writeStrings(saveData.getDetectedSystemUIDs());
        Map<String, Map<String, Long>> claims = saveData.getSovereigntyClaims();
        writeInt(claims.size());
        for (Map.Entry<String, Map<String, Long>> entry : claims.entrySet()) {
            writeString(entry.getKey());
            writeInt(entry.getValue().size());
            for (Map.Entry<String, Long> claim : entry.getValue().entrySet()) {
                writeString(claim.getKey());
                writeLong(claim.getValue());
            }
        }
    }

    /**
     * Name, then uid, for each named object.
     */
    protected void writeNamedSystems(Map<String, String> namedObjects) throws IOException {
        writeInt(namedObjects.size());
        for (Map.Entry<String, String> entry : namedObjects.entrySet()) {
            writeString(entry.getKey());
            writeString(entry.getValue());
        }
        out.flush();
        progress("Saved.\n");
    }

    protected void writeStrings(Collection<String> values) throws IOException {
        writeInt(values.size());
        for (String value : values) {
            writeString(value);
        }
    }

    protected void writeAIIntegerContext(Map<Integer, Long> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, Long> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeLong(entry.getValue());
        }
    }

    protected void writeAIStringSetContext(Map<Integer, Set<String>> context) throws IOException {
        writeInt(context.size());
        for (Map.Entry<Integer, Set<String>> entry : context.entrySet()) {
            writeInt(entry.getKey());
            writeStrings(entry.getValue());
        }
    }

    private void progress(String text) {
        if (progressDialog != null) {
            progressDialog.appendProgressText(text);
        }
    }
}
