// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.packets.Packet.
package de.maxhenkel.voicechat.api.packets;

public interface Packet {
}
