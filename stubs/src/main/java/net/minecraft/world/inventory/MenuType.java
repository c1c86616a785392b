// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** A kind of screen a client can open: its id and, for a stand-in to show it, its grid (rows of 9, or 0) and its slot count. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> f_39957_ = register("generic_9x1", 1, 9);
    public static final MenuType<AbstractContainerMenu> f_39958_ = register("generic_9x2", 2, 18);
    public static final MenuType<AbstractContainerMenu> f_39959_ = register("generic_9x3", 3, 27);
    public static final MenuType<AbstractContainerMenu> f_39960_ = register("generic_9x4", 4, 36);
    public static final MenuType<AbstractContainerMenu> f_39961_ = register("generic_9x5", 5, 45);
    public static final MenuType<AbstractContainerMenu> f_39962_ = register("generic_9x6", 6, 54);
    public static final MenuType<AbstractContainerMenu> f_39963_ = register("generic_3x3", 0, 9);
    public static final MenuType<AbstractContainerMenu> f_39964_ = register("anvil", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39965_ = register("beacon", 0, 1);
    public static final MenuType<AbstractContainerMenu> f_39966_ = register("blast_furnace", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39967_ = register("brewing_stand", 0, 5);
    public static final MenuType<AbstractContainerMenu> f_39968_ = register("crafting", 0, 10);
    public static final MenuType<AbstractContainerMenu> f_39969_ = register("enchantment", 0, 2);
    public static final MenuType<AbstractContainerMenu> f_39970_ = register("furnace", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39971_ = register("grindstone", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39972_ = register("hopper", 0, 5);
    public static final MenuType<AbstractContainerMenu> f_39973_ = register("lectern", 0, 1);
    public static final MenuType<AbstractContainerMenu> f_39974_ = register("loom", 0, 4);
    public static final MenuType<AbstractContainerMenu> f_39975_ = register("merchant", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39976_ = register("shulker_box", 3, 27);
    public static final MenuType<AbstractContainerMenu> f_39977_ = register("smithing", 0, 4);
    public static final MenuType<AbstractContainerMenu> f_39978_ = register("smoker", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39979_ = register("cartography_table", 0, 3);
    public static final MenuType<AbstractContainerMenu> f_39980_ = register("stonecutter", 0, 2);

    private final ResourceLocation name;
    private final int rows;
    private final int size;

    public MenuType(ResourceLocation name, int rows, int size) {
        this.name = name;
        this.rows = rows;
        this.size = size;
    }

    private static MenuType<AbstractContainerMenu> register(String name, int rows, int size) {
        return new MenuType<>(new ResourceLocation(name), rows, size);
    }

    public ResourceLocation getName() { return this.name; }

    /** Rows of 9 slots, or 0 for a screen without a plain grid. */
    public int getRows() { return this.rows; }

    /** Slots of the screen's own part (without the player's inventory). */
    public int getSize() { return this.size; }

    @Override
    public String toString() {
        return "minecraft".equals(this.name.m_135827_()) ? this.name.m_135815_() : this.name.toString();
    }
}
