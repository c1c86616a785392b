package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.Logger;
import de.norrerex.atlantis.file.api.AquaAPIData;
import de.norrerex.atlantis.ui.internal.AquaUIContainer;
import de.norrerex.atlantis.ui.internal.AquaUIInventory;
import de.norrerex.atlantis.ui.internal.AquaUIListener;
import de.norrerex.atlantis.ui.internal.Buttons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SOpenWindowPacket;
import net.minecraft.network.play.server.SWindowPropertyPacket;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * This class handles UI creation and opening
 */
public class AquaUI
{
    private static final StringTextComponent ERROR_MESSAGE = new StringTextComponent(TextFormatting.DARK_RED + "An internal error has occurred in Atlantis! Please inform your server administrator of this!");

    /**
     * Maps a player's UUID to a page waiting to be opened later. A null value is stored for a
     * close or a deferred open, so get() returning null does not tell an absent entry from a
     * deferred one.
     */
    public static final HashMap<UUID, IPage> futureOpen = new HashMap<>();
    /**
     * UUIDs whose clicks are held back from onButtonClick. The container adds a player after a
     * click, and the player is removed once a new page is built or a queued display update has
     * run.
     */
    public static final HashSet<UUID> locked = new HashSet<>();
    /**
     * Repeated register() calls do nothing, so the listener and the API data are set up only once.
     */
    private static boolean registered = false;

    /**
     * This method needs to be called once by your mod to setup events
     */
    public static void register()
    {
        if(!registered)
        {
            AquaAPIData.register();
            MinecraftForge.EVENT_BUS.register(new AquaUIListener());
            registered = true;
        }
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page)
    {
        return openUI(player, page, (Buttons) null);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, int currentPage)
    {
        return openUI(player, page, null, currentPage);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons)
    {
        return openUI(player, page, buttons, false);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, boolean waitForScreen)
    {
        return openUI(player, page, null, waitForScreen);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, int currentPage)
    {
        return openUI(player, page, buttons, false, currentPage);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, boolean waitForScreen, int currentPage)
    {
        return openUI(player, page, null, waitForScreen, currentPage);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, boolean waitForScreen)
    {
        return openUI(player, page, buttons, waitForScreen, 0);
    }

    /**
     * This opens up the page for the player
     * @return Returns if a page was opened properly
     * Passing null to page will allow you to "defer" page opening
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, boolean waitForScreen, int currentPage)
    {
        // The result is true for any non-null player, even when the page is null, deferred, or
        // later fails inside a scheduled task.
        boolean result = false;
        if(player != null)
        {
            result = true;
            // This path only stores the page, which may be null, and returns. Buttons and
            // currentPage are not kept.
            if(waitForScreen)
                futureOpen.put(player.func_110124_au(), page);
            else
            {
                if(page != null)
                {
                    // The page that is open now is captured before scheduling, so a failure in
                    // either stage reopens it. It is null if no AquaUI container is open.
                    IPage previous = currentContainer(player).map(c -> c.getAquaUIInventory().page).orElse(null);
                    // Options are read and func_71128_l is called in one scheduled task. The
                    // container is built in a second, later task. Both tasks use the same fallback
                    // page.
                    runSync(player, previous, () ->
                    {
                        PageOptions options = page.getPageOptions(player);
                        PageOptions.FormFactor ff = options.getFormFactor();

                        player.func_71128_l();

                        runSync(player, previous, () ->
                        {
                            AquaUIInventory inventory = buttons != null ? new AquaUIInventory(page, player, buttons, currentPage) : new AquaUIInventory(page, player, currentPage);
                            inventory.currentPage = inventory.resolvePage(currentPage);

                            AquaUIContainer container = new AquaUIContainer(inventory, player);
                            player.func_71110_a(container, inventory.buttons.getAsStackList(true));
                            // The window id is pinned to 1, matching the id given to the
                            // AquaUIContainer constructor. The same field is sent in the open
                            // packet below and by setUIProperty.
                            player.field_71070_bA = container;
                            player.field_71139_cq = 1;

                            player.field_71135_a.func_147359_a(new SOpenWindowPacket(player.field_71139_cq, ff.getType(options), inventory.getDisplayName()));
                            container.func_75142_b();

                            inventory.func_70296_d();
                            // This only queues the refresh; the slots are sent when
                            // updateDisplayEnqueued runs.
                            container.updateDisplay(player, true);

                            // Unlocks the player once the new page exists, so the next click
                            // reaches onButtonClick again.
                            AquaUI.locked.remove(player.func_110124_au());
                        });
                    });
                }
                else
                    futureOpen.put(player.func_110124_au(), null);
            }
        }
        return result;
    }

    /**
     * Closes the current UI page for the player
     * @return Returns if a page was opened properly
     */
    public static boolean closeUI(ServerPlayerEntity player)
    {
        // Goes through openUI with a null page, which only stores null in futureOpen. It returns
        // true for any non-null player.
        return openUI(player, null);
    }

