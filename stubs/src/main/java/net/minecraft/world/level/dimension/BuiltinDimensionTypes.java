// Stand-in for the host (Minecraft), not the real API.
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's class also has an OVERWORLD_CAVES key and nether and end effects locations, which
 * are absent here.
 */
public class BuiltinDimensionTypes {
    /** OVERWORLD */
    public static final ResourceKey<DimensionType> f_223538_ = ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<DimensionType> f_223539_ = ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<DimensionType> f_223540_ = ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("the_end"));
    /** OVERWORLD_EFFECTS */
    public static final ResourceLocation f_223542_ = new ResourceLocation("overworld");
}
