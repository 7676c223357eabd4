// Stand-in for Plasmo Voice 2.1 (mc-slib API): su.plo.slib.api.server.entity.player.McServerPlayer.
package su.plo.slib.api.server.entity.player;

import su.plo.slib.api.entity.player.McPlayer;

public interface McServerPlayer extends McPlayer {
}
