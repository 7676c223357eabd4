// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.addon.annotation.Addon.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.*;
import su.plo.voice.api.addon.AddonLoaderScope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {
    String id();

    String name() default "";

    AddonLoaderScope scope() default AddonLoaderScope.ANY;

    String version();

    String[] authors();
}
