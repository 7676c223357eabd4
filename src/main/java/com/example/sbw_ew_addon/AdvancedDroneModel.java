/*
 * Chooses the GeckoLib resources for the drone and turns its four rotor bones by hand each frame.
 * The geometry file depends on hasQuadProps, while the texture and animation files are shared by
 * both variants. After the base animations run, setCustomAnimations spins wingFL, wingFR, wingBL
 * and wingBR at a rate that grows with getVisualPower, and widens them in X and Z for the quad
 * variant.
 */
package com.example.sbw_ew_addon;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AdvancedDroneModel extends GeoModel<AdvancedDroneEntity> {

    @Override
    public ResourceLocation getModelResource(AdvancedDroneEntity animatable) {
        if (animatable.hasQuadProps()) {
            return new ResourceLocation("sbw_ew_addon", "geo/advanced_drone_quad.geo.json");
        }
        return new ResourceLocation("sbw_ew_addon", "geo/advanced_drone.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AdvancedDroneEntity animatable) {
        return new ResourceLocation("sbw_ew_addon", "textures/entity/advanced_drone.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AdvancedDroneEntity animatable) {
        return new ResourceLocation("sbw_ew_addon", "animations/advanced_drone.animation.json");
    }

    @Override
    public void setCustomAnimations(AdvancedDroneEntity animatable, long instanceId, AnimationState<AdvancedDroneEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        boolean quad = animatable.hasQuadProps();
        float p = animatable.getVisualPower();
        // At or below 0.02 power the rotors keep the base animation, except on the quad variant,
        // which still needs its wider scale and is held at zero spin.
        if (p > 0.02F) {
            float base = quad ? 0.55F : 0.4F;
            // Spin per tick rises with power; for example, a plain drone at power 0.5 gets 0.4 +
            // 0.5 × 12 = 6.4, and a quad drone gets 0.55 + 6.0 = 6.55.
            float speed = base + p * 12.0F;
            // Age plus the partial tick keeps the spin smooth between ticks; the angle is not
            // wrapped and keeps growing with age.
            float wingRot = (animatable.f_19797_ + animationState.getPartialTick()) * speed;
            CoreGeoBone fl = getAnimationProcessor().getBone("wingFL");
            CoreGeoBone fr = getAnimationProcessor().getBone("wingFR");
            CoreGeoBone bl = getAnimationProcessor().getBone("wingBL");
            CoreGeoBone br = getAnimationProcessor().getBone("wingBR");
            float diameterScale = quad ? 1.55F : 1.0F;
            scaleWing(fl, diameterScale, wingRot);
            scaleWing(fr, diameterScale, wingRot);
            scaleWing(bl, diameterScale, wingRot);
            scaleWing(br, diameterScale, wingRot);
        } else if (quad) {
            float diameterScale = 1.55F;
            scaleWing(getAnimationProcessor().getBone("wingFL"), diameterScale, 0.0F);
            scaleWing(getAnimationProcessor().getBone("wingFR"), diameterScale, 0.0F);
            scaleWing(getAnimationProcessor().getBone("wingBL"), diameterScale, 0.0F);
            scaleWing(getAnimationProcessor().getBone("wingBR"), diameterScale, 0.0F);
        }
    }

    /**
     * A missing bone is skipped, so a geometry without one of the four wings still renders. Y
     * scale is left alone, so a rotor gets wider but not thicker.
     */
    private static void scaleWing(CoreGeoBone b, float scale, float rotY) {
        if (b == null) {
            return;
        }
        b.setRotY(rotY);
        b.setScaleX(scale);
        b.setScaleZ(scale);
    }
}
