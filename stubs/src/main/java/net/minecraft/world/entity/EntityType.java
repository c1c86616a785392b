// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/** An entity kind: its id and how to make one. */
public class EntityType<T extends Entity> {
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = new EntityType<>("item", ItemEntity::new);
    /** ARMOR_STAND */
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>("armor_stand", ArmorStand::new);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;

    public EntityType(String id, EntityFactory<T> factory) {
        this.id = new ResourceLocation(id);
        this.factory = factory;
    }

    /** create */
    public T m_20615_(Level level) { return factory.create(this, level); }

    @Override
    public String toString() { return id.toString(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
