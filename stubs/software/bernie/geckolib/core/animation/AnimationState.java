// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.core.animation.AnimationState.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final float partialTick;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        // Only partialTick is kept; GeckoLib also stores the other arguments.
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
