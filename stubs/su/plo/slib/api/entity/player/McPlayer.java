// Stand-in for Plasmo Voice 2.1 (mc-slib API): su.plo.slib.api.entity.player.McPlayer.
package su.plo.slib.api.entity.player;

import java.util.UUID;

public interface McPlayer {
    UUID getUuid();

    <T> T getInstance();
}
