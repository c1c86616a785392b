/*
 * Holds the global Atlantis settings as one mutable object whose annotated fields carry their
 * default values and the help text written next to each entry in the settings file. The
 * constructor seeds the map-valued defaults, and a getter and setter pair exposes each field. A
 * few lookups combine fields at call time: database name, item stack remapping, missing-callback
 * severity, and the decoration items resolved from the registry. The resolved decoration list is
 * built lazily and dropped in save(), so the next request rebuilds it from the current
 * ResourceLocation list. getSettings() is the shared entry point: it asks Atlantis.CONFIG for a
 * Settings instance and passes the shared DEFAULTS instance as the fallback.
 */
package de.norrerex.atlantis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.norrerex.atlantis.file.AonComment;
import de.norrerex.atlantis.file.Config;
import de.norrerex.atlantis.file.auto.AtlantisConfig;
import de.norrerex.atlantis.file.auto.LoadOrder;
import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.file.storage.Database;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

@AtlantisConfig(modID = "atlantis", path = "atlantis.aon", loadOrder = LoadOrder.FIRST)
@AonComment(value = {"Atlantis global settings", "These settings affect everything using Atlantis.", "Be sure to periodically update this file, ensuring you have good settings for performance!"}, indents = {3, 2, 2})
public class Settings implements Configuration {
    // Built once by the public constructor, so it holds exactly the seeded defaults, and passed as
    // the fallback to getOrElse in getSettings(). It is a single mutable object, so any setter
    // called on it changes the fallback that every later caller receives.
    private static final Settings DEFAULTS = new Settings();

