/*
 * Adds radio degradation to Opus voice frames: processFrame decodes a mic frame, mixes a muffled,
 * gain-scaled voice with hiss, crackle and a mid-frame dropout, then re-encodes it. Tables indexed
 * by the absolute frequency difference 0–10 set each effect, and the jam level rebWhite can raise
 * them. Codecs, noise seed and filter memories live in one StreamState per burstKey in STREAMS, so
 * consecutive frames of a stream continue the same noise and filtering. Codec work runs under
 * CODEC_LOCK, and when decoding is not possible or fails, frames fall back to noise-only output or
 * the untouched input.
 */
package com.example.sbw_ew_addon;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Voice‑chat Opus noise synthesis for SVC radios.
 */
public final class RadioNoise {

    /** 20ms mono frame @48kHz. */
    public static final int FRAME_SAMPLES = 960;

    /**
     * Voice level per detune step, indexed by absolute frequency difference; step 5 scales speech
     * to 0.40 and step 10 to 0.02.
     */
    private static final float[] VOICE_GAIN = {
            1.00F, 0.96F, 0.82F, 0.68F, 0.54F, 0.40F, 0.28F, 0.18F, 0.10F, 0.05F, 0.02F
    };

    /** Static noise gain per frequency detune step. */
    private static final float[] NOISE_GAIN = {
            0.00F, 0.04F, 0.14F, 0.26F, 0.38F, 0.52F, 0.64F, 0.76F, 0.86F, 0.94F, 1.00F
    };

    /**
     * Muffle amount per detune step; mix turns it into the coefficient of the voice low-pass
     * filter.
     */
    private static final float[] MUFFLE = {
            0.00F, 0.05F, 0.14F, 0.24F, 0.36F, 0.48F, 0.60F, 0.72F, 0.82F, 0.90F, 0.96F
    };

    /**
     * Per-sample chance of a crackle per detune step; mix compares it with a 0–1 random draw, so
     * 0.0110 at step 5 fires on about 1.1% of samples, roughly 10 per 960-sample frame.
     */
    private static final float[] CRACKLE = {
            0.00F, 0.0003F, 0.0015F, 0.0035F, 0.0065F, 0.0110F, 0.0170F, 0.0250F, 0.0350F, 0.0480F, 0.0620F
    };

    /** Fraction of a frame that is gated out per detune step — radio “cuts” mid‑word. */
    private static final float[] DROPOUT = {
            0.00F, 0.00F, 0.03F, 0.07F, 0.12F, 0.20F, 0.30F, 0.42F, 0.55F, 0.70F, 0.84F
    };

    /**
     * Shared by every stream: codec creation, decode, mix and encode in processFrame all run
     * inside it, so only one frame is processed at a time.
     */
    private static final Object CODEC_LOCK = new Object();
    /**
     * Keyed by burstKey; an entry is created on a stream's first codec-bound frame and is removed
     * only by cleanupIdleStreams.
     */
    private static final ConcurrentHashMap<Long, StreamState> STREAMS = new ConcurrentHashMap<>();
    /**
     * A stream unused for more than this many milliseconds has its codecs closed and its entry
     * removed when a cleanup scan runs.
     */
    private static final long STREAM_IDLE_MS = 20000L;

    /** White noise level — tracks mic level above a static floor, up to a peak cap. */
    private static final float NOISE_PEAK_CAP = 0.34F;
    /**
     * Lowest value noiseAmpForMic can give: the static level heard with a silent mic.
     */
    private static final float NOISE_FLOOR = 0.07F;

    /**
     * Per-stream memory carried from frame to frame: the codec pair, the xorshift seed, and the
     * pink and low-pass filter states. Saving these lets noise and filtering continue across frame
     * boundaries without clicks.
     */
    private static final class StreamState {
        OpusEncoder encoder;
        OpusDecoder decoder;
        long noiseSeed;
        float pinkState;
        float muffleState;
        /** Smoothed mic RMS (0–1) — static grows as talking gets louder over the radio. */
        float smoothedMicLevel = 0.10F;
        /**
         * Set on each codec-bound processFrame call and compared with the current time by
         * cleanupIdleStreams.
         */
        long lastUsedMs;

        StreamState(long seed) {
            // Different burst keys give different starting seeds, so separate streams produce
            // different noise sequences.
            this.noiseSeed = 0xC0FFEE5L ^ seed;
        }
    }

    /**
     * Static utility; never instantiated.
     */
    private RadioNoise() {
    }

