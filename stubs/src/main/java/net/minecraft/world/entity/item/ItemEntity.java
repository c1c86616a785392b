// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.UUID;

/** A dropped item stack. */
public class ItemEntity extends Entity {
    /** Forge: ticks until it despawns. */
    public int lifespan = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    /** setItem */
    public void m_32045_(ItemStack stack) { this.item = stack; }

    /** setDefaultPickUpDelay */
    public void m_32064_() { this.pickupDelay = 10; }

    /** setThrower */
    public void m_32052_(UUID thrower) { this.thrower = thrower; }

    /** setTarget (owner) */
    public void m_266426_(UUID target) { this.target = target; }
}
