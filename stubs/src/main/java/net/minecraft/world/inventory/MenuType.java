// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** A kind of screen a client can open, known by its id. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> f_39957_ = register("generic_9x1");
    public static final MenuType<AbstractContainerMenu> f_39958_ = register("generic_9x2");
    public static final MenuType<AbstractContainerMenu> f_39959_ = register("generic_9x3");
    public static final MenuType<AbstractContainerMenu> f_39960_ = register("generic_9x4");
    public static final MenuType<AbstractContainerMenu> f_39961_ = register("generic_9x5");
    public static final MenuType<AbstractContainerMenu> f_39962_ = register("generic_9x6");
    public static final MenuType<AbstractContainerMenu> f_39963_ = register("generic_3x3");
    public static final MenuType<AbstractContainerMenu> f_39964_ = register("anvil");
    public static final MenuType<AbstractContainerMenu> f_39965_ = register("beacon");
    public static final MenuType<AbstractContainerMenu> f_39966_ = register("blast_furnace");
    public static final MenuType<AbstractContainerMenu> f_39967_ = register("brewing_stand");
    public static final MenuType<AbstractContainerMenu> f_39968_ = register("crafting");
    public static final MenuType<AbstractContainerMenu> f_39969_ = register("enchantment");
    public static final MenuType<AbstractContainerMenu> f_39970_ = register("furnace");
    public static final MenuType<AbstractContainerMenu> f_39971_ = register("grindstone");
    public static final MenuType<AbstractContainerMenu> f_39972_ = register("hopper");
    public static final MenuType<AbstractContainerMenu> f_39973_ = register("lectern");
    public static final MenuType<AbstractContainerMenu> f_39974_ = register("loom");
    public static final MenuType<AbstractContainerMenu> f_39975_ = register("merchant");
    public static final MenuType<AbstractContainerMenu> f_39976_ = register("shulker_box");
    public static final MenuType<AbstractContainerMenu> f_39977_ = register("smithing");
    public static final MenuType<AbstractContainerMenu> f_39978_ = register("smoker");
    public static final MenuType<AbstractContainerMenu> f_39979_ = register("cartography_table");
    public static final MenuType<AbstractContainerMenu> f_39980_ = register("stonecutter");

    private final ResourceLocation name;

    public MenuType(ResourceLocation name) {
        this.name = name;
    }

    /**
     * In this stub, register only builds a MenuType that holds its id, and puts it in no registry.
     * In Minecraft, MenuType.register adds each type to the built-in menu registry and gives it a
     * constructor for its menu.
     */
    private static MenuType<AbstractContainerMenu> register(String name) {
        return new MenuType<>(new ResourceLocation(name));
    }

    public ResourceLocation getName() { return this.name; }

    @Override
    public String toString() {
        return "minecraft".equals(this.name.m_135827_()) ? this.name.m_135815_() : this.name.toString();
    }
}
