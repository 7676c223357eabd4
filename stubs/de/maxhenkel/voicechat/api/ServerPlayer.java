// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.ServerPlayer.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer extends Player {
}
