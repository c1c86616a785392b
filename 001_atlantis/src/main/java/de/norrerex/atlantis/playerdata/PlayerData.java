/*
 * Persistent per-player record of UUID, name, skin and timestamps, saved through Atlantis.CONFIG
 * under the players path. Whichever identity value a constructor is missing, it starts a
 * UUIDQuery, UsernameQuery or SkinQuery aimed at this object. getName, getUUID and getSkin also
 * start lookups when their value is blank or stale. getUUID returns null while the UUID is
 * unknown. onLogin refreshes the name and UUID, re-queries the skin after three hours away, and
 * saves. getSkullItemStack turns the skin into a player-head item carrying SkullOwner NBT.
 */
package de.norrerex.atlantis.playerdata;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.comm.Skin;
import de.norrerex.atlantis.comm.SkinQuery;
import de.norrerex.atlantis.comm.UUIDQuery;
import de.norrerex.atlantis.comm.UsernameQuery;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.auto.AtlantisConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.ServerLifecycleHooks;

@AtlantisConfig(modID = "atlantis", path = "players", forceLoad = true)
public class PlayerData implements de.norrerex.atlantis.file.datatypes.PlayerData {

    /**
     * Sentinel for an unset UUID; getName and getUUID treat it like null.
     */
    private static final UUID NULL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    private UUID uuid = NULL_UUID;
    private String name = "";
    private Skin skinObject = new Skin();
    /**
     * -1 means the value has never been set.
     */
    private long lastLogin = -1;
    private long lastSkinFetch = -1;

    @SuppressWarnings("unused") public PlayerData() {} //Purely for Reflection use for auto save-loading

    public PlayerData(ServerPlayer player) {
        this(player.m_20148_(), player.m_7755_().getString());
    }

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;

        // Both name and UUID are known here, so only the skin is looked up.
        SkinQuery.from(uuid).to(this).query();
    }

    public PlayerData(String name) {
        this.name = name;

        UUIDQuery.from(name).to(this).query();
    }

    public PlayerData(UUID uuid) {
        this.uuid = uuid;

        UsernameQuery.from(uuid).to(this).query();
        SkinQuery.from(uuid).to(this).query();
    }

    @Override
    public void onLogin(ServerPlayer player) {
        this.uuid = player.m_20148_();
        this.name = player.m_7755_().getString();

        // setLastLogin stores the current time and returns the elapsed milliseconds. On a first
        // login lastLogin is -1, so the gap is the current time plus one, well above the
        // threshold, and the skin is always fetched.
        if(setLastLogin() > 10800000L) { //3 hours since last login
            SkinQuery.from(uuid).to(this).query();
        }

        save();
    }

    @Override
    public void onLogout(ServerPlayer player) {}

    public ItemStack getSkullItemStack(){
        ItemStack stack = new ItemStack(Blocks.f_50316_, 1);
        Skin skin =  this.getSkin();
        // Without a skin, a bare head item with no NBT is returned.
        if(skin.hasSkin()){
            try{
                CompoundTag tag = new CompoundTag();
                CompoundTag skullOwner = new CompoundTag();
                skullOwner.m_128362_("Id", this.getUUID());
                skullOwner.m_128359_("Name", this.getName());
                CompoundTag properties = new CompoundTag();
                ListTag textures = new ListTag();
                CompoundTag texture = new CompoundTag();
                texture.m_128359_("Value", skin.getSkin());
                // The signature is optional and written only when present.
                if(skin.hasSignature()) texture.m_128359_("Signature", skin.getSignature());
                textures.add(texture);
                properties.m_128365_("textures", textures);
                skullOwner.m_128365_("Properties", properties);
                tag.m_128365_("SkullOwner", skullOwner);
                stack.m_41751_(tag);
            } catch (Exception e){
                AtlantisLogger.error(e.toString());
                e.printStackTrace();
            }
        }
        return stack;
    }

    @Override
    public synchronized void save() {
        Atlantis.CONFIG.save(this);
    }

    @Override
    public String getName() {
        // A lookup starts only when the name is blank and a real UUID is known. The current,
        // possibly empty, name is returned at once.
        if(name.isEmpty() && uuid != null && !uuid.equals(NULL_UUID)) {
            UsernameQuery.from(uuid).to(this).query();
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the name and, when it changed, moves the entry to the new name in the loaded data and
     * the name cache, then saves.
     */
    public void setNameAndUpdate(String name) {
        // Does nothing when the name is unchanged. The old name and filename are captured before
        // the field changes so that config.updateName can find the existing entry.
        if(!this.name.equals(name)) {
            Config<PlayerData> config = Atlantis.CONFIG.getConfig(PlayerData.class);
            String oldName = this.name;
            String oldFilename = config.getFilename(this);
            this.name = name;
            config.updateName(this, oldName, oldFilename);
            UUIDNameCache.add(name, this.uuid);
            save();
        }
    }

    @Override
    public ServerPlayer getPlayerEntity() {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(uuid);
    }

    @Override
    public UUID getUUID() {
        // With no known UUID, this starts a lookup by name and returns null, so callers must check
        // for null. getSkin relies on this.
        if(uuid == null || uuid.equals(NULL_UUID)) {
            UUIDQuery.from(name).to(this).query();
            return null;
        } else {
            return uuid;
        }
    }

    @Override
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getUniqueName() {
        // Reads the field directly, so no lookup is started.
        return uuid.toString();
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public Skin getSkin() {
        long time = System.currentTimeMillis();
        // The first call only stamps the time, so the refetch interval counts from the first
        // request.
        if(lastSkinFetch == -1) {
            lastSkinFetch = time;
        }

        // Refetches when no skin is held or the configured gap has passed. For example, a gap of
        // 3600 seconds means 3,600,000 ms. It is skipped while getUUID returns null.
        if((!skinObject.hasSkin() || time - lastSkinFetch >= Settings.getSettings().getSkinRefetchGapSeconds() * 1000L) && getUUID() != null) {
            // Stamped before querying. While the skin is still missing, every call re-queries
            // regardless of the gap.
            lastSkinFetch = time;
            SkinQuery.from(uuid).to(this).query();
        }

        return skinObject;
    }

    /**
     * Raw field access, unlike getUUID: no lookup and no null for the sentinel.
     */
    public UUID getUuid() {
        return this.uuid;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Returns the milliseconds since the previous login, as used by onLogin.
     */
    public long setLastLogin() {
        long lastLogin = this.lastLogin;
        this.setLastLogin(System.currentTimeMillis());
        return this.lastLogin - lastLogin;
    }

    public void setSkinObject(Skin skinObject) {
        this.skinObject = skinObject;
    }

    @Override
    public int hashCode() {
        // Identity, equality and printing are delegated to the interface's default
        // implementations.
        return this.defaultHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this.defaultEquals(obj);
    }

    @Override
    public String toString() {
        return this.defaultToString();
    }
}
