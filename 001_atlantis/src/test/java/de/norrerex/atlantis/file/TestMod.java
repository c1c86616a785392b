package de.norrerex.atlantis.file;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.datatypes.NamedData;
import de.norrerex.atlantis.file.storage.Database;
import de.norrerex.atlantis.meta.ConfigEvent;
import de.norrerex.atlantis.util.config.DatabaseSettings;
import de.norrerex.atlantis.util.java.DateTimePattern;
import de.norrerex.atlantis.util.java.DecimalPattern;
import de.norrerex.atlantis.util.java.Timezone;

import java.util.HashMap;
import java.util.UUID;

import net.minecraftforge.eventbus.api.EventPriority;

/** The configs and data of the test mod "atlantistest", found by Atlantis' scan as another mod's would be. */
public final class TestMod {
    public static final String ID = "atlantistest";

    private TestMod() {}

    /** A whole-file AON config; it also supplies the database storage of {@link Row}. */
    @AtlantisConfig(modID = ID, path = "storages.aon", loadOrder = LoadOrder.FIRST)
    @AonComment("Test mod storages")
    public static class Storages implements Configuration {
        @AonComment("The answer.")
        public int answer = 42;
        public String greeting = "hello";
        public DatabaseSettings database = new DatabaseSettings.URL(2, "jdbc:mysql://root:@127.0.0.1:3306/", new HashMap<>());
        public DateTimePattern date = DateTimePattern.of("dd.MM.yyyy");
        public DecimalPattern decimal = DecimalPattern.of("#0");
        public Timezone zone = Timezone.of("Europe/Berlin");

        /** Whether atlantis.aon had been read when this mod's first config registered (the scan makes this instance before). */
        static volatile boolean settingsRead;
        static volatile Boolean settingsReadAtRegistration;

        static {
            Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, ConfigEvent.Read.class,
                    event -> settingsRead |= Settings.class.getCanonicalName().equals(event.getConfig().getKey()));
            Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, ConfigEvent.Register.class, event -> {
                if (ID.equals(event.getModID()) && settingsReadAtRegistration == null) settingsReadAtRegistration = settingsRead;
            });
        }

        public Database database() {
            return database.getStorage(ID);
        }
    }

    /** One flatfile per entry under config/atlantistest/notes. */
    @AtlantisConfig(modID = ID, path = "notes")
    public static class Note extends Entry {
        public int getScore() { return score; }
    }

    /** One row per entry in the table atlantistest_rows. */
    @AtlantisConfig(modID = ID, path = "rows", storageProviderClass = Storages.class, storageProviderMethod = "database")
    public static class Row extends Entry {}

    /** Kept in step over Redis; registered by the test, as Redis needs redisSSL false first. */
    public static class Shared extends Entry {}

    /** A row with a blob column, in a table the test makes afresh. */
    public static class Blob extends Entry {
        @DatabaseSerializable(type = "blob", encoder = "blob")
        public String note;
    }

    public abstract static class Entry implements NamedData {
        @DatabaseSerializable(type = "varchar(36)", encoder = "uuid", primaryKey = true)
        public UUID uuid;
        @DatabaseSerializable(type = "varchar(30)", encoder = "string")
        public String name;
        @DatabaseSerializable(type = "int", encoder = "int")
        public int score;

        public <T extends Entry> T with(String name, int score) {
            this.uuid = UUID.nameUUIDFromBytes(name.getBytes());
            this.name = name;
            this.score = score;
            return (T) this;
        }

        @Override public UUID getUUID() { return uuid; }
        @Override public void setUUID(UUID uuid) { this.uuid = uuid; }
        @Override public String getUniqueName() { return uuid.toString(); }
        @Override public String getName() { return name; }
        @Override public void setName(String name) { this.name = name; }
        @Override public int hashCode() { return defaultHashCode(); }
        @Override public boolean equals(Object obj) { return defaultEquals(obj); }
        @Override public String toString() { return defaultToString(); }
    }
}
