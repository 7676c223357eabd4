// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.VoicechatServerApi.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.*;
import de.maxhenkel.voicechat.api.packets.*;
import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet);

    void sendStaticSoundPacketTo(VoicechatConnection connection, StaticSoundPacket packet);

    EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity);

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position initialPosition);

    VoicechatConnection getConnectionOf(UUID playerUuid);

    double getBroadcastRange();

    void registerVolumeCategory(VolumeCategory category);
}
