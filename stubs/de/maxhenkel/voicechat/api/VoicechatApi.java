// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.VoicechatApi.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.*;

public interface VoicechatApi {
    OpusEncoder createEncoder();

    OpusEncoder createEncoder(OpusEncoderMode mode);

    OpusDecoder createDecoder();

    Entity fromEntity(Object entity);

    ServerLevel fromServerLevel(Object serverLevel);

    Position createPosition(double x, double y, double z);

    VolumeCategory.Builder volumeCategoryBuilder();
}
