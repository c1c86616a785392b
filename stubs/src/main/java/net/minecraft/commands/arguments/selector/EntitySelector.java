// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The players a parsed selector picks: p nearest, a and e all, r one at random, s the source itself. */
public class EntitySelector {
    private final char type;

    EntitySelector(char type) {
        this.type = type;
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        Entity self = source.m_81373_();
        if (this.type == 's') return self instanceof ServerPlayer player ? List.of(player) : List.of();
        List<ServerPlayer> players = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        if (players.isEmpty() || this.type == 'a' || this.type == 'e') return players;
        if (this.type == 'r') return List.of(players.get(ThreadLocalRandom.current().nextInt(players.size())));
        if (self != null) players.sort(Comparator.comparingDouble(p -> distanceSq(p, self)));
        return List.of(players.get(0));
    }

    private static double distanceSq(Entity a, Entity b) {
        double dx = a.m_20185_() - b.m_20185_(), dy = a.m_20186_() - b.m_20186_(), dz = a.m_20189_() - b.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }
}