    /**
     * Noise scale (0 = clean, 1 = full whiteout) for a frequency detune.
     * Returns -1 when the call should never connect.
     */
    public static float noiseIntensity(int freqDiff) {
        // The sign of the detune is ignored. Beyond 10 steps the result is the -1 marker; for
        // example, ±3 gives 0.26.
        int d = Math.abs(freqDiff);
        if (d <= 0) {
            return 0F;
        }
        if (d > 10) {
            return -1F;
        }
        return NOISE_GAIN[Math.min(d, NOISE_GAIN.length - 1)];
    }

    /**
     * Voice scale for a detune: 1.00 when exactly tuned, 0.02 at 10 steps and 0 beyond that.
     */
    public static float voiceGain(int freqDiff) {
        int d = Math.abs(freqDiff);
        if (d > 10) {
            return 0F;
        }
        return VOICE_GAIN[Math.min(d, VOICE_GAIN.length - 1)];
    }

    /**
     * Beyond 10 steps the result is 1, which is the fully muffled end of the table.
     */
    public static float muffleAmount(int freqDiff) {
        int d = Math.abs(freqDiff);
        if (d > 10) {
            return 1F;
        }
        return MUFFLE[Math.min(d, MUFFLE.length - 1)];
    }

    /**
     * Absolute channel distance, so argument order does not matter: 105 and 102 give 3.
     */
    public static int freqDiff(int tx, int rx) {
        return Math.abs(tx - rx);
    }

    /**
     * Process one Opus frame.
     *
     * @param voiceOpus player mic frame.
     * @return frame to forward, or null if the link is blocked entirely.
     */
    @Nullable
    public static byte[] processFrame(
            @Nullable VoicechatApi api,
            byte[] voiceOpus,
            int freqDiff,
            RandomSource rng,
            long burstKey
    ) {
        // Same as the six-argument form with no jamming (rebWhite 0).
        return processFrame(api, voiceOpus, freqDiff, rng, burstKey, 0F);
    }

    /**
     * Returns null when the detune is beyond 10 steps and passes a clean link through unchanged.
     * Otherwise it decodes the frame, mixes in the effects and re-encodes it. When the codec is
     * missing or decoding gives nothing or throws, it sends noise only if the voice would be
     * nearly inaudible, and otherwise the original frame.
     */
    @Nullable
    public static byte[] processFrame(
            @Nullable VoicechatApi api,
            byte[] voiceOpus,
            int freqDiff,
            RandomSource rng,
            long burstKey,
            float rebWhite
    ) {
        int abs = Math.abs(freqDiff);
        if (abs > 10) {
            return null;
        }

        rebWhite = Mth.m_14036_(rebWhite, 0F, 1F);
        // Exact tune with negligible jamming: return the original bytes without creating a stream
        // or touching a codec.
        if (abs == 0 && rebWhite < 0.02F) {
            return voiceOpus;
        }

        // Without the voice-chat API no codec can be made, so jamming of 0.5 or more blocks the
        // link and lighter jamming passes the frame through.
        if (api == null) {
            return rebWhite >= 0.5F ? null : voiceOpus;
        }

        // The stream is fetched before the full-jam branch so that branch also has a codec and
        // seed. Its timestamp is refreshed on every call that reaches here.
        StreamState st = STREAMS.computeIfAbsent(burstKey, StreamState::new);
        st.lastUsedMs = System.currentTimeMillis();

        // Near-total jamming (0.95 or more) drops the voice without decoding it and sends white
        // noise sized from the last smoothed mic level.
        if (rebWhite >= 0.95F) {
            synchronized (CODEC_LOCK) {
                if (!ensureCodec(api, st)) {
                    return null;
                }
                float guardNoise = noiseAmpForMic(st.smoothedMicLevel);
                return encodeNoiseOnly(st, rng, guardNoise, true);
            }
        }

        // Each effect takes the stronger of the detune table and the jam level. For example, abs 2
        // with rebWhite 0.4 gives vg 0.82*0.6=0.492, ng max(0.14,0.4)=0.4, mf max(0.14,0.34)=0.34,
        // cr 0.0015+0.008=0.0095 and dr max(0.03,0.14)=0.14.
        float vg = voiceGain(abs) * (1F - rebWhite);
        float ng = Math.max(noiseIntensity(abs) < 0F ? 0F : noiseIntensity(abs), rebWhite);
        float mf = Math.max(muffleAmount(abs), rebWhite * 0.85F);
        float cr = CRACKLE[Math.min(abs, CRACKLE.length - 1)] + rebWhite * 0.02F;
        float dr = Math.max(DROPOUT[Math.min(abs, DROPOUT.length - 1)], rebWhite * 0.35F);

        if (ng < 0.03F && mf < 0.08F && dr <= 0F && rebWhite < 0.02F) {
            return voiceOpus;
        }

        // The lock also covers mix, which rewrites the stream's seed and filter state.
        synchronized (CODEC_LOCK) {
            if (!ensureCodec(api, st)) {
                // If codecs cannot be made, nearly silent voice (vg under 0.05) becomes noise
                // instead. encodeNoiseOnly needs an open encoder, so that path can yield null and
                // block the frame.
                if (vg < 0.05F) {
                    float guardNoise = noiseAmpForMic(st.smoothedMicLevel);
                    // Noise level is the mic-based guard level scaled by ng, but never below 35%
                    // of it. It is white noise when jamming is above 0.4, and pink noise
                    // otherwise.
                    return encodeNoiseOnly(st, rng, guardNoise * Math.max(0.35F, ng), rebWhite > 0.4F);
                }
                return voiceOpus;
            }
            try {
                short[] pcm = st.decoder.decode(voiceOpus);
                // An empty decode is handled the same way as a missing codec.
                if (pcm == null || pcm.length == 0) {
                    if (vg < 0.05F) {
                        float guardNoise = noiseAmpForMic(st.smoothedMicLevel);
                        return encodeNoiseOnly(st, rng, guardNoise * Math.max(0.35F, ng), rebWhite > 0.4F);
                    }
                    return voiceOpus;
                }

                // The mic level is updated before mixing, so this frame's loudness already raises
                // its own hiss.
                float micRms = updateMicLevel(st, pcm);
                short[] out = mix(st, pcm, vg, ng, mf, cr, dr, rng, burstKey, rebWhite, micRms);
                // Passes the stream's fresh timestamp as the current time; cleanupIdleStreams
                // decides whether to scan at all.
                cleanupIdleStreams(st.lastUsedMs);
                return st.encoder.encode(out);
            } catch (Throwable t) {
                // On any exception, the cut-off for choosing noise is higher (0.18). For example,
                // step 8 without jamming (vg 0.10) gets noise, while step 7 (0.18) gets the raw
                // frame.
                if (vg < 0.18F) {
                    float guardNoise = noiseAmpForMic(st.smoothedMicLevel);
                    return encodeNoiseOnly(st, rng, guardNoise * Math.max(0.35F, ng), rebWhite > 0.4F);
                }
                return voiceOpus;
            }
        }
    }

