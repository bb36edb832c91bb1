/*
 * Exercises text helpers. SpanishCollator and StringWrapper order ñ and accented vowels,
 * TextTemplate expands fields with escapes and null values, and TokenParser and TokenReader
 * tokenize like a command line. Padder and the splitters handle padding, separators and line
 * prefixes.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class TextTest {

    @Test
    public void spanishCollatorPutsEnyeAfterN() throws Exception {
        // main prints "cmp? " followed by the comparison result, and 1 puts the word starting with
        // ñ after "nube".
        assertEquals("cmp? 1", PrintedOutput.of(() -> SpanishCollator.main(new String[] {"\u00f1and\u00fa", "nube"})).trim());
        String[] words = {"oso", "\u00f1u", "nube", "\u00e1rbol", "azul"};
        StringWrapper.sort(words);
        // An accent keeps a word with its base letter (á sorts with a), while ñ sorts as a letter
        // of its own between n and o.
        assertArrayEquals(new String[] {"azul", "\u00e1rbol", "nube", "\u00f1u", "oso"}, words);
    }

    @Test
    public void templatesAndTokens() throws Exception {
        // Field names sit between ">>" and "<<" after a header line, and the lines that follow
        // form the body. In the body a backslash keeps "${X}" literal, and a null value prints as
        // <NULL>.
        TextTemplate template = new TextTemplate("header\n>>\nNAME\nAMOUNT\n<<\nSr. ${NAME}:\nMonto \\${X} ${AMOUNT}\n");
        String nl = System.getProperty("line.separator");
        assertEquals("Sr. Juan:" + nl + "Monto ${X} <NULL>" + nl, template.expand(new Object[] {"Juan", null}));
        // Runs of spaces and tabs separate tokens, and double quotes keep "a b" as one token.
        assertArrayEquals(new String[] {"cmd", "a b", "c"}, TokenParser.parseTokens("cmd  \"a b\"\tc"));
        TokenReader reader = new TokenReader(new BufferedReader(new StringReader("# comment\n  TRX  uno\tdos\n")));
        assertArrayEquals(new String[] {"TRX", "uno", "dos"}, reader.getTokens());
        assertEquals(2, reader.getLineNumber());
        assertNull(reader.getTokens());
    }

    @Test
    public void paddingAndSplitting() {
        assertEquals("00042", Padder.lpad(42, 5, '0'));
        assertEquals("ab   ", Padder.rpad("ab", 5));
        assertEquals("1.002.003", Padder.padSeparators(1002003));
        // Six characters wide with one decimal, the sign goes before the zero padding, giving
        // "-003.5".
        assertEquals("-003.5", Padder.lpad(-3.5, 6, 1, false, '0'));
        // Five integer places and two decimals with a comma as decimal mark, padded with spaces to
        // eight characters.
        assertEquals("   12,50", Padder.lpadSeparators(12.5, 5, 2));
        // Empty fields between and after separators are kept, so "a::b:" yields four fields.
        assertArrayEquals(new String[] {"a", "", "b", ""}, Splitter.split("a::b:", ':'));
        assertEquals("> a\n> b\n", LinesSplitter.toString("a\nb", "> "));
    }

    @Test
    public void separatorsKeepTheSignOfAFractionAboveMinusOne() {
        // Here -0.5 has a zero integer part, yet the minus sign must still be printed.
        assertEquals("   -0,50", Padder.lpadSeparators(-0.5, 5, 2));
    }
}