    // getThreads() returns this value unchanged, so the -1 sentinel reaches callers as -1 and is
    // not resolved to a real thread count anywhere in this class.
    @AonComment({"The number of threads Atlantis should use.", "-1 will automatically assign a value based on the number of plugins in use.", "Default: -1"})
    private int threads = -1;
    @AonComment({"Whether to save files automatically, asynchronously.", "Default: true"})
    private boolean useAsyncAutosaver = true;
    @AonComment({"When player data should be invalidated on player join/leave.", "Options: NEVER, DATABASE, ALWAYS.", "Default: DATABASE"})
    private InvalidateMode playerDataInvalidation = InvalidateMode.DATABASE;
    // Measured in seconds, unlike the millisecond delays that follow, so the default 60 means one
    // minute between autosave runs.
    @AonComment({"How many seconds between each async autosave, if enabled.", "Default: 60"})
    private long asyncSaveDelaySeconds = 60;
    // Milliseconds, so with the default 30, saving 100 files one after another adds about 3
    // seconds of spacing in total (100 × 30 ms).
    @AonComment({"How many milliseconds to put between each individual file save.", "Default: 30"})
    private long dataSaveDelay = 30;
    @AonComment({"How many milliseconds between each attempt at executing config scheduled tasks.", "Default: 500"})
    private long scheduledTaskDelay = 500;
    @AonComment({"How many milliseconds a second click must be within on a page to be considered a double click.", "Default: 500"})
    private long doubleClickDelay = 500;
    // Also in milliseconds: the default 50 is a twentieth of a second before the retry.
    @AonComment({"How many milliseconds to put between a duplicate file save and its retry.", "Default: 50"})
    private long duplicateSaveDelay = 50;
    @AonComment({"Whether to use the error bin instead of renaming and marking files as errored.", "Default: false"})
    private boolean useErrorBin = false;
    @AonComment({"Whether config load messages are hidden to the debug log.", "Default: true"})
    private boolean hideLoadMessages = true;
    @AonComment({"Whether a present and registered placeholder API should be used in the processing of text in pages.", "Default: true"})
    private boolean usePlaceholdersInPages = true;
    // 120960 seconds is 33.6 hours (120960 / 3600), so a cached skin is reused for about a day and
    // a half before it is fetched again.
    @AonComment({"How many seconds until a cached player skin is invalidated and is gotten from Mojang again.", "Default: 120960"})
    private long skinRefetchGapSeconds = 120960;
    // Seconds, like the recalculation gap below; with the defaults a data load gives up after 5
    // seconds, well inside the 120-second gap between recalculations.
    @AonComment({"How many seconds until a leaderboard times out when trying to load data.", "Default: 5"})
    private long leaderboardGetDataTimeoutSeconds = 5;
    @AonComment({"How many seconds between automatic leaderboard recalculations.", "Default: 120"})
    private long leaderboardRecalculateGapSeconds = 120;
    @AonComment({"Whether leaderboards recalculate using multiple threads.", "Default: true"})
    private boolean leaderboardMultithreadedRecalculate = true;
    @AonComment({"Default event priority to register occasion event handlers with if not specified.", "Options: HIGHEST, HIGH, NORMAL, LOW, LOWEST.", "Default: HIGHEST"})
    private EventPriority occasionsDefaultEventHandlerPriority = EventPriority.HIGHEST;
    @AonComment({"Whether Trident should send a public broadcast when Stormfox joins.", "Default: true"})
    private boolean tridentPublicMessage = true;
    @AonComment({"Whether the mod ID of a data type is prefixed to database table names.", "Default: true"})
    private boolean modIDPrefixOnTableNames = true;
    // getDatabaseName() treats this field as unset while isEmpty() holds. Any non-empty value
    // takes priority over remappedDatabaseNames and is returned for every mod.
    @AonComment({"Database schema to use instead of each mod's mod ID.", "Default: N/A"})
    private String globalDatabaseSchemaOverride = "";
    @AonComment({"Whether warnings are sent to console if player login/logout callbacks are missing.", "Default: true"})
    private boolean warnForMissingCallbacks = true;
    @AonComment({"Whether Trident will create an example Trident level.", "Default: false"})
    private boolean createDefaultTridentLevel = false;
    // Milliseconds: the default 2000 is a two-second wait for acknowledgements.
    @AonComment({"How many milliseconds to wait for Redis acknowledgements before proceeding with syncing.", "Default: 2000"})
    private long redisAckMilliseconds = 2000;
    // Milliseconds between sync messages, so the default allows at most four messages per second
    // (1000 / 250).
    @AonComment({"How many milliseconds to wait between each Redis sync message.", "Default: 250"})
    private long redisSyncMilliseconds = 250;
    @AonComment({"Whether to use SSL when establishing a Redis connection.", "Default: true"})
    private boolean redisSSL = true;
    @AonComment({"Base address of the Mojang API used for player UUID lookups.", "Default: https://api.mojang.com"})
    private String mojangAPIAddress = "https://api.mojang.com";
    @AonComment({"Base address of the Mojang session server used for player name and skin lookups.", "Default: https://sessionserver.mojang.com"})
    private String mojangSessionServerAddress = "https://sessionserver.mojang.com";
    // Used as the pool size when a database does not give its own connection count.
    @AonComment({"The number of connections to use in database connection pools by default.", "Default: 10"})
    private int defaultDatabaseConnections = 10;
    // Values are stored as strings even for numbers and booleans; the constructor fills in the
    // defaults, and setHikariProperties() replaces the whole map.
    @AonComment("Key/value pairs of HikariCP database properties.")
    private Map<String, String> hikariProperties = Maps.newHashMap();
    // Keys are the default names passed to getDatabaseName(); values are the names it returns in
    // their place, but only while no global schema override is set.
    @AonComment("Remapped database names to alter the default mod ID based database names.")
    private Map<String, String> remappedDatabaseNames = Maps.newHashMap();
    // Sixteen stained glass panes, stored as ResourceLocations. They are resolved into Item
    // objects only when getParsedPinnedDecorations() is first called after construction or after
    // save().
    @AonComment({"Pinned decoration items in the page decorator.", "Can be modified in-game from within the decorator."})
    private List<ResourceLocation> pinnedDecorations = Lists.newArrayList(
            ResourceLocation.m_135820_("white_stained_glass_pane"),       ResourceLocation.m_135820_("orange_stained_glass_pane"),
            ResourceLocation.m_135820_("magenta_stained_glass_pane"),     ResourceLocation.m_135820_("light_blue_stained_glass_pane"),
            ResourceLocation.m_135820_("yellow_stained_glass_pane"),      ResourceLocation.m_135820_("lime_stained_glass_pane"),
            ResourceLocation.m_135820_("pink_stained_glass_pane"),        ResourceLocation.m_135820_("gray_stained_glass_pane"),
            ResourceLocation.m_135820_("light_gray_stained_glass_pane"),  ResourceLocation.m_135820_("cyan_stained_glass_pane"),
            ResourceLocation.m_135820_("purple_stained_glass_pane"),      ResourceLocation.m_135820_("blue_stained_glass_pane"),
            ResourceLocation.m_135820_("brown_stained_glass_pane"),       ResourceLocation.m_135820_("green_stained_glass_pane"),
            ResourceLocation.m_135820_("red_stained_glass_pane"),         ResourceLocation.m_135820_("black_stained_glass_pane")
    );
    // Keys are item strings exactly as written; getParsedItemStack() swaps in the mapped value and
    // returns any key it does not find unchanged.
    @AonComment("Remappings for parsed item stacks.")
    private Map<String, String> remappedParsedItemStacks = Maps.newHashMap();