    /**
     * Example: a mic RMS of 0.10 gives 0.07+0.115=0.185 before the NOISE_FLOOR and NOISE_PEAK_CAP
     * bounds are applied.
     */
    private static float noiseAmpForMic(float micRms) {
        // Static floor on the radio, plus peaks with mic volume.
        return Mth.m_14036_(NOISE_FLOOR + micRms * 1.15F, NOISE_FLOOR, NOISE_PEAK_CAP);
    }

    /**
     * Computes the RMS of the frame with samples scaled to −1..1, then blends it into a running
     * average that keeps 82% of the old level. For example, an old level of 0.10 and a frame RMS
     * of 0.30 give 0.082+0.054=0.136.
     */
    private static float updateMicLevel(StreamState st, short[] pcm) {
        double acc = 0D;
        for (short s : pcm) {
            float v = s / 32768F;
            acc += v * v;
        }
        // Math.max avoids dividing by zero for an empty array.
        float rms = (float) Math.sqrt(acc / Math.max(1, pcm.length));
        st.smoothedMicLevel = st.smoothedMicLevel * 0.82F + rms * 0.18F;
        return st.smoothedMicLevel;
    }

    /**
     * Folds the two halves of the sender UUID together, then combines the result with the
     * listener's hashCode in a 31-based hash; a null listener contributes 0. Pairs that produce
     * the same key share one StreamState.
     */
    public static long burstKey(UUID sender, Object listener) {
        long a = sender.getMostSignificantBits() ^ sender.getLeastSignificantBits();
        int b = listener == null ? 0 : listener.hashCode();
        return a * 31L + b;
    }

