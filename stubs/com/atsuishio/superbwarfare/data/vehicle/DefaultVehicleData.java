// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData (computed vehicle properties).
package com.atsuishio.superbwarfare.data.vehicle;

public class DefaultVehicleData {
    public float maxHealth = 5;
    public double gravity = 0.06;

    public double getGravity() {
        return gravity;
    }
}
