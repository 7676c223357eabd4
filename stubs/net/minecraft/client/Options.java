// Stand-in for Minecraft 1.20.1: net.minecraft.client.Options.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92085_ = key("key.forward", 87), f_92086_ = key("key.left", 65), f_92087_ = key("key.back", 83),
            f_92088_ = key("key.right", 68), f_92089_ = key("key.jump", 32), f_92090_ = key("key.sneak", 340);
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

    /**
     * Ignores any server-set limit, which the game applies.
     */
    public int m_193772_() {
        return renderDistance.m_231551_();
    }

    /**
     * Always returns the argument; the game may return the configured text background opacity
     * instead.
     */
    public float m_92141_(float defaultOpacity) {
        return defaultOpacity;
    }

    private static KeyMapping key(String name, int key) {
        return new KeyMapping(name, com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, key, "key.categories.movement");
    }
}