    /**
     * Reuses the stream's codecs while both are open. Otherwise it creates new ones, trying VOIP
     * mode first and the default encoder if that gives null. The fields are assigned only when
     * both codecs exist, and any exception is logged and reported as false.
     */
    private static boolean ensureCodec(VoicechatApi api, StreamState st) {
        if (st.encoder != null && st.decoder != null && !st.encoder.isClosed() && !st.decoder.isClosed()) {
            return true;
        }
        try {
            OpusEncoder enc = api.createEncoder(OpusEncoderMode.VOIP);
            if (enc == null) {
                enc = api.createEncoder();
            }
            OpusDecoder dec = api.createDecoder();
            if (enc == null || dec == null) {
                return false;
            }
            st.encoder = enc;
            st.decoder = dec;
            return true;
        } catch (Throwable t) {
            System.err.println("[SbwEwAddon-SVC] Noise codec failed: " + t.getMessage());
            return false;
        }
    }

    /**
     * Makes one pass over the decoded frame, per sample advancing a xorshift generator, low-pass
     * filtering the voice, applying the dropout gate and gains, then adding hiss and occasional
     * crackle. The seed, pink and low-pass states are written back at the end so the next frame
     * continues from them.
     */
    private static short[] mix(
            StreamState st,
            short[] voice,
            float voiceGain,
            float noiseTarget01,
            float muffle,
            float crackleRate,
            float dropoutFrac,
            RandomSource rng,
            long burstKey,
            float rebWhite,
            float micLevel
    ) {
        int n = voice.length;
        short[] out = new short[n];
        int gateStart = -1;
        int gateEnd = -1;
        // The dropout window is at least 48 samples long; for example, 960 samples at 0.14 give
        // 134. Its start is hashed from burstKey and the stream seed, which changes every frame,
        // so the cut lands in a different place each frame.
        if (dropoutFrac > 0.01F) {
            int gateLen = Math.max(48, (int) (n * dropoutFrac));
            long h = (burstKey ^ (st.noiseSeed * 0x9E3779B97F4A7C15L)) & 0x7FFFFFFFL;
            gateStart = (int) (h % Math.max(1, n - gateLen));
            gateEnd = gateStart + gateLen;
        }

        // The filter below moves lp toward each dry sample by lpAlpha of the gap, so a smaller
        // lpAlpha smooths the voice more.
        float lpAlpha = Mth.m_14179_(muffle, 1F, 0.08F);
        float lp = st.muffleState;
        float pink = st.pinkState;
        // The stored seed is mixed with a fresh value from rng, so each frame's noise differs even
        // when the stream state repeats.
        long s = st.noiseSeed ^ (rng.m_188505_() * 0x9E3779B97F4A7C15L);

        // rf is the stronger of the jam level and the detune noise. It sets the pink-filter
        // weights, the hiss level and how much the voice is ducked, by up to 35%.
        float rf = Mth.m_14036_(Math.max(rebWhite, noiseTarget01), 0F, 1F);
        float pinkMix = Mth.m_14179_(rf, 0.88F, 0.35F);
        float whiteMix = Mth.m_14179_(rf, 0.14F, 0.78F);
        float qualityNoiseAmp = noiseAmpForMic(micLevel);
        float noiseAmp = qualityNoiseAmp * Mth.m_14179_(rf, 1.05F, 1.55F);

        for (int i = 0; i < n; i++) {
            // Xorshift step with shifts 13, 7 and 17, advancing the 64-bit state once per sample.
            s ^= (s << 13);
            s ^= (s >>> 7);
            s ^= (s << 17);
            float dry = voice[i] / 32768F;

            lp += lpAlpha * (dry - lp);
            float g = 1F;
            // Inside the gate, gain starts at 0.15, drops to 0.05 for the middle 70% of the
            // window, and follows a cosine curve near both edges. For example, t=0.1 gives
            // 0.15+0.85*0.0955≈0.23.
            if (gateStart >= 0 && i >= gateStart && i < gateEnd) {
                float t = (i - gateStart) / (float) Math.max(1, (gateEnd - gateStart));
                g = 0.15F + 0.85F * (0.5F - 0.5F * (float) Math.cos(t * Math.PI * 2D));
                if (t > 0.15F && t < 0.85F) {
                    g = 0.05F;
                }
            }

            float voiceOut = lp * voiceGain * g * (1F - rf * 0.35F);

            // Takes 16 bits of the state as a white sample in the range −1 to just under 1; pink
            // is a leaky running sum of these samples.
            float white = ((s >> 16) & 0xFFFF) / 32768F - 1F;
            pink = pink * pinkMix + white * whiteMix;

            // Above a noise level of 0.35, the bed shifts from pink toward white. At rf 0.5, for
            // example, the white weight is 0.575 and the pink weight is 0.475.
            float noiseSig = rf > 0.35F
                    ? (white * (0.35F + rf * 0.45F) + pink * (0.65F - rf * 0.35F))
                    : pink;
            // Static bed scaled by the noise target.
            float hiss = noiseSig * noiseAmp * Mth.m_14036_(noiseTarget01, 0F, 1F);

            float crackle = 0F;
            if (crackleRate > 0F) {
                // A different 16-bit slice of the same state decides whether a crackle fires, so
                // the decision is independent of the white sample value that the crackle reuses.
                float r = ((s >>> 32) & 0xFFFF) / 65535F;
                if (r < crackleRate) {
                    crackle = white * qualityNoiseAmp * 0.55F * (0.35F + noiseTarget01 * 0.65F);
                }
            }

            float mix = voiceOut + hiss + crackle;
            out[i] = (short) Mth.m_14045_((int) (mix * 32767F), -32768, 32767);
        }

        // Saves the generator and filter states for the next frame of this stream.
        st.noiseSeed = s;
        st.pinkState = pink;
        st.muffleState = lp;
        return out;
    }

