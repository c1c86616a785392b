// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.server.permission.nodes;

/** An extra value a resolver may consult; no caller here passes one. */
public class PermissionDynamicContext<T> {
}
