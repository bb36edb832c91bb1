/*
 * Translates between Unicode chars and CP850 positions for twelve Spanish accented letters, using
 * two parallel arrays searched linearly; any other char passes through unchanged.
 */
package cl.solnoria.core.util.codepages;

public class CP850 extends CodePage {

  // Spanish accented letters and their positions in code page 850, index by index.
  private static char []chars = {'\u00E1', '\u00E9', '\u00ED', '\u00F3', '\u00FA', '\u00F1', '\u00C1', '\u00C9', '\u00CD', '\u00D3', '\u00DA', '\u00D1'}; 
  /**
   * Must keep the same length and order as chars, since to and from pair entries by shared index.
   */
  private static char []codes = {'\u00A0', '\u0082', '\u00A1', '\u00A2', '\u00A3', '\u00A4', '\u00B5', '\u0090', '\u00D6', '\u00E0', '\u00E9', '\u00A5'};
 
  public char to(char ch) {
    char out = ch;
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == ch) {
        out = codes[i];
        break;
      }
    }
    return out;
  }
  
  public char from(char ch) {
    char out = ch;
    for (int i = 0; i < codes.length; i++) {
      if (codes[i] == ch) {
        out = chars[i];
        break;
      }
    }
    return out;
  }

}
