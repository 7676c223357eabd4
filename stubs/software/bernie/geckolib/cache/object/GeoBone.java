// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.cache.object.GeoBone.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
    private final String name;
    private float rotY, scaleX = 1, scaleZ = 1;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getRotY() {
        return rotY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setRotY(float v) {
        rotY = v;
    }

    public void setScaleX(float v) {
        scaleX = v;
    }

    /**
     * scaleZ is only stored: this stub has no getScaleZ, which GeckoLib's GeoBone provides.
     */
    public void setScaleZ(float v) {
        scaleZ = v;
    }
}
