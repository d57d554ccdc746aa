/*
 * Only passes the stream and progress dialog up to AbstractDecoder1; no reading of its own is
 * shown here, so each record is read as AbstractDecoder1 reads it.
 */
package diaspora.game;

import java.io.InputStream;

/**
 * The reader of save versions 3 on: version 3 added the master gain, read by its decoder; the
 * records it shares with versions 1 and 2 are read as there.
 */
public class AbstractDecoder3 extends AbstractDecoder1 {

    public AbstractDecoder3(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }
}
