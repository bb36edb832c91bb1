package cl.solnoria.core.util.codepages;

/**
 * A code page: converts a character to its code in the page and a code back to its character.
 * Characters the page does not map are returned unchanged.
 */
public abstract class CodePage {

  /**
   * Page code for ch; ch comes back unchanged when the page has no code for it.
   */
  public abstract char to(char ch);

  /**
   * The reverse of to: a page code back to its character.
   */
  public abstract char from(char ch);

}
