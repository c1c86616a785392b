/*
 * Static helpers for acting on entities: applying effects, playing sounds to players, building
 * boxes around a point, setting facing and motion, creating entities and moving an entity to a
 * nearby open spot. Effect application and entity spawning go through Concurrency.mainThread,
 * while sounds, rotation, motion and teleporting act directly on the calling thread.
 * moveToSafeLocation runs a strict scan over a 33 by 33 column area, runs a looser second scan
 * only when the first finds nothing, then teleports the entity to the closest hit.
 */
package de.norrerex.atlantis.util.entity;

import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.java.NumberUtils;
import de.norrerex.atlantis.util.java.RandomUtils;
import de.norrerex.atlantis.util.level.LevelPosition;
import de.norrerex.atlantis.util.level.Position;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerLookAtPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class EntityUtils {
    private EntityUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Defaults to ambient true and particles false.
     */
    public static void addEffect(LivingEntity entity, MobEffect potion, int duration, int amplifier) {
        addEffect(entity, potion, duration, amplifier, true, false);
    }

    public static void addEffect(LivingEntity entity, MobEffect potion, int duration, int amplifier, boolean ambient, boolean particles) {
        // The effect instance is built here, but applying it goes through Concurrency.mainThread
        // rather than touching the entity directly, the same route createEntity uses for spawning.
        Concurrency.mainThread(() -> entity.m_7292_(new MobEffectInstance(potion, duration, amplifier, ambient, particles)));
    }

    /**
     * Defaults to category MASTER and a volume and pitch of 1; every overload ends in the
     * five-argument form.
     */
    public static void playSound(Player entity, SoundEvent sound) {
        playSound(entity, sound, SoundSource.MASTER);
    }

    public static void playSound(Player entity, SoundEvent sound, float volume, float pitch) {
        playSound(entity, sound, SoundSource.MASTER, volume, pitch);
    }

    public static void playSound(Player entity, SoundEvent sound, SoundSource category) {
        playSound(entity, sound, category, 1, 1);
    }

    public static void playSound(Player entity, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Unlike addEffect, this calls the player directly on the current thread.
        entity.m_6330_(sound, category, volume, pitch);
    }

    public static AABB getAreaAround(Entity entity, double radius) {
        // Uses the entity's m_20185_, m_20186_ and m_20189_ values as x, y and z, the same three
        // accessors the distance math in moveToSafeLocation uses.
        return getAreaAround(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), radius);
    }

    /**
     * Builds a cube of side 2*radius centred on the point; e.g. (10, 64, 10) with radius 3 gives
     * (7, 61, 7) to (13, 67, 13).
     */
    public static AABB getAreaAround(double x, double y, double z, double radius) {
        return new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
    }

    // Searches the surrounding columns for the closest spot with solid ground and free space above,
    // falling back to a narrower check when nothing is found.
    @SuppressWarnings("deprecation")
    public static boolean moveToSafeLocation(Entity entity) {
        Level level = entity.m_9236_();
        // -1 marks "no candidate yet"; a real squared distance is zero or more, so both scans and
        // the fallback test use bestDistSq < 0.
        double bestDistSq = -1.0D;
        int startX = Mth.m_14107_(entity.m_20185_());
        int startY = Mth.m_14107_(entity.m_20186_());
        int startZ = Mth.m_14107_(entity.m_20189_());
        // Defaults to the entity's own block, which is what gets used when neither scan finds a
        // spot.
        int bestX = startX;
        int bestY = startY;
        int bestZ = startZ;
        // Random first direction in 0..3, used by both the strict and the fallback footprint
        // checks.
        int startDir = RandomUtils.getRandom().nextInt(4);
        // One mutable position is reused for every block lookup instead of allocating one per
        // check.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(0, 0, 0);
        // Columns run from startX-16 to startX+16 inclusive, 33 per axis, 1089 columns in all.
        for (int x = startX - 16; x <= startX + 16; ++x) {
            double dx = x + 0.5D - entity.m_20185_();
            for (int z = startZ - 16; z <= startZ + 16; ++z) {
                double dz = z + 0.5D - entity.m_20189_();
                yLoop:
                for (int y = level.m_141937_() + level.m_141928_() - 1; y >= level.m_141937_(); --y) {
                    if (level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) {
                        // Walks down to the lowest block of a run passing m_60795_, bounded by y >
                        // 0, so y ends at the bottom of that run; the outer --y then continues
                        // below it.
                        while (y > 0 && level.m_8055_(pos.m_122178_(x, y - 1, z)).m_60795_()) {
                            --y;
                        }
                        // dirIndex%4 of 0 gives (dirX, dirZ) = (0, 1), 1 gives (1, 0), 2 gives (0,
                        // -1) and 3 gives (-1, 0); starting at startDir visits each of the four
                        // once.
                        for (int dirIndex = startDir; dirIndex < startDir + 4; ++dirIndex) {
                            int dirX = dirIndex % 2;
                            int dirZ = 1 - dirX;
                            if (dirIndex % 4 >= 2) {
                                dirX = -dirX;
                                dirZ = -dirZ;
                            }
                            // For one direction the footprint is 3 lanes (side 0..2, shifted by
                            // (dirZ, -dirX)) by 4 steps (-1..2 along the direction) by 5 layers;
                            // layer h = -1 must pass m_280296_ and h = 0..3 must pass m_60795_.
                            // E.g. direction (0, 1) at x=5, z=5 covers x 5..7 and z 4..7.
                            for (int side = 0; side < 3; ++side) {
                                for (int step = 0; step < 4; ++step) {
                                    for (int h = -1; h < 4; ++h) {
                                        int checkX = x + (step - 1) * dirX + side * dirZ;
                                        int checkY = y + h;
                                        int checkZ = z + (step - 1) * dirZ - side * dirX;
                                        pos.m_122178_(checkX, checkY, checkZ);
                                        if ((h < 0 && !level.m_8055_(pos).m_280296_()) || (h >= 0 && !level.m_8055_(pos).m_60795_())) {
                                            // A failing block abandons this y for all remaining
                                            // directions too, so nothing is recorded for this y
                                            // when startDir's direction fails, and later
                                            // directions are only tried after the earlier ones
                                            // passed.
                                            continue yLoop;
                                        }
                                    }
                                }
                            }
                            // Squared distance to the block centre; e.g. entity at (10.2, 64.0,
                            // 5.7) and spot (12, 64, 5) gives 2.3² + 0.5² + 0.2² = 5.58. Each
                            // passing direction re-offers the same x, y, z with the same distance,
                            // so repeats change nothing.
                            double dy = y + 0.5D - entity.m_20186_();
                            double distSq = dx * dx + dy * dy + dz * dz;
                            // Strict < keeps the first of equally close spots.
                            if (bestDistSq < 0.0D || distSq < bestDistSq) {
                                bestDistSq = distSq;
                                bestX = x;
                                bestY = y;
                                bestZ = z;
                            }
                        }
                    }
                }
            }
        }
        // Runs only when the strict pass found nothing: two directions, no sideways lanes and no
        // mirrored directions, so the footprint shrinks to one lane of 4 blocks by 5 layers.
        if (bestDistSq < 0.0D) {
            for (int x = startX - 16; x <= startX + 16; ++x) {
                double dx = x + 0.5D - entity.m_20185_();
                for (int z = startZ - 16; z <= startZ + 16; ++z) {
                    double dz = z + 0.5D - entity.m_20189_();
                    fallbackYLoop:
                    for (int y = level.m_141937_() + level.m_141928_() - 1; y >= level.m_141937_(); --y) {
                        if (level.m_8055_(pos.m_122178_(x, y, z)).m_60795_()) {
                            while (y > 0 && level.m_8055_(pos.m_122178_(x, y - 1, z)).m_60795_()) {
                                --y;
                            }
                            // dirIndex%2 gives (0, 1) for even and (1, 0) for odd indices, so this
                            // covers both axes in the positive sense only; e.g. startDir 3 checks
                            // (1, 0) then (0, 1).
                            for (int dirIndex = startDir; dirIndex < startDir + 2; ++dirIndex) {
                                int dirX = dirIndex % 2;
                                int dirZ = 1 - dirX;
                                for (int step = 0; step < 4; ++step) {
                                    for (int h = -1; h < 4; ++h) {
                                        int checkX = x + (step - 1) * dirX;
                                        int checkY = y + h;
                                        int checkZ = z + (step - 1) * dirZ;
                                        pos.m_122178_(checkX, checkY, checkZ);
                                        if ((h < 0 && !level.m_8055_(pos).m_280296_()) || (h >= 0 && !level.m_8055_(pos).m_60795_())) {
                                            continue fallbackYLoop;
                                        }
                                    }
                                }
                                double dy = y + 0.5D - entity.m_20186_();
                                double distSq = dx * dx + dy * dy + dz * dz;
                                if (bestDistSq < 0.0D || distSq < bestDistSq) {
                                    bestDistSq = distSq;
                                    bestX = x;
                                    bestY = y;
                                    bestZ = z;
                                }
                            }
                        }
                    }
                }
            }
        }
        int targetX = bestX;
        // The recorded y is lifted by 2; when both scans fail this is the entity's starting block
        // plus 2.
        int targetY = bestY + 2;
        int targetZ = bestZ;
        // Server players move through f_8906_.m_9774_, keeping their current m_146908_ and
        // m_146909_ values; other entities use m_20248_. Both get whole-number coordinates with no
        // 0.5 offset, unlike the distance math.
        if (entity instanceof ServerPlayer) {
            ((ServerPlayer) entity).f_8906_.m_9774_(targetX, targetY, targetZ, entity.m_146908_(), entity.m_146909_());
        } else {
            entity.m_20248_(targetX, targetY, targetZ);
        }
        // Returns true whether or not either scan found a spot.
        return true;
    }

    /**
     * Normalises the vector from the target to the entity, takes pitch = asin(dy) and yaw =
     * atan2(dz, dx) in degrees plus 90, and returns that yaw before NumberUtils.boundAsFloat. E.g.
     * entity at (0, 64, 0) and target (0, 64, 10) give unit vector (0, 0, -1), yaw -90 + 90 = 0
     * and pitch 0.
     */
    public static float lookAt(Position target, LivingEntity entity) {
        double dx = entity.m_20185_() - target.x();
        double dy = entity.m_20186_() - target.y();
        double dz = entity.m_20189_() - target.z();
        // An entity standing exactly on the target gives length 0, an infinite inverse and NaN
        // components.
        double invSqrt = 1.0 / Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx *= invSqrt;
        dy *= invSqrt;
        dz *= invSqrt;
        double pitch = Math.asin(dy);
        double yaw = Math.atan2(dz, dx);
        pitch = pitch * 180.0 / Math.PI;
        yaw = yaw * 180.0 / Math.PI;
        yaw += 90.0;

        entity.m_146922_(NumberUtils.boundAsFloat(yaw));
        entity.m_146926_(NumberUtils.boundAsFloat(pitch));

        // Server players also get a look-at packet anchored at EYES, so their client turns toward
        // the target point.
        if (entity instanceof ServerPlayer player) {
            ClientboundPlayerLookAtPacket packet = new ClientboundPlayerLookAtPacket(EntityAnchorArgument.Anchor.EYES,
                target.x(), target.y(), target.z());
            player.f_8906_.m_141995_(packet);
        }
        return (float) yaw;
    }

    /**
     * Adds to the current motion without bounding, unlike setVelocity, which passes each component
     * through NumberUtils.boundFloat; both set f_19812_ afterwards.
     */
    public static void addVelocity(Entity entity, double x, double y, double z) {
        entity.m_20256_(entity.m_20184_().m_82520_(x, y, z));
        entity.f_19812_ = true;
    }

    public static void setVelocity(Entity entity, double x, double y, double z) {
        entity.m_20334_(NumberUtils.boundFloat(x), NumberUtils.boundFloat(y), NumberUtils.boundFloat(z));
        entity.f_19812_ = true;
    }

    /**
     * Returns empty without calling modifier when position.createEntity yields nothing.
     */
    @SuppressWarnings("ConstantConditions")
    public static <E extends Entity> Optional<E> createEntity(EntityType<E> type, LevelPosition position, boolean noop, boolean spawn, Consumer<E> modifier) {
        return position.createEntity(type).map(entity -> {
            // For armor stands, noop sets bit 0x08 in the f_31524_ byte, reading the current byte
            // first so the other bits stay as they were.
            if (noop) {
                if (type.equals(EntityType.f_20529_)) {
                    entity.m_20088_().m_135381_(ArmorStand.f_31524_, NumberUtils.setBit((byte) entity.m_20088_().m_135370_(ArmorStand.f_31524_), 0x08, true));
                }
                entity.m_20331_(true);
                entity.m_20225_(true);
                entity.m_20242_(true);
                entity.m_6842_(true);
                entity.f_19794_ = true;
                entity.f_19850_ = false;
            }
            // The modifier runs before the spawn is queued, so its changes are in place when the
            // entity is added, and it runs even when spawn is false.
            modifier.accept(entity);
            if (spawn) {
                // Adding goes through Concurrency.mainThread, while the entity itself is returned
                // straight away.
                Concurrency.mainThread(() -> position.level().m_7967_(entity));
            }
            return entity;
        });
    }
}
