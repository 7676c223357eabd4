// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.opus.OpusDecoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);

    boolean isClosed();

    void close();
}
