// Stand-in for Minecraft 1.20.1 (Forge): net.minecraft.client.renderer.ShaderInstance (reads the uniforms of shaders/core/<name>.json).
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public final ResourceLocation name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        ResourceLocation json = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        var res = provider.m_213713_(json).orElseThrow(() -> new FileNotFoundException(json.toString()));
        try (Reader in = new InputStreamReader(res.m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
            if (o.has("uniforms")) {
                for (JsonElement e : o.getAsJsonArray("uniforms")) {
                    JsonObject u = e.getAsJsonObject();
                    String n = u.get("name").getAsString();
                    // Only each uniform's name and count are read; Minecraft also reads types and
                    // values and compiles the shader programs.
                    uniforms.put(n, new Uniform(n, u.has("count") ? u.get("count").getAsInt() : 1));
                }
            }
        }
    }

    public Uniform m_173348_(String name) {
        return uniforms.get(name);
    }
}
