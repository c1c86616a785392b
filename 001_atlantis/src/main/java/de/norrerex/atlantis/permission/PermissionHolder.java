/*
 * Wraps one boolean Forge permission node together with its dotted name. It either builds the node
 * from a mod id, an admin flag and a node suffix, or adopts an existing node. Checks go straight
 * to PermissionAPI for an online player. Equality and hashing use only the name, so sets and maps
 * treat two holders with the same name as one.
 */
package de.norrerex.atlantis.permission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

public class PermissionHolder {
    private final String name;
    private final PermissionNode<Boolean> node;

    public PermissionHolder(String modID, boolean admin, String node) { //nodes are, by default, subnodes of their parent mod
        // Example: modID "mymod", admin true and node "fly" give the name "mymod.admin.fly"; with
        // admin false the name is "mymod.fly".
        this.name = modID + "." + (admin ? "admin." : "") + node;
        this.node = new PermissionNode<>(modID, (admin ? "admin." : "") + node, PermissionTypes.BOOLEAN, StandardPermissionResolvers.standard(admin));
    }

    public PermissionHolder(PermissionNode<Boolean> node) {
        this.name = node.getNodeName();
        this.node = node;
    }

    public boolean test(ServerPlayer player) {
        return PermissionAPI.getPermission(player, node);
    }

    public String name() {
        return this.name;
    }

    public PermissionNode<Boolean> node() {
        return this.node;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof PermissionHolder) {
            PermissionHolder holder = (PermissionHolder) o;
            return this.name.equals(holder.name);
        }
        return false;
    }

    @Override
    public String toString() {
        return "PermissionHolder(" + this.name + ")";
    }
}
