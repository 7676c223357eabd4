// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.addon.AddonInitializer.
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();
}
