// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.addon.AddonLoaderScope.
package su.plo.voice.api.addon;

public enum AddonLoaderScope {
    CLIENT, SERVER, PROXY, ANY_SERVER, ANY
}
