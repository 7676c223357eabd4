// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.core.animation.AnimationProcessor.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public void registerGeoBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }
}
