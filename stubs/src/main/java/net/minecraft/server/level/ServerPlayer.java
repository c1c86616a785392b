// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A player on the server. Chat it is sent and packets it is sent are shown on the console. */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** containerCounter */
    public int f_8940_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

    /** Sends what a menu holds (and what changes in it) to the client. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void m_142589_(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            f_8906_.m_141995_(new ClientboundContainerSetContentPacket(menu.f_38840_, menu.m_182425_(), items, carried));
            for (int i = 0; i < data.length; ++i) {
                m_142145_(menu, i, data[i]);
            }
        }

        @Override
        public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), slot, stack));
        }

        @Override
        public void m_142529_(AbstractContainerMenu menu, ItemStack stack) {
            f_8906_.m_141995_(new ClientboundContainerSetSlotPacket(-1, menu.m_182425_(), -1, stack));
        }

        @Override
        public void m_142145_(AbstractContainerMenu menu, int id, int value) {
            f_8906_.m_141995_(new ClientboundContainerSetDataPacket(menu.f_38840_, id, value));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** initMenu: the menu reports its content and changes to this player's client */
    public void m_143399_(AbstractContainerMenu menu) {
        menu.m_150416_(this.containerSynchronizer);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    /** sendSystemMessage: a chat line sent to the client */
    public void m_213846_(Component component) {
        this.f_8906_.m_141995_(new ClientboundSystemChatPacket(component, false));
    }

    /** closeContainer: tells the client to close the screen, then closes it here */
    @Override
    public void m_6915_() {
        this.f_8906_.m_141995_(new ClientboundContainerClosePacket(this.f_36096_.f_38840_));
        this.m_9230_();
    }

    /** doCloseContainer: what the server does when the client closed its screen */
    public void m_9230_() {
        this.f_36096_.m_6877_(this);
        this.f_36096_ = this.f_36095_;
    }

    /** teleportTo: into the level given, at the position and rotation given */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != this.m_9236_()) this.changeLevel(level);
        this.setPosition(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
    }

    /** isCreative */
    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    /** The permission level: 4 for an operator, else 0. */
    @Override
    protected int permissionLevel() {
        return f_8924_.m_6846_().m_11307_().m_11388_(m_36316_()) != null ? 4 : 0;
    }
}
