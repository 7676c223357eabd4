// Stand-in for Plasmo Voice 2.1 protocol: su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket.
package su.plo.voice.proto.packets.tcp.serverbound;

import java.util.UUID;

public final class PlayerAudioEndPacket {
    private final long sequenceNumber;
    /**
     * This stub has no getter for this or distance, unlike Plasmo Voice's packet.
     */
    private final UUID activationId;
    private final short distance;

    public PlayerAudioEndPacket(long sequenceNumber, UUID activationId, short distance) {
        this.sequenceNumber = sequenceNumber;
        this.activationId = activationId;
        this.distance = distance;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }
}
