/*
 * Gives one shared handle per player UUID that can be looked up from a UUID, name, Player,
 * PlayerData or existing reference, and that forwards to the name cache, the server's online
 * player, stored data, UI, messaging and sound helpers. References are kept in a static map that
 * nothing removes from, so repeated lookups for a UUID return the same Optional. Calls that need
 * the online player return null, "?", false or the overworld, or do nothing, when the player is
 * offline. TypeAdapter stores a reference in JSON as its UUID string.
 */
package de.norrerex.atlantis.util.entity;

import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.comm.MojangAPI;
import de.norrerex.atlantis.comm.Skin;
import de.norrerex.atlantis.comm.SkinQuery;
import de.norrerex.atlantis.file.AtlantisConfig;
import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.file.AtlantisData;
import de.norrerex.atlantis.file.datatypes.PlayerData;
import de.norrerex.atlantis.playerdata.UUIDNameCache;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.util.java.interfaces.ResettableLazy;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.LevelUtils;
import de.norrerex.atlantis.util.network.NetworkUtils;
import de.norrerex.atlantis.util.server.ServerUtils;
import de.norrerex.atlantis.util.text.MessageUtils;

import java.lang.reflect.Type;
import java.net.SocketAddress;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.Lazy;

public class PlayerReference {
    /**
     * The value is the reference's own optional field, so lookups hand back a shared Optional
     * rather than wrapping the reference anew.
     */
    private static final Map<UUID, Optional<PlayerReference>> REFERENCES = Maps.newHashMap();

    /**
     * Built once per instance, so optional() and getSafely return the same object every time.
     */
    private final Optional<PlayerReference> optional = Optional.of(this);
    private final Lazy<Optional<UUID>> uuid;
    private final ResettableLazy<Optional<String>> name;
    private final ResettableLazy<Optional<ServerPlayer>> entity;
    /**
     * Per-instance cache of loaded PlayerData by class, filled by data(modid, type).
     */
    private final Map<Class<?>, PlayerData> data;

    private PlayerReference(UUID uuid) {
        this.uuid = () -> Optional.of(uuid);
        this.name = () -> Optional.of(UUIDNameCache.get(uuid));
        this.entity = () -> ServerUtils.player(uuid);
        this.data = Maps.newHashMap();
    }

    /* CREATE OR REUSE */
    public static <T> Optional<PlayerReference> getSafely(T player) {
        UUID uuid;
        if (player instanceof UUID uuidPlayer) {
            uuid = uuidPlayer;
        } else if (player instanceof String namePlayer) {
            uuid = UUIDNameCache.get(namePlayer);
        } else if (player instanceof Player playerEntity) {
            uuid = playerEntity.m_20148_();
        } else {
            if (player instanceof PlayerReference referencePlayer) {
                return referencePlayer.optional();
            } else if (player instanceof PlayerData playerData) {
                uuid = playerData.getUUID();
            } else {
                return Optional.empty();
            }
        }
        // The Util.f_137441_ UUID never gets a reference; uuid() uses the same value as its
        // fallback.
        if (Util.f_137441_.equals(uuid)) return Optional.empty();
        return REFERENCES.computeIfAbsent(uuid, key -> new PlayerReference(key).optional());
    }

    public static <T> PlayerReference get(T player) {
        // Same as getSafely, but throws IllegalArgumentException when no reference can be made.
        return getSafely(player).orElseThrow(() -> new IllegalArgumentException("Cannot get player reference from " + player.toString()));
    }

    /* OPTIONAL */
    public Optional<PlayerReference> optional() {
        return optional;
    }

    @SuppressWarnings("ConstantConditions")
    public <T> boolean is(T playerLike) {
        // An Optional is unwrapped and checked recursively, with empty giving false; Player and
        // PlayerData compare by UUID, and a String compares against name().
        if (playerLike instanceof Optional) {
            return (Boolean) ((Optional) playerLike).map(this::is).orElse(false);
        } else if (playerLike instanceof PlayerReference) {
            return this.equals(playerLike);
        } else if (playerLike instanceof UUID) {
            return this.uuid().equals(playerLike);
        } else if (playerLike instanceof String) {
            // An unresolved name reads as "?", so the string "?" matches such a reference.
            return this.name().equals(playerLike);
        } else if (playerLike instanceof Player) {
            return this.uuid().equals(((Player) playerLike).m_20148_());
        } else if (playerLike instanceof PlayerData) {
            return this.uuid().equals(((PlayerData) playerLike).getUUID());
        }
        return false;
    }

    /* PLAYER METHODS (IDENTIFY / DATA) */
    public UUID uuid() {
        return uuid.get().orElse(Util.f_137441_);
    }

    public String name() {
        return name.get().orElse("?");
    }

    public Optional<ServerPlayer> entity() {
        return entity.get();
    }

