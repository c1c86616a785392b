// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

/** levelName, gameType, hardcore, difficulty, allowCommands, gameRules, dataConfiguration */
public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands, GameRules gameRules, WorldDataConfiguration dataConfiguration) {
}
