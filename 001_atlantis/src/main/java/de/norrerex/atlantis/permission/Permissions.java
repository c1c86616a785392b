/*
 * Collects boolean permission nodes declared through the Permission annotation across all loaded
 * mods, then looks them up by name. find() scans once and queues the holders in TO_REGISTER.
 * gather() hands them to Forge's node-gathering event, indexes them in HOLDERS and empties the
 * queue. The test methods resolve names through HOLDERS, so they return invalidNodeResult until
 * gather() has run for that node, and find() must run before the gather event for scanned nodes to
 * be registered.
 */
package de.norrerex.atlantis.permission;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;

import org.objectweb.asm.Type;

public class Permissions {
    private static final Type ANNOTATION_TYPE = Type.getType(Permission.class);
    /**
     * Flipped by the first find(); getAndSet makes later or concurrent calls skip the scan.
     */
    private static final AtomicBoolean GATHERED = new AtomicBoolean(false);
    /**
     * Holders found but not yet given to Forge; since holders compare by name, a node declared
     * twice is queued once.
     */
    private static final Set<PermissionHolder> TO_REGISTER = Sets.newHashSet();
    private static final Map<String, Optional<PermissionHolder>> HOLDERS = Maps.newHashMap();

    private Permissions() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void find() {
        if (!GATHERED.getAndSet(true)) {
            for (ModFileScanData mod : ModList.get().getAllScanData()) {
                for (ModFileScanData.AnnotationData annotation : mod.getAnnotations()) {
                    if (ANNOTATION_TYPE.equals(annotation.annotationType())) {
                        process(annotation, annotation.annotationData());
                    }
                }
            }
        }
    }

    private static void process(ModFileScanData.AnnotationData annotation, Map<String, Object> data) {
        try {
            // A missing or wrongly typed value throws here and is caught below, so that whole
            // annotation is logged and skipped without aborting the scan. Scan data holds only the
            // values written in the class file (an omitted admin is absent) and arrays as lists.
            String modID = (String) data.get("modID");
            boolean admin = Boolean.TRUE.equals(data.get("admin"));
            // A list value such as ["fly", "heal"] becomes a two-element array, so one annotation
            // yields one holder per entry.
            String[] permissions = data.get("permissions") instanceof List<?> list ? list.toArray(new String[0]) : (String[]) data.get("permissions");

            for (String permission : permissions) {
                PermissionHolder holder = new PermissionHolder(modID, admin, permission);
                TO_REGISTER.add(holder);
                AtlantisLogger.infoForced("Registered permission node {}", holder.name());
            }
        } catch (NullPointerException | ClassCastException e) {
            AtlantisLogger.error("Failed to process permission annotation {}", annotation);
        }
    }

    public static void gather(PermissionGatherEvent.Nodes event) {
        event.addNodes(TO_REGISTER.stream().map(holder -> {
            PermissionNode<Boolean> node = holder.node();
            // Each queued holder is indexed by name as its node is collected; a later gather
            // carrying the same name replaces the earlier entry.
            HOLDERS.put(holder.name(), Optional.of(holder));
            return node;
        }).collect(Collectors.toSet()));
        // Emptying the queue keeps a repeated gather event from adding the same nodes again;
        // holders queued afterwards wait for the next event.
        TO_REGISTER.clear();
    }

    public static Optional<PermissionHolder> holder(String node) {
        // Unknown names map to an empty Optional rather than null, which the test methods turn
        // into invalidNodeResult.
        return HOLDERS.getOrDefault(node, Optional.empty());
    }

    public static boolean test(Player player, String node) {
        return test(player, node, false);
    }

    public static boolean test(Player player, String node, boolean invalidNodeResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            return holder(node).map(holder -> PermissionAPI.getPermission(serverPlayer, holder.node())).orElse(invalidNodeResult);
        } else {
            // Any player that is not a ServerPlayer is checked through the overload that takes the
            // result of player.m_20148_().
            return test(player.m_20148_(), node, invalidNodeResult);
        }
    }

    public static boolean test(UUID uuid, String node) {
        return test(uuid, node, false);
    }

    public static boolean test(UUID uuid, String node, boolean invalidNodeResult) {
        // Uses the offline lookup, so the player need not be online; unknown names yield
        // invalidNodeResult, which is false for the two-argument overload.
        return holder(node).map(holder -> PermissionAPI.getOfflinePermission(uuid, holder.node())).orElse(invalidNodeResult);
    }
}
