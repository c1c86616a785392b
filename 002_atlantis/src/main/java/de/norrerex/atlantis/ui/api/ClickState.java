/*
 * Describes one inventory click: the mouse button, a style derived from the container's ClickType,
 * a rate, the page, and the creation time in milliseconds. A click starts as SINGLE.
 * tryDoubleClick compares it with an earlier click and upgrades it to DOUBLE when button, style
 * and rate match and the time gap is within the configured double-click delay.
 */
package de.norrerex.atlantis.ui.api;

import de.norrerex.atlantis.file.api.AquaAPIData;

import net.minecraft.inventory.container.ClickType;

public class ClickState {
    private final MouseButton button;
    private final ClickStyle style;
    private ClickRate rate = ClickRate.SINGLE;
    private final int page;
    private final long time = System.currentTimeMillis();

    public ClickState(MouseButton button, ClickStyle style, int page) {
        this.button = button;
        this.style = style;
        this.page = page;
    }

    public boolean isSameButton(ClickState other) {
        // Rate is compared too, so a click already marked DOUBLE never matches a fresh SINGLE
        // click; after a double click, the next click starts a new pair.
        return other != null && this.button == other.button && this.style == other.style && this.rate == other.rate;
    }

    public void tryDoubleClick(ClickState other) {
        if (isSameButton(other)) {
            // other is taken as the earlier click. Example: clicks at 1000 and 1250 ms with a 300
            // ms delay give a diff of 250, which marks this click DOUBLE.
            long diff = this.time - other.time;
            if (diff <= AquaAPIData.getDoubleClickDelay()) {
                this.rate = ClickRate.DOUBLE;
            }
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

    public enum ClickStyle {
        NORMAL, SHIFT, DRAG, UNKNOWN;

        public static ClickStyle get(ClickType clickType) {
            // CLONE and PICKUP both count as NORMAL; any other ClickType, such as SWAP or THROW,
            // yields UNKNOWN.
            if (clickType == ClickType.CLONE || clickType == ClickType.PICKUP) return NORMAL;
            else if (clickType == ClickType.QUICK_MOVE) return SHIFT;
            else if (clickType == ClickType.QUICK_CRAFT) return DRAG;
            return UNKNOWN;
        }
    }

    public enum ClickRate {
        SINGLE, DOUBLE
    }

    public enum MouseButton {
        LEFT, RIGHT, MIDDLE, UNKNOWN;

        public static MouseButton get(int button) {
            // Maps 0, 1 and 2 onto LEFT, RIGHT and MIDDLE by declaration order, so reordering the
            // constants changes the mapping.
            if (button < 0 || button > 2) return UNKNOWN;
            return MouseButton.values()[button];
        }
    }
}
