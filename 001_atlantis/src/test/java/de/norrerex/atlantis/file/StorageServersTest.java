/*
 * Runs the storages against live servers: a MariaDB database behind the Row and Blob configs of
 * TestMod, and Redis keeping two Config instances of Shared in step. Each test first calls
 * StandIn.start() so the TEST configs exist. It then writes through a storage, checks the effect
 * directly, by plain SQL or on the other Redis side, and reads back through the Config. Rows,
 * tables and the peer config that a test makes are cleaned up in finally blocks. Changes that
 * arrive asynchronously are waited for with ConfigFileTest.await.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.StandIn;
import de.norrerex.atlantis.file.TestMod.Blob;
import de.norrerex.atlantis.file.TestMod.Row;
import de.norrerex.atlantis.file.TestMod.Shared;
import de.norrerex.atlantis.file.TestMod.Storages;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.storage.Database;
import de.norrerex.atlantis.file.storage.Redis;
import de.norrerex.atlantis.shade.io.lettuce.core.RedisClient;
import de.norrerex.atlantis.shade.io.lettuce.core.pubsub.RedisPubSubAdapter;
import de.norrerex.atlantis.shade.io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import de.norrerex.atlantis.util.config.RedisSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static de.norrerex.atlantis.file.ConfigFileTest.TEST;
import static de.norrerex.atlantis.file.ConfigFileTest.await;
import static org.junit.jupiter.api.Assertions.*;

/** The storages that talk to servers: MariaDB (127.0.0.1:3306) and Redis (127.0.0.1:6379). */
class StorageServersTest {

    @Test
    void databaseRowsAreWrittenReadBackAndDeleted() throws Exception {
        StandIn.start();
        Config<Row> config = TEST.getConfig(Row.class);
        Database database = assertInstanceOf(Database.class, config.getStorage());
        // The name holds a quote and a backslash, so the write and the named read must carry both
        // characters through SQL unchanged; with() derives the UUID from this name.
        Row row = new Row().with("Data1's \\row", 12);
        TEST.put(row);
        assertTrue(database.writeSpecific(config, row).get(10, TimeUnit.SECONDS));
        // Plain JDBC reads the table directly, bypassing the config, and looks the row up by the
        // string form of its UUID, as the varchar(36) uuid column holds it.
        try (Connection connection = database.getConnection();
             PreparedStatement stmt = connection.prepareStatement("SELECT name, score FROM atlantistest.atlantistest_rows WHERE uuid = ?")) {
            stmt.setString(1, row.getUUID().toString());
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            assertEquals("Data1's \\row", rs.getString(1));
            assertEquals(12, rs.getInt(2));
        }
        // Invalidating drops the held row, so the named read must build a new object from the
        // table; assertNotSame proves it did, and assertSame that the new object replaced it in
        // the config.
        config.invalidate(row);
        Row read = config.readNamedData("Data1's \\row").get(10, TimeUnit.SECONDS);
        assertNotSame(row, read);
        assertEquals(12, read.score);
        assertSame(read, config.get(row.getUUID()).get());

        // remove yields the removed entry; afterwards the name lookup finds nothing, and once the
        // entry is invalidated a read by UUID from the table yields null.
        assertSame(read, config.remove(row.getUUID()).get(10, TimeUnit.SECONDS));
        assertNull(config.get("Data1's \\row"));
        config.invalidate(read);
        assertNull(config.readPlayerData(row.getUUID()).get(10, TimeUnit.SECONDS));
    }

    @Test
    void aRowThatDoesNotDecodeLeavesTheTableUsable() throws Exception {
        StandIn.start();
        Config<Row> config = TEST.getConfig(Row.class);
        Database database = (Database) config.getStorage();
        try (Connection connection = database.getConnection();
             PreparedStatement insert = connection.prepareStatement("REPLACE INTO atlantistest.atlantistest_rows (uuid, name, score) VALUES (?, ?, ?)");
             PreparedStatement delete = connection.prepareStatement("DELETE FROM atlantistest.atlantistest_rows WHERE uuid = ?")) {
            // "Slip1" in the uuid column cannot decode as a UUID, which is what makes this row
            // unreadable.
            insert.setString(1, "Slip1");
            insert.setString(2, "Slip1");
            insert.setInt(3, 1);
            insert.execute();
            try {
                assertNull(config.readNamedData("Slip1").get(10, TimeUnit.SECONDS));
                // The full read must not start while the failed named read is still being handled.
                await("read finished", () -> !config.isBusy());
                // While the bad row is in the table, a full read reports false instead of
                // throwing.
                assertFalse(config.read().get(10, TimeUnit.SECONDS));
            } finally {
                delete.setString(1, "Slip1");
                delete.execute();
            }
        }
    }

