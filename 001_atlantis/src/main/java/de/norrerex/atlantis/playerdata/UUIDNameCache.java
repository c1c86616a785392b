package de.norrerex.atlantis.playerdata;

import com.google.common.collect.Maps;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.datatypes.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.world.entity.player.Player;

/**
 * Persists the name-to-UUID map. The inverse is transient and rebuilt from it in memory.
 */
@AtlantisConfig(modID = "atlantis", path = "uuids.json")
public class UUIDNameCache implements Configuration {

    private Map<String, UUID> map = Maps.newHashMap();
    private transient Map<UUID, String> inverse = Maps.newHashMap();

    private static void invert() {
        UUIDNameCache instance = get();
        // The inverse is rebuilt only when the sizes differ; add keeps it in step otherwise.
        if(instance.map.size() != instance.inverse.size()) {
            Map<UUID, String> inverse = new HashMap<>(instance.map.size());
            for(Map.Entry<String, UUID> entry : instance.map.entrySet()) {
                inverse.put(entry.getValue(), entry.getKey());
            }

            instance.inverse = inverse;
        }
    }

    private static UUIDNameCache get() {
        return Atlantis.CONFIG.get(UUIDNameCache.class);
    }

    private static void write() {
        Atlantis.CONFIG.save(UUIDNameCache.class);
    }

    public static void add(Player player) {
        add(player.m_7755_().getString(), player.m_20148_());
    }

    public static void add(String name, UUID uuid) {
        if(name.isEmpty() || name.equalsIgnoreCase(uuid.toString())) {
            //Skip empty names and names that are just the UUID
            return;
        }

        // A UUID keeps only its current name. Writes only when another name of the UUID is dropped
        // or the stored UUID for this exact, case-sensitive name changes.
        boolean renamed = get().map.entrySet().removeIf(entry -> entry.getValue().equals(uuid) && !entry.getKey().equals(name));
        if(renamed || !uuid.equals(get(name))) {
            get().map.put(name, uuid);
            get().inverse.put(uuid, name);
            // Saved before the inverse is rebuilt.
            write();
            invert();
        }
    }

    public static UUID get(String name) {
        invert();
        // An unknown name returns Util.f_137441_, never null.
        return get().map.getOrDefault(name, Util.f_137441_);
    }

    public static String get(UUID uuid) {
        invert();
        // An unknown UUID returns an empty string.
        return get().inverse.getOrDefault(uuid, "");
    }

}
