// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.server.permission.nodes;

/** The value type of a node (only BOOLEAN is used here). */
public final class PermissionType<T> {
    private final Class<T> typeToken;

    PermissionType(Class<T> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public String toString() {
        return "PermissionType(" + this.typeToken.getSimpleName() + ")";
    }
}
