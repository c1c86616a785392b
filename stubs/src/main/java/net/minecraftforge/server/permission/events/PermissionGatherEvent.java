// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    /** Posted once at server start: mods add the permission nodes they query. */
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public Nodes() {
        }

        public void addNodes(PermissionNode<?>... nodes) {
            Collections.addAll(this.nodes, nodes);
        }

        public void addNodes(Iterable<PermissionNode<?>> nodes) {
            nodes.forEach(this.nodes::add);
        }
    }
}
