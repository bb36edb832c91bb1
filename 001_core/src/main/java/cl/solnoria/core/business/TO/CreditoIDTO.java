/*
 * Identifies a credit by an office number and a folio, written and parsed as "oficina-folio", and
 * sorted by office first, then by folio.
 */
package cl.solnoria.core.business.TO;

public class CreditoIDTO implements TransferObject, Comparable {
  private static final long serialVersionUID = -3782517025988746764L;
  private int oficinaProceso;
  private int folio;

  public CreditoIDTO(int oficinaProceso, int folio) {
    this.oficinaProceso = oficinaProceso;
    this.folio = folio;
  }

  public CreditoIDTO(CreditoIDTO creditoId) {
    this.oficinaProceso = creditoId.oficinaProceso;
    this.folio = creditoId.folio;
  }

  /**
   * Reads the text form that toString writes, so "12-345" gives oficinaProceso 12 and folio 345; a
   * part that is not a number becomes an IllegalArgumentException.
   */
  public CreditoIDTO(String creditoId) {
    int idx = creditoId.indexOf('-');
    try {
      oficinaProceso = Integer.parseInt(creditoId.substring(0, idx));
      folio = Integer.parseInt(creditoId.substring(idx + 1));
    }
    catch(NumberFormatException e) {
      throw new IllegalArgumentException("Invalid '" + creditoId + "' creditoId format.");
    }
  }

  public int getOficinaProceso() {
    return oficinaProceso;
  }

  public int getFolio() {
    return folio;
  }

  public int compareTo(Object o) {
    CreditoIDTO creditoId = (CreditoIDTO) o;
    // (3, 9) sorts before (4, 1) because 3 - 4 is negative; folio only decides when both offices
    // match.
    int cmp = this.oficinaProceso - creditoId.oficinaProceso;
    if (cmp != 0)
      return cmp;
    return this.folio - creditoId.folio;
  }

  public String toString() {
    return this.oficinaProceso + "-" + this.folio;
  }

  public int hashCode() {
    // Uses only the fields that equals compares, so equal ids always share a hash; (12, 345) gives
    // 1200000 + 345 = 1200345.
    return this.oficinaProceso * 100000 + this.folio % 10000;
  }

  public boolean equals(Object o) {
    if (!(o instanceof CreditoIDTO))
      return false;
    CreditoIDTO other = (CreditoIDTO) o;
    if (this.oficinaProceso == other.oficinaProceso
        && this.folio == other.folio)
      return true;
    return false;
  }

}
