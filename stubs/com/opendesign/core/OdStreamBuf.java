// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A byte stream with a read/write position. Backed by memory; a stream made by
 * OdDbSystemServices.createFile also writes through to its file.
 */
public class OdStreamBuf extends OdRxObject {

    private byte[] data = new byte[0];
    private int size;
    private int position;
    private final String fileName;

    protected OdStreamBuf(String fileName, byte[] content) {
        this.fileName = fileName;
        if (content != null) {
            data = content.clone();
            size = content.length;
        }
    }

    public String fileName() {
        return fileName;
    }

    public long length() {
        return size;
    }

    public long tell() {
        return position;
    }

    public void seek(long offset, FilerSeekType whence) {
        long base = whence == FilerSeekType.kSeekFromCurrent ? position : whence == FilerSeekType.kSeekFromEnd ? size : 0;
        long target = base + offset;
        if (target < 0 || target > size) {
            throw new OdError("eInvalidInput: seek outside the stream");
        }
        position = (int) target;
    }

    public void putBytes(byte[] bytes) {
        ensure(position + bytes.length);
        System.arraycopy(bytes, 0, data, position, bytes.length);
        if (fileName != null) {
            try (RandomAccessFile file = new RandomAccessFile(fileName, "rw")) {
                file.seek(position);
                file.write(bytes);
            } catch (IOException e) {
                throw new OdError("eFileWriteError: " + e.getMessage());
            }
        }
        position += bytes.length;
        size = Math.max(size, position);
    }

    /** Reads up to count bytes from the current position. */
    public byte[] getBytes(int count) {
        int n = Math.max(0, Math.min(count, size - position));
        byte[] bytes = Arrays.copyOfRange(data, position, position + n);
        position += n;
        return bytes;
    }

    /** The whole content, whatever the position. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    /** Frees the buffer. */
    @Override
    public void delete() {
        data = new byte[0];
        size = 0;
        position = 0;
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }
}
