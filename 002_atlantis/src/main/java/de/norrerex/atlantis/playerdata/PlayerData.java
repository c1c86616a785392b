/*
 * Holds one player's id, name, skin texture and login and skin-fetch times. When the id, name or
 * skin is missing, it queues a UUIDRequest, UsernameRequest or SkinRequest through Requester and
 * passes itself along. onLogin copies the id and name from the live player and refetches the skin
 * when the previous login was long enough ago. It then saves the object through AquaConfig under
 * "atlantis". getSkullItemStack turns the stored skin value into player-head NBT.
 */
package de.norrerex.atlantis.playerdata;

import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.comm.Requester;
import de.norrerex.atlantis.comm.SkinRequest;
import de.norrerex.atlantis.comm.UUIDRequest;
import de.norrerex.atlantis.comm.UsernameRequest;
import de.norrerex.atlantis.file.api.AquaAPIData;
import de.norrerex.atlantis.file.api.AquaConfig;
import de.norrerex.atlantis.file.api.IPlayerData;

import java.util.UUID;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class PlayerData implements IPlayerData {
    /**
     * Default id; getName and getUUID treat a uuid equal to it the same as null, meaning the id is
     * not yet known.
     */
    private static final UUID zeroedUUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
    private UUID uuid = zeroedUUID;
    private String name = "";
    private String skin = "";
    /**
     * -1 means no login has been recorded yet.
     */
    private long lastLogin = -1;
    private long lastSkinFetch = -1;

    public PlayerData() {}

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        Requester.request(new SkinRequest(this, uuid));
    }

    public PlayerData(String name) {
        this.name = name;
        Requester.request(new UUIDRequest(this, name));
    }

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        Requester.request(new UsernameRequest(this, uuid));
        Requester.request(new SkinRequest(this, uuid));
    }

    public void onLogin(ServerPlayerEntity player) {
        uuid = player.getUniqueID();
        name = player.getName().getString();
        // 1000*3600*3L is 10,800,000 ms, three hours, and the L keeps the product a long. On the
        // first login the stored -1 makes the gap larger than this, so the skin is fetched.
        if (setLastLogin() > (1000 * 3600 * 3L))
            Requester.request(new SkinRequest(this, uuid));
        this.save();
    }

    public ItemStack getSkullItemStack() {
        ItemStack stack = new ItemStack(Blocks.PLAYER_HEAD, 1);
        String value = this.getSkin();
        if (!value.isEmpty()) {
            // Both halves come from the skin string's hash, so the same texture value always gives
            // the same head id.
            UUID hashAsId = new UUID(value.hashCode(), value.hashCode());
            // If the tag fails to parse, the error is logged and the plain head is returned with
            // no tag.
            try {
                CompoundNBT tag = JsonToNBT.getTagFromJson("{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + value + "\"}]}}}");
                stack.setTag(tag);
            } catch (Exception e) {
                Logger.error(e.toString());
                e.printStackTrace();
            }
        }
        return stack;
    }

    /**
     * synchronized, so two threads cannot save this object at the same moment.
     */
    public synchronized void save() {
        AquaConfig.save("atlantis", this);
    }

    @Override
    public String getName() {
        // Returns the current name, which may still be empty, while the lookup runs.
        if (name.isEmpty() && uuid != null && !uuid.equals(zeroedUUID)) Requester.request(new UsernameRequest(this, uuid));
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ServerPlayerEntity getPlayerEntity() {
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByUUID(uuid);
    }

    @Override
    public UUID getUUID() {
        // While the id is unknown this queues a lookup by name and returns null. getSkin checks
        // for that null before it asks for a skin.
        if (uuid == null || uuid.equals(zeroedUUID))
            Requester.request(new UUIDRequest(this, name));
        else return uuid;

        return null;
    }

    @Override
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getFilename() {
        return uuid.toString();
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public String getSkin() {
        long time = System.currentTimeMillis();
        // The first call only starts the timer, so a fetch then happens only if the skin is empty.
        if (lastSkinFetch == -1) lastSkinFetch = time;
        // getUUID may itself queue a UUIDRequest when it returns null.
        if ((skin.isEmpty() || time - lastSkinFetch >= AquaAPIData.getSkinRefetchGapMillis())&& this.getUUID() != null) {
            lastSkinFetch = time;
            Requester.request(new SkinRequest(this, this.uuid));
        }
        return skin;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public long setLastLogin() {
        // Returns the milliseconds since the previous login, e.g. 5,000 if that was five seconds
        // ago.
        long lastLogin = this.lastLogin;
        this.setLastLogin(System.currentTimeMillis());
        return this.lastLogin - lastLogin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
