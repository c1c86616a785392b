// Stand-in for the host (Minecraft and Forge), not the real API.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.ElementType;
import java.lang.invoke.MethodHandles;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModAnnotation;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;

/**
 * The stand-in server: does for the mod what Forge and the dedicated server would do.
 * <ul>
 * <li>Loader: every META-INF/mods.toml on the classpath becomes a mod file (its [[mods]] into the mod list,
 * plus "minecraft" and "forge"); the classes beside each mods.toml are scanned with ASM into ModFileScanData;
 * the MixinConfigs of a mod file's manifest are applied to their @Mixin targets (see {@link MixinStandInService});
 * each @Mod class named in a mods.toml is constructed, its @Mod.EventBusSubscriber classes registered, then
 * FMLCommonSetupEvent and FMLLoadCompleteEvent go to each mod bus (enqueued work after the listeners).</li>
 * <li>Server (on the server thread): ServerAboutToStartEvent, levels, RegisterCommandsEvent,
 * PermissionGatherEvent.Nodes, ServerStartingEvent, ServerStartedEvent; then 20 ticks a second; on stop
 * ServerStoppingEvent, players leave, ServerStoppedEvent.</li>
 * <li>Console, one line each: {@code login NAME [UUID]}, {@code logout NAME}, {@code op NAME},
 * {@code NAME: /command}, {@code /command}, {@code click NAME SLOT [BUTTON] [CLICKTYPE]}, {@code close NAME},
 * {@code stop}. What a client would be shown is printed as {@code [NAME] text}; what the console is told is
 * printed as it is.</li>
 * </ul>
 * In-process use (tests): {@link #start()}, {@link #console(String)}, {@link #output()}, {@link #mark()},
 * {@link #awaitLine(int, Predicate, long)}.
 */