    /**
     * Pink-noise form of the overload below.
     */
    @Nullable
    private static byte[] encodeNoiseOnly(StreamState st, RandomSource rng, float noiseAmp01) {
        return encodeNoiseOnly(st, rng, noiseAmp01, false);
    }

    /**
     * Encodes one 960-sample frame of noise with no voice, or returns null if the encoder is
     * missing or closed or encoding throws. With pureWhite it uses raw xorshift samples; otherwise
     * it uses a pink-filtered version at 75% amplitude and saves that filter state. The seed
     * advances in both cases.
     */
    @Nullable
    private static byte[] encodeNoiseOnly(StreamState st, RandomSource rng, float noiseAmp01, boolean pureWhite) {
        if (st.encoder == null || st.encoder.isClosed()) {
            return null;
        }
        try {
            short[] out = new short[FRAME_SAMPLES];
            float pink = st.pinkState;
            long s = st.noiseSeed ^ rng.m_188505_();
            float amp = Mth.m_14036_(noiseAmp01, 0.035F, NOISE_PEAK_CAP);
            if (!pureWhite) {
                amp *= 0.75F;
            }

            for (int i = 0; i < out.length; i++) {
                s ^= (s << 13);
                s ^= (s >>> 7);
                s ^= (s << 17);
                float white = ((s >> 16) & 0xFFFF) / 32768F - 1F;
                if (pureWhite) {
                    out[i] = (short) (white * amp * 32767F);
                } else {
                    pink = pink * 0.92F + white * 0.08F;
                    out[i] = (short) (pink * amp * 32767F);
                }
            }
            st.noiseSeed = s;
            if (!pureWhite) {
                st.pinkState = pink;
            }
            return st.encoder.encode(out);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Scans only when the timestamp is a multiple of 2048 and at least 8 streams exist. Each
     * stream idle longer than STREAM_IDLE_MS has its open codecs closed and is removed; errors
     * while closing are ignored.
     */
    private static void cleanupIdleStreams(long now) {
        if ((now & 2047L) != 0L || STREAMS.size() < 8) {
            return;
        }
        STREAMS.entrySet().removeIf(e -> {
            StreamState st = e.getValue();
            if (now - st.lastUsedMs <= STREAM_IDLE_MS) {
                return false;
            }
            try {
                if (st.encoder != null && !st.encoder.isClosed()) {
                    st.encoder.close();
                }
                if (st.decoder != null && !st.decoder.isClosed()) {
                    st.decoder.close();
                }
            } catch (Throwable ignored) {
            }
            return true;
        });
    }

    /**
     * Text artifact rate for a detune: 0 at exact tune, 0.03 at one step, a quadratic curve over
     * steps 2–10, and 1 beyond that. For example, step 4 gives t=1/3 and 0.0167+0.25≈0.267; step
     * 10 gives 0.9.
     */
    public static float textArtifactRate(int freqDiff) {
        int d = Math.abs(freqDiff);
        if (d > 10) {
            return 1F;
        }
        if (d <= 1) {
            return d * 0.03F;
        }
        float t = (d - 1) / 9.0F;
        return Mth.m_14036_(t * t * 0.15F + t * 0.75F, 0F, 1F);
    }

    /**
     * Uses whichever is larger, the detune artifacts or the jam level.
     */
    public static float textArtifactRate(int freqDiff, float rebWhite) {
        return Math.max(textArtifactRate(freqDiff), Mth.m_14036_(rebWhite, 0F, 1F));
    }
}
