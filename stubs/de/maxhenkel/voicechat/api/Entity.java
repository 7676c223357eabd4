// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.Entity.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Entity {
    UUID getUuid();

    Object getEntity();

    Position getPosition();
}
