// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.packets.MicrophonePacket.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket extends Packet, ConvertablePacket {
    boolean isWhispering();

    byte[] getOpusEncodedData();

    void setOpusEncodedData(byte[] data);
}
