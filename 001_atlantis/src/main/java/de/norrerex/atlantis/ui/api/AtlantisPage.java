package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * This builder will generate the default page
 * implementation.
 */
public class AtlantisPage implements Page {

    /**
     * A hash set, so adding an equal button twice keeps only one.
     */
    private final Set<Button> buttons = Sets.newHashSet();
    /**
     * These are evaluated per player, unlike the fixed buttons above.
     */
    private final List<Function<PlayerReference, Button>> buttonFuncs = Lists.newArrayList();
    /**
     * Keyed by slot index; adding a second action for the same slot replaces the first.
     */
    private final Map<Integer, BiConsumer<PlayerReference, ClickState>> onButtonClickActions = Maps.newHashMap();

    private boolean allowExit = true;
    /**
     * When set, this takes precedence over allowExit in onClose.
     */
    private Function<PlayerReference, Boolean> allowExitFunc = null;

    private int rows = 3; //3x9 by default
    private Function<PlayerReference, Integer> rowsFunc = null;

    private String displayName = ""; //Empty display name by default
    private Function<PlayerReference, String> displayNameFunc = null;

    private PageOptions options = PageOptions.defaults();

    /**
     * @return New page builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    // Page builder utility class
    public static class Builder {

        /**
         * The builder fills this single instance, and build returns it each time, so changes made
         * after build still reach the built page.
         */
        private final AtlantisPage page = new AtlantisPage();

        /**
         * Add a button to this page.
         * @param button
         *      The button
         * @return This page builder
         */
        public Builder addButton(Button button) {
            this.page.buttons.add(button);
            return this;
        }

        /**
         * Add a button to this page.
         * @param function
         *      Function for button. This should always return no null.
         * @return This page builder
         */
        public Builder addButton(Function<PlayerReference, Button> function) {
            this.page.buttonFuncs.add(function);
            return this;
        }

        /**
         * Adds a click action to the specified slot.
         * @param index
         *      The slot
         * @param consumer
         *      The consumer
         * @return This page builder
         */
        public Builder addButtonAction(int index, BiConsumer<PlayerReference, ClickState> consumer) {
            this.page.onButtonClickActions.put(index, consumer);
            return this;
        }

        /**
         * Set this page's allow exit status.
         * @param allowExit
         *      Allow players to exit this page
         * @return This page builder
         */
        public Builder allowExit(boolean allowExit) {
            this.page.allowExit = allowExit;
            return this;
        }

        /**
         * Set this page's allow exit status.
         * @param function
         *      Allow players to exit this page
         * @return This page builder
         */
        public Builder allowExit(Function<PlayerReference, Boolean> function) {
            this.page.allowExitFunc = function;
            return this;
        }

        /**
         * Set the number of rows in this inventory
         * @param rows
         *      Number of rows
         * @return This page builder
         */
        public Builder setRows(int rows) {
            this.page.rows = rows;
            return this;
        }

        /**
         * Set the number of rows in this inventory
         * @param function
         *      Number of rows
         * @return This page builder
         */
        public Builder setRows(Function<PlayerReference, Integer> function) {
            this.page.rowsFunc = function;
            return this;
        }

        /**
         * Set this page's display name.
         * @param displayName
         *      Display name
         * @return This page builder
         */
        public Builder setDisplayName(String displayName) {
            this.page.displayName = displayName;
            return this;
        }

        /**
         * Set this page's display name.
         * @param function
         *      Display name
         * @return This page builder
         */
        public Builder setDisplayName(Function<PlayerReference, String> function) {
            this.page.displayNameFunc = function;
            return this;
        }

        /**
         * Set this page's display options.
         * @param options
         *      Page options
         * @return This page builder
         */
        public Builder setPageOptions(PageOptions options) {
            this.page.options = options;
            return this;
        }

        public AtlantisPage build() {
            return this.page;
        }
    }

    // Constructed via the builder
    private AtlantisPage() {

    }

    @Override
    public PageOptions getPageOptions(PlayerReference player) {
        if (this.options != PageOptions.defaults()) return this.options;
        return PageOptions.builder().setRows(this.rowsFunc != null ? this.rowsFunc.apply(player) : this.rows)
                .setTitle(this.displayNameFunc != null ? this.displayNameFunc.apply(player) : this.displayName).build();
    }

    @Override
    public void addButtons(PlayerReference player, Set<Button> buttons) {
        buttons.addAll(this.buttons);
        this.buttonFuncs.forEach(function -> buttons.add(function.apply(player)));
    }

    @Override
    public void onButtonClick(PlayerReference player, int index, ClickState clickState) {
        // Clicks on slots with no registered action are ignored.
        BiConsumer<PlayerReference, ClickState> consumer = this.onButtonClickActions.get(index);
        if (consumer != null) {
            consumer.accept(player, clickState);
        }
    }

    @Override
    public boolean onClose(PlayerReference player) {
        // A null Boolean returned by allowExitFunc throws when unboxed.
        return this.allowExitFunc != null ? this.allowExitFunc.apply(player) : this.allowExit;
    }
}