    /* TRANSIENT */
    private transient List<Item> parsedPinnedDecorations = null;

    // Field initializers run before this body, so both maps already exist as empty HashMaps when
    // these defaults are put into them. Every new Settings, DEFAULTS included, starts with the
    // same entries.
    public Settings() {
        //Setup default database properties
        hikariProperties.put("cachePrepStmts", "true");
        // These limits are strings as well: up to 250 cached prepared statements, each at most
        // 2048 characters of SQL, following the MySQL driver's property names.
        hikariProperties.put("prepStmtCacheSize", "250");
        hikariProperties.put("prepStmtCacheSqlLimit", "2048");
        hikariProperties.put("useServerPrepStmts", "true");
        hikariProperties.put("cacheCallableStmts", "true");
        hikariProperties.put("alwaysSendSetIsolation", "false");
        hikariProperties.put("cacheServerConfiguration", "true");
        hikariProperties.put("elideSetAutoCommits", "true");
        hikariProperties.put("useLocalSessionState", "true");
        hikariProperties.put("characterEncoding", "UTF-8");
        hikariProperties.put("passwordCharacterEncoding", "UTF-8");
        hikariProperties.put("useUnicode", "true");
        // 1800000 milliseconds is 30 minutes (1800000 / 60000), the longest a pooled connection is
        // kept before the pool retires it.
        hikariProperties.put("maxLifetime", "1800000");
        // The driver is named by its full class name under the de.norrerex.atlantis.shade package.
        // A class with exactly this name must be loadable, or the pool cannot create connections.
        hikariProperties.put("driverClassName", "de.norrerex.atlantis.shade.com.mysql.cj.jdbc.Driver");
        // Sample entry: with no schema override, getDatabaseName("exampleold") returns
        // "exampleremap", while any other name comes back as passed.
        remappedDatabaseNames.put("exampleold", "exampleremap");

        //Setup default parsed item stacks
        remappedParsedItemStacks.put("pixelmon:beast_ball", "pixelmon:poke_ball {PokeBallID:beast_ball}");
        // Each ball id is entered twice, once with its namespace and once bare.
        // getParsedItemStack("dive_ball") and the namespaced form therefore yield the same
        // poke_ball string, carrying that id in its PokeBallID tag, and an id missing from this
        // list passes through unchanged.
        remappedParsedItemStacks.put("beast_ball", "pixelmon:poke_ball {PokeBallID:beast_ball}");
        remappedParsedItemStacks.put("pixelmon:cherish_ball", "pixelmon:poke_ball {PokeBallID:cherish_ball}");
        remappedParsedItemStacks.put("cherish_ball", "pixelmon:poke_ball {PokeBallID:cherish_ball}");
        remappedParsedItemStacks.put("pixelmon:dive_ball", "pixelmon:poke_ball {PokeBallID:dive_ball}");
        remappedParsedItemStacks.put("dive_ball", "pixelmon:poke_ball {PokeBallID:dive_ball}");
        remappedParsedItemStacks.put("pixelmon:dream_ball", "pixelmon:poke_ball {PokeBallID:dream_ball}");
        remappedParsedItemStacks.put("dream_ball", "pixelmon:poke_ball {PokeBallID:dream_ball}");
        remappedParsedItemStacks.put("pixelmon:dusk_ball", "pixelmon:poke_ball {PokeBallID:dusk_ball}");
        remappedParsedItemStacks.put("dusk_ball", "pixelmon:poke_ball {PokeBallID:dusk_ball}");
        remappedParsedItemStacks.put("pixelmon:fast_ball", "pixelmon:poke_ball {PokeBallID:fast_ball}");
        remappedParsedItemStacks.put("fast_ball", "pixelmon:poke_ball {PokeBallID:fast_ball}");
        remappedParsedItemStacks.put("pixelmon:friend_ball", "pixelmon:poke_ball {PokeBallID:friend_ball}");
        remappedParsedItemStacks.put("friend_ball", "pixelmon:poke_ball {PokeBallID:friend_ball}");
        remappedParsedItemStacks.put("pixelmon:great_ball", "pixelmon:poke_ball {PokeBallID:great_ball}");
        remappedParsedItemStacks.put("great_ball", "pixelmon:poke_ball {PokeBallID:great_ball}");
        remappedParsedItemStacks.put("pixelmon:gs_ball", "pixelmon:poke_ball {PokeBallID:gs_ball}");
        remappedParsedItemStacks.put("gs_ball", "pixelmon:poke_ball {PokeBallID:gs_ball}");
        remappedParsedItemStacks.put("pixelmon:heal_ball", "pixelmon:poke_ball {PokeBallID:heal_ball}");
        remappedParsedItemStacks.put("heal_ball", "pixelmon:poke_ball {PokeBallID:heal_ball}");
        remappedParsedItemStacks.put("pixelmon:heavy_ball", "pixelmon:poke_ball {PokeBallID:heavy_ball}");
        remappedParsedItemStacks.put("heavy_ball", "pixelmon:poke_ball {PokeBallID:heavy_ball}");
        remappedParsedItemStacks.put("pixelmon:level_ball", "pixelmon:poke_ball {PokeBallID:level_ball}");
        remappedParsedItemStacks.put("level_ball", "pixelmon:poke_ball {PokeBallID:level_ball}");
        remappedParsedItemStacks.put("pixelmon:love_ball", "pixelmon:poke_ball {PokeBallID:love_ball}");
        remappedParsedItemStacks.put("love_ball", "pixelmon:poke_ball {PokeBallID:love_ball}");
        remappedParsedItemStacks.put("pixelmon:lure_ball", "pixelmon:poke_ball {PokeBallID:lure_ball}");
        remappedParsedItemStacks.put("lure_ball", "pixelmon:poke_ball {PokeBallID:lure_ball}");
        remappedParsedItemStacks.put("pixelmon:luxury_ball", "pixelmon:poke_ball {PokeBallID:luxury_ball}");
        remappedParsedItemStacks.put("luxury_ball", "pixelmon:poke_ball {PokeBallID:luxury_ball}");
        remappedParsedItemStacks.put("pixelmon:master_ball", "pixelmon:poke_ball {PokeBallID:master_ball}");
        remappedParsedItemStacks.put("master_ball", "pixelmon:poke_ball {PokeBallID:master_ball}");
        remappedParsedItemStacks.put("pixelmon:moon_ball", "pixelmon:poke_ball {PokeBallID:moon_ball}");
        remappedParsedItemStacks.put("moon_ball", "pixelmon:poke_ball {PokeBallID:moon_ball}");
        remappedParsedItemStacks.put("pixelmon:nest_ball", "pixelmon:poke_ball {PokeBallID:nest_ball}");
        remappedParsedItemStacks.put("nest_ball", "pixelmon:poke_ball {PokeBallID:nest_ball}");
        remappedParsedItemStacks.put("pixelmon:net_ball", "pixelmon:poke_ball {PokeBallID:net_ball}");
        remappedParsedItemStacks.put("net_ball", "pixelmon:poke_ball {PokeBallID:net_ball}");
        remappedParsedItemStacks.put("pixelmon:park_ball", "pixelmon:poke_ball {PokeBallID:park_ball}");
        remappedParsedItemStacks.put("park_ball", "pixelmon:poke_ball {PokeBallID:park_ball}");
        // The plain poke_ball id is remapped too, so even the base item gains an explicit
        // PokeBallID tag.
        remappedParsedItemStacks.put("pixelmon:poke_ball", "pixelmon:poke_ball {PokeBallID:poke_ball}");
        remappedParsedItemStacks.put("poke_ball", "pixelmon:poke_ball {PokeBallID:poke_ball}");
        remappedParsedItemStacks.put("pixelmon:premier_ball", "pixelmon:poke_ball {PokeBallID:premier_ball}");
        remappedParsedItemStacks.put("premier_ball", "pixelmon:poke_ball {PokeBallID:premier_ball}");
        remappedParsedItemStacks.put("pixelmon:quick_ball", "pixelmon:poke_ball {PokeBallID:quick_ball}");
        remappedParsedItemStacks.put("quick_ball", "pixelmon:poke_ball {PokeBallID:quick_ball}");
        remappedParsedItemStacks.put("pixelmon:repeat_ball", "pixelmon:poke_ball {PokeBallID:repeat_ball}");
        remappedParsedItemStacks.put("repeat_ball", "pixelmon:poke_ball {PokeBallID:repeat_ball}");
        remappedParsedItemStacks.put("pixelmon:safari_ball", "pixelmon:poke_ball {PokeBallID:safari_ball}");
        remappedParsedItemStacks.put("safari_ball", "pixelmon:poke_ball {PokeBallID:safari_ball}");
        remappedParsedItemStacks.put("pixelmon:sport_ball", "pixelmon:poke_ball {PokeBallID:sport_ball}");
        remappedParsedItemStacks.put("sport_ball", "pixelmon:poke_ball {PokeBallID:sport_ball}");
        remappedParsedItemStacks.put("pixelmon:timer_ball", "pixelmon:poke_ball {PokeBallID:timer_ball}");
        remappedParsedItemStacks.put("timer_ball", "pixelmon:poke_ball {PokeBallID:timer_ball}");
        remappedParsedItemStacks.put("pixelmon:ultra_ball", "pixelmon:poke_ball {PokeBallID:ultra_ball}");
        remappedParsedItemStacks.put("ultra_ball", "pixelmon:poke_ball {PokeBallID:ultra_ball}");
        remappedParsedItemStacks.put("pixelmon:ancient_poke_ball", "pixelmon:poke_ball {PokeBallID:ancient_poke_ball}");
        remappedParsedItemStacks.put("ancient_poke_ball", "pixelmon:poke_ball {PokeBallID:ancient_poke_ball}");
        remappedParsedItemStacks.put("pixelmon:ancient_great_ball", "pixelmon:poke_ball {PokeBallID:ancient_great_ball}");
        remappedParsedItemStacks.put("ancient_great_ball", "pixelmon:poke_ball {PokeBallID:ancient_great_ball}");
        remappedParsedItemStacks.put("pixelmon:ancient_ultra_ball", "pixelmon:poke_ball {PokeBallID:ancient_ultra_ball}");
        remappedParsedItemStacks.put("ancient_ultra_ball", "pixelmon:poke_ball {PokeBallID:ancient_ultra_ball}");
        remappedParsedItemStacks.put("pixelmon:ancient_heavy_ball", "pixelmon:poke_ball {PokeBallID:ancient_heavy_ball}");
        remappedParsedItemStacks.put("ancient_heavy_ball", "pixelmon:poke_ball {PokeBallID:ancient_heavy_ball}");
        remappedParsedItemStacks.put("pixelmon:leaden_ball", "pixelmon:poke_ball {PokeBallID:leaden_ball}");
        remappedParsedItemStacks.put("leaden_ball", "pixelmon:poke_ball {PokeBallID:leaden_ball}");
        remappedParsedItemStacks.put("pixelmon:gigaton_ball", "pixelmon:poke_ball {PokeBallID:gigaton_ball}");
        remappedParsedItemStacks.put("gigaton_ball", "pixelmon:poke_ball {PokeBallID:gigaton_ball}");
        remappedParsedItemStacks.put("pixelmon:feather_ball", "pixelmon:poke_ball {PokeBallID:feather_ball}");
        remappedParsedItemStacks.put("feather_ball", "pixelmon:poke_ball {PokeBallID:feather_ball}");
        remappedParsedItemStacks.put("pixelmon:wing_ball", "pixelmon:poke_ball {PokeBallID:wing_ball}");
        remappedParsedItemStacks.put("wing_ball", "pixelmon:poke_ball {PokeBallID:wing_ball}");
        remappedParsedItemStacks.put("pixelmon:jet_ball", "pixelmon:poke_ball {PokeBallID:jet_ball}");
        remappedParsedItemStacks.put("jet_ball", "pixelmon:poke_ball {PokeBallID:jet_ball}");
        remappedParsedItemStacks.put("pixelmon:origin_ball", "pixelmon:poke_ball {PokeBallID:origin_ball}");
        remappedParsedItemStacks.put("origin_ball", "pixelmon:poke_ball {PokeBallID:origin_ball}");
        remappedParsedItemStacks.put("pixelmon:strange_ball", "pixelmon:poke_ball {PokeBallID:strange_ball}");
        remappedParsedItemStacks.put("strange_ball", "pixelmon:poke_ball {PokeBallID:strange_ball}");
        remappedParsedItemStacks.put("pixelmon:christmas_ball", "pixelmon:poke_ball {PokeBallID:christmas_ball}");
        remappedParsedItemStacks.put("christmas_ball", "pixelmon:poke_ball {PokeBallID:christmas_ball}");
    }

