/*
 * Records which mouse button and click style produced a click, the page it happened on and when
 * the object was made. tryDoubleClick upgrades the rate to DOUBLE when an earlier matching click
 * falls within the configured delay.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.Settings;

import net.minecraft.world.inventory.ClickType;

public class ClickState {
    private final MouseButton button;
    private final ClickStyle style;
    private ClickRate rate = ClickRate.SINGLE;
    private final int page;

    /**
     * Set at construction, so the double-click window is measured between object creation times in
     * milliseconds.
     */
    private final long time = System.currentTimeMillis();

    public ClickState(MouseButton button, ClickStyle style, int page) {
        this.button = button;
        this.style = style;
        this.page = page;
    }

    /**
     * Rate is part of the match, so once a click is DOUBLE the next quick click, still SINGLE,
     * does not match it and stays SINGLE.
     */
    public boolean isSameButton(ClickState previous) {
        return previous != null
            && this.button == previous.button
            && this.style == previous.style
            && this.rate == previous.rate;
    }

    /**
     * e.g. with a delay setting of 300, a previous left click made at 1000 and this one at 1250
     * gives DOUBLE, while 1400 stays SINGLE; a null previous never changes the rate.
     */
    public void tryDoubleClick(ClickState previous) {
        if (this.isSameButton(previous)
                && this.time - previous.time <= Settings.getSettings().getDoubleClickDelay()) {
            this.rate = ClickRate.DOUBLE;
        }
    }

    public MouseButton getButton() {
        return button;
    }

    public ClickStyle getStyle() {
        return style;
    }

    public ClickRate getRate() {
        return rate;
    }

    public int getPage() {
        return page;
    }

    public enum MouseButton {
        LEFT, RIGHT, MIDDLE, UNKNOWN;

        /**
         * 0, 1 and 2 map to LEFT, RIGHT and MIDDLE by declaration order; any other value, such as
         * 3 or -1, gives UNKNOWN.
         */
        public static MouseButton get(int i) {
            if (i >= 0 && i <= 2) {
                return values()[i];
            }
            return UNKNOWN;
        }
    }

    public enum ClickStyle {
        NORMAL, SHIFT, DRAG, UNKNOWN;

        /**
         * CLONE and PICKUP both count as NORMAL; click types not listed give UNKNOWN.
         */
        public static ClickStyle get(ClickType type) {
            if (type == ClickType.CLONE || type == ClickType.PICKUP)
                return NORMAL;
            else if (type == ClickType.QUICK_MOVE)
                return SHIFT;
            else if (type == ClickType.QUICK_CRAFT)
                return DRAG;
            return UNKNOWN;
        }
    }

    public enum ClickRate {
        SINGLE, DOUBLE
    }
}
