package com.jalnorio.flv;

import com.jalnorio.messages.KeyTimesMessage;
import com.jalnorio.messages.MessageDispatcher;

import java.util.Arrays;

/**
 * Reads an FLV stream as its bytes arrive. The caller copies bytes into data at position and
 * moves position on, then calls parse(), which hands the header and every complete tag to the
 * listener and moves the bytes not yet used to the front of data. A parser started at offset 0
 * expects the file header; one started elsewhere (at a key frame, after a seek) reads tags only.
 */
public class FlvParser implements MessageDispatcher {
    public byte[] data = new byte[64 * 1024];
    public int position;

    long offset;
    boolean headerRead;
    Listener listener;

    public FlvParser(long offset) {
        this.offset = offset;
        // Only a parser that starts at byte 0 of the stream looks for the file header.
        headerRead = offset != 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(final MessageDispatcher.Listener listener) {
        this.listener = new Listener() {
            @Override
            public void onFrame(FlvTag frame) {
                listener.onMessage(frame);
            }

            @Override
            public void onHeader(FlvHeader header) {
                listener.onEvent(header);
            }
        };
    }

    public void parse() throws FlvParseException {
        int pos = 0;
        if (!headerRead) {
            if (position < 9) {
                return;
            }
            if (data[0] != 'F' || data[1] != 'L' || data[2] != 'V') {
                throw new FlvParseException("not an FLV stream");
            }
            int headerSize = ((data[5] & 0xFF) << 24) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
            // The header and the four-byte PreviousTagSize after it must fit in data, because the
            // early returns skip the growing at the end.
            if (headerSize < 9 || headerSize > data.length - 4) {
                throw new FlvParseException("bad FLV header size " + headerSize);
            }
            if (position < headerSize + 4) {
                return;
            }
            // The header and the first PreviousTagSize are skipped; the usual header takes 9 + 4 =
            // 13 bytes.
            pos = headerSize + 4;
            headerRead = true;
            if (listener != null) {
                listener.onHeader(new FlvHeader(Arrays.copyOf(data, pos)));
            }
        }
        while (position - pos >= 11) {
            int type = data[pos] & 0x1F;
            int size = ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            if (type != 8 && type != 9 && type != 18) {
                throw new FlvParseException("bad FLV tag type " + type + " at " + (offset + pos));
            }
            // A tag is its header, its body and the PreviousTagSize after it: a 100-byte body
            // takes 11 + 100 + 4 = 115 bytes.
            int length = 11 + size + 4;
            if (position - pos < length) {
                break;
            }
            // Each tag gets its own copy, since data is shifted and reused after this call.
            byte[] bytes = Arrays.copyOfRange(data, pos, pos + length);
            FlvTag tag;
            if (type == 8) {
                tag = new AudioTag(bytes, offset + pos);
            } else if (type == 9) {
                tag = new VideoTag(bytes, offset + pos);
            } else {
                tag = new KeyTimesMessage(bytes, offset + pos);
            }
            pos += length;
            if (listener != null) {
                listener.onFrame(tag);
            }
        }
        // Keeps the unused bytes at the front; a tag larger than the array makes it grow.
        System.arraycopy(data, pos, data, 0, position - pos);
        position -= pos;
        // offset stays the stream position of data[0], so tag offsets keep counting from the start
        // of the stream.
        offset += pos;
        // A full array holding no complete tag means the next tag is larger than the array;
        // doubling it lets the caller read on.
        if (position == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
    }

    public static interface Listener {

        public void onFrame(FlvTag frame);

        public void onHeader(FlvHeader header);
    }
}
