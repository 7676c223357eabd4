// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.opus.OpusEncoderMode.
package de.maxhenkel.voicechat.api.opus;

public enum OpusEncoderMode {
    VOIP, AUDIO, RESTRICTED_LOWDELAY
}
