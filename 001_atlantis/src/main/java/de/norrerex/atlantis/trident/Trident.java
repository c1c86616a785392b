/*
 * Sets up the Trident admin tools. During common setup it starts the chunk loader, creates the
 * shared TridentListener, and builds the /atlantis command tree, which also answers to trident and
 * poseidon. Its subcommands list mods, open a test page, reload config, toggle page-name logging,
 * open the decoration editor, print level info and move a player to another level. A task queued
 * on setup runs 30 seconds later on the Atlantis thread pool. It walks the loaded mod list,
 * colours each mod by its version-check status into MODLIST and UPDATE, builds the MESSAGE_A and
 * MESSAGE_B credits, then sets READY. Until READY is set, the command only shows a loading notice
 * and login does nothing.
 */
package de.norrerex.atlantis.trident;

import com.google.common.collect.Lists;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.Settings;
import de.norrerex.atlantis.command.AtlantisCommand;
import de.norrerex.atlantis.command.CommandBuilder;
import de.norrerex.atlantis.permission.Permission;
import de.norrerex.atlantis.tests.TestPage;
import de.norrerex.atlantis.trident.chunk.TridentChunkLoader;
import de.norrerex.atlantis.ui.api.AtlantisUI;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.util.concurrency.Concurrency;
import de.norrerex.atlantis.util.entity.PermissionUtils;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.level.LazyLevel;
import de.norrerex.atlantis.util.server.ServerUtils;
import de.norrerex.atlantis.util.text.MessageUtils;
import de.norrerex.atlantis.util.text.Text;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.VersionChecker;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Every node of the command tree checks PERMISSION, so this declared node (modID + ".admin." +
 * entry, ops only by default) and PERMISSION must stay the same string.
 */
@Permission(modID = "atlantis", admin = true, permissions = {
        "trident.use"
})
public class Trident {
    // Set only by the scheduled setup task, after MODLIST, UPDATE and both messages are built. It
    // is read from command and login code, so it is atomic.
    private static final AtomicBoolean READY = new AtomicBoolean(false);
    // Becomes true once at least one mod has been appended to UPDATE. The setup loop also reads it
    // to decide whether a comma is needed before the next outdated mod.
    private static final AtomicBoolean OUTDATED = new AtomicBoolean(false);
    // Static-only holder: the constructor throws rather than creating an instance.
    private Trident() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    static {
        // Filled by the setup task with the mod ids of credited mods, in load-list order. A mod is
        // credited when it matches by id or by author.
        AQUA_MODS = Lists.newArrayList();
    }

    public static final String ID = "trident";
    private static final String PIXELMON_ID = "pixelmon";
    private static final String PIXELMON_NAME = "Pixelmon Mod";
    private static final String AUTHORS = "authors";
    private static final String ISSUE_TRACKER = "issueTrackerURL";
    public static final String COMMAND_NAME = "atlantis";
    public static final List<String> COMMAND_ALIAS;
    // Must equal the node declared by the @Permission annotation on this class, since every
    // subcommand checks it.
    public static final String PERMISSION = "atlantis.admin.trident.use";
    public static final Text PREFIX = Text.Immutable.of("&0[&#@3079FF-1ABEDCTrident&0]&7 ");
    public static final String GRADIENT = "&#@55FFFF-00AAAA";
    public static final String PIXELMON_GRADIENT = "&#@AE2500-FFB400";
    public static final String BLUE = "&#73DCFF";
    // Starts as the prefix plus a label. The setup task then appends to it in place, one styled
    // entry per loaded mod, and the mods subcommand sends it as it stands.
    public static final MutableComponent MODLIST;
    // Both stay null until the setup task assigns them. MESSAGE_A is broadcast from login, while
    // MESSAGE_B answers the bare command and is supplied as its description.
    public static MutableComponent MESSAGE_A;
    public static MutableComponent MESSAGE_B;
    // Holds only its label until the setup task appends outdated mods. Login sends it only when
    // OUTDATED is true.
    public static final MutableComponent UPDATE;
    public static TridentListener LISTENER;
    public static AtlantisCommand COMMAND;

