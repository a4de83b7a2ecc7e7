/*
 * Discards every byte it is given and only counts them in the public bytesWritten field, which
 * gives the size of whatever is streamed into it.
 */
package logging.encoding;

import java.io.OutputStream;

public final class ByteCounter extends OutputStream {
    public long bytesWritten = 0;

    @Override
    public final void write(int i) {
        bytesWritten++;
    }

    @Override
    public final void write(byte[] bytes) {
        bytesWritten += bytes.length;
    }

    @Override
    public final void write(byte[] bytes, int off, int len) {
        // The off + len < 0 test catches int overflow: off 1 with len Integer.MAX_VALUE wraps
        // negative, which the length check alone would pass.
        if (off < 0 || off > bytes.length || len < 0 || off + len > bytes.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        bytesWritten += len;
    }
}
