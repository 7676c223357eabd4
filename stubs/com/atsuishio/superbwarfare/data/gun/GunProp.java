// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.data.gun.GunProp (gun data keys with defaults).
package com.atsuishio.superbwarfare.data.gun;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class GunProp<T> {
    public static final GunProp<Integer> SEEK_TIME = new GunProp<>(20, JsonElement::getAsInt, "SeekTime");
    public static final GunProp<Integer> MAGAZINE = new GunProp<>(1, JsonElement::getAsInt, "Magazine");
    public static final GunProp<Double> SEEK_RANGE = new GunProp<>(64.0, JsonElement::getAsDouble, "SeekRange");
    public static final GunProp<Double> SEEK_ANGLE = new GunProp<>(20.0, JsonElement::getAsDouble, "SeekAngle");
    public static final GunProp<Double> VELOCITY = new GunProp<>(3.0, JsonElement::getAsDouble, "Velocity");
    public static final GunProp<List<AmmoConsumer>> AMMO_CONSUMER = new GunProp<>(List.of(), AmmoConsumer::parse, "AmmoType", "AmmoConsumer");

    public final String[] names;
    final T defaultValue;
    final Function<JsonElement, T> parser;
    final Map<JsonElement, T> parsed = new HashMap<>();

    private GunProp(T defaultValue, Function<JsonElement, T> parser, String... names) {
        this.names = names;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }
}
