// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.VoicechatConnection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    boolean isConnected();

    ServerPlayer getPlayer();
}
