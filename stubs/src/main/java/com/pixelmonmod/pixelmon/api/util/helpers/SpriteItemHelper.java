// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.util.helpers;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SpriteItemHelper {
    /**
     * The stand-in has no sprite item: a paper named after the species, with the sprite's name in
     * its "SpriteName" tag.
     */
    public static ItemStack getPhoto(Pokemon pokemon) {
        ItemStack stack = new ItemStack(Items.f_42516_);
        stack.m_41784_().m_128359_("SpriteName", "pixelmon:pokemon/" + pokemon.getSpecies().getName().toLowerCase());
        stack.m_41714_(Component.m_237113_(pokemon.getSpecies().getName()));
        return stack;
    }
}
