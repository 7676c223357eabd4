// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.core.animatable.model.CoreGeoBone.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    float getRotY();

    float getScaleX();

    void setRotY(float rotY);

    void setScaleX(float scaleX);

    void setScaleZ(float scaleZ);
}
