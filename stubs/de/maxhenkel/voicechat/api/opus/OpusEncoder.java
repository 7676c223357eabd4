// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.opus.OpusEncoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] rawAudio);

    boolean isClosed();

    void close();
}
