/*
 * Logs players in through StandIn and listens on Atlantis.EVENT_BUS for PacketInterceptEvent, each
 * listener acting only for its own player or packet. The first test sees, cancels and then
 * replaces the packet that opens a screen, and reads the console output to tell what the client
 * received. The second replaces a chat packet. The third hands a serverbound packet back
 * unchanged, and it must still be handled once. No listener is ever removed, so each one filters
 * by player name or by packet identity.
 */
package de.norrerex.atlantis.network;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.StandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Packet interception: the mixin on Connection posts PacketInterceptEvent for the packets sent to a player. */
class PacketInterceptTest {
    @Test
    void aListenerSeesCancelsAndReplacesThePacketThatOpensAScreen() throws Exception {
        StandIn.ready();
        StandIn.login("Net1");
        StandIn.type("op Net1", "Made Net1 a server operator");
        List<String> seen = new CopyOnWriteArrayList<>();
        // The listener reads this shared value on each packet, so the test switches between
        // seeing, cancelling and replacing without registering again.
        AtomicReference<String> mode = new AtomicReference<>("see");
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, PacketInterceptEvent.class, event -> {
            // castPacket runs the action only for a ClientboundOpenScreenPacket, so other packets
            // sent to Net1 are ignored.
            if (event.getReference().name().equals("Net1")) event.castPacket(ClientboundOpenScreenPacket.class, packet -> {
                seen.add((event.isClientbound() ? "to the client: " : "to the server: ") + packet);
                if (mode.get().equals("cancel")) event.setCanceled(true);
                // The replacement closes container 99, which the console then reports as "closed
                // screen #99".
                if (mode.get().equals("replace")) event.setPacket(new ClientboundContainerClosePacket(99));
            });
        });

        StandIn.type("Net1: /atlantis test", "[Net1] opened screen #1 generic_9x3 \"Test Page\"");
        assertEquals(List.of("to the client: opened screen #1 generic_9x3 \"Test Page\""), seen);
        // Closing the screen after each phase leaves Net1 in the same state for the next one.
        StandIn.type("close Net1", "[Net1] closed screen #1");

        mode.set("cancel");
        // The mark is the output position before the command, so the sublist taken later holds
        // only this phase's lines.
        int mark = Main.mark();
        // A cancelled packet prints no line to wait for, so the command is sent without an
        // expected reply, and the test waits for the listener's second sighting instead.
        Main.console("Net1: /atlantis test");
        assertTrue(StandIn.eventually(() -> seen.size() == 2));
        StandIn.type("close Net1", "[Net1] closed screen #1");
        // No "opened screen" line means the cancelled packet never reached the client.
        assertTrue(Main.output().subList(mark, Main.mark()).stream().noneMatch(line -> line.startsWith("[Net1] opened screen")));

        mode.set("replace");
        mark = Main.mark();
        StandIn.type("Net1: /atlantis test", "[Net1] closed screen #99");
        assertTrue(Main.output().subList(mark, Main.mark()).stream().noneMatch(line -> line.startsWith("[Net1] opened screen")));
        StandIn.type("close Net1", "[Net1] closed screen #1");
    }

    @Test
    void chatGoesThroughTheConnection() throws Exception {
        StandIn.ready();
        StandIn.login("Net2");
        List<String> seen = new CopyOnWriteArrayList<>();
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, PacketInterceptEvent.class, event -> {
            if (event.getReference().name().equals("Net2")) event.castPacket(ClientboundSystemChatPacket.class, packet -> {
                seen.add(packet.toString());
                // Every system chat packet sent to Net2 becomes a close of container 98, so its
                // text never reaches the console.
                event.setPacket(new ClientboundContainerClosePacket(98));
            });
        });
        int mark = Main.mark();
        StandIn.type("Net2: /atlantis", "[Net2] closed screen #98");
        // Exactly one chat packet was seen, and it carried the "powered by Atlantis" text that the
        // console output must lack.
        assertEquals(1, seen.size(), seen::toString);
        assertTrue(seen.get(0).contains("powered by Atlantis"), seen::toString);
        assertTrue(Main.output().subList(mark, Main.mark()).stream().noneMatch(line -> line.contains("powered by Atlantis")));
    }

    @Test
    void aReceivedPacketPassedBackIsHandledOnce() throws Exception {
        StandIn.ready();
        ServerPlayer player = StandIn.login("Net3");
        AtomicInteger handled = new AtomicInteger();
        // The packet's one method counts each call, so the count shows how often the packet was
        // handled.
        Packet<PacketListener> received = new Packet<>() {
            public void m_5797_(PacketListener listener) { handled.incrementAndGet(); }
        };
        Atlantis.EVENT_BUS.addListener(EventPriority.NORMAL, false, PacketInterceptEvent.class, event -> {
            // The listener sets the very packet it received, matched by identity so no other
            // packet is touched.
            if (event.isServerbound() && event.getPacket() == received) event.setPacket(received);
        });
        // As the connection hands a packet from the client to its handler.
        Connection.m_129517_(received, player.f_8906_);
        // Passing the same packet back must not make it handled twice.
        assertEquals(1, handled.get());
    }
}
