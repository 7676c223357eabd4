// Stand-in for Minecraft 1.20.1: net.minecraft.util.RandomSource.
package net.minecraft.util;
import java.util.Random;
public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int m_188502_() { return r.nextInt(); }
            public int m_188503_(int n) { return r.nextInt(n); }
            public long m_188505_() { return r.nextLong(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
        };
    }
    int m_188502_();
    int m_188503_(int n);
    long m_188505_();
    float m_188501_();
    double m_188500_();
    default double m_216328_(double mean, double spread) { return mean + spread * (m_188500_() - m_188500_()); }
}
