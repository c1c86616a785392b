/*
 * Checks that a message given both an article and a plural suffix applies both when rendered with
 * a count of three.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.util.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A message with an article and a plural. */
class MessageTest {
    @Test
    void articleAndPluralAreAppliedTogether() {
        Message message = Message.of(Text.of("%1 apple")).withArticle("the").withPlural("s");
        // Asking for both the article and the plural with a count of 3 turns "%1 apple" into "the
        // 3 apples".
        assertEquals("the 3 apples", message.get(true, true, 3).get());
    }
}