    public ServerPlayer entityDirect() {
        return entity().orElse(null);
    }

    public LevelPosition position() {
        // position, entityDirect and inventory return null when the player is offline.
        return entity().map(LevelPosition::new).orElse(null);
    }

    public <T extends PlayerData> CompletableFuture<T> data(Class<T> type) {
        // Looks up the mod id for the class through AtlantisConfig.getModForClass, then uses the
        // two-argument form.
        return data(AtlantisConfig.getModForClass(type), type);
    }

    @SuppressWarnings("unchecked")
    public <T extends PlayerData> CompletableFuture<T> data(String modid, Class<T> type) {
        // A cached value comes back as an already completed future; otherwise it loads through
        // AtlantisConfigProxy and caches only a non-null result, so an empty or failed load is
        // retried on the next call. Two calls made before the first load completes both start a
        // load.
        return data.containsKey(type) ? CompletableFuture.<T>completedFuture((T) data.get(type)) : AtlantisConfigProxy.of(modid).getFor(type, uuid()).whenComplete((loaded, err) -> {
            if (loaded != null) this.data.put(type, loaded);
        });
    }

    public CompletableFuture<de.norrerex.atlantis.playerdata.PlayerData> atlantisData() {
        return AtlantisData.getPlayer(this);
    }

    /* UTILITIES */
    public ItemStack skull() {
        return AtlantisData.getSkull(uuid());
    }

    public CompletableFuture<Skin> skin() {
        return MojangAPI.query(SkinQuery.from(uuid()));
    }

    public Optional<SocketAddress> address() {
        return NetworkUtils.address(this);
    }

    public Optional<String> ip() {
        return NetworkUtils.ip(this);
    }

    public void sound(SoundEvent sound) {
        sound(sound, SoundSource.MASTER);
    }

    public void sound(SoundEvent sound, SoundSource category) {
        sound(sound, category, 1, 1);
    }

    public void sound(SoundEvent sound, float volume, float pitch) {
        sound(sound, SoundSource.MASTER, volume, pitch);
    }

    public void sound(SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Does nothing when the player is offline.
        entity().ifPresent(entity -> EntityUtils.playSound(entity, sound, category, volume, pitch));
    }

    public <T> void send(T message) {
        MessageUtils.send(message, this);
    }

    public void open(Page page) {
        AtlantisUI.open(this, page);
    }

    public void open(Page page, int currentPage) {
        AtlantisUI.open(this, page, currentPage);
    }

    public void open(Page page, Buttons buttons) {
        AtlantisUI.open(this, page, buttons);
    }

    public void open(Page page, boolean waitForScreen) {
        AtlantisUI.open(this, page, waitForScreen);
    }

    public void open(Page page, Buttons buttons, int currentPage) {
        AtlantisUI.open(this, page, buttons, currentPage);
    }

    public void open(Page page, boolean waitForScreen, int currentPage) {
        AtlantisUI.open(this, page, waitForScreen, currentPage);
    }

    public void open(Page page, Buttons buttons, boolean waitForScreen) {
        AtlantisUI.open(this, page, buttons, waitForScreen);
    }

    public void open(Page page, Buttons buttons, boolean waitForScreen, int currentPage) {
        AtlantisUI.open(this, page, buttons, waitForScreen, currentPage);
    }

    public void close() {
        AtlantisUI.close(this);
    }

    public boolean permission(String permission) {
        return PermissionUtils.hasPermission(this, permission);
    }

    public ServerLevel level() {
        // orElse evaluates LevelUtils.overworld() even when the player is online, but its value is
        // used only when offline.
        return entity().map(ServerPlayer::m_284548_).orElse(LevelUtils.overworld());
    }

    public Inventory inventory() {
        return entity().map(Player::m_150109_).orElse(null);
    }

    /* UTILITIES */
    public void reset() {
        // The uuid holder has no reset; only the name and the online player can change for a
        // reference.
        this.name.reset();
        this.entity.reset();
    }

    /* STANDARD OBJECT OVERRIDES */
    @Override
    public int hashCode() {
        // hashCode and equals both use uuid() alone, so they stay consistent for use as map keys.
        return uuid().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PlayerReference)) return false;
        return uuid().equals(((PlayerReference) obj).uuid());
    }

    @Override
    public String toString() {
        return "PlayerReference{" + uuid() + "}";
    }

    /* GSON TYPE ADAPTER */
    public static class TypeAdapter implements JsonSerializer<PlayerReference>, JsonDeserializer<PlayerReference> {
        @Override
        public PlayerReference deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Goes through get, so the result is the shared reference for that UUID; a string that
            // is not a UUID makes UUID.fromString throw IllegalArgumentException.
            return get(UUID.fromString(json.getAsString()));
        }

        @Override
        public JsonElement serialize(PlayerReference src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.uuid().toString());
        }
    }

    /* END CLASS */
}
