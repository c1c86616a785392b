/*
 * Implements IPage from values collected by a nested Builder instead of a subclass. Fixed buttons
 * and per-player button functions feed addButtons, and click actions are looked up by slot index.
 * Rows, title and exit permission each take either a plain value or a per-player function, with
 * the function winning. The builder writes straight into one Page instance, so build returns that
 * object and further builder calls keep changing it.
 */
package de.norrerex.atlantis.ui.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.entity.player.ServerPlayerEntity;

public class Page implements IPage {
    /**
     * A set, so adding the same Button instance twice keeps one entry.
     */
    private final Set<Button> buttons = new HashSet<>();
    private final ArrayList<Function<ServerPlayerEntity, Button>> buttonFuncs = new ArrayList<>();
    /**
     * One action per index; a second addButtonAction for the same index replaces the first.
     */
    private final HashMap<Integer, BiConsumer<ServerPlayerEntity, ClickState>> onButtonClickActions = new HashMap<>();
    private boolean allowExit = true;
    /**
     * When set, it takes priority over allowExit in onClose, regardless of the order the two
     * builder calls were made.
     */
    private Function<ServerPlayerEntity, Boolean> allowExitFunc = null;
    /**
     * Null means the rows from options are kept.
     */
    private Integer rows = null;
    private Function<ServerPlayerEntity, Integer> rowsFunc = null;
    private String displayName = null;
    private Function<ServerPlayerEntity, String> displayNameFunc = null;
    private PageOptions options = PageOptions.defaults();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Page page = new Page();

        public Builder addButton(Button button) {
            page.buttons.add(button);
            return this;
        }

        public Builder addButton(Function<ServerPlayerEntity, Button> func) {
            page.buttonFuncs.add(func);
            return this;
        }

        public Builder addButtonAction(int index, BiConsumer<ServerPlayerEntity, ClickState> action) {
            page.onButtonClickActions.put(index, action);
            return this;
        }

        public Builder allowExit(boolean allowExit) {
            page.allowExit = allowExit;
            return this;
        }
        public Builder allowExit(Function<ServerPlayerEntity, Boolean> allowExit) {
            page.allowExitFunc = allowExit;
            return this;
        }

        public Builder setRows(int rows) {
            page.rows = rows;
            return this;
        }
        public Builder setRows(Function<ServerPlayerEntity, Integer> rows) {
            page.rowsFunc = rows;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            page.displayName = displayName;
            return this;
        }
        public Builder setDisplayName(Function<ServerPlayerEntity, String> displayName) {
            page.displayNameFunc = displayName;
            return this;
        }

        public Builder setPageOptions(PageOptions options) {
            page.options = options;
            return this;
        }

        public Page build() {
            return page;
        }
    }

    /**
     * Private, so a Page can only be made through builder().
     */
    private Page() {}

    /**
     * Returns the PageOptions specified by the builder, with the rows and display name set on the
     * builder in place of the options' own, each function winning over its plain value.
     * @see Page.Builder
     * @see IPage#getPageOptions(ServerPlayerEntity)
     */
    @Override
    public PageOptions getPageOptions(ServerPlayerEntity player) {
        // Copies every field of options into a fresh builder, so the overrides below never alter
        // the stored options, which may be the shared defaults instance.
        PageOptions.Builder builder = PageOptions.builder().setFormFactor(this.options.getFormFactor()).setRows(this.options.getRows()).setTitle(this.options.getTitle())
                .setDraggable(this.options.isDraggable()).setTitleAlignment(this.options.getTitleAlignment()).setRefreshRate(this.options.getRefreshRate()).setInventoryHidden(this.options.isInventoryHidden());
        // Example: options with 3 rows plus setRows(5) give 5; adding setRows(p -> 2) gives 2 for
        // every player.
        if (rowsFunc != null) builder.setRows(rowsFunc.apply(player)); else if (rows != null) builder.setRows(rows);
        if (displayNameFunc != null) builder.setTitle(displayNameFunc.apply(player)); else if (displayName != null) builder.setTitle(displayName);
        return builder.build();
    }

    /**
     * Adds the buttons and the per-player button functions specified using the builder.
     * @see IPage#addButtons(ServerPlayerEntity, Set)
     */
    @Override
    public void addButtons(ServerPlayerEntity player, Set<Button> buttonsOut) {
        buttonsOut.addAll(buttons);
        // Each function is applied again on every call, so it can return a different Button per
        // player or per call.
        for (Function<ServerPlayerEntity, Button> func : buttonFuncs) buttonsOut.add(func.apply(player));
    }

    /**
     * Executes the action specified using the builder.
     * @see Builder#addButtonAction(int, BiConsumer)
     * @see IPage#onButtonClick(ServerPlayerEntity, int, ClickState)
     */
    @Override
    public void onButtonClick(ServerPlayerEntity player, int index, ClickState clickState) {
        BiConsumer<ServerPlayerEntity, ClickState> action = onButtonClickActions.get(index);
        // A click on an index without an action does nothing.
        if (action != null) action.accept(player, clickState);
    }

    /**
     * @see IPage#onClose(ServerPlayerEntity)
     */
    @Override
    public boolean onClose(ServerPlayerEntity player) {
        return allowExitFunc != null ? allowExitFunc.apply(player) : allowExit;
    }
}
