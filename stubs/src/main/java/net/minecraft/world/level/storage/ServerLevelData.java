// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.storage;

public interface ServerLevelData {
    /** getGameTime */
    long m_6793_();

    /** setGameTime */
    void m_6253_(long time);
}
