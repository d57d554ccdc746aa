/*
 * Reads the save header and hands the rest of the stream to the decoder for that format version.
 * Two big-endian ints come first: an application marker that must equal APPLICATION, then a
 * version from 1 to 5. The chosen GameDecoderN reads the body from the same stream, which is
 * already past the header.
 */
package diaspora.game;

import java.io.IOException;
import java.io.InputStream;

public class GameDecoder {
    private final InputStream inputStream;
    private final GeneralProgressDialog progressDialog;

    public GameDecoder(InputStream inputStream, GeneralProgressDialog progressDialog) {
        this.inputStream = inputStream;
        this.progressDialog = progressDialog;
    }

    public SaveFile readSaveFile() throws IOException {
        // Any other marker is rejected before a version is read, so streams from elsewhere fail
        // fast.
        final int application = readInt();
        if (application != GameDecoder.APPLICATION) {
            throw new IllegalArgumentException("Invalid application " + application);
        }
        final int version = readInt();
        final GameDecoderImpl saveFileReader;
        switch (version) {
            case 1:
                saveFileReader = new GameDecoder1(inputStream, progressDialog);
                break;
            case 2:
                saveFileReader = new GameDecoder2(inputStream, progressDialog);
                break;
            case 3:
                saveFileReader = new GameDecoder3(inputStream, progressDialog);
                break;
            case 4:
                saveFileReader = new GameDecoder4(inputStream, progressDialog);
                break;
            case 5:
                saveFileReader = new GameDecoder5(inputStream, progressDialog);
                break;
            default:
                throw new IllegalArgumentException("Unknown version " + version);
        }
        return saveFileReader.readSaveFile();
    }

    /**
     * Combines four bytes, most significant first. Bytes 00 00 00 05 give 5. If the stream ends
     * early, read() returns -1, whose all-ones bits flood the result, so the header checks above
     * reject it.
     */
    private int readInt() throws IOException {
        return (inputStream.read() << 24) | (inputStream.read() << 16) | (inputStream.read() << 8) | (inputStream.read());
    }

    /**
     * readSaveFile leaves the stream open, so the caller closes it here once reading is done.
     */
    public void close() throws IOException {
        inputStream.close();
    }

    private static final int APPLICATION = 1138322;
}