    // Accessors store and return values as given; setters do no range or null checks, so a
    // negative delay or a null enum reaches callers unchanged.
    public int getThreads() { return threads; }
    public void setThreads(int threads) { this.threads = threads; }

    public boolean isUseAsyncAutosaver() { return useAsyncAutosaver; }
    public void setUseAsyncAutosaver(boolean useAsyncAutosaver) { this.useAsyncAutosaver = useAsyncAutosaver; }

    public InvalidateMode getPlayerDataInvalidation() { return playerDataInvalidation; }
    public void setPlayerDataInvalidation(InvalidateMode playerDataInvalidation) { this.playerDataInvalidation = playerDataInvalidation; }

    public long getAsyncSaveDelaySeconds() { return asyncSaveDelaySeconds; }
    public void setAsyncSaveDelaySeconds(long asyncSaveDelaySeconds) { this.asyncSaveDelaySeconds = asyncSaveDelaySeconds; }

    public long getDataSaveDelay() { return dataSaveDelay; }
    public void setDataSaveDelay(long dataSaveDelay) { this.dataSaveDelay = dataSaveDelay; }

    public long getScheduledTaskDelay() { return scheduledTaskDelay; }
    public void setScheduledTaskDelay(long scheduledTaskDelay) { this.scheduledTaskDelay = scheduledTaskDelay; }

