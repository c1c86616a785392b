// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.server.permission.nodes;

public final class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class);

    private PermissionTypes() {
    }
}
