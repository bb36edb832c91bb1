/*
 * Holds a rut as a number plus its dv, built from text or an int and shown with '.' separators.
 * Every constructor ends in initRut. When checked is false, initRut checks the range and computes
 * the dv with a modulo-11 sum, and '?' stands for an unknown dv. When checked is true, the values
 * are stored as given and ok stays false until check() runs.
 */
package cl.solnoria.core.business.TO;

import cl.solnoria.core.util.Padder;

public class RutTO implements TransferObject, Comparable {
  private static final long serialVersionUID = 2086264380652716899L;
  private int number;
  private char dv;
  private boolean checked;
  private boolean ok;

  /**
   * This is a copy constructor.
   */
  public RutTO(RutTO rut) {
    this.number = rut.number;
    this.dv = rut.dv;
    this.checked = rut.checked;
    this.ok = rut.ok;
  }

  /**
   * Without a dv, the whole trimmed text is the number and the dv is computed.
   */
  public RutTO(String rut) {
    this(rut, false, false);
  }

  public RutTO(String rut, char dv) {
    this(rut, dv, false);
  }

  /**
   * Joins number and dv with '-' so that the string parser splits them apart again.
   */
  public RutTO(String rut, char dv, boolean checked) {
    this(rut + "-" + dv, true, checked);
  }

  public RutTO(String rut, boolean hasDV) {
    this(rut, hasDV, false);
  }

  public RutTO(String rut, boolean hasDV, boolean checked) {

    String givenRut = rut;

    /* removes thousands separators. */
    rut = rut.trim().replaceAll("[.]", "");

    int rutLength = rut.length();

    int number = 0;
    char dv;
    int lastIndex;

    if (hasDV) {
      // With a dv, the text needs at least one digit, the dv and room for the '-'.
      if (rutLength < 3)
        throw new IllegalArgumentException("Invalid rut '" + givenRut + "'.");

      // The dv is always the last character, and a '-' before it is skipped. So "12345678-5" and
      // "123456785" both give number 12345678 and dv '5'.
      if ( rut.charAt(rutLength - 2) == '-' ) {
        lastIndex = rutLength - 2;
      }
      else {
        lastIndex = rutLength - 1;
      }
      dv = rut.charAt(rutLength - 1);
    }
    else {
      // A checked rut must bring its own dv, so checked without a dv is rejected.
      if (checked)
        throw new IllegalArgumentException("Incompatible flag arguments.");

      // The '?' is replaced in initRut by the computed dv.
      dv = '?';
      lastIndex = rutLength;
    }

    try {
      number = Integer.parseInt(rut.substring(0, lastIndex));
    }
    catch(NumberFormatException e) {
      throw new IllegalArgumentException("Invalid rut '" + givenRut + "'.");
    }

    initRut(number, dv, checked);
  }

  public RutTO(int number) {
    this(number, '?', false);
  }

  public RutTO(int number, char dv) {
    this(number, dv, false);
  }

  public RutTO(int number, char dv, boolean checked) {
    initRut(number, dv, checked);
  }

  private void initRut(int number, char dv, boolean checked) {

    // Upper-casing lets a lowercase 'k' match the computed 'K'.
    dv = Character.toUpperCase(dv);

    char auxDV = dv;

    // When checked is true, both the range check and the dv check are skipped, and the given dv is
    // stored unchanged.
    if (!checked) {
      checkNumber(number);
      auxDV = computeDV(number);
      if ( dv == '?' || auxDV == dv ) {
        this.ok = true;
      }
      else
        throw new IllegalArgumentException("Invalid rut DV '" + dv + "'.");
    }

    this.number = number;
    this.dv = auxDV;
    this.checked = checked;
  }

  private void checkNumber(int number) {
    // Accepts numbers from 1 to 999999999.
    if ( number <= 0 || number >= 1000000000 )
      throw new IllegalArgumentException("Rut number '" + number + "' out of range.");
  }

  private char computeDV(int number) {

    int aux = number;
    int sum = 0;

    // Digits are taken from the right with factors 2 to 7, which then start again at 2. For
    // 12345678 the sum is 138.
    for ( int factor=2; aux != 0; aux /= 10 ) {
      int digit = aux % 10;
      sum += digit * (factor++);
      if (factor == 8)
        factor = 2;
    }

    // 138 % 11 = 6 and 11 - 6 = 5, so the dv is '5'. A result of 10 maps to 'K', and 11 (a sum
    // divisible by 11) maps to '0'.
    aux = 11 - sum % 11;

    if ( aux < 10 )
      return (char) ('0' + aux);
    else
      return aux == 10 ? 'K' : '0';
  }

  public int getNumber() {
    return number;
  }

  public char getDV() {
    return dv;
  }

  public boolean isChecked() {
    return checked;
  }

  public boolean isOk() {
    return ok;
  }

  /**
   * Validates the stored number and recomputes its dv.
   * @throws IllegalArgumentException if the number is out of range.
   */
  public void check() throws IllegalArgumentException {

    // Instances that are already validated keep their dv unchanged.
    if (this.ok)
      return;

    checkNumber(number);

    this.dv = computeDV(number);
    this.ok = true;
  }

  public int hashCode() {
    // Depends only on number, so two instances equal by number and dv always share a hash.
    return number % 20000;
  }

  public boolean equals(Object o) {
    if (!(o instanceof RutTO))
      return false;

    RutTO other = (RutTO) o;

    if (this.number == other.number && this.dv == other.dv)
      return true;

    return false;
  }

  /**
   * This compare number only.
   */
  public int compareTo(Object o) {
    RutTO rut = (RutTO) o;
    return this.number - rut.number;
  }

  public String toString() {
    // Uses '.' as the separator, the same character the string constructor strips before parsing.
    return Padder.padSeparators(number, '.') + "-" + dv;
  }

  public String toString(boolean separators) {
    if (separators)
      return this.toString();

    return number + "-" + dv;
  }

}
