// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.Player.
package de.maxhenkel.voicechat.api;

public interface Player extends Entity {
    Object getPlayer();
}
