/*
 * Events about one player's UI page, all four of them cancelable: Construct while it is being
 * built, Decorate while decorations are gathered, Destruct when it is torn down, and Press when a
 * button is clicked. Each carries the player reference and the page. Construct and Decorate hold
 * mutable state that listeners may change: the buttons and options, or the set of decoration
 * buttons. Press carries the button that was clicked and its click data.
 */
package de.norrerex.atlantis.meta;

import de.norrerex.atlantis.ui.api.Button;
import de.norrerex.atlantis.ui.api.ClickData;
import de.norrerex.atlantis.ui.api.Decorations;
import de.norrerex.atlantis.ui.api.Page;
import de.norrerex.atlantis.ui.api.PageOptions;
import de.norrerex.atlantis.ui.internal.Buttons;
import de.norrerex.atlantis.util.entity.PlayerReference;

import java.util.Set;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class PageEvent extends Event
{
    private final PlayerReference player;
    private final Page page;

    /**
     * Private, so the four nested classes are the only subclasses.
     */
    private PageEvent(PlayerReference player, Page page)
    {
        this.player = player;
        this.page = page;
    }

    public PlayerReference getPlayer()
    {
        return this.player;
    }

    public Page getPage()
    {
        return this.page;
    }

    @Cancelable
    public static class Construct extends PageEvent
    {
        /**
         * Not final: listeners may swap the whole Buttons object or add into the current one.
         */
        private Buttons buttons;
        private PageOptions options;

        public Construct(PlayerReference player, Page page, Buttons buttons, PageOptions options)
        {
            super(player, page);
            this.buttons = buttons;
            this.options = options;
        }

        public Buttons getButtons()
        {
            return this.buttons;
        }

        public void setButtons(Buttons buttons)
        {
            this.buttons = buttons;
        }

        public void addButton(Button button)
        {
            // Places the button at its own index and page inside whichever Buttons object is
            // current, so after setButtons it writes into the replacement.
            this.buttons.setButton(button.getIndex(), button.getPage(), button);
        }

        public PageOptions getOptions()
        {
            return this.options;
        }

        public void setOptions(PageOptions options)
        {
            this.options = options;
        }
    }

    @Cancelable
    public static class Decorate extends PageEvent
    {
        /**
         * Fixed for the event's lifetime; only the decoration set can be replaced.
         */
        private final Decorations instance;
        private Set<Button> decorations;

        public Decorate(PlayerReference player, Page page, Decorations instance, Set<Button> decorations)
        {
            super(player, page);
            this.instance = instance;
            this.decorations = decorations;
        }

        public Decorations getInstance()
        {
            return this.instance;
        }

        public Set<Button> getDecorations()
        {
            return this.decorations;
        }

        public void addDecoration(Button button)
        {
            // Adds into the current set, which follows Set rules, so a button equal to one already
            // there does not add a second entry.
            this.decorations.add(button);
        }

        public void setDecorations(Set<Button> decorations)
        {
            this.decorations = decorations;
        }
    }

    @Cancelable
    public static class Destruct extends PageEvent
    {
        public Destruct(PlayerReference player, Page page)
        {
            super(player, page);
        }
    }

    @Cancelable
    public static class Press extends PageEvent
    {
        private final Button button;
        private final ClickData clickData;

        /**
         * Carries the clicked button and the click data unchanged; listeners can read them but not
         * replace them.
         */
        public Press(PlayerReference player, Page page, Button button, ClickData clickData)
        {
            super(player, page);
            this.button = button;
            this.clickData = clickData;
        }

        public Button getButton()
        {
            return this.button;
        }

        public ClickData getClickData()
        {
            return this.clickData;
        }
    }
}