    public long getDoubleClickDelay() { return doubleClickDelay; }
    public void setDoubleClickDelay(long doubleClickDelay) { this.doubleClickDelay = doubleClickDelay; }

    public long getDuplicateSaveDelay() { return duplicateSaveDelay; }
    public void setDuplicateSaveDelay(long duplicateSaveDelay) { this.duplicateSaveDelay = duplicateSaveDelay; }

    public boolean isUseErrorBin() { return useErrorBin; }
    public void setUseErrorBin(boolean useErrorBin) { this.useErrorBin = useErrorBin; }

    public long getSkinRefetchGapSeconds() { return skinRefetchGapSeconds; }
    public void setSkinRefetchGapSeconds(long skinRefetchGapSeconds) { this.skinRefetchGapSeconds = skinRefetchGapSeconds; }

    public long getLeaderboardGetDataTimeoutSeconds() { return leaderboardGetDataTimeoutSeconds; }
    public void setLeaderboardGetDataTimeoutSeconds(long leaderboardGetDataTimeoutSeconds) { this.leaderboardGetDataTimeoutSeconds = leaderboardGetDataTimeoutSeconds; }

    public long getLeaderboardRecalculateGapSeconds() { return leaderboardRecalculateGapSeconds; }
    public void setLeaderboardRecalculateGapSeconds(long leaderboardRecalculateGapSeconds) { this.leaderboardRecalculateGapSeconds = leaderboardRecalculateGapSeconds; }

