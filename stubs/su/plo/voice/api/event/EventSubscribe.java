// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.event.EventSubscribe.
package su.plo.voice.api.event;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    boolean ignoreCancelled() default true;
}
