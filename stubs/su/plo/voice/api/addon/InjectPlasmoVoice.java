// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.addon.InjectPlasmoVoice.
package su.plo.voice.api.addon;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectPlasmoVoice {
}