    public boolean isLeaderboardMultithreadedRecalculate() { return leaderboardMultithreadedRecalculate; }
    public void setLeaderboardMultithreadedRecalculate(boolean leaderboardMultithreadedRecalculate) { this.leaderboardMultithreadedRecalculate = leaderboardMultithreadedRecalculate; }

    public EventPriority getOccasionsDefaultEventHandlerPriority() { return occasionsDefaultEventHandlerPriority; }
    public void setOccasionsDefaultEventHandlerPriority(EventPriority occasionsDefaultEventHandlerPriority) { this.occasionsDefaultEventHandlerPriority = occasionsDefaultEventHandlerPriority; }

    public boolean isHideLoadMessages() { return hideLoadMessages; }
    public void setHideLoadMessages(boolean hideLoadMessages) { this.hideLoadMessages = hideLoadMessages; }

    public boolean isUsePlaceholdersInPages() { return usePlaceholdersInPages; }
    public void setUsePlaceholdersInPages(boolean usePlaceholdersInPages) { this.usePlaceholdersInPages = usePlaceholdersInPages; }

    public void setTridentPublicMessage(boolean tridentPublicMessage) { this.tridentPublicMessage = tridentPublicMessage; }
    public boolean isTridentPublicMessage() { return tridentPublicMessage; }

