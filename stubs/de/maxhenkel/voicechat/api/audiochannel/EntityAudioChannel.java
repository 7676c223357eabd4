// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Entity;

public interface EntityAudioChannel extends AudioChannel {
    void updateEntity(Entity entity);

    void setDistance(float distance);
}
