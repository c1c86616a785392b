// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /** DATA_CLIENT_FLAGS: small, arms, no base plate, marker (bits 0x01, 0x04, 0x08, 0x10) */
    public static final EntityDataAccessor<Byte> f_31524_ = new EntityDataAccessor<>(15);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        this.m_20088_().m_135372_(f_31524_, (byte) 0);
    }
}