    public void setCreateDefaultTridentLevel(boolean createDefaultTridentLevel) { this.createDefaultTridentLevel = createDefaultTridentLevel; }
    public boolean isCreateDefaultTridentLevel() { return createDefaultTridentLevel; }

    public void setModIDPrefixOnTableNames(boolean modIDPrefixOnTableNames) { this.modIDPrefixOnTableNames = modIDPrefixOnTableNames; }
    public boolean isModIDPrefixOnTableNames() { return modIDPrefixOnTableNames; }

    public void setGlobalDatabaseSchemaOverride(String globalDatabaseSchemaOverride) { this.globalDatabaseSchemaOverride = globalDatabaseSchemaOverride; }
    public String getGlobalDatabaseSchemaOverride() { return globalDatabaseSchemaOverride; }

    public void setWarnForMissingCallbacks(boolean warnForMissingCallbacks) { this.warnForMissingCallbacks = warnForMissingCallbacks; }
    public boolean isWarnForMissingCallbacks() { return warnForMissingCallbacks; }
    // Worked out on every call from warnForMissingCallbacks: true gives WARN and false gives
    // DEBUG. Turning the flag off therefore lowers the severity rather than returning no severity
    // at all.
    public AtlantisLogger.Severity getMissingCallbacksSeverity() { return warnForMissingCallbacks ? AtlantisLogger.Severity.WARN : AtlantisLogger.Severity.DEBUG; }

    public long getRedisAckMilliseconds() { return redisAckMilliseconds; }
    public void setRedisAckMilliseconds(long redisAckMilliseconds) { this.redisAckMilliseconds = redisAckMilliseconds; }

    public long getRedisSyncMilliseconds() { return redisSyncMilliseconds; }
    public void setRedisSyncMilliseconds(long redisSyncMilliseconds) { this.redisSyncMilliseconds = redisSyncMilliseconds; }

    public boolean isRedisSSL() { return redisSSL; }
    public void setRedisSSL(boolean redisSSL) { this.redisSSL = redisSSL; }

    public String getMojangAPIAddress() { return mojangAPIAddress; }
    public void setMojangAPIAddress(String mojangAPIAddress) { this.mojangAPIAddress = mojangAPIAddress; }

    public String getMojangSessionServerAddress() { return mojangSessionServerAddress; }
    public void setMojangSessionServerAddress(String mojangSessionServerAddress) { this.mojangSessionServerAddress = mojangSessionServerAddress; }

