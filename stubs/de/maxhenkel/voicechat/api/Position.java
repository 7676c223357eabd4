// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.Position.
package de.maxhenkel.voicechat.api;

public interface Position {
    double getX();

    double getY();

    double getZ();
}
