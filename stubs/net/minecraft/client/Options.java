// Stand-in for Minecraft 1.20.1: net.minecraft.client.Options.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public int m_193772_() {
        return renderDistance.m_231551_();
    }

    public float m_92141_(float defaultOpacity) {
        return defaultOpacity;
    }
}
