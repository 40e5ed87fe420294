/*
 * Limits a stream after mark(readlimit) so that reads and skips pass at most readlimit bytes;
 * after that they return -1 as if the stream had ended. markLimit holds the remaining budget, and
 * Integer.MIN_VALUE means there is no limit. clampRequest shrinks each request to the budget, and
 * consumeBytes subtracts what was actually read or skipped. reset lifts the limit.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    private int markLimit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
        // The budget starts at readlimit, so mark(0) makes the next read report end of stream.
        markLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        final long bytesAvailable = clampRequest(1);
        if (bytesAvailable == -1) {
            return -1;
        } else {
            int result = super.read();
            consumeBytes(1);
            return result;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        // Example: with markLimit 5, a request for 8 reads at most 5; markLimit then drops to 0
        // and the next call returns -1.
        byteCount = (int) clampRequest(byteCount);
        if (byteCount == -1) {
            return -1;
        } else {
            int result = super.read(buffer, byteOffset, byteCount);
            // An end-of-stream result of -1 leaves the budget unchanged because consumeBytes
            // ignores it.
            consumeBytes(result);
            return result;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // After a reset nothing is capped until mark is called again.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = clampRequest(byteCount);
        if (byteCount == -1) {
            // Returns -1, not 0, once the budget is used up.
            return -1;
        } else {
            long skipped = super.skip(byteCount);
            consumeBytes(skipped);
            return skipped;
        }
    }

    @Override
    public int available() throws IOException {
        // While a limit is set, reports no more than the remaining budget.
        return (markLimit == Integer.MIN_VALUE)
                ? super.available()
                : Math.min(markLimit, super.available());
    }

    /**
     * Preconditions: markLimit is available, or not yet set (Integer.MIN_VALUE)
     *
     * Postconditions: returnValue <= byteCount, clamped to markLimit, or -1 if all bytes are consumed
     */
    private long clampRequest(long byteCount) {
        if (markLimit == 0) {
            return -1;
        }
        if (markLimit != Integer.MIN_VALUE && byteCount > markLimit) {
            return markLimit;
        }
        return byteCount;
    }

    /**
     * Precondition: bytesRead can be a valid byte read value
     *
     * Postcondition: if set, markLimit is updated to its previous value - bytesRead
     */
    private void consumeBytes(long bytesRead) {
        if (markLimit != Integer.MIN_VALUE && bytesRead != -1) {
            markLimit -= bytesRead;
        }
    }
}
