/*
 * Default resolvers for boolean nodes, each ignoring the permission context: ALLOW_IF_OP defers to
 * PermissionUtils.isOp, while ALLOW and DENY return fixed answers.
 */
package de.norrerex.atlantis.permission;

import de.norrerex.atlantis.util.entity.PermissionUtils;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import net.minecraftforge.server.permission.nodes.PermissionNode;

public class StandardPermissionResolvers {
    public static final PermissionNode.PermissionResolver<Boolean> ALLOW_IF_OP = (player, uuid, context) -> PermissionUtils.isOp(player, uuid);
    public static final PermissionNode.PermissionResolver<Boolean> ALLOW = (player, uuid, context) -> true;
    public static final PermissionNode.PermissionResolver<Boolean> DENY = (player, uuid, context) -> false;

    private StandardPermissionResolvers() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    /**
     * Admin nodes default to operators only and every other node defaults to allowed;
     * PermissionHolder's first constructor relies on this choice.
     */
    public static PermissionNode.PermissionResolver<Boolean> standard(boolean admin) {
        return admin ? ALLOW_IF_OP : ALLOW;
    }
}
