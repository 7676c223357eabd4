// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.ParticleTool (explosion particle sizes).
package com.atsuishio.superbwarfare.tools;

public class ParticleTool {
    public enum ParticleType { SMALL, MEDIUM, HUGE, GIANT }
}
