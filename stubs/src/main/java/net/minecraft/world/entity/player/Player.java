// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A player: account, inventory, and the menu (screen) it has open. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** inventoryMenu: the player's own inventory screen, open when no other menu is */
    public final InventoryMenu f_36095_;
    /** containerMenu: the menu open now */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile gameProfile) {
        super(null, level);
        this.gameProfile = gameProfile;
        this.m_20084_(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(this.inventory, true, this);
        this.f_36096_ = this.f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** addItem: into the inventory; false when not all of it fits */
    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** closeContainer: back to the player's own inventory screen */
    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
    }

    /** getName: the account name */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** getMainHandItem: the selected hotbar slot */
    @Override
    public ItemStack m_21205_() {
        return inventory.m_8020_(inventory.f_35977_);
    }

    /** isCreative */
    public boolean m_7500_() {
        return false;
    }

    /** canUseGameMasterBlocks: creative and at least permission level 2 */
    public boolean m_36337_() {
        return m_7500_() && permissionLevel() >= 2;
    }

    /** The player's permission level (0 unless the server says otherwise). */
    protected int permissionLevel() {
        return 0;
    }

    /** blockActionRestricted: spectators and adventure players may not break blocks */
    public boolean m_36187_(Level level, BlockPos pos, GameType gameType) {
        return gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE;
    }

    /** playNotifySound: a sound only this player hears (the stand-in plays none) */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