    @Test
    void aNewTableIsThereForTheFirstReadAndItsBlobsReadBack() throws Exception {
        StandIn.start();
        Database database = TEST.get(Storages.class).database();
        // Builds the Blob config by hand on the database from Storages, under the key "blobs", and
        // reuses the Gson of the Row config.
        Config<Blob> config = new Config<>(AtlantisConfig.getInstance(TestMod.ID), TestMod.ID, "blobs", TEST.getConfig(Row.class).getGson(),
                new Blob(), Blob.class, database, false, false, false, LoadOrder.NORMAL);
        try (Connection connection = ((Database) TEST.getConfig(Row.class).getStorage()).getConnection()) {
            // Dropping the table first means init has to create it, which the SELECT below then
            // proves.
            connection.createStatement().execute("DROP TABLE IF EXISTS atlantistest.atlantistest_blobs");
            config.init("blobs");
            // Throws unless the table is there when init returns, before the config's first read.
            connection.createStatement().executeQuery("SELECT * FROM atlantistest.atlantistest_blobs").close();
        }
        try {
            Blob blob = new Blob().with("Kilo", 1);
            blob.note = "hello";
            assertTrue(database.writeSpecific(config, blob).get(10, TimeUnit.SECONDS));
            // As at the next start: read, then written back, then read again.
            for (int start = 0; start < 2; start++) {
                assertTrue(database.read(config, true).get(10, TimeUnit.SECONDS));
                assertEquals("hello", config.get("Kilo").note);
                assertTrue(database.write(config).get(10, TimeUnit.SECONDS));
            }
            // This name has 35 characters but the name column is varchar(30), so writing the whole
            // config must report false.
            config.put(new Blob().with("A name longer than its column holds", 2));
            assertFalse(database.write(config).get(10, TimeUnit.SECONDS));
        } finally {
            config.destruct();
        }
    }

    @Test
    void redisKeepsTwoServersInStep() throws Exception {
        StandIn.start();
        // Both storages are created with redisSSL off, and the finally block turns it back on even
        // if creating one throws.
        Settings.getSettings().setRedisSSL(false);
        Redis here, there;
        try {
            // Two storages on the same server act as two servers: "here" backs the registered
            // config and "there" backs the peer.
            here = new RedisSettings.URL("redis://127.0.0.1:6379/").getStorage(TestMod.ID);
            there = new RedisSettings.URL("redis://127.0.0.1:6379/").getStorage(TestMod.ID);
        } finally {
            Settings.getSettings().setRedisSSL(true);
        }
        AtlantisConfig.register(TestMod.ID, "shared", Shared.class, new Shared(), here, false, false, false, LoadOrder.NORMAL);
        // Hears the channel as a third server would.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The channel is the mod id plus ":shared", here "atlantistest:shared", so every message
        // between the two sides is recorded in heard.
        RedisClient listener = RedisClient.create("redis://127.0.0.1:6379/");
        StatefulRedisPubSubConnection<String, String> listening = listener.connectPubSub();
        listening.addListener(new RedisPubSubAdapter<>() {
            @Override public void message(String channel, String message) { heard.add(message); }
        });
        listening.sync().subscribe(TestMod.ID + ":shared");
        Config<Shared> config = TEST.getConfig(Shared.class);
        Shared saved = new Shared().with("saved", 1), unsaved = new Shared().with("unsaved", 2);
        TEST.put(saved);
        TEST.put(unsaved);
        // Only "saved" is saved; "unsaved" is only put, so the peer receiving both proves that
        // SYNC sends entries that were never saved.
        saved.save();

        // A second server joins the channel: HI, ACK, then SYNC has this one publish all it holds.
        Config<Shared> peer = new Config<>(AtlantisConfig.getInstance(TestMod.ID), TestMod.ID, config.getKey(), config.getGson(),
                new Shared(), Shared.class, there, false, false, false, LoadOrder.NORMAL);
        peer.init("shared");
        try {
            await("peer synced", () -> peer.get("saved") != null && peer.get("unsaved") != null);
            assertEquals(2, peer.get("unsaved").score);

            Shared fromPeer = new Shared().with("from peer", 3);
            peer.put(fromPeer);
            // Writing with publishing on sends the entry to this side, which is then awaited.
            assertTrue(peer.write(fromPeer, true).get(5, TimeUnit.SECONDS));
            await("published to this server", () -> config.get("from peer") != null);
            assertEquals(3, config.get("from peer").score);

            // The same name gives the same UUID, so this new object replaces the entry on both
            // sides rather than adding one.
            Shared changed = new Shared().with("from peer", 11);
            peer.put(changed);
            assertTrue(peer.write(changed, true).get(5, TimeUnit.SECONDS));
            await("change published", () -> config.get("from peer").score == 11);
            for (Config<Shared> side : List.of(config, peer)) {
                assertEquals(11, side.getAll().stream().filter(changed::equals).findFirst().orElseThrow().score);
            }

            // Removing on the peer publishes a delete that this side must apply.
            peer.remove(fromPeer.getUUID()).get(5, TimeUnit.SECONDS);
            await("delete published", () -> config.get("from peer") == null);
            assertFalse(config.getAll().contains(fromPeer));

            // Removing a UUID that nothing holds yields null.
            assertNull(peer.remove(UUID.randomUUID()).get(5, TimeUnit.SECONDS));
            Shared onlyThere = new Shared().with("Slip1 there", 4);
            peer.put(onlyThere);
            // This side never held onlyThere, yet deleting it through this side's storage must
            // still publish, so the peer drops it.
            config.getStorage().delete(config, onlyThere).get(5, TimeUnit.SECONDS);
            await("delete of an entry not held here published", () -> peer.get("Slip1 there") == null);
        } finally {
            peer.destruct();
        }
        // Destroying the peer has to publish a message starting with "BYE " on the channel, which
        // the listener records.
        await("BYE published at the peer's stop", () -> heard.stream().anyMatch(message -> message.startsWith("BYE ")));
        listener.shutdown();
    }
}
