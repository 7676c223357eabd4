// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.core.animatable.model.CoreGeoBone.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    float getRotX();

    float getRotY();

    float getRotZ();

    float getPosX();

    float getPosY();

    float getPosZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setRotX(float rotX);

    void setRotY(float rotY);

    void setRotZ(float rotZ);

    void setPosX(float posX);

    void setPosY(float posY);

    void setPosZ(float posZ);

    void setScaleX(float scaleX);

    void setScaleY(float scaleY);

    void setScaleZ(float scaleZ);
}
