// Stand-in for Minecraft 1.20.1: net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;
public class ResourceLocation {
    private final String namespace, path;
    public ResourceLocation(String ns, String path) {
        // An empty namespace throws here, where the game falls back to minecraft; the game also
        // throws ResourceLocationException, not IllegalArgumentException.
        if (ns.isEmpty() || !ns.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + ns + ":" + path);
        if (!path.matches("[a-z0-9/._-]*")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + ns + ":" + path);
        this.namespace = ns; this.path = path;
    }
    public ResourceLocation(String s) { this(s.indexOf(':') > 0 ? s.substring(0, s.indexOf(':')) : "minecraft", s.substring(s.indexOf(':') + 1)); }
    public static ResourceLocation m_135820_(String s) { try { return new ResourceLocation(s); } catch (RuntimeException e) { return null; } }
    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    public String toString() { return namespace + ":" + path; }
}
