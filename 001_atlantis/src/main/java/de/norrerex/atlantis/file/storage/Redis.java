/*
 * Keeps one configuration's data in step across server instances over a Redis pub/sub channel
 * named modID:path, without storing anything in Redis itself. Each instance has a random UUID. On
 * init it announces itself with HI, and peers answer with an ACK addressed to it. The newcomer
 * then asks each known peer in turn, with SYNC, to republish everything as JSON messages. Writes
 * publish JSON carrying a per-UUID timestamp, received JSON is applied only if it is not older
 * than what was last seen, and deletes are broadcast as DEL. init must run before any publish,
 * because it sets the channel and config that every other path reads.
 */
package de.norrerex.atlantis.file.storage;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.ClassHolder;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.Data;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.shade.io.lettuce.core.RedisClient;
import de.norrerex.atlantis.shade.io.lettuce.core.RedisURI;
import de.norrerex.atlantis.shade.io.lettuce.core.pubsub.RedisPubSubAdapter;
import de.norrerex.atlantis.shade.io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import de.norrerex.atlantis.util.java.UUIDUtils;
import de.norrerex.atlantis.util.java.interfaces.QuadConsumer;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Redis implements Storage
{
    /**
     * Identifies this instance in every control message. Handlers compare it with the sender or
     * target UUID to ignore their own broadcasts or to pick out messages meant for them.
     */
    private final UUID                                    uuid       = UUID.randomUUID();
    /**
     * Peer UUIDs learned from HI and ACK and dropped on BYE; the ACK handler walks this set to
     * send one SYNC per peer.
     */
    private final Set<UUID>                               connections = Sets.newConcurrentHashSet();
    /**
     * True while a batch of SYNC requests is scheduled, so ACKs arriving in the meantime only add
     * peers instead of starting another batch; the last scheduled SYNC sets it back.
     */
    private final AtomicBoolean                           acking = new AtomicBoolean(false);

    private final RedisURI                                uri;
    private final RedisClient                             client;
    /**
     * Two connections are needed because a connection in subscribe mode accepts only subscription
     * commands; sub listens on the channel and pub sends.
     */
    private final StatefulRedisPubSubConnection<String, String> sub;
    private final StatefulRedisPubSubConnection<String, String> pub;

    /**
     * Last accepted timestamp per data UUID, with the zeroed UUID used for a non-data
     * configuration. It is sent with each JSON message and compared against incoming ones.
     */
    private final Map<UUID, Long>                         timestamps = Maps.newConcurrentMap();
    /**
     * When false, writes resend the stored timestamps instead of stamping the current time. Only
     * the SYNC handler turns it off, so replayed data never looks newer than it is.
     */
    private final AtomicBoolean                           updateTimestamps = new AtomicBoolean(true);
    private Config<? extends Configuration>               config;
    private String                                        channel;

    public Redis(String url) throws InvalidRedisUrlException
    {
        this(toURIArray(url));
    }

    /**
     * Unpacks the host, port, username and password array built by toURIArray; the casts rely on
     * that fixed order.
     */
    private Redis(Object[] uri)
    {
        this((String) uri[0], (int) uri[1], (String) uri[2], (String) uri[3]);
    }

    /**
     * An empty username skips withAuthentication and an empty password skips withPassword, so two
     * empty strings connect without credentials. SSL follows the global settings, and both pub/sub
     * connections open here, before init.
     */
    public Redis(String ip, int port, String username, String password)
    {
        RedisURI.Builder builder = RedisURI.builder().withHost(ip).withPort(port);
        if (!username.isEmpty())
            builder.withAuthentication(username, password);
        if (!password.isEmpty())
            builder.withPassword(password);
        builder.withSsl(Settings.getSettings().isRedisSSL());
        this.uri = builder.build();
        this.client = RedisClient.create(uri);
        this.sub = client.connectPubSub();
        this.pub = client.connectPubSub();
    }

    /**
     * Subscribes before announcing, so the ACK replies to this HI can be received; the listener
     * hands every payload to receive. The HI is published asynchronously, so init does not wait
     * for it.
     */
    @Override
    public <T extends Configuration> void init(Config<T> config, String modID, String key, String path, Gson gson, T configuration, ClassHolder<T> classes)
    {
        this.config = config;
        this.channel = modID + ":" + path;
        this.sub.sync().subscribe(this.channel);
        this.sub.addListener(new RedisPubSubAdapter<>()
        {
            @Override
            public void message(String channel, String message)
            {
                Redis.this.receive(message);
            }
        });
        this.publishAsync(Message.HI.prepare(this));
    }

    /**
     * Sends BYE synchronously so peers drop this UUID before the connections close and the client
     * shuts down.
     */
    @Override
    public <T extends Configuration> void destruct(Config<T> config)
    {
        this.publish(Message.BYE.prepare(this));
        this.sub.close();
        this.pub.close();
        this.client.shutdown();
    }

    /**
     * For data configurations, each non-null entry goes through writeSpecific with the flag
     * captured here. result turns true once every entry has been handed over, without waiting for
     * those publishes. A plain configuration is published once under the zeroed UUID, and then
     * config.remapLang runs.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> write(Config<T> config)
    {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // When the server is not alive, isServerAlive has already completed result exceptionally
        // with NotActiveException, so the complete(false) that follows has no effect.
        if (!this.isServerAlive(result))
        {
            result.complete(false);
            return result;
        }
        // Read now rather than inside the task: the SYNC handler sets the flag back to true right
        // after write returns, which may be before the queued task runs.
        boolean updateTimestamps = this.updateTimestamps.get();
        if (config.getConfigurationContainer().isData())
        {
            Atlantis.THREAD_POOL.submit(() ->
            {
                for (T out : config.getUUIDDataMap().values())
                {
                    if (out != null)
                    {
                        try
                        {
                            writeSpecific(config, out, updateTimestamps);
                        } catch (Exception e)
                        {
                            AtlantisLogger.error("Failed to publish instance of {} called {} with UUID {}!", config.getName(), out.getUniqueName(), out.getUUID());
                        }
                    }
                }
                result.complete(true);
                AtlantisLogger.info("Successfully published {}.", config.getName());
            });
        } else
        {
            Atlantis.THREAD_POOL.submit(() ->
            {
                try
                {
                    if (updateTimestamps)
                        this.timestamps.put(UUIDUtils.ZEROED_UUID, System.currentTimeMillis());
                    this.publishJson(UUIDUtils.ZEROED_UUID, config.getGson().toJson(config.getConfigurationContainer().get()));
                    AtlantisLogger.info("Successfully published {}.", config.getName());
                    config.remapLang();
                    result.complete(true);
                } catch (Exception e)
                {
                    AtlantisLogger.error("Failed to publish {}!", config.getName());
                    e.printStackTrace();
                    result.complete(false);
                }
            });
        }
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T t)
    {
        return this.writeSpecific(config, t, this.updateTimestamps.get());
    }

    /**
     * Stamps the data's UUID with the current time when asked, then publishes it as JSON.
     * publishJson picks the stamp up from timestamps, so the put must come first. Example: a stamp
     * of 1700 produces the message JSON 1700 followed by the payload.
     */
    private <T extends Configuration> CompletableFuture<Boolean> writeSpecific(Config<T> config, T data, boolean updateTimestamps)
    {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (!this.isServerAlive(result))
        {
            result.complete(false);
            return result;
        }
        Atlantis.THREAD_POOL.submit(() ->
        {
            try
            {
                if (updateTimestamps)
                    this.timestamps.put(data.getUUID(), System.currentTimeMillis());
                this.publishJson(data.getUUID(), config.getGson().toJson(data));
                result.complete(true);
            } catch (Exception e)
            {
                AtlantisLogger.error("Failed to publish instance of {} for file {}.", config.getName(), data.getUniqueName());
                e.printStackTrace();
                result.complete(false);
            }
        });
        return result;
    }

    /**
     * Nothing is read back from Redis; data arrives only through received JSON messages, so both
     * bulk read calls report false.
     */
    @Override
    public <T extends Configuration> CompletableFuture<Boolean> read(Config<T> config, boolean skipNulls)
    {
        return CompletableFuture.completedFuture(false);
    }

    @Override
    public <T extends Configuration> CompletableFuture<Boolean> readAll(Config<T> config, File dir, Set<String> names)
    {
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Lookups by UUID or name resolve to null here.
     */
    @Override
    public <T extends Configuration> CompletableFuture<T> readFromUUID(Config<T> config, UUID uuid)
    {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> readFromName(Config<T> config, String name)
    {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T data)
    {
        return this.delete(config, data, true);
    }

    /**
     * Removes the entry from the UUID map, the all collection, the filename map and, for named
     * data, the name map, on a pool thread. It then announces DEL with the data UUID as the
     * target. publish is false when the delete came from a peer's DEL, so it is not echoed back.
     * Completes with whatever the UUID map held, or null on failure.
     */
    private <T extends Configuration> CompletableFuture<T> delete(Config<T> config, T data, boolean publish)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!this.isServerAlive(result))
        {
            result.complete(null);
            return result;
        }
        Atlantis.THREAD_POOL.submit(() ->
        {
            try
            {
                T removed = config.getUUIDDataMap().remove(data.getUUID());
                config.getAll().remove(data);
                config.getFilenameDataMap().remove(data.getUniqueName() + config.getDataFileExtension());
                if (data instanceof NamedData namedData)
                    config.getNameDataMap().remove(namedData.getName());
                if (publish)
                    this.publish(Message.DEL.prepare(this, data.getUUID()));
                result.complete(removed);
            } catch (Exception e)
            {
                AtlantisLogger.error("Failed to remove {} for file {}!", config.getName(), data.getUniqueName());
                e.printStackTrace();
                result.complete(null);
            }
        });
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid)
    {
        return this.deleteFromUUID(config, uuid, true);
    }

    /**
     * Deletes only when config.get already has a finished, non-null result. A pending lookup, a
     * failed lookup or a missing entry completes with null, and nothing is removed.
     */
    private <T extends Configuration> CompletableFuture<T> deleteFromUUID(Config<T> config, UUID uuid, boolean publish)
    {
        CompletableFuture<T> result = new CompletableFuture<>();
        if (!this.isServerAlive(result))
        {
            result.complete(null);
            return result;
        }
        CompletableFuture<T> data = config.get(uuid);
        if (data != null && data.isDone())
            try
            {
                if (data.get() != null) return this.delete(config, data.get(), publish);
            } catch (ExecutionException | InterruptedException ignored)
            {
            }
        result.complete(null);
        return result;
    }

    @Override
    public <T extends Configuration> CompletableFuture<T> deleteFromName(Config<T> config, String name)
    {
        // No server check here; a known name goes to the public delete, which does the check and
        // publishes DEL.
        T data = config.get(name);
        if (data == null)
            return CompletableFuture.completedFuture(null);
        return this.delete(config, data);
    }

    /**
     * The message layout is JSON, timestamp and payload separated by single spaces; a UUID with no
     * stored timestamp sends 0.
     */
    private void publishJson(UUID uuid, String json)
    {
        this.publish(Message.JSON + " " + this.timestamps.getOrDefault(uuid, 0L) + " " + json);
    }

    /**
     * Blocks until the publish returns; destruct relies on this so BYE goes out before the
     * connections close.
     */
    public void publish(String message)
    {
        this.pub.sync().publish(this.channel, message);
    }

    /**
     * Non-blocking publish, used from the message handlers for HI replies, ACKs and SYNC requests.
     */
    public void publishAsync(String message)
    {
        this.pub.async().publish(this.channel, message);
    }

    private void receive(String message)
    {
        Message.process(this, message).ifPresent(msg ->
                AtlantisLogger.debug("Received Redis message of type {} on channel {}.", msg.toString(), this.channel));
    }

    /**
     * Applies a received JSON payload when the stored timestamp is not newer. A UUID never seen
     * defaults to -1, so its first message is taken. Example: with 1000 stored, an incoming 1500
     * is applied and stored, 900 is dropped, and 1000 is applied as well. Data instances go
     * through config.put; anything else replaces the configuration container.
     */
    @SuppressWarnings("all")
    private <T extends Configuration> void put(long timestamp, String json)
    {
        Config<T> config = (Config<T>) this.config;
        T instance = config.getGson().fromJson(json, config.getClasses().getConfigurationClass());
        if (instance != null && timestamps.getOrDefault(instance.getUUID(), -1L) <= timestamp)
        {
            timestamps.put(instance.getUUID(), timestamp);
            if (instance instanceof Data)
                config.put(instance);
            else
                config.getConfigurationContainer().set(config, instance);
        }
    }


    public static class InvalidRedisUrlException extends RuntimeException
    {
        private final String url;
        public InvalidRedisUrlException(String url) { super(url); this.url = url; }
        @Override public String getMessage() { return "URL must be in the format \"redis://password@ip:port/\". Your URL is \"" + url + "\"."; }
    }

    private static Object[] toURIArray(String url) throws InvalidRedisUrlException
    {
        url = url.replace("redis://", "");
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        String[] userInfoAndHost = url.split("@");
        if (userInfoAndHost.length > 2)
            throw new InvalidRedisUrlException(url);

        String[] hostAndPort = userInfoAndHost[userInfoAndHost.length-1].split(":");
        if (hostAndPort.length != 2)
            throw new InvalidRedisUrlException(url);

        // Credentials are optional; a single value before '@' is the password
        String[] credentials = userInfoAndHost.length == 2 ? userInfoAndHost[0].split(":") : new String[] { "" };
        if (credentials.length == 1)
            credentials = new String[] { "", credentials[0] };

        return new Object[] { hostAndPort[0], Integer.parseInt(hostAndPort[1]), credentials[0], credentials[1]};
    }

    /**
     * Each non-JSON message has the form NAME sender [target]. The consumer receives this
     * instance, the sender UUID, the target (zeroed when absent) and the raw text.
     */
    private enum Message
    {
        /**
         * Only the addressed peer answers. It republishes all its data with the timestamps it
         * already holds, so receivers keep whichever copy is newer.
         */
        SYNC((redis, uuid, ack, msg) ->
        {
            if (ack.equals(redis.uuid))
            {
                redis.updateTimestamps.set(false);
                redis.write(redis.config);
                redis.updateTimestamps.set(true);
            }
        }),
        /**
         * Here the target slot carries the deleted data's UUID. Peers remove it locally with
         * publish off, and the sender skips its own broadcast.
         */
        DEL((redis, uuid, ack, msg) ->
        {
            if (!uuid.equals(redis.uuid))
                redis.deleteFromUUID(redis.config, ack, false);
        }),
        /**
         * Handled by the instance that sent HI. The first ACK starts a timer of
         * redisAckMilliseconds to collect further ACKs, then schedules one SYNC per known peer,
         * spaced redisSyncMilliseconds apart. Example: three peers with a spacing of 200 get their
         * SYNCs at 0, 200 and 400 ms after the timer fires.
         */
        ACK((redis, uuid, ack, msg) ->
        {
            if (ack.equals(redis.uuid))
            {
                redis.connections.add(uuid);
                if (redis.acking.compareAndSet(false, true))
                    Atlantis.THREAD_POOL.schedule(() ->
                    {
                        long delay = Settings.getSettings().getRedisSyncMilliseconds();
                        long totalDelay = 0;
                        int i = 0;
                        for (UUID other : redis.connections)
                        {
                            // Marks the final SYNC of this batch, which clears acking so a later
                            // ACK can start a new batch.
                            boolean last = i + 1 == redis.connections.size();
                            Atlantis.THREAD_POOL.schedule(() ->
                            {
                                redis.publishAsync(SYNC.prepare(redis, other));
                                if (last)
                                    redis.acking.set(false);
                            }, totalDelay, TimeUnit.MILLISECONDS);
                            totalDelay += delay;
                            i++;
                        }
                    }, Settings.getSettings().getRedisAckMilliseconds(), TimeUnit.MILLISECONDS);
            }
        }),
        /**
         * A new peer has announced itself: remember it and reply with an ACK aimed at it.
         */
        HI((redis, uuid, ack, msg) ->
        {
            if (!uuid.equals(redis.uuid))
            {
                redis.connections.add(uuid);
                redis.publishAsync(Message.ACK.prepare(redis, uuid));
            }
        }),
        BYE((redis, uuid, ack, msg) ->
        {
            if (!uuid.equals(redis.uuid))
                redis.connections.remove(uuid);
        }),
        /**
         * Messages starting with JSON are handled in process before the generic lookup; this
         * consumer does nothing.
         */
        JSON((redis, uuid, ack, msg) -> {});

        private static final Map<String, Message> MESSAGES;
        private final QuadConsumer<Redis, UUID, UUID, String> consumer;

        static
        {
            // Keys are lowercased names, and process lowercases the first token, so command
            // matching ignores case.
            MESSAGES = Maps.newConcurrentMap();
            for (Message message : Message.values())
                MESSAGES.put(message.name().toLowerCase(Locale.ROOT), message);
        }

        /**
         * JSON is checked first because its payload contains spaces and would break the split.
         * Example: JSON 1500 {a:1} loses its first five characters, parses 1500 and passes {a:1}
         * to put. Other messages need at least a name and a sender. Empty or unknown messages, and
         * a bad UUID that raises IllegalArgumentException, all give an empty result.
         */
        private static Optional<Message> process(Redis redis, String string)
        {
            if (string.isEmpty())
                return Optional.empty();

            if (string.startsWith(JSON.name()))
            {
                // Strip the "JSON " prefix, then split off the timestamp
                string = string.substring(5);
                long timestamp = Long.parseLong(string.substring(0, string.indexOf(" ")));
                string = string.substring(string.indexOf(" ") + 1);
                redis.put(timestamp, string);
                return Optional.of(JSON);
            }

            String[] args = string.split(" ");
            if (args.length < 2)
                return Optional.empty();

            Message message = MESSAGES.getOrDefault(args[0].toLowerCase(Locale.ROOT), null);
            if (message == null)
                return Optional.empty();

            try
            {
                message.consumer.accept(redis, UUID.fromString(args[1]), args.length > 2 ? UUID.fromString(args[2]) : UUIDUtils.ZEROED_UUID, string);
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
            return Optional.of(message);
        }

        Message(QuadConsumer<Redis, UUID, UUID, String> consumer)
        {
            this.consumer = consumer;
        }

        /**
         * Builds NAME sender, the form used for HI and BYE.
         */
        private String prepare(Redis redis)
        {
            return this.name() + " " + redis.uuid;
        }

        /**
         * Appends the target UUID, the form used for ACK, SYNC and DEL.
         */
        private String prepare(Redis redis, UUID ack)
        {
            return this.prepare(redis) + " " + ack.toString();
        }

        @Override
        public String toString() { return this.name(); }
    }
}
