/*
 * Events about a Leaderboard posted on the Forge event bus, typed by the data held and the value
 * compared. Update reports one keyed entry with its data and new value and can be cancelled.
 * Recalculate has four forms, PreAll, PostAll, Pre and Post; only the two Pre forms are
 * cancelable, so the Post forms can only observe a recalculation. Private constructors keep the
 * set of subclasses to those declared here.
 */
package de.norrerex.atlantis.meta;

import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.util.config.Leaderboard;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class LeaderboardEvent<T extends Data, V extends Comparable<V>> extends Event
{
    private final Leaderboard<T, V> leaderboard;

    /**
     * Private, so only the nested classes below can extend this event.
     */
    private LeaderboardEvent(Leaderboard<T, V> leaderboard)
    {
        this.leaderboard = leaderboard;
    }

    public Leaderboard<T, V> getLeaderboard()
    {
        return this.leaderboard;
    }

    @Cancelable
    public static class Update<T extends Data, V extends Comparable<V>> extends LeaderboardEvent<T, V>
    {
        private final T data;
        private final UUID key;
        /**
         * Typed as Comparable of V rather than V itself, so the getter hands back the same
         * Comparable type.
         */
        private final Comparable<V> value;

        public Update(Leaderboard<T, V> leaderboard, T data, UUID key, Comparable<V> value)
        {
            super(leaderboard);
            this.data = data;
            this.key = key;
            this.value = value;
        }

        public T getData()
        {
            return this.data;
        }

        public UUID getKey()
        {
            return this.key;
        }

        public Comparable<V> getValue()
        {
            return this.value;
        }
    }

    /**
     * Abstract with a private constructor, so only its four nested classes can be posted.
     */
    public static abstract class Recalculate<T extends Data, V extends Comparable<V>> extends LeaderboardEvent<T, V>
    {
        private Recalculate(Leaderboard<T, V> leaderboard)
        {
            super(leaderboard);
        }

        /**
         * Cancelable, unlike PostAll, which only observes the finished run.
         */
        @Cancelable
        public static class PreAll<T extends Data, V extends Comparable<V>> extends Recalculate<T, V>
        {
            public PreAll(Leaderboard<T, V> leaderboard)
            {
                super(leaderboard);
            }
        }

        public static class PostAll<T extends Data, V extends Comparable<V>> extends Recalculate<T, V>
        {
            public PostAll(Leaderboard<T, V> leaderboard)
            {
                super(leaderboard);
            }
        }

        /**
         * Cancelable, unlike Post below.
         */
        @Cancelable
        public static class Pre<T extends Data, V extends Comparable<V>> extends Recalculate<T, V>
        {
            public Pre(Leaderboard<T, V> leaderboard)
            {
                super(leaderboard);
            }
        }

        public static class Post<T extends Data, V extends Comparable<V>> extends Recalculate<T, V>
        {
            public Post(Leaderboard<T, V> leaderboard)
            {
                super(leaderboard);
            }
        }
    }
}
