// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.ServerLevel.
package de.maxhenkel.voicechat.api;

public interface ServerLevel {
    Object getServerLevel();
}
