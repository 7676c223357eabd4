// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.events.ServerEvent.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public interface ServerEvent extends Event {
    VoicechatServerApi getVoicechat();
}
