// Stand-in for the launcher's Mixin start (ModLauncher + MixinBootstrap): a java agent that applies the mod's mixins.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Applies the mod's mixins through a java agent's class-file transformer instead of ModLauncher,
 * moving Mixin to its default phase by reflection at start; classes being redefined and classes
 * from the bootstrap loader are left untouched.
 */
public class MixinAgent {
    /** Targets the mixins changed, in load order; the start command reports them. */
    public static final List<String> APPLIED = new ArrayList<>();
    public static volatile boolean ready;

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Mixins.addConfiguration("sbw_ew_addon.mixins.json");
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || name == null || cls != null || name.startsWith("java/") || name.startsWith("jdk/")
                        || name.startsWith("sun/") || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                byte[] out = StandInMixinService.transformer.transformClassBytes(dotted, dotted, bytes);
                if (out == bytes) return null;
                APPLIED.add(dotted);
                return out;
            }
        });
        ready = true;
    }
}
