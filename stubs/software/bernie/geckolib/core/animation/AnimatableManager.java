// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.core.animation.AnimatableManager.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    /**
     * Holds nothing, while GeckoLib's registrar holds controllers.
     */
    public record ControllerRegistrar() {
    }
}
