/*
 * Records UI pages as they are built so the decorate command can find them again. An event
 * subscriber on both the Forge and Atlantis buses stores each constructed page's class under its
 * class name, together with its rows and form factor. For players who opted in, it also posts the
 * class name in chat with copy and decorate buttons. Trident creates one instance during setup and
 * asks it for page names, classes and the per-player logging toggle.
 */
package de.norrerex.atlantis.trident;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.Atlantis;
import de.norrerex.atlantis.AtlantisLogger;
import de.norrerex.atlantis.meta.PageEvent;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.util.java.Pair;
import de.norrerex.atlantis.util.text.MessageUtils;
import de.norrerex.atlantis.util.text.Text;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TridentListener {
    /**
     * Returned for classes never recorded: six rows, chest form.
     */
    private static final Pair<Integer, PageOptions.FormFactor> DEFAULT_FORM_FACTOR = Pair.of(6, PageOptions.FormFactor.CHEST);
    private static final Text COPY = Text.of(ChatFormatting.BLACK + "[" + ChatFormatting.YELLOW + "Copy" + ChatFormatting.BLACK + "]");
    private static final Text COPY_LORE = Text.of(ChatFormatting.YELLOW + "Click to copy to clipboard");
    private static final Text DECORATE = Text.of(ChatFormatting.BLACK + "[" + ChatFormatting.GOLD + "Decorate" + ChatFormatting.BLACK + "]");
    private static final Text DECORATE_LORE = Text.of(ChatFormatting.GOLD + "Click to open decoration editor");
    /**
     * UUIDs of players who turned on page-name logging with the logpagenames subcommand.
     */
    private final Set<UUID> pageClasspathTracking = Sets.newHashSet();
    /**
     * Keyed by fully qualified class name. It is synchronized because the recording task writes it
     * from the thread pool.
     */
    private final BiMap<String, Class<? extends Page>> pages = Maps.synchronizedBiMap(HashBiMap.create());
    private final Map<Class<? extends Page>, Pair<Integer, PageOptions.FormFactor>> formFactors = Maps.newConcurrentMap();
    /**
     * Cached array for completion and matching, rebuilt by getPageNames when its length no longer
     * equals the map size.
     */
    private String[] pageNames = new String[0];

    /**
     * Registration happens in the constructor, so each new instance receives events on both buses.
     */
    public TridentListener() {
        MinecraftForge.EVENT_BUS.register(this);
        Atlantis.EVENT_BUS.register(this);
    }

    /**
     * Returns true if the player is now tracked, or false if tracking was just turned off.
     */
    public boolean toggleClasspathTracking(Entity player) {
        if (pageClasspathTracking.contains(player.m_20148_())) {
            pageClasspathTracking.remove(player.m_20148_());
            return false;
        }
        pageClasspathTracking.add(player.m_20148_());
        return true;
    }

    public Pair<Integer, PageOptions.FormFactor> getFormFactor(Class<? extends Page> clazz) {
        return formFactors.getOrDefault(clazz, DEFAULT_FORM_FACTOR);
    }

    public String[] getPageNames() {
        // Entries are only ever added, so each newly recorded page changes the count and triggers
        // a rebuild.
        if (pageNames.length != pages.size()) {
            pageNames = pages.keySet().toArray(new String[0]);
        }
        return pageNames;
    }

    public Class<? extends Page> getPage(String name) {
        return pages.get(name);
    }

    @SubscribeEvent
    public void onPageOpen(PageEvent.Construct event) {
        // Record the page's class and layout so it can be decorated later
        Atlantis.THREAD_POOL.submit(() -> {
            // Recording runs on the thread pool, so a lookup made right after a page opens may not
            // see it yet.
            PageOptions options = event.getPage().getPageOptions(event.getPlayer());
            formFactors.put(event.getPage().getClass(), Pair.of(options.getRows(), options.getFormFactor()));
            pages.put(event.getPage().getClass().getName(), event.getPage().getClass());
        });


        if (pageClasspathTracking.contains(event.getPlayer().uuid())) {
            String name = event.getPage().getClass().getName();
            // The Decorate button runs "/trident decorate <class name>", which the decorate
            // subcommand resolves through getPage.
            MessageUtils.send(Trident.PREFIX.compile()
                    .m_7220_(COPY.compile().m_130938_(style -> style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, COPY_LORE.compile()))
                            .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, name))))
                    .m_130946_(" ")
                    .m_7220_(DECORATE.compile().m_130938_(style -> style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, DECORATE_LORE.compile()))
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trident decorate " + name))))
                    .m_130946_(" " + ChatFormatting.GRAY + "Just opened: " + ChatFormatting.WHITE + name), event.getPlayer());
            AtlantisLogger.infoForced("Just opened: " + name);
        }
    }
}
