// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData (a drone_attachments JSON entry).
package com.atsuishio.superbwarfare.data.drone_attachment;

import com.google.gson.annotations.SerializedName;

public class DroneAttachmentData {
    @SerializedName("Item")
    public String itemID = "";
    @SerializedName("Entity")
    public String displayEntity = "";
    @SerializedName("Count")
    public int count = 1;
    @SerializedName("IsKamikaze")
    public boolean isKamikaze = true;
    @SerializedName("HitDamage")
    public float hitDamage;
    @SerializedName("ExplosionDamage")
    public float explosionDamage;
    @SerializedName("ExplosionRadius")
    public float explosionRadius;
}