    public static final List<String> AQUA_MODS;

    static {
        COMMAND_ALIAS = Lists.newArrayList("trident", "poseidon");
        MODLIST = PREFIX.compile().m_130946_(ChatFormatting.GRAY + "Mods: ");
        UPDATE = PREFIX.compile().m_130946_(ChatFormatting.DARK_RED + "Out of date mods: ");
    }

    // Needs the setup event both for the chunk loader and to queue the mod-list task. It also
    // creates LISTENER, which the logpagenames and decorate lambdas call.
    public static void init(FMLCommonSetupEvent event) {
        AtlantisLogger.info("Trident is readying.");

        TridentChunkLoader.setup(event);
        // Created before the command is built, so the lambdas below always have a listener to
        // query.
        LISTENER = new TridentListener();

        // Each child() … parent() pair encloses one subcommand. Decorate and goto open a nested
        // child for their argument and close both levels with parent().parent().
        COMMAND = CommandBuilder.create(() -> COMMAND_NAME,
                        () -> COMMAND_ALIAS,
                        () -> MESSAGE_B,
                        () -> MESSAGE_B).condition((context, args) -> {
                    // Returns false with a loading notice until the setup task has set READY.
                    if (!Trident.isReady()) {
                        MessageUtils.send(PREFIX.compile().m_130946_(ChatFormatting.RED + "Trident is loading..."),
                                context.getSource());
                        return false;
                    }
                    return true;
                }).execute((context, args) -> MessageUtils.send(MESSAGE_B, context.getSource())).child()
                .permission(PERMISSION).test(CommandBuilder.Test.matchesAndHasPermission("mods", "modlist"))
                .completion(CommandBuilder.Completion.of("mods", "modlist"))
                .execute((context, args) -> MessageUtils.send(MODLIST, context.getSource())).parent()
                .child().permission(PERMISSION).test(CommandBuilder.Test.matchesAndHasPermission("test", "tests"))
                .completion(CommandBuilder.Completion.of("test", "tests")).execute((context, args) -> {
                    // Opening the UI is handed to the main thread. Sources that are not players
                    // get nothing.
                    Concurrency.mainThread(() -> {
                        Entity sourceEntity = context.getSource().m_81373_();
                        if (sourceEntity instanceof ServerPlayer) {
                            ServerPlayer player = (ServerPlayer) sourceEntity;
                            AtlantisUI.open(player, new TestPage());
                        }
                    });
                }).parent().child().permission(PERMISSION)
                .test(CommandBuilder.Test.matchesAndHasPermission("reload"))
                .completion(CommandBuilder.Completion.of("reload")).execute((context, args) -> {
                    // Reloads Settings from config, so settings read later, such as the
                    // public-message flag in login, see the new values.
                    Atlantis.CONFIG.load(Settings.class);
                    MessageUtils.send(PREFIX.compile()
                            .m_130946_(ChatFormatting.GREEN + "Reloaded Atlantis configuration."), context.getSource());
                }).parent().child().permission(PERMISSION)
                .test(CommandBuilder.Test.matchesAndHasPermission("logpagenames"))
                .completion(CommandBuilder.Completion.of("logpagenames")).execute((context, args) -> {
                    // Only players can toggle logging. The listener keeps the flag per UUID, and
                    // its return value says whether logging is now on.
                    if (context.getSource().m_81373_() instanceof ServerPlayer) {
                        if (LISTENER.toggleClasspathTracking(context.getSource().m_81373_())) {
                            MessageUtils.send(PREFIX.compile()
                                    .m_130946_(ChatFormatting.GREEN
                                            + "Now logging opened page names to chat and console."),
                                    context.getSource());
                        }
                        else {
                            MessageUtils.send(PREFIX.compile()
                                    .m_130946_(ChatFormatting.GRAY
                                            + "No longer logging opened page names to chat and console."),
                                    context.getSource());
                        }
                    }
                }).parent()
                .child().permission(PERMISSION)
                .test(CommandBuilder.Test.matchesAndHasPermission("decorate", "decorations"))
                .completion(CommandBuilder.Completion.of("decorate", "decorations")).child()
                .test(CommandBuilder.Test.matches(() -> LISTENER.getPageNames()))
                .completion(CommandBuilder.Completion.of(() -> LISTENER.getPageNames()))
                .execute((context, args) -> {
                    if (context.getSource().m_81373_() instanceof ServerPlayer) {
                        ServerPlayer player = (ServerPlayer) context.getSource().m_81373_();
                        // args[1] is the page class name after the decorate token. Names come from
                        // pages the listener has recorded, and an unknown name gives null, so
                        // nothing opens.
                        Class<? extends Page> page = LISTENER.getPage(args[1]);
                        if (page != null) {
                            new DecorationEditor(page).open(player);
                        }
                    }
                }).parent().parent().child().permission(PERMISSION)
                .test(CommandBuilder.Test.matchesAndHasPermission("levelinfo"))
                .completion(CommandBuilder.Completion.of("levelinfo")).execute((context, args) -> {
                    // A source with no entity, such as the console, has no level to report.
                    if (context.getSource().m_81373_() == null) {
                        MessageUtils.send(PREFIX.append(ChatFormatting.RED + "Not in a level!"), context.getSource());
                        return;
                    }

                    Entity entity = context.getSource().m_81373_();
                    Level currentLevel = entity.m_9236_();
                    // Reports four things about the sender's level: dimension key, chunk generator
                    // class name, dimension type key and seed.
                    if (currentLevel instanceof ServerLevel) {
                        ServerLevel level = (ServerLevel) currentLevel;
                        MessageUtils.send(PREFIX.append(ChatFormatting.AQUA + "" + ChatFormatting.BOLD + "Level/Dimension Info"), context.getSource());
                        MessageUtils.send(ChatFormatting.GRAY + "Dimension Key: " + ChatFormatting.WHITE + level.m_46472_().m_135782_(), context.getSource());
                        MessageUtils.send(ChatFormatting.GRAY + "Chunk Generator: " + ChatFormatting.WHITE + level.m_7726_().m_8481_().getClass().getSimpleName(), context.getSource());
                        MessageUtils.send(ChatFormatting.GRAY + "Dimension Type: " + ChatFormatting.WHITE + ServerUtils.key(Registries.f_256787_, level.m_6042_()), context.getSource());
                        MessageUtils.send(ChatFormatting.GRAY + "Level Seed: " + ChatFormatting.WHITE + level.m_7328_(), context.getSource());
                    }
                }).parent().child().permission(PERMISSION)
                .test(CommandBuilder.Test.matchesAndHasPermission("goto"))
                .completion(CommandBuilder.Completion.of("goto")).child()
                .test(CommandBuilder.Test.TRUE).completion(CommandBuilder.Completion.of(() -> {
                    // Completion is rebuilt on each request from the running server's levels,
                    // offering each dimension key as a string.
                    List<String> names = Lists.newArrayList();
                    for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                        names.add(level.m_46472_().m_135782_().toString());
                    }
                    return names.toArray(new String[0]);
                })).execute((context, args) -> {
                    // Only players can be moved; any other source is ignored without a message.
                    if (!(context.getSource().m_81373_() instanceof ServerPlayer)) {
                        return;
                    }

                    Entity entity = context.getSource().m_81373_();
                    // The last argument is the level name. Position and rotation are kept, so only
                    // the dimension changes.
                    LazyLevel level = LazyLevel.of(args[args.length - 1]);
                    if (level.getLevel() != null) {
                        ((ServerPlayer) entity).m_8999_(level.getLevel(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                    }
                    else {
                        MessageUtils.send(PREFIX.append(ChatFormatting.RED + "Invalid level!"), context.getSource());
                    }
                }).parent().parent().done();

        // The queued work schedules the scan 30 seconds ahead on the thread pool, so READY stays
        // false for at least that long after setup.
        event.enqueueWork(() -> {
            Atlantis.THREAD_POOL.schedule(() -> {
                StringBuilder messageA = new StringBuilder();
                StringBuilder messageB = new StringBuilder();

                // Holds the stripped display name of the most recently found credited mod. Each
                // one is written out only when the next is found, or after the loop, so the last
                // can be joined with "and".
                String aquaMod = "";
                boolean first = true;
                for (ModInfo mod : FMLLoader.getLoadingModList().getMods()) {
                    boolean isPixelmon = mod.getModId().equalsIgnoreCase(PIXELMON_ID);
                    MutableComponent component = Text.of(mod.getDisplayName()).compile();

                    // A missing check result counts as FAILED, and a missing target version is
                    // shown as "?".
                    VersionChecker.CheckResult version = VersionChecker.getResult(mod);
                    VersionChecker.Status status = version == null ? VersionChecker.Status.FAILED : version.status();
                    String latest = version == null || version.target() == null ? "?" : version.target().toString();

                    URL tracker = mod.getOwningFile().getIssueURL();
                    Style style = Style.f_131099_;
                    String hover = "";
                    // Mods with an issue tracker URL get a click action and a hover hint placed at
                    // the end of their tooltip.
                    if (tracker != null) {
                        style = style.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, tracker.toString()));
                        hover = "\n\n" + ChatFormatting.AQUA + "Click to open issue tracker";
                    }

                    boolean outdated = false;
                    // For up-to-date or beta mods, the installed version is shown as latest and
                    // the entry is green.
                    if (status == VersionChecker.Status.UP_TO_DATE || status == VersionChecker.Status.BETA) {
                        latest = mod.getVersion().toString();
                        // Picks the status line: a purple β for BETA, a green check mark for
                        // UP_TO_DATE.
                        String beta = status == VersionChecker.Status.BETA ? "" + ChatFormatting.LIGHT_PURPLE + ChatFormatting.BOLD + "β" + ChatFormatting.RESET + ChatFormatting.LIGHT_PURPLE + " Up to date (beta)" : "" + ChatFormatting.GREEN + ChatFormatting.BOLD + "✓" + ChatFormatting.RESET + ChatFormatting.GREEN + " Up to date";
                        style = style.m_131140_(ChatFormatting.GREEN);
                        hover = ChatFormatting.GRAY + "Name: " + ChatFormatting.WHITE + mod.getDisplayName() + "\n" +
                                ChatFormatting.GRAY + "ID: " + ChatFormatting.WHITE + mod.getModId() + "\n\n" +
                                ChatFormatting.GRAY + "Version: " + ChatFormatting.GREEN + mod.getVersion().toString() + "\n" +
                                ChatFormatting.GRAY + "Latest: " + ChatFormatting.WHITE + latest + "\n\n" +
                                beta + hover;
                    }
                    else if (status == VersionChecker.Status.OUTDATED || status == VersionChecker.Status.BETA_OUTDATED) {
                        // Outdated mods (plain or beta) are shown red and flagged so they are also
                        // added to UPDATE below.
                        style = style.m_131140_(ChatFormatting.RED);
                        hover = ChatFormatting.GRAY + "Name: " + ChatFormatting.WHITE + mod.getDisplayName() + "\n" +
                                ChatFormatting.GRAY + "ID: " + ChatFormatting.WHITE + mod.getModId() + "\n\n" +
                                ChatFormatting.GRAY + "Version: " + ChatFormatting.RED + mod.getVersion().toString() + "\n" +
                                ChatFormatting.GRAY + "Latest: " + ChatFormatting.WHITE + latest + "\n\n" +
                                ChatFormatting.RED + "" + ChatFormatting.BOLD + "✗" + ChatFormatting.RESET + ChatFormatting.RED + " Outdated" + (status == VersionChecker.Status.BETA_OUTDATED ? " (beta)" : "") + hover;
                        outdated = true;
                    }
                    else if (status == VersionChecker.Status.AHEAD) {
                        // AHEAD means the installed version is newer than the checked target; the
                        // entry is gold.
                        style = style.m_131140_(ChatFormatting.GOLD);
                        hover = ChatFormatting.GRAY + "Name: " + ChatFormatting.WHITE + mod.getDisplayName() + "\n" +
                                ChatFormatting.GRAY + "ID: " + ChatFormatting.WHITE + mod.getModId() + "\n\n" +
                                ChatFormatting.GRAY + "Version: " + ChatFormatting.GOLD + mod.getVersion().toString() + "\n" +
                                ChatFormatting.GRAY + "Latest: " + ChatFormatting.WHITE + latest + "\n\n" +
                                ChatFormatting.GOLD + "★" + ChatFormatting.RESET + ChatFormatting.GOLD + " Ahead of latest" + hover;
                    }
                    else {
                        // Every other status, including FAILED from a missing result, is shown
                        // yellow as a failed fetch.
                        style = style.m_131140_(ChatFormatting.YELLOW);
                        hover = ChatFormatting.GRAY + "Name: " + ChatFormatting.WHITE + mod.getDisplayName() + "\n" +
                                ChatFormatting.GRAY + "ID: " + ChatFormatting.WHITE + mod.getModId() + "\n\n" +
                                ChatFormatting.GRAY + "Version: " + ChatFormatting.YELLOW + mod.getVersion().toString() + "\n" +
                                ChatFormatting.GRAY + "Latest: " + ChatFormatting.WHITE + latest + "\n\n" +
                                ChatFormatting.RED + "" + ChatFormatting.BOLD + "▲" + ChatFormatting.RESET + ChatFormatting.RED + " Failed to fetch info" + hover;
                    }

                    // The tooltip built above is attached together with the colour and any click
                    // action, then set as the entry's style.
                    style = style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover)));
                    component.m_6270_(style);
                    if (outdated) {
                        // A comma goes before every outdated mod except the first, which is
                        // detected by OUTDATED still being false.
                        if (OUTDATED.get()) {
                            UPDATE.m_130946_(ChatFormatting.DARK_RED + ", ");
                        }
                        UPDATE.m_7220_(component);
                        OUTDATED.set(true);
                    }

                    // first is local to this scan, so MODLIST gets a comma before every entry but
                    // the first.
                    if (!first) {
                        MODLIST.m_130946_(ChatFormatting.GRAY + ", ");
                    }
                    MODLIST.m_7220_(component);
                    first = false;

                    // A missing authors value becomes an empty string, and a value that is not a
                    // string never matches.
                    Object authors = mod.getConfigElement(AUTHORS).orElse("");
                    // A mod is credited if its id equals PIXELMON_ID ignoring case, or if its
                    // author string contains the fixed name. The previously found credited mod, if
                    // any, is written out first.
                    if (isPixelmon || (authors instanceof String && ((String) authors).contains("Tidewalker"))) {
                        if (!aquaMod.isEmpty()) {
                            // The pending mod gets PIXELMON_GRADIENT when its stripped name equals
                            // PIXELMON_NAME ignoring case, otherwise GRADIENT.
                            String gradient = aquaMod.equalsIgnoreCase(PIXELMON_NAME) ? PIXELMON_GRADIENT : GRADIENT;
                            if (messageA.length() == 0) {
                                // The first mod written starts each message with the prefix and
                                // its own lead-in text. Later ones are joined with a comma.
                                messageA.append(PREFIX.get()).append(BLUE).append("Tidewalker, the developer of ").append(gradient).append(aquaMod);
                                messageB.append(PREFIX.get()).append(BLUE).append("By Tidewalker, powered by Atlantis: ").append(gradient).append(aquaMod);
                            }
                            else {
                                messageA.append(BLUE).append(", ").append(gradient).append(aquaMod);
                                messageB.append(BLUE).append(", ").append(gradient).append(aquaMod);
                            }
                        }

                        // Formatting codes are stripped from the display name before it is stored
                        // and compared.
                        aquaMod = ChatFormatting.m_126649_(mod.getDisplayName());
                        AQUA_MODS.add(mod.getModId());
                    }
                }

                // Writes out the last credited mod. With credited mods A, B and C: A is written
                // when B is found, B with a comma when C is found, and C here with " and ", giving
                // "A, B and C". A single mod is written here alone.
                if (!aquaMod.isEmpty()) {
                    String gradient = aquaMod.equalsIgnoreCase(PIXELMON_NAME) ? PIXELMON_GRADIENT : GRADIENT;
                    if (messageA.length() == 0) {
                        messageA.append(PREFIX.get()).append(BLUE).append("Tidewalker, the developer of ").append(gradient).append(aquaMod);
                        messageB.append(PREFIX.get()).append(BLUE).append("By Tidewalker, powered by Atlantis: ").append(gradient).append(aquaMod);
                    }
                    else {
                        messageA.append(BLUE).append(" and ").append(gradient).append(aquaMod);
                        messageB.append(BLUE).append(" and ").append(gradient).append(aquaMod);
                    }
                }

                // If no mod was credited, both builders are still empty here, so each message
                // holds only its closing text, with no prefix.
                messageA.append(BLUE).append(", has joined!");
                MESSAGE_A = Text.of(messageA.toString()).compile();

                messageB.append(BLUE).append(".").append(BLUE).append("[L]").append(" Click for more information!");
                MESSAGE_B = Text.of(messageB.toString()).compile();

                // MESSAGE_B's top-level style gets a hover hint and an open-link click action,
                // replacing the style it was compiled with.
                MESSAGE_B.m_6270_(MESSAGE_B.m_7383_()
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Text.of(BLUE + "Click to visit Atlantis Development!").compile()))
                        .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://community.example/invite")));
                AtlantisLogger.info("Trident is ready.");
                // Set last, after every shared component is complete, so code that checks READY
                // first sees finished values.
                READY.set(true);
            }, 30L, TimeUnit.SECONDS);
        });
    }

    // Does nothing until setup has finished. Holders of PERMISSION are shown UPDATE when any mod
    // is outdated. MESSAGE_A goes to everyone when the public-message setting is on and
    // Atlantis.isWaterdude accepts the joining player.
    public static void login(ServerPlayer player) {
        if (READY.get()) {
            if (OUTDATED.get() && PermissionUtils.hasPermission(player, PERMISSION)) {
                MessageUtils.send(UPDATE, player);
            }

            if (Settings.getSettings().isTridentPublicMessage() && Atlantis.isWaterdude(player)) {
                MessageUtils.sendToAll(MESSAGE_A);
            }
        }
    }

    public static boolean isReady() {
        return READY.get();
    }

    // Counts mods by author string only, so a mod matched by id alone in init's scan is not
    // counted. It rereads the loading mod list on each call rather than using AQUA_MODS.
    public static int countAquaMods() {
        int count = 0;
        for (ModInfo mod : FMLLoader.getLoadingModList().getMods()) {
            Object authors = mod.getConfigElement(AUTHORS).orElse("");
            if (authors instanceof String && ((String) authors).contains("Tidewalker")) {
                ++count;
            }
        }
        return count;
    }

    public static void registerModLoadingContext() {
        // Registers a display test with a fixed server-only marker and a predicate that accepts
        // any remote version, so clients without this mod are not refused.
        ModLoadingContext.get().registerExtensionPoint(IExtensionPoint.DisplayTest.class, () -> new IExtensionPoint.DisplayTest(() -> "SERVER_ONLY", (remote, isServer) -> true));
    }
}
