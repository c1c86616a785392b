// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Lifecycle;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final LevelSettings settings;
    private final WorldOptions worldOptions;
    private final SpecialWorldProperty specialWorldProperty;
    private long gameTime;

    /**
     * The lifecycle argument is dropped, unlike Minecraft, which keeps it to answer
     * worldGenSettingsLifecycle().
     */
    public PrimaryLevelData(LevelSettings settings, WorldOptions worldOptions, SpecialWorldProperty specialWorldProperty, Lifecycle lifecycle) {
        this.settings = settings;
        this.worldOptions = worldOptions;
        this.specialWorldProperty = specialWorldProperty;
    }

    @Override
    public WorldOptions m_246337_() { return worldOptions; }

    @Override
    public long m_6793_() { return gameTime; }

    @Override
    public void m_6253_(long time) { gameTime = time; }

    @Override
    public GameRules m_5470_() { return settings.gameRules(); }

    @Override
    public WorldDataConfiguration m_6645_() { return settings.dataConfiguration(); }

    public enum SpecialWorldProperty { NONE, FLAT }
}
