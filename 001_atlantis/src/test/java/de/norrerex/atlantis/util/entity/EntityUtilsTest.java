package de.norrerex.atlantis.util.entity;

import de.norrerex.atlantis.StandIn;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Entity helpers as a mod calls them on the server thread. */
class EntityUtilsTest {
    @Test
    void aPlayerIsMovedToAFloorBelowZero() throws Exception {
        ServerPlayer player = StandIn.login("Safe1");
        double y = StandIn.onServer(() -> {
            Level level = player.m_284548_();
            // The overworld reaches down to -64; this is the only floor around.
            for (int x = 3992; x <= 4008; x++) for (int z = 3992; z <= 4008; z++) level.m_7731_(new BlockPos(x, -10, z), Blocks.f_50069_.m_49966_(), 3);
            player.f_8906_.m_9774_(4000.5, -5, 4000.5, 0f, 0f);
            EntityUtils.moveToSafeLocation(player);
            return player.m_20186_();
        });
        // Two above the first free block over the floor.
        assertEquals(-7.0, y);
    }
}