    /**
     * Changes the current UI page to the next one
     * If a page exists after the current one, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean nextPage(ServerPlayerEntity player)
    {
        return changePage(player, 1, true);
    }

    /**
     * Changes the current UI page to the last one
     * If a page exists before the current one, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean prevPage(ServerPlayerEntity player)
    {
        return changePage(player, -1, true);
    }

    /**
     * Changes the current UI page to the next one
     * If a page exists after the current one, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean nextPage(ServerPlayerEntity player, boolean looped)
    {
        return changePage(player, 1, looped);
    }

    /**
     * Changes the current UI page to the last one
     * If a page exists before the current one, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean prevPage(ServerPlayerEntity player, boolean looped)
    {
        return changePage(player, -1, looped);
    }

    /**
     * Changes the current UI page for the current player
     * If a page exists before the current one, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean changePage(ServerPlayerEntity player, int change, boolean looped)
    {
        Optional<AquaUIContainer> optional = currentContainer(player);
        if(optional.isPresent())
        {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            // With looping, the target goes through resolvePage. Without it the step is added as
            // is, so stepping past either end fails the bounds check. Example: pages = 3,
            // currentPage = 2, change = +1 gives 3, so the method returns false.
            int nextPage = looped ? inventory.resolvePage(inventory.currentPage + change) : inventory.currentPage + change;
            if(nextPage >= 0 && nextPage < inventory.pages)
            {
                inventory.currentPage = nextPage;
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the current UI page for the current player
     * If a page exists at the specified location, it will change and return true
     * @return Returns if the page changed
     */
    public static boolean setPage(ServerPlayerEntity player, int page)
    {
        Optional<AquaUIContainer> optional = currentContainer(player);
        if(optional.isPresent())
        {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            // The requested index always goes through resolvePage, and the bounds check below
            // still decides whether the page changes.
            int nextPage = inventory.resolvePage(page);
            if(nextPage >= 0 && nextPage < inventory.pages)
            {
                inventory.currentPage = nextPage;
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a next page exists for the current UI
     * @return Returns if a page after the current one exists
     */
    public static boolean hasNextPage(ServerPlayerEntity player)
    {
        Optional<AquaUIContainer> optional = currentContainer(player);
        if(optional.isPresent())
        {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            int nextPage = inventory.currentPage + 1;
            // Compares against the page count without wrapping, whether or not navigation loops.
            return nextPage < inventory.pages;
        }
        return false;
    }

    /**
     * Checks if a last page exists for the current UI
     * @return Returns if a page before the current one exists
     */
    public static boolean hasPrevPage(ServerPlayerEntity player)
    {
        Optional<AquaUIContainer> optional = currentContainer(player);
        if(optional.isPresent())
        {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            int nextPage = inventory.currentPage - 1;
            return nextPage >= 0;
        }
        return false;
    }

    /**
     * @return Returns the current page, or -1 if no UI is open
     */
    public static int currentPage(ServerPlayerEntity player)
    {
        Optional<AquaUIContainer> optional = currentContainer(player);
        if(optional.isPresent())
        {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            return inventory.currentPage;
        }
        // -1 means no AquaUI container is open.
        return -1;
    }

    /**
     * @return Returns the current AquaUIContainer, or an empty Optional if no container is open
     */
    public static Optional<AquaUIContainer> currentContainer(ServerPlayerEntity player)
    {
        // Only AquaUI containers count. Any other open container gives an empty Optional, so every
        // page helper here returns false or -1.
        if(player.field_71070_bA instanceof AquaUIContainer)
            return Optional.of((AquaUIContainer) player.field_71070_bA);
        return Optional.empty();
    }

    /**
     * Change a provided property in the current UI
     */
    public static void setUIProperty(ServerPlayerEntity player, int element, int value)
    {
        // The packet is sent only while an AquaUI container is open, using the player's current
        // window id.
        if(player.field_71070_bA instanceof AquaUIContainer)
            player.field_71135_a.func_147359_a(new SWindowPropertyPacket(player.field_71139_cq, element, value));
    }

    /**
     * Helper function to schedule a synchronous execution
     */
    public static void runSync(Runnable task)
    {
        // Exceptions are caught and logged, so a failing task ends only itself and nothing
        // reopens.
        ServerLifecycleHooks.getCurrentServer().func_213165_a(() ->
        {
            try
            {
                task.run();
            }
            catch (Exception e)
            {
                Logger.error("Caught exception in Atlantis! Continuing...");
                e.printStackTrace();
            }
        });
    }

    /**
     * Helper function to schedule a synchronous execution
     */
    public static void runSync(ServerPlayerEntity player, IPage fallback, Runnable task)
    {
        ServerLifecycleHooks.getCurrentServer().func_213165_a(() ->
        {
            try
            {
                task.run();
            }
            catch (Exception e)
            {
                // On failure the player is told, the UI is closed, and the fallback is opened in a
                // separate later task. With a null fallback the second call only stores null in
                // futureOpen.
                Logger.error("Caught exception in Atlantis! Falling back...");
                e.printStackTrace();
                player.func_145747_a(ERROR_MESSAGE, Util.field_240973_b_);
                AquaUI.openUI(player, null);
                ServerLifecycleHooks.getCurrentServer().func_213165_a(() -> AquaUI.openUI(player, fallback));
            }
        });
    }

    /**
     * Builds a page with fixed options. addButtons adds the same Button instances on every call,
     * and the output set decides how duplicates are handled.
     */
    public static IPage createPage(PageOptions options, Button... buttons)
    {
        return new IPage()
        {
            @Override
            public PageOptions getPageOptions(ServerPlayerEntity player)
            {
                return options;
            }

            @Override
            public void addButtons(ServerPlayerEntity player, Set<Button> buttonsOut)
            {
                buttonsOut.addAll(Arrays.asList(buttons));
            }
        };
    }
}
