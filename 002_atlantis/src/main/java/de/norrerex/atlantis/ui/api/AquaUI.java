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
 * Static state is shared across all players and must only be touched from the server thread that
 * runSync defers to.
 */
public class AquaUI {
    private static final StringTextComponent ERROR_MESSAGE = new StringTextComponent(TextFormatting.DARK_RED + "An internal error has occurred in Atlantis! Please inform your server administrator of this!");
    /**
     * Pages waiting to be opened later; a null value means the player's menu should only be
     * closed.
     */
    public static final HashMap<UUID,IPage> futureOpen = new HashMap<>();
    /**
     * An entry is removed once a page has finished opening for that player.
     */
    public static final HashSet<UUID> locked = new HashSet<>();
    private static boolean registered = false;

    /**
     * Guarded so repeated calls do not register the listener twice.
     */
    public static void register() {
        if (!registered) {
            AquaAPIData.register();
            MinecraftForge.EVENT_BUS.register(new AquaUIListener());

            registered = true;
        }
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page) {
        return openUI(player,page,null);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, int currentPage) {
        return openUI(player,page,null,currentPage);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons) {
        return openUI(player, page, buttons,false);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, boolean waitForScreen) {
        return openUI(player, page, null, waitForScreen);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, int currentPage) {
        return openUI(player, page, buttons, false, currentPage);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, boolean waitForScreen, int currentPage) {
        return openUI(player, page, null, waitForScreen, currentPage);
    }

    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, boolean waitForScreen) {
        return openUI(player,page,buttons,waitForScreen,0);
    }

    /**
     * Opens the specified UI for the player. If they are already in a UI, it will close the current UI and open the new
     * one on a later server tick.
     *
     * Returns true if the operation was accepted, and false if the player is null. The page argument can be safely
     * null, in which case the player's current menu is scheduled to be closed.
     *
     * @param player The player to open the UI for
     * @param page The UI to open for them, can be null to just close the menu
     * @param buttons A container with pre-defined pages and buttons to use instead of calling for them directly
     * @param waitForScreen Whether to queue the page to be opened later instead of opening it now
     * @param currentPage The page index to open the UI on
     * @return True if the operation was accepted and will be executed, false if the operation was rejected
     */
    public static boolean openUI(ServerPlayerEntity player, @Nullable IPage page, @Nullable Buttons buttons, boolean waitForScreen, int currentPage) {
        //Assume failure
        boolean result = false;

        //Verify that the player isn't null
        if (player != null) {
            //Further preconditions succeeded, so assume success
            result = true;
            if (waitForScreen) {
                futureOpen.put(player.getUniqueID(), page);
            } else {
                if (page != null) {
                    //Remember the page they are currently on, to fall back to if opening fails
                    IPage previous = currentContainer(player).map(c -> c.getAquaUIInventory().page).orElse(null);
                    runSync(player, previous, () -> {
                        PageOptions options = page.getPageOptions(player);
                        PageOptions.FormFactor ff = options.getFormFactor();
                        // The old container is closed one deferred task before the new one is
                        // built, so the two never overlap in a single task.
                        player.closeContainer();

                        runSync(player, previous, () -> {
                            //Construct menu
                            AquaUIInventory inventory = buttons != null ? new AquaUIInventory(page, player, buttons, currentPage) :
                                    new AquaUIInventory(page, player, currentPage);
                            // Resolved again after construction because the inventory decides
                            // which page indexes are valid.
                            inventory.currentPage = inventory.resolvePage(currentPage);
                            AquaUIContainer container = new AquaUIContainer(inventory, player);


                            //Send the contents and make this the player's open container
                            player.sendAllContents(container, inventory.buttons.getAsStackList(true));
                            player.openContainer = container;
                            // The window id is always 1, and setUIProperty relies on it matching
                            // the open AquaUI window.
                            player.currentWindowId = 1;

                            //Send simulated window-open and slot change packets
                            player.connection.sendPacket(new SOpenWindowPacket(player.currentWindowId,
                                    ff.getType(options), inventory.getDisplayName()));
                            // Runs only after openContainer and the open-window packet are in
                            // place, so slot updates target the new window.
                            container.detectAndSendChanges();
                            inventory.markDirty();
                            container.updateDisplay(player, true);
                            locked.remove(player.getUniqueID());
                        });
                    });
                } else {
                    //If we aren't waiting for the container, their current one can just be removed at the normal point
                    //in the game cycle
                    futureOpen.put(player.getUniqueID(),null);
                }
            }
        }

        return result;
    }

    /**
     * Schedules the player's open AquaUI to be closed, if they have one open.
     */
    public static boolean closeUI(ServerPlayerEntity player) {
        return openUI(player,null);
    }

    public static boolean nextPage(ServerPlayerEntity player) {
        return changePage(player,1,true);
    }

    public static boolean prevPage(ServerPlayerEntity player) {
        return changePage(player,-1,true);
    }

    public static boolean nextPage(ServerPlayerEntity player, boolean looped) {
        return changePage(player,1,looped);
    }

    public static boolean prevPage(ServerPlayerEntity player, boolean looped) {
        return changePage(player,-1,looped);
    }

    /**
     * Changes the current page a user is on by the given amount. If looping is enabled, the resulting page is
     * resolved by the inventory, so it can wrap around from the start or end. The page is only changed if the
     * result lies within the page range.
     *
     * @param player The player to change the page on
     * @param change The amount, up or down, that the player's page will change by
     * @param looped Whether the page should wrap around past the first or last page
     * @return True if the page was properly changed
     */
    public static boolean changePage(ServerPlayerEntity player, int change, boolean looped) {
        //Check if the player is currently in an AquaUI
        Optional<AquaUIContainer> optional =  currentContainer(player);
        if (optional.isPresent()) {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();

            //If looping is enabled, grab the page that would result from wrapping around from either the start or end
            int nextPage = looped ? inventory.resolvePage(inventory.currentPage + change) :
                    inventory.currentPage + change;
            //Ensure that we can actually increment in this case, and try updating the display client-side on success
            if (nextPage >= 0 && nextPage < inventory.pages) {
                // The page is changed only after the range check, so a rejected change leaves the
                // current page and display untouched.
                inventory.currentPage = nextPage;
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    public static boolean setPage(ServerPlayerEntity player, int page) {
        //Check if the player is currently in an AquaUI
        Optional<AquaUIContainer> optional =  currentContainer(player);
        if (optional.isPresent()) {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();

            //Grab the results of resolve and see if we can then swap to them
            int nextPage = inventory.resolvePage(page);
            if (nextPage >= 0 && nextPage < inventory.pages) {
                inventory.currentPage = nextPage;
                container.updateDisplay(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether or not a player is able to go to the next page. This does not account for page looping, it delegates
     * to raw page math. Use this in conjunction with {@link #changePage(ServerPlayerEntity, int, boolean)} instead of
     * with the single page changing commands.
     *
     * @see #changePage(ServerPlayerEntity, int, boolean)
     * @param player The player to check the properties for
     * @return True if they are currently on an AquaUI and their current page is not the last page
     */
    public static boolean hasNextPage(ServerPlayerEntity player) {
        Optional<AquaUIContainer> optional =  currentContainer(player);
        if (optional.isPresent()) {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            int nextPage = inventory.currentPage + 1;
            return nextPage < inventory.pages;
        }
        return false;
    }

    /**
     * Gets whether or not a player is able to go to the previous page. This does not account for page looping, it delegates
     * to raw page math. Use this in conjunction with {@link #changePage(ServerPlayerEntity, int, boolean)} instead of
     * with the single page changing commands.
     *
     * @see #changePage(ServerPlayerEntity, int, boolean)
     * @param player The player to check the properties for
     * @return True if they are currently on an AquaUI and their current page is not page 1 (0)
     */
    public static boolean hasPrevPage(ServerPlayerEntity player) {
        Optional<AquaUIContainer> optional =  currentContainer(player);
        if (optional.isPresent()) {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            int nextPage = inventory.currentPage - 1;
            return nextPage >= 0;
        }
        return false;
    }

    /**
     * Returns -1 when the player has no AquaUI open.
     */
    public static int currentPage(ServerPlayerEntity player) {
        Optional<AquaUIContainer> optional =  currentContainer(player);
        if (optional.isPresent()) {
            AquaUIContainer container = optional.get();
            AquaUIInventory inventory = container.getAquaUIInventory();
            return inventory.currentPage;
        }
        return -1;
    }

    /**
     * Gets the AquaUIContainer the player currently has open, if any.
     *
     * @param player The player to get the container for
     * @return The container the player is using, if they are currently using one
     */
    public static Optional<AquaUIContainer> currentContainer(ServerPlayerEntity player) {
        // Needs a non-null player; other container types give an empty result.
        if (player.openContainer instanceof AquaUIContainer)
            return Optional.of((AquaUIContainer)player.openContainer);
        return Optional.empty();
    }

    /**
     * Sets the progress bar properties for a player. This is only sent when they are currently using an
     * AquaUIContainer.
     *
     * @param player The player to modify
     * @param element The progress bar to modify
     * @param value The new value to display
     */
    public static void setUIProperty(ServerPlayerEntity player, int element, int value) {
        if (player.openContainer instanceof AquaUIContainer)
            player.connection.sendPacket(new SWindowPropertyPacket(player.currentWindowId, element, value));
    }

    /**
     * Queues the supplied task to run on the server thread. Exceptions thrown by the task are logged.
     *
     * @param task The task to execute on the server thread
     */
    public static void runSync(Runnable task) {
        ServerLifecycleHooks.getCurrentServer().deferTask(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.error("Caught exception in Atlantis! Continuing...");
                e.printStackTrace();
            }
        });
    }

    /**
     * Queues the supplied task to run on the server thread. If the task throws, the player is sent an error message,
     * their UI is closed, and the fallback page is opened for them instead.
     *
     * @param player The player the task is run for
     * @param fallback The page to open if the task fails
     * @param task The task to execute on the server thread
     */
    public static void runSync(ServerPlayerEntity player, IPage fallback, Runnable task) {
        // Failures are caught inside the deferred task, so an exception never reaches the server
        // tick loop.
        ServerLifecycleHooks.getCurrentServer().deferTask(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.error("Caught exception in Atlantis! Falling back...");
                e.printStackTrace();
                player.sendMessage(ERROR_MESSAGE,Util.DUMMY_UUID);
                // Closes first, then reopens the fallback one task later, matching openUI's
                // close-then-open order. A null fallback only schedules another close.
                openUI(player,null);
                ServerLifecycleHooks.getCurrentServer().deferTask(() -> openUI(player,fallback));
            }
        });
    }

    /**
     * Creates a simple page with the given options and buttons.
     *
     * @param options The options of the page
     * @param buttons The buttons to add to the page
     * @return The created page
     */
    public static IPage createPage(PageOptions options, Button... buttons) {
        // The same options object and the same Button instances are given to every player, so
        // changing one of these buttons changes it on every page built from it.
        return new IPage() {
            @Override
            public PageOptions getPageOptions(ServerPlayerEntity player) {
                return options;
            }

            @Override
            public void addButtons(ServerPlayerEntity player, Set<Button> buttonsOut) {
                buttonsOut.addAll(Arrays.asList(buttons));
            }
        };
    }
}
