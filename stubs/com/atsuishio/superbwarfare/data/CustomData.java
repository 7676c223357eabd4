// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.CustomData (data-pack maps: guns, drone attachments).
package com.atsuishio.superbwarfare.data;

import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CustomData {
    public static final Map<String, DroneAttachmentData> DRONE_ATTACHMENT = new HashMap<>();
    public static final Map<String, JsonObject> GUN_DATA = new HashMap<>();

    // SuperbWarfare's data/superbwarfare/drone_attachments/c4.json, keyed by its item.
    static {
        DroneAttachmentData c4 = new Gson().fromJson("{\"Item\": \"superbwarfare:c4_bomb\", \"Entity\": \"superbwarfare:c4\", "
                + "\"HitDamage\": 150, \"ExplosionDamage\": 300, \"ExplosionRadius\": 10}", DroneAttachmentData.class);
        DRONE_ATTACHMENT.put(c4.itemID, c4);
    }

    public static JsonObject gun(String id) {
        return GUN_DATA.computeIfAbsent(id, CustomData::load);
    }

    private static JsonObject load(String id) {
        String[] p = id.split(":", 2);
        if (p.length == 2) {
            for (String f : new String[]{"data/%s/sbw/guns/%s.json", "data/%s/superbwarfare/guns/%s.json", "data/%s/guns/%s.json"}) {
                try (InputStream in = CustomData.class.getClassLoader().getResourceAsStream(String.format(f, p[0], p[1]))) {
                    if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception ignored) {
                }
            }
        }
        return new JsonObject();
    }
}
