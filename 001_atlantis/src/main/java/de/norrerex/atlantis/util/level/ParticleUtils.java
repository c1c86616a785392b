/*
 * Spawns particles one at a time around a point, each with its own random offset in position and
 * motion, through the ServerLevel's particle call.
 */
package de.norrerex.atlantis.util.level;

import de.norrerex.atlantis.util.java.ExceptionUtils;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ParticleUtils {

    private ParticleUtils() {ExceptionUtils.throwCannotInstantiateClassException();}

    public static void spawnParticle(ServerLevel world, ParticleOptions particle, int count, Position position, Position positionRandomization, double speed) {
        // Zero motion and zero motion spread make every motion offset 0, because randomize scales
        // by the components.
        spawnParticle(world, particle, count, position, positionRandomization, new Position(), new Position(), speed);
    }

    public static void spawnParticle(ServerLevel world, ParticleOptions particle, int count, Position position, Position positionRandomization, Position motion, Position motionRandomization, double speed) {
        // A negative count works as a flag: -5 runs 5 iterations passing 0 as the per-call count,
        // while 5 runs 5 iterations passing 1.
        boolean rgb = count < 0;
        if (rgb) count = -count;
        for (int i = 0; i < count; i++) {
            Position positionOffset = positionRandomization.randomize();
            Vector3d motionOffset = motionRandomization.randomize();
            world.m_8767_(particle, position.x + positionOffset.x, position.y + positionOffset.y, position.z + positionOffset.z, rgb ? 0 : 1, motion.x + motionOffset.x, motion.y + motionOffset.y, motion.z + motionOffset.z, speed);
        }
    }
}
