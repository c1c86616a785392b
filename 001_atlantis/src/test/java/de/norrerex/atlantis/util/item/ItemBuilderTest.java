package de.norrerex.atlantis.util.item;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** An item stack built by a mod through the builder. */
class ItemBuilderTest {
    @Test
    void anItemChosenOnAnEmptyBuilderMakesOneOfIt() {
        ItemStack stack = ItemBuilder.builder().item(Items.f_42415_).buildAsStack();
        assertEquals(Items.f_42415_ + " x1", stack.m_41720_() + " x" + stack.m_41613_());
    }
}
