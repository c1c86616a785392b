// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    /** worldGenOptions */
    WorldOptions m_246337_();

    /** getGameRules */
    GameRules m_5470_();

    /** getDataConfiguration */
    WorldDataConfiguration m_6645_();
}