    public int getDefaultDatabaseConnections() { return defaultDatabaseConnections; }
    public void setDefaultDatabaseConnections(int defaultDatabaseConnections) { this.defaultDatabaseConnections = defaultDatabaseConnections; }

    // Stores the caller's map itself, not a copy, so later changes to that map show up here. It
    // also replaces the seeded defaults outright instead of merging with them.
    public void setHikariProperties(Map<String, String> hikariProperties) { this.hikariProperties = hikariProperties; }
    public Map<String, String> getHikariProperties() { return hikariProperties; }

    public void setRemappedDatabaseNames(Map<String, String> remappedDatabaseNames) { this.remappedDatabaseNames = remappedDatabaseNames; }
    public Map<String, String> getRemappedDatabaseNames() { return remappedDatabaseNames; }
    // A non-empty override wins for every input: with override "shared", both "shop" and
    // "exampleold" return "shared". With an empty override, "exampleold" maps to "exampleremap"
    // and "shop" returns "shop".
    public String getDatabaseName(String value) { return globalDatabaseSchemaOverride.isEmpty() ? remappedDatabaseNames.getOrDefault(value, value) : globalDatabaseSchemaOverride; }

    // Like the other map setters, this keeps the given map by reference and drops every seeded
    // ball remapping unless the new map contains them.
    public void setRemappedParsedItemStacks(Map<String, String> remappedParsedItemStacks) { this.remappedParsedItemStacks = remappedParsedItemStacks; }
    public Map<String, String> getRemappedParsedItemStacks() { return remappedParsedItemStacks; }
    // One lookup with no chaining: if a mapped value were itself a key, it would not be remapped
    // again.
    public String getParsedItemStack(String item) { return remappedParsedItemStacks.getOrDefault(item, item); }

    // Replacing this list leaves parsedPinnedDecorations untouched, so a list already resolved
    // stays in use until save() clears it.
    public void setPinnedDecorations(List<ResourceLocation> pinnedDecorations) { this.pinnedDecorations = pinnedDecorations; }
    public List<ResourceLocation> getPinnedDecorations() { return pinnedDecorations; }
    // Resolves the configured ResourceLocations into registry items once and reuses the result on
    // later calls.
    public List<Item> getParsedPinnedDecorations() {
        // Null means not yet built, either because the object is new or because save() cleared it.
        if (parsedPinnedDecorations == null) {
            parsedPinnedDecorations = Lists.newArrayList();
            // Looks up each ResourceLocation in the Forge item registry in list order, so the
            // pinned order is kept.
            for (ResourceLocation rl : getPinnedDecorations()) parsedPinnedDecorations.add(ForgeRegistries.ITEMS.getValue(rl));
            // Null lookups are removed after the loop, so the result can be shorter than the
            // configured list while the remaining items keep their relative order.
            parsedPinnedDecorations.removeIf(item -> item == null);
        }
        // The same list object is returned until save() resets it, so a caller that modifies it
        // changes what every later caller sees.
        return parsedPinnedDecorations;
    }

    @Override
    public void save() {
        // Cleared before saving so that the next getParsedPinnedDecorations() call re-resolves
        // from whatever pinnedDecorations holds at that point.
        parsedPinnedDecorations = null;
        // Writing the file is left to the Configuration interface's default save().
        Configuration.super.save();
    }

    // Selects, per storage backend, whether player data is invalidated; playerDataInvalidation
    // holds the chosen mode.
    public enum InvalidateMode {
        NEVER, DATABASE, ALWAYS;
        /**
         * Takes the Config whose storage is being checked and returns true when invalidation
         * should happen for it.
         */
        public boolean passes(Config config) {
            return switch (this) {
                case ALWAYS -> true;
                // True only when the Config's storage object is a Database instance; any other
                // storage type gives false.
                case DATABASE -> config.getStorage() instanceof Database;
                // Covers NEVER, the only constant not matched by an earlier case, so NEVER always
                // returns false.
                default -> false;
            };
        }
    }
    // Every caller goes through this method; if no Settings instance is available, they all share
    // the DEFAULTS object built above.
    public static Settings getSettings() { return Atlantis.CONFIG.getOrElse(Settings.class, DEFAULTS); }
}