public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Main");
    private static final PrintStream OUT = System.out;
    private static final List<String> OUTPUT = new ArrayList<>();
    private static final AtomicInteger PORTS = new AtomicInteger(50000);
    private static MinecraftServer server;
    private static Thread serverThread;
    private static final CountDownLatch STOPPED = new CountDownLatch(1);

    /**
     * Minecraft's Main parses command-line options, reads server.properties and the EULA, and
     * starts a dedicated server. This one loads the mods, starts the server, and hands each
     * non-blank stdin line to console until stop or end of input, then exits the JVM.
     */
    public static void main(String[] args) throws IOException {
        start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isBlank()) continue;
            console(line);
            if (line.trim().equals("stop")) break;
        }
        stop();
        System.exit(0);
    }

    /** Loads the mods and starts the server (once per JVM); returns once it has started. */
    public static synchronized MinecraftServer start() {
        if (server != null) return server;
        loadMods();
        MinecraftServer created = new MinecraftServer();
        CompletableFuture<Void> started = new CompletableFuture<>();
        serverThread = new Thread(() -> runServer(created, started), "Server thread");
        created.setServerThread(serverThread);
        server = created;
        serverThread.start();
        try {
            started.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("The server failed to start", e);
        }
        return server;
    }

    /** Stops the server and waits until it has stopped. */
    public static void stop() {
        MinecraftServer current = server;
        if (current == null) return;
        current.halt();
        try {
            STOPPED.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The server, or null before start(). */
    public static MinecraftServer server() {
        return server;
    }

    // ---------------------------------------------------------------- output

    /** Prints a line a client (player NAME) or, for null, the console is shown. */
    public static void show(String player, String text) {
        String line = player == null ? text : "[" + player + "] " + text;
        synchronized (OUTPUT) {
            OUTPUT.add(line);
            OUTPUT.notifyAll();
            OUT.println(line);
        }
    }

    /** Every line shown so far. */
    public static List<String> output() {
        synchronized (OUTPUT) {
            return List.copyOf(OUTPUT);
        }
    }

    /** The number of lines shown so far: a start for awaitLine. */
    public static int mark() {
        synchronized (OUTPUT) {
            return OUTPUT.size();
        }
    }

    /** The first line shown at or after index from that matches, waiting up to timeoutMillis; null if none. */
    public static String awaitLine(int from, Predicate<String> test, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (OUTPUT) {
            int i = from;
            while (true) {
                for (; i < OUTPUT.size(); i++) {
                    if (test.test(OUTPUT.get(i))) return OUTPUT.get(i);
                }
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) return null;
                try {
                    OUTPUT.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    // ---------------------------------------------------------------- console

    /** Types one console line; returns once the server thread has handled it. */
    public static void console(String line) {
        MinecraftServer current = start();
        String trimmed = line.trim();
        if (trimmed.equals("stop")) {
            stop();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                handle(current, trimmed);
            } catch (RuntimeException e) {
                LOGGER.error("Console line failed: {}", trimmed, e);
            } finally {
                done.complete(null);
            }
        };
        if (current.isSameThread()) task.run();
        else current.execute(task);
        try {
            done.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("Console line not handled: {}", trimmed, e);
        }
    }

    private static void handle(MinecraftServer server, String line) {
        // Only lines that start with a slash run as console commands here. Minecraft's console
        // runs every line as a command, with or without a slash, and has no login, logout, click
        // or close lines.
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(server.m_129893_(), line);
            return;
        }
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            ServerPlayer player = player(server, line.substring(0, colon));
            if (player != null) server.m_129892_().m_230957_(CommandSourceStack.forPlayer(player), line.substring(colon + 2));
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "login" -> {
                if (words.length < 2) usage("login NAME [UUID]");
                else login(server, words[1], words.length > 2 ? UUID.fromString(words[2]) : null);
            }
            case "logout" -> {
                ServerPlayer player = words.length < 2 ? null : player(server, words[1]);
                if (player != null) logout(server, player);
            }
            // This bypasses the op command and always gives level 4, where Minecraft gives the
            // op-permission-level from server.properties (4 by default).
            case "op" -> {
                if (words.length < 2) {
                    usage("op NAME");
                    return;
                }
                ServerPlayer player = server.m_6846_().m_11255_(words[1]);
                GameProfile profile = player != null ? player.m_36316_() : new GameProfile(offlineUUID(words[1]), words[1]);
                server.m_6846_().m_11307_().add(new ServerOpListEntry(profile, 4, false));
                server.m_213846_(Component.m_237113_("Made " + profile.getName() + " a server operator"));
            }
            case "click" -> {
                ServerPlayer player = words.length < 3 ? null : player(server, words[1]);
                if (player == null) {
                    usage("click NAME SLOT [BUTTON] [PICKUP|QUICK_MOVE|SWAP|CLONE|THROW|QUICK_CRAFT|PICKUP_ALL]");
                    return;
                }
                int slot = Integer.parseInt(words[2]);
                int button = 0;
                ClickType type = ClickType.PICKUP;
                for (int i = 3; i < words.length; i++) {
                    if (words[i].matches("-?\\d+")) button = Integer.parseInt(words[i]);
                    else type = ClickType.valueOf(words[i].toUpperCase(Locale.ROOT));
                }
                // As the server handles a container click packet: the open menu is clicked, then its changes are sent.
                if (!player.f_36096_.m_6875_(player)) return;
                // Before the click, Minecraft's handler requires the menu's container id to match
                // the packet's, resends everything to spectators, ignores invalid slot indexes,
                // and sends the full state when the state id is stale. Here only stillValid is
                // checked, and changes are then always broadcast.
                player.f_36096_.m_150399_(slot, button, type, player);
                player.f_36096_.m_38946_();
            }
            case "close" -> {
                // As the server handles a container close packet.
                ServerPlayer player = words.length < 2 ? null : player(server, words[1]);
                if (player != null) player.m_9230_();
            }
            default -> usage("login NAME [UUID] | logout NAME | op NAME | NAME: /command | /command | click NAME SLOT [BUTTON] [TYPE] | close NAME | stop");
        }
    }

    private static void usage(String text) {
        show(null, "Usage: " + text);
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) show(null, "No player " + name + " is online");
        return player;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void login(MinecraftServer server, String name, UUID uuid) {
        if (server.m_6846_().m_11255_(name) != null) {
            show(null, name + " is already online");
            return;
        }
        GameProfile profile = new GameProfile(uuid != null ? uuid : offlineUUID(name), name);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTS.getAndIncrement());
        Map<String, String> shown = new ConcurrentHashMap<>();
        Connection connection = new Connection(address, packet -> {
            String text = String.valueOf(packet);
            // A client shows no change for a slot set to what it already shows.
            if (packet instanceof ClientboundContainerSetSlotPacket && text.equals(shown.put(text.substring(0, text.indexOf(':')), text))) return;
            if (!(packet instanceof ClientboundContainerSetSlotPacket || packet instanceof ClientboundSystemChatPacket)) shown.clear();
            show(name, text);
        });
        new ServerGamePacketListenerImpl(server, connection, player);
        server.m_6846_().placeNewPlayer(player);
    }

    private static void logout(MinecraftServer server, ServerPlayer player) {
        server.m_6846_().remove(player);
        server.m_6846_().broadcast(Component.m_237113_(player.m_36316_().getName() + " left the game"));
    }

    // ---------------------------------------------------------------- server thread

    private static void runServer(MinecraftServer server, CompletableFuture<Void> started) {
        try {
            ServerLifecycleHooks.setCurrentServer(server);
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
            server.createLevels();
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
            MinecraftForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
            LOGGER.info("Done: the stand-in server has started");
            started.complete(null);
        } catch (Throwable t) {
            started.completeExceptionally(t);
            STOPPED.countDown();
            return;
        }
        try {
            long nextTick = System.nanoTime();
            while (server.m_130010_()) {
                // nextTick only ever moves on by 50 ms per tick and is never reset, while
                // Minecraft warns and skips ticks once it is more than two seconds behind.
                nextTick += 50_000_000L;
                try {
                    // A tick that throws is logged and ticking goes on; in Minecraft, an exception
                    // in the tick loop ends in a crash report and the server stopping.
                    server.tickServer();
                } catch (RuntimeException e) {
                    LOGGER.error("Exception in server tick loop", e);
                }
                server.runTasksUntil(nextTick);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                server.setStopped();
                server.runAllTasks();
                MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
                server.m_6846_().removeAll();
                MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            } catch (RuntimeException e) {
                LOGGER.error("Exception while stopping the server", e);
            } finally {
                ServerLifecycleHooks.setCurrentServer(null);
                STOPPED.countDown();
            }
        }
    }

    // ---------------------------------------------------------------- loader

    private static final String MOD = Type.getDescriptor(net.minecraftforge.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);
    private static final String MIXIN = Type.getDescriptor(org.spongepowered.asm.mixin.Mixin.class);

    /**
     * Forge finds mod files through its locators, such as the mods folder, rather than
     * META-INF/mods.toml resources on the classpath. Between construction and load complete, Forge
     * also posts registry, dedicated server setup and inter-mod comms events; this method posts
     * only FMLCommonSetupEvent and FMLLoadCompleteEvent.
     */
    private static void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Main.class.getClassLoader();
        List<ModFileInfo> files = new ArrayList<>();
        List<ModInfo> mods = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        List<ModFileInfo> mixinFiles = new ArrayList<>();
        mods.add(builtIn("minecraft", "Minecraft", "1.20.2", files));
        mods.add(builtIn("forge", "Forge", "48.1.0", files));
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            Set<String> seen = new LinkedHashSet<>();
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                if (!seen.add(url.toString())) continue;
                Toml toml;
                try (InputStream in = url.openStream()) {
                    toml = Toml.read(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                ModFileScanData scan = new ModFileScanData();
                scanRoot(url, scan);
                ModFileInfo file = new ModFileInfo(toml.top, scan);
                for (Map<String, Object> table : toml.mods) {
                    ModInfo mod = new ModInfo(file, table);
                    file.getMods().add(mod);
                    mods.add(mod);
                }
                files.add(file);
                List<String> configs = mixinConfigs(url);
                mixinConfigs.addAll(configs);
                if (!configs.isEmpty()) mixinFiles.add(file);
                LOGGER.info("Found mod file {} with mods {}", url, file.getMods().stream().map(IModInfo::getModId).toList());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mods.toml files", e);
        }
        FMLLoader.setLoadingModList(new LoadingModList(List.copyOf(mods)));
        ModList.set(new ModList(files.stream().map(ModFileInfo::getScanData).toList()));
        if (!mixinConfigs.isEmpty()) applyMixins(mixinConfigs, mixinFiles, loader);

        // Construction: each @Mod class of a mods.toml mod, then its file's event bus subscribers for that mod.
        for (ModFileInfo file : files) {
            for (IModInfo mod : file.getMods()) {
                ModLoadingContext context = ModLoadingContext.of(mod.getModId());
                ModLoadingContext.setActive(context);
                try {
                    for (ModFileScanData.AnnotationData data : file.getScanData().getAnnotations()) {
                        if (data.annotationType().getDescriptor().equals(MOD) && mod.getModId().equals(data.annotationData().get("value"))) {
                            LOGGER.info("Constructing mod {} ({})", mod.getModId(), data.clazz().getClassName());
                            Class.forName(data.clazz().getClassName(), true, loader).getDeclaredConstructor().newInstance();
                        }
                    }
                    for (ModFileScanData.AnnotationData data : file.getScanData().getAnnotations()) {
                        if (!data.annotationType().getDescriptor().equals(SUBSCRIBER)) continue;
                        Object modid = data.annotationData().getOrDefault("modid", file.getMods().get(0).getModId());
                        if (!mod.getModId().equals(modid)) continue;
                        if (!onServer(data.annotationData().get("value"))) continue;
                        Object bus = data.annotationData().get("bus");
                        boolean modBus = bus instanceof ModAnnotation.EnumHolder holder && holder.getValue().equals("MOD");
                        IEventBus target = modBus ? context.getModEventBus() : MinecraftForge.EVENT_BUS;
                        LOGGER.info("Registering {} on the {} bus", data.clazz().getClassName(), modBus ? "MOD" : "FORGE");
                        target.register(Class.forName(data.clazz().getClassName(), true, loader));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct mod " + mod.getModId(), e);
                } finally {
                    ModLoadingContext.setActive(null);
                }
            }
        }
        postToModBuses(files, FMLCommonSetupEvent::new);
        postToModBuses(files, FMLLoadCompleteEvent::new);
    }

    /** The MixinConfigs of the mod file's manifest (META-INF/MANIFEST.MF beside its mods.toml). */
    private static List<String> mixinConfigs(URL toml) {
        try (InputStream in = new URL(toml, "MANIFEST.MF").openStream()) {
            String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            return configs == null ? List.of() : Stream.of(configs.split(",")).map(String::trim).toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /**
     * As Forge with Mixin: the mixin configs are added, then each @Mixin target of those mod files is defined with
     * its mixins applied, before any mod class (or anyone else) loads it.
     */
    private static void applyMixins(List<String> configs, List<ModFileInfo> files, ClassLoader loader) {
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        MixinStandInService.startDefaultPhase();
        // Forge applies mixins as the transforming class loader loads each target. Here every
        // @Mixin target of these files is transformed and defined up front, before any mod is
        // constructed, so a target must not be loaded earlier, since a second definition in the
        // same loader throws LinkageError. Only classes in the annotation's value are handled, not
        // targets named by string.
        for (ModFileInfo file : files) {
            for (ModFileScanData.AnnotationData data : file.getScanData().getAnnotations()) {
                if (!data.annotationType().getDescriptor().equals(MIXIN)) continue;
                for (Object target : (List<?>) data.annotationData().getOrDefault("value", List.of())) {
                    String name = ((Type) target).getClassName();
                    try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = MixinStandInService.transform(name, in.readAllBytes());
                        MethodHandles.privateLookupIn(beside(bytes, loader), MethodHandles.lookup()).defineClass(bytes);
                        LOGGER.info("Applied the mixins of {} to {}", data.clazz().getClassName(), name);
                    } catch (IOException | ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not apply the mixins to " + name, e);
                    }
                }
            }
        }
    }

    /** A class of the same package that the class names in a field, to define the class beside it. */
    private static Class<?> beside(byte[] bytes, ClassLoader loader) throws ClassNotFoundException {
        // Lookup.defineClass needs a lookup class in the target's package, which Forge does not.
        // So the first field typed by another class directly in that package is loaded, without
        // initialising it: for a/b/Foo, a field of a/b/Bar qualifies but a/b/c/Baz does not. A
        // target with no such field throws ClassNotFoundException.
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName();
        String pkg = name.substring(0, name.lastIndexOf('/') + 1);
        List<String> found = new ArrayList<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                Type type = Type.getType(descriptor);
                String internal = type.getSort() == Type.OBJECT ? type.getInternalName() : "";
                if (internal.startsWith(pkg) && internal.indexOf('/', pkg.length()) < 0 && !internal.equals(name)) found.add(internal);
                return null;
            }
        }, ClassReader.SKIP_CODE);
        if (found.isEmpty()) throw new ClassNotFoundException("No class of the package of " + name + " to define it beside");
        return Class.forName(Type.getObjectType(found.get(0)).getClassName(), false, loader);
    }

    /**
     * Forge dispatches these events to the mods in parallel on worker threads. Here each mod bus
     * gets its event in turn on the calling thread, and each mod's enqueued work runs, with that
     * mod's context active, only after every mod has had the event.
     */
    private static void postToModBuses(List<ModFileInfo> files, java.util.function.Supplier<ParallelDispatchEvent> events) {
        List<ParallelDispatchEvent> posted = new ArrayList<>();
        List<ModLoadingContext> contexts = new ArrayList<>();
        for (ModFileInfo file : files) {
            for (IModInfo mod : file.getMods()) {
                ModLoadingContext context = ModLoadingContext.of(mod.getModId());
                ParallelDispatchEvent event = events.get();
                ModLoadingContext.setActive(context);
                try {
                    context.getModEventBus().post(event);
                } finally {
                    ModLoadingContext.setActive(null);
                }
                posted.add(event);
                contexts.add(context);
            }
        }
        for (int i = 0; i < posted.size(); i++) {
            ModLoadingContext.setActive(contexts.get(i));
            try {
                posted.get(i).runEnqueuedWork();
            } finally {
                ModLoadingContext.setActive(null);
            }
        }
    }

    /** An @EventBusSubscriber's sides: all when not written, else whether DEDICATED_SERVER is among them. */
    private static boolean onServer(Object sides) {
        if (!(sides instanceof List<?> list)) return true;
        for (Object side : list) {
            if (side instanceof ModAnnotation.EnumHolder holder && holder.getValue().equals("DEDICATED_SERVER")) return true;
        }
        return false;
    }

    private static ModInfo builtIn(String id, String name, String version, List<ModFileInfo> files) {
        Map<String, Object> table = new LinkedHashMap<>();
        table.put("modId", id);
        table.put("displayName", name);
        table.put("version", version);
        ModFileInfo file = new ModFileInfo(Map.of(), new ModFileScanData());
        ModInfo mod = new ModInfo(file, table);
        file.getMods().add(mod);
        files.add(file);
        return mod;
    }

    /** Scans the classes of the directory or jar that holds this mods.toml. */
    private static void scanRoot(URL toml, ModFileScanData scan) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = new JarFile(Paths.get(toURI(connection.getJarFileURL())).toFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            scanClass(in.readAllBytes(), scan);
                        }
                    }
                }
            }
        } else {
            Path root = Paths.get(toURI(toml)).getParent().getParent();
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path path : paths.filter(p -> p.toString().endsWith(".class")).toList()) {
                    scanClass(Files.readAllBytes(path), scan);
                }
            }
        }
    }

    private static java.net.URI toURI(URL url) throws IOException {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void scanClass(byte[] bytes, ModFileScanData scan) {
        ClassReader reader = new ClassReader(bytes);
        Type clazz = Type.getObjectType(reader.getClassName());
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return values(scan, descriptor, ElementType.TYPE, clazz, clazz.getClassName());
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        return values(scan, annotation, ElementType.FIELD, clazz, name);
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        return values(scan, annotation, ElementType.METHOD, clazz, name + descriptor);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Records one annotation with the values its class file holds. */
    private static AnnotationVisitor values(ModFileScanData scan, String descriptor, ElementType target, Type clazz, String member) {
        Map<String, Object> values = new LinkedHashMap<>();
        scan.getAnnotations().add(new ModFileScanData.AnnotationData(Type.getType(descriptor), target, clazz, member, values));
        return new ValueVisitor(values::put);
    }

    /** Collects annotation values: as written, arrays as ArrayList, enums as EnumHolder, annotations as maps. */
    private static final class ValueVisitor extends AnnotationVisitor {
        private final java.util.function.BiConsumer<String, Object> sink;

        ValueVisitor(java.util.function.BiConsumer<String, Object> sink) {
            super(Opcodes.ASM9);
            this.sink = sink;
        }

        @Override
        public void visit(String name, Object value) {
            sink.accept(name, value);
        }

        @Override
        public void visitEnum(String name, String descriptor, String value) {
            sink.accept(name, new ModAnnotation.EnumHolder(descriptor, value));
        }

        @Override
        public AnnotationVisitor visitAnnotation(String name, String descriptor) {
            Map<String, Object> nested = new LinkedHashMap<>();
            sink.accept(name, nested);
            return new ValueVisitor(nested::put);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> list = new ArrayList<>();
            sink.accept(name, list);
            return new ValueVisitor((ignored, value) -> list.add(value));
        }
    }

    /** A small TOML reader: top-level keys, [[mods]] tables; other tables are skipped. */
    private static final class Toml {
        final Map<String, Object> top = new LinkedHashMap<>();
        final List<Map<String, Object>> mods = new ArrayList<>();

        /**
         * Forge reads mods.toml as full TOML. This reader handles only one-line values and
         * triple-quoted strings and keeps top-level keys and [[mods]] tables; any other table,
         * such as [[dependencies.*]], has its keys put into a map that is then dropped.
         */
        static Toml read(String text) {
            Toml toml = new Toml();
            Map<String, Object> table = toml.top;
            String[] lines = text.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    if (line.replace(" ", "").equals("[[mods]]")) {
                        table = new LinkedHashMap<>();
                        toml.mods.add(table);
                    } else {
                        table = new LinkedHashMap<>();
                    }
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = unquote(line.substring(0, eq).trim());
                String value = line.substring(eq + 1).trim();
                String triple = value.startsWith("'''") ? "'''" : value.startsWith("\"\"\"") ? "\"\"\"" : null;
                if (triple != null) {
                    StringBuilder multiline = new StringBuilder(value.substring(3));
                    while (multiline.indexOf(triple) < 0 && i + 1 < lines.length) multiline.append('\n').append(lines[++i]);
                    String body = multiline.substring(0, Math.max(0, multiline.indexOf(triple)));
                    if (body.startsWith("\n")) body = body.substring(1);
                    table.put(key, body);
                } else {
                    table.put(key, value(stripComment(value)));
                }
            }
            return toml;
        }

        private static String stripComment(String value) {
            boolean inString = false;
            char quote = 0;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (inString) {
                    if (c == '\\' && quote == '"') i++;
                    else if (c == quote) inString = false;
                } else if (c == '"' || c == '\'') {
                    inString = true;
                    quote = c;
                } else if (c == '#') {
                    return value.substring(0, i).trim();
                }
            }
            return value;
        }

        private static Object value(String value) {
            if (value.startsWith("\"") || value.startsWith("'")) return unquote(value);
            if (value.equals("true") || value.equals("false")) return Boolean.parseBoolean(value);
            if (value.startsWith("[") && value.endsWith("]")) {
                List<Object> list = new ArrayList<>();
                for (String part : value.substring(1, value.length() - 1).split(",")) {
                    if (!part.isBlank()) list.add(value(part.trim()));
                }
                return list;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return value;
            }
        }

        private static String unquote(String s) {
            if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) return s.substring(1, s.length() - 1);
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
            }
            return s;
        }
    }
}
