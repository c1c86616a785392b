/*
 * Keeps an in-memory two-way index between players and the address they connected from, both as a
 * SocketAddress and as a bare IP string. addAddress writes all four maps together, so the forward
 * lookups and the reverse player lookups agree, and anything never recorded yields an empty
 * Optional or an empty set.
 */
package de.norrerex.atlantis.util.network;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.java.ExceptionUtils;

import java.net.SocketAddress;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public class NetworkUtils {

    /**
     * Shared fallback that both player lookups return when nothing is recorded for the key.
     */
    private static final Set<PlayerReference> EMPTY_SET = Sets.newHashSet();
    private static final Map<PlayerReference, Optional<SocketAddress>> ADDRESS_MAP = Maps.newHashMap();
    private static final Map<PlayerReference, Optional<String>> IP_MAP = Maps.newHashMap();
    private static final Map<SocketAddress, Set<PlayerReference>> INVERSE_ADDRESS_MAP = Maps.newHashMap();
    private static final Map<String, Set<PlayerReference>> INVERSE_IP_MAP = Maps.newHashMap();

    private NetworkUtils() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static void addAddress(ServerPlayer player) {
        PlayerReference reference = PlayerReference.get(player);
        SocketAddress address = player.f_8906_.m_264262_();
        Optional<SocketAddress> optionalAddress = Optional.of(address);
        String ip = addressToIP(address);
        Optional<String> optionalIP = Optional.of(ip);

        // put replaces any earlier entry, so each reference maps to one address at a time.
        ADDRESS_MAP.put(reference, optionalAddress);
        // One address can map to several players, and the set ignores a repeated reference.
        INVERSE_ADDRESS_MAP.computeIfAbsent(address, k -> Sets.newHashSet()).add(reference);

        IP_MAP.put(reference, optionalIP);
        INVERSE_IP_MAP.computeIfAbsent(ip, k -> Sets.newHashSet()).add(reference);
    }

    /**
     * The cast is unchecked because the caller picks T, so a mismatch surfaces only where the
     * value is used.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SocketAddress> Optional<T> address(PlayerReference reference) {
        return (Optional<T>) ADDRESS_MAP.getOrDefault(reference, Optional.empty());
    }

    public static Optional<String> ip(PlayerReference reference) {
        return IP_MAP.getOrDefault(reference, Optional.empty());
    }

    public static Set<PlayerReference> player(SocketAddress address) {
        return INVERSE_ADDRESS_MAP.getOrDefault(address, EMPTY_SET);
    }

    public static Set<PlayerReference> player(String ip) {
        return INVERSE_IP_MAP.getOrDefault(ip, EMPTY_SET);
    }

    // Strips the host name prefix and the port from the address string.
    public static String addressToIP(SocketAddress address) {
        String s = address.toString();
        s = s.substring(s.indexOf("/") + 1);
        return s.substring(0, s.lastIndexOf(":"));
    }
}
