/*
 * Ranks entities of one Data type by a value read reflectively from a getter, and keeps every
 * created leaderboard in a shared registry keyed by its descriptor string. update reads the value
 * and stores it in rankings when the UUID is already ranked, otherwise in queued; nothing is
 * reordered until recalculate merges both maps, sorts by value and rebuilds rankings and
 * rankingsList. getFirstN, get and getAll read from rankingsList on the thread pool and load each
 * entry's data through the owner's config proxy. LeaderboardTypeAdapter converts a leaderboard to
 * JSON and back, registering and recalculating it again on load.
 */
package de.norrerex.atlantis.util.config;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.AtlantisConfigProxy;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.meta.LeaderboardEvent;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Leaderboard<T extends Data, V extends Comparable<V>> {
    /**
     * Filled by create under each leaderboard's toString key, so a later leaderboard with an equal
     * key replaces the earlier entry; recalculateAll walks these values.
     */
    protected static final Map<String, Leaderboard<?, ?>> ALL_LEADERBOARDS = Maps.newConcurrentMap();

    private final String owner;
    /**
     * Getter spec split on "#": one element names a no-argument method, two name a method taking
     * one String plus the argument to pass it.
     */
    private final String[] getterName;
    private final Method getter;
    private final Class<T> dataClass;
    private final String dataClassName;
    private final Class<V> valueClass;
    private final String valueClassName;
    private final boolean reverse;
    /**
     * Ordered by recalculate; update only changes values of UUIDs already here, so the order can
     * be stale until the next recalculate. recalculate replaces the whole map rather than clearing
     * it.
     */
    private Map<UUID, V> rankings;
    /**
     * UUIDs that have a value but no rank yet; recalculate drains them into rankings.
     */
    private final Map<UUID, V> queued;
    /**
     * Copy-on-write so reader tasks on the thread pool can index into it while recalculate clears
     * and refills it.
     */
    private final List<UUID> rankingsList = Lists.newCopyOnWriteArrayList();
    /**
     * Built from valueClass so Gson writes the maps with the concrete value type.
     */
    private final TypeToken<Map<UUID, V>> mapTypeToken;
    /**
     * Identity of the leaderboard: equals, hashCode, toString and the registry key all use it, so
     * instances with the same owner, data class simple name, getter spec and value class simple
     * name are equal.
     */
    private final String stringKey;

    private Leaderboard(String owner, Class<T> dataClass, String getter, Class<V> valueClass, boolean reverse) throws NoSuchMethodException {
        this.owner = owner;
        this.dataClass = dataClass;
        this.dataClassName = dataClass.getName();
        // For example "getScore#kills" yields ["getScore", "kills"] and resolves getScore(String),
        // while "getLevel" resolves getLevel(). getDeclaredMethod finds only methods declared on
        // dataClass itself, not inherited ones, and throws NoSuchMethodException otherwise.
        this.getterName = getter.split("#");
        if (getterName.length == 1)
            this.getter = dataClass.getDeclaredMethod(getterName[0]);
        else
            this.getter = dataClass.getDeclaredMethod(getterName[0], String.class);
        this.valueClass = valueClass;
        this.valueClassName = valueClass.getName();
        this.reverse = reverse;
        this.rankings = new LinkedHashMap<>();
        this.queued = new ConcurrentHashMap<>();
        this.mapTypeToken = makeMapTypeToken(this.valueClass);
        this.stringKey = "Leaderboard{" + this.owner + "," + this.dataClass.getSimpleName() + "," + String.join("#", this.getterName) + "," + this.valueClass.getSimpleName() + "}";
    }

    /**
     * The raw cast lets the type adapter pass maps typed only by wildcard; values are not checked
     * against V here. Entries are added without reordering, so recalculate is needed before they
     * show up in rankingsList.
     */
    public Leaderboard<T, V> withRankings(Map<UUID, ? extends Comparable<?>> rankings) {
        this.rankings.putAll((Map<? extends UUID, ? extends V>) (Map) rankings);
        return this;
    }

    public Leaderboard<T, V> withQueued(Map<UUID, ? extends Comparable<?>> queued) {
        this.queued.putAll((Map<? extends UUID, ? extends V>) (Map) queued);
        return this;
    }

    /**
     * Registers the new leaderboard in ALL_LEADERBOARDS before returning it.
     */
    public static <T extends Data, V extends Comparable<V>> Leaderboard<T, V> create(String owner, Class<T> dataClass, String getter, Class<V> valueClass, boolean reverse) throws NoSuchMethodException {
        Leaderboard<T, V> leaderboard = new Leaderboard<>(owner, dataClass, getter, valueClass, reverse);
        ALL_LEADERBOARDS.put(leaderboard.toString(), leaderboard);
        return leaderboard;
    }

    /**
     * Builds the "getter#arg" spec, so passing "getScore" and "kills" equals passing
     * "getScore#kills" to the other overload.
     */
    public static <T extends Data, V extends Comparable<V>> Leaderboard<T, V> create(String owner, Class<T> dataClass, String getter, String arg, Class<V> valueClass, boolean reverse) throws NoSuchMethodException {
        return create(owner, dataClass, getter + "#" + arg, valueClass, reverse);
    }

    private static <V extends Comparable<V>> TypeToken<Map<UUID, V>> makeMapTypeToken(Class<V> valueClass) {
        return (TypeToken<Map<UUID, V>>) TypeToken.getParameterized(Map.class, UUID.class, valueClass);
    }

    public String getOwner() {
        return this.owner;
    }

    public Class<T> getDataClass() {
        return this.dataClass;
    }

    public Class<V> getValueClass() {
        return this.valueClass;
    }

    /**
     * ImmutableMap.copyOf keeps iteration order, so the snapshot lists UUIDs in the order set by
     * the last recalculate.
     */
    public Map<UUID, V> getRankings() {
        return ImmutableMap.copyOf(this.rankings);
    }

    public Map<UUID, V> getQueued() {
        return ImmutableMap.copyOf(this.queued);
    }

    /**
     * Returns the live list, not a copy, so callers see later recalculations.
     */
    public List<UUID> getRankingsList() {
        return this.rankingsList;
    }

    public boolean isOnLeaderboard(UUID uuid) {
        return this.rankings.containsKey(uuid) || this.queued.containsKey(uuid);
    }

    /**
     * Zero-based index in rankingsList; a queued UUID reports rankings.size(), the slot just past
     * the last ranked entry, and a UUID in neither map gets -1 from indexOf.
     */
    public int getPosition(UUID uuid) {
        if (this.queued.containsKey(uuid)) {
            return this.rankings.size();
        }
        return rankingsList.indexOf(uuid);
    }

    /**
     * Loads the data of the top n ranked UUIDs in order on the thread pool, each load waiting at
     * most the configured timeout. A load that fails or times out is logged and skipped, so the
     * list can be shorter than n with later entries moving up. An n above the list size is capped
     * at that size.
     */
    public CompletableFuture<List<T>> getFirstN(int n) {
        CompletableFuture<List<T>> future = new CompletableFuture<>();
        Atlantis.THREAD_POOL.submit(() -> {
            long timeout = Settings.getSettings().getLeaderboardGetDataTimeoutSeconds();
            // Holds the live list rather than a snapshot, so each get reads whatever the list
            // holds at that moment.
            List<UUID> rankingsCopy = getRankingsList();
            AtlantisConfigProxy.Impl config = AtlantisConfigProxy.of(getOwner());
            List<T> list = Lists.newArrayList();
            for (int i = 0; i < Math.min(rankingsCopy.size(), n); i++) {
                UUID uuid = rankingsCopy.get(i);
                try {
                    list.add(config.getFor(getDataClass(), uuid).get(timeout, TimeUnit.SECONDS));
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    AtlantisLogger.warn("Failed to fetch data when getting for leaderboard: " + uuid);
                }
            }
            future.complete(list);
        });
        return future;
    }

    /**
     * n is one-based: get(1) fetches the entry at index 0. With fewer than n entries the future
     * fails with IndexOutOfBoundsException, and a failed or timed-out load fails it with that
     * exception after logging.
     */
    public CompletableFuture<T> get(int n) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Atlantis.THREAD_POOL.submit(() -> {
            long timeout = Settings.getSettings().getLeaderboardGetDataTimeoutSeconds();

            List<UUID> rankingsCopy = getRankingsList();
            if (rankingsCopy.size() < n) {
                future.completeExceptionally(new IndexOutOfBoundsException());
                return;
            }

            UUID uuid = rankingsCopy.get(n - 1);
            AtlantisConfigProxy.Impl config = AtlantisConfigProxy.of(getOwner());
            try {
                future.complete(config.getFor(getDataClass(), uuid).get(timeout, TimeUnit.SECONDS));
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                AtlantisLogger.warn("Failed to fetch data when getting for leaderboard: " + uuid);
                future.completeExceptionally(e);
            }
        });

        return future;
    }

    /**
     * The size is read on the calling thread when getAll is called, not when the task runs.
     */
    public CompletableFuture<List<T>> getAll() {
        return this.getFirstN(this.rankingsList.size());
    }

    public boolean isReverse() {
        return this.reverse;
    }

    /**
     * Invokes the getter on data, adding the stored argument when the spec had one. Returns false
     * only when the reflective call fails; when posting the Update event returns true the value is
     * not stored, yet the method still returns true.
     */
    public boolean update(T data) {
        try {
            UUID key = data.getUUID();
            V value;
            if (this.getterName.length == 1)
                value = (V) this.getter.invoke(data);
            else
                value = (V) this.getter.invoke(data, this.getterName[1]);

            if (!Atlantis.EVENT_BUS.post(new LeaderboardEvent.Update<>(this, data, key, value))) {
                // Known UUIDs get their new value in place; new ones wait in queued until
                // recalculate ranks them.
                if (rankings.containsKey(key)) {
                    rankings.put(key, value);
                } else {
                    queued.put(key, value);
                }
            }
            return true;
        } catch (InvocationTargetException | IllegalAccessException e) {
            AtlantisLogger.error("Failed to update leaderboard data!");
            AtlantisLogger.error(this.stringKey);
            AtlantisLogger.error("Data: " + data.getUUID());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Merges queued entries with the current rankings, sorts them by value ascending (descending
     * when reverse) and replaces rankings and rankingsList with the result. When async the work
     * runs on the thread pool and the future completes there; otherwise it is complete on return.
     * The future completes even when posting the Pre event returns true and nothing is
     * recalculated.
     */
    public CompletableFuture<Void> recalculate(boolean async) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        Runnable recalculateTask = () -> {
            if (!Atlantis.EVENT_BUS.post(new LeaderboardEvent.Recalculate.Pre<>(this))) {
                // Queued entries go first, and List.sort is stable, so a queued UUID tied on value
                // with a ranked one ends up ahead of it: queued A=5 and ranked B=5 sort as A, B.
                List<Map.Entry<UUID, V>> entries = new ArrayList<>(queued.entrySet());
                entries.addAll(rankings.entrySet());
                queued.clear();

                Comparator<Map.Entry<UUID, V>> comparator = Map.Entry.comparingByValue();
                if (reverse)
                    comparator = comparator.reversed();

                entries.sort(comparator);

                // LinkedHashMap keeps the sorted order for iteration and for rankingsList.
                Map<UUID, V> newRanking = new LinkedHashMap<>();
                for (Map.Entry<UUID, V> entry : entries) {
                    newRanking.put(entry.getKey(), entry.getValue());
                }
                rankings = newRanking;

                rankingsList.clear();
                rankingsList.addAll(rankings.keySet());

                Atlantis.EVENT_BUS.post(new LeaderboardEvent.Recalculate.Post<>(this));
            }
            future.complete(null);
        };
        if (async)
            Atlantis.THREAD_POOL.submit(recalculateTask);
        else
            recalculateTask.run();
        return future;
    }

    /**
     * Starts recalculate on every registered leaderboard, on the pool when multithreaded, and
     * posts PostAll through Concurrency.mainThread once all their futures finish, whether or not
     * any failed. A true result from posting PreAll skips all of it.
     */
    public static void recalculateAll(boolean multithreaded) {
        if (!Atlantis.EVENT_BUS.post(new LeaderboardEvent.Recalculate.PreAll<>(null))) {
            CompletableFuture<Void> future = CompletableFuture.completedFuture(null);
            for (Leaderboard<?, ?> leaderboard : ALL_LEADERBOARDS.values()) {
                // Folds each future into one with allOf, starting from a completed future so an
                // empty registry still completes at once.
                future = CompletableFuture.allOf(future, leaderboard.recalculate(multithreaded));
            }

            future.whenComplete((v, err) -> Concurrency.mainThread(() -> Atlantis.EVENT_BUS.post(
                    new LeaderboardEvent.Recalculate.PostAll<>(null))));
        }
    }

    @Override
    public int hashCode() {
        return this.stringKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Leaderboard))
            return false;
        return this.stringKey.equals(((Leaderboard<?, ?>) obj).stringKey);
    }

    @Override
    public String toString() {
        return this.stringKey;
    }

    /**
     * Gson adapter that stores owner, getter spec, data and value class names, the reverse flag
     * and both maps.
     */
    public static class LeaderboardTypeAdapter implements JsonSerializer<Leaderboard<?, ?>>, JsonDeserializer<Leaderboard<?, ?>> {

        @Override
        public Leaderboard<?, ?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();

            String owner = object.get("owner").getAsString();
            String getter = object.get("getter").getAsString();

            try {
                Class<? extends Data> dataClass = (Class<? extends Data>) Class.forName(object.get("dataClass").getAsString());
                Class<? extends Comparable> valueClass = (Class<? extends Comparable>) Class.forName(object.get("valueClass").getAsString());
                boolean reverse = object.get("reverse").getAsBoolean();
                // Built from the concrete value class so Gson parses each map value as that class.
                Type mapType = TypeToken.getParameterized(Map.class, UUID.class, valueClass).getType();
                Map<UUID, ? extends Comparable<?>> rankings = context.deserialize(object.get("rankings"), mapType);
                Map<UUID, ? extends Comparable<?>> queued = context.deserialize(object.get("queued"), mapType);
                Leaderboard<?, ?> leaderboard = Leaderboard
                        .create(owner, dataClass, getter, valueClass, reverse)
                        .withRankings(rankings)
                        .withQueued(queued);
                leaderboard.recalculate(false);
                return leaderboard;
            } catch (Exception e) {
                throw new JsonParseException("Failed to parse leaderboard with owner " + owner + " and getter " + getter);
            }
        }

        @Override
        public JsonElement serialize(Leaderboard<?, ?> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();

            object.addProperty("owner", src.owner);
            // Rejoins the getter parts with "#" so deserialize can hand the same spec back to
            // create.
            object.addProperty("getter", TextUtils.concat(0, "#", src.getterName));
            object.addProperty("dataClass", src.dataClassName);
            object.addProperty("valueClass", src.valueClassName);
            object.addProperty("reverse", src.reverse);

            // Both maps use mapTypeToken so values are written as their value class.
            object.add("rankings", context.serialize(src.rankings, src.mapTypeToken.getType()));
            object.add("queued", context.serialize(src.queued, src.mapTypeToken.getType()));

            return object;
        }
    }
}
