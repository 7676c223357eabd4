// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData.
package com.atsuishio.superbwarfare.data.drone_attachment;

public class DroneAttachmentData {
    public String displayEntity = "";
    public int count = 1;
    public boolean isKamikaze;
    public float hitDamage, explosionDamage, explosionRadius;
}
