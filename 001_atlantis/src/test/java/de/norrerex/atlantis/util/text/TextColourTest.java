package de.norrerex.atlantis.util.text;

import de.norrerex.atlantis.StandIn;

import java.awt.Color;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** & codes, hex colours and gradients compiled to Components. */
class TextColourTest {
    /** Each part of a compiled text: its text, its colour if any, "bold" if bold. */
    private static String parts(Component component) {
        return component.m_7360_().stream().map(part -> part.text() + (part.m_7383_().color == null ? "" : " " + part.m_7383_().color)
                + (Boolean.TRUE.equals(part.m_7383_().bold) ? " bold" : "")).collect(Collectors.joining("|"));
    }

    private static String parts(String in) {
        return parts(TextUtils.colorize(in));
    }

    @Test
    void aColouredTextIsCompiledAndSent() {
        StandIn.start();
        StandIn.login("Txt1");
        ServerPlayer player = Main.server().m_6846_().m_11255_("Txt1");
        Text text = Text.builder().color(new Color(0x73DCFF), ChatFormatting.BOLD).append("Hi ")
                .gradient(Color.RED, Color.BLUE).append("abc").build();
        assertEquals("&#73DCFF[L]Hi &#@FF0000-0000FFabc", text.get());
        assertEquals("Hi  #73DCFF bold|a #FF0000|b #7F007F|c #0000FF", parts(text.compile()));
        int mark = Main.mark();
        text.send(player);
        assertNotNull(Main.awaitLine(mark, "[Txt1] Hi abc"::equals, StandIn.TIMEOUT));
    }

    @Test
    void colourRules() {
        // Legacy codes stay as text; a gradient colours each character, start to end.
        assertEquals("§0[|T #3079FF|r #2C84F9|i #2890F3|d #259BED|e #21A7E7|n #1DB2E1|t #1ABEDC|§0]§7 ",
                parts("&0[&#@3079FF-1ABEDCTrident&0]&7 "));
        // Style codes in either case; R cancels them.
        assertEquals(" Click #73DCFF bold", parts("&#73DCFF[l] Click"));
        assertEquals("a|b #00FF00|§cc", parts("a&#00FF00[LR]b&cc"));
        // A text starting with '#' is no colour; a one-character gradient takes the start colour.
        assertEquals("#hello §aworld", parts("#hello &aworld"));
        assertEquals("x #FF0000", parts("&#@FF0000-0000FFx"));
        // Raw text is not colourised; empty text compiles to a space.
        assertEquals("&aX", Text.of("&aX").raw().compile().getString());
        assertEquals(" ", Text.empty().compile().getString());
    }
}
