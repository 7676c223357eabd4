// Stand-in for GeckoLib 4 (1.20.1): software.bernie.geckolib.model.GeoModel.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final List<String> boneNames = new ArrayList<>();
    private ResourceLocation activeModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        ResourceLocation model = getModelResource(animatable);
        if (!model.equals(activeModel)) {
            // The model file is read straight from the classpath here, where GeckoLib takes it
            // from its baked-model cache.
            String path = "assets/" + model.m_135827_() + "/" + model.m_135815_();
            boneNames.clear();
            try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Unable to find model " + model);
                for (JsonElement g : JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonArray("minecraft:geometry"))
                    for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bones"))
                        boneNames.add(b.getAsJsonObject().get("name").getAsString());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            activeModel = model;
            processor.getRegisteredBones().clear();
        }
        // Only bones are registered here; GeckoLib also ticks the animatable's animation
        // controllers before calling setCustomAnimations.
        for (String n : boneNames) processor.registerGeoBone(new GeoBone(n));
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
