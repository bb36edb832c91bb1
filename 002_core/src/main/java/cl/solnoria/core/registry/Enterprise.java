/*
 * Holds a company record as a serializable bean whose identity is its id alone. hashCode, equals
 * and compareTo all look only at id, so two instances with the same id but different names are
 * equal and sort side by side. razonSocial is a second name for the name field. LDAPEnterprise
 * reads these getters to fill directory attributes, and toString prints every field on its own
 * line.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;

public class Enterprise implements Serializable, Comparable {

    private static final long serialVersionUID = 2365139454834799153L;
    private String id;
    private String name;
    /**
     * LDAPEnterprise passes this int through i2s into ara_esAfiliada with a length argument of 1.
     */
    private int afiliada;
    private String tipo;
    private String actividadEconomica;
    private String codigoActividadEconomica;
    private String ciudad;
    private String region;
    private String direccion;
    private String fono;
    private String email;
    private String fax;
    private String dnHolding;
    private String comentario;
    private String rutRepLegal;
    private String nombreRepLegal;
    private String apellidoPaternoRepLegal;
    private String apellidoMaternoRepLegal;
    private String rutEmpresaLider;

    /**
     * Leaves id null, so setID must be called before the instance is hashed, compared or stored in
     * a sorted or hashed collection; those calls dereference id.
     */
    public Enterprise() {
    }

    /**
     * Setting only the id is enough for equals, hashCode and compareTo, so an instance built this
     * way can serve as a lookup key against fully filled ones.
     */
    public Enterprise(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Alias of name: getRazonSocial and setRazonSocial go through getName and setName, so the two
     * values can never differ.
     */
    public String getRazonSocial() {
        return getName();
    }

    public void setRazonSocial(String razonSocial) {
        setName(razonSocial);
    }

    public String getActividadEconomica() {
        return actividadEconomica;
    }

    public void setActividadEconomica(String actividadEconomica) {
        this.actividadEconomica = actividadEconomica;
    }

    public int getAfiliada() {
        return afiliada;
    }

    public void setAfiliada(int afiliada) {
        this.afiliada = afiliada;
    }

    public String getApellidoMaternoRepLegal() {
        return apellidoMaternoRepLegal;
    }

    public void setApellidoMaternoRepLegal(String apellidoMaternoRepLegal) {
        this.apellidoMaternoRepLegal = apellidoMaternoRepLegal;
    }

    public String getApellidoPaternoRepLegal() {
        return apellidoPaternoRepLegal;
    }

    public void setApellidoPaternoRepLegal(String apellidoPaternoRepLegal) {
        this.apellidoPaternoRepLegal = apellidoPaternoRepLegal;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getCodigoActividadEconomica() {
        return codigoActividadEconomica;
    }

    public void setCodigoActividadEconomica(String codigoActividadEconomica) {
        this.codigoActividadEconomica = codigoActividadEconomica;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getDnHolding() {
        return dnHolding;
    }

    public void setDnHolding(String dnHolding) {
        this.dnHolding = dnHolding;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFono() {
        return fono;
    }

    public void setFono(String fono) {
        this.fono = fono;
    }

    public String getNombreRepLegal() {
        return nombreRepLegal;
    }

    public void setNombreRepLegal(String nombreRepLegal) {
        this.nombreRepLegal = nombreRepLegal;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRutEmpresaLider() {
        return rutEmpresaLider;
    }

    public void setRutEmpresaLider(String rutEmpresaLider) {
        this.rutEmpresaLider = rutEmpresaLider;
    }

    public String getRutRepLegal() {
        return rutRepLegal;
    }

    public void setRutRepLegal(String rutRepLegal) {
        this.rutRepLegal = rutRepLegal;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Hashes on id alone, which stays consistent with equals because equals compares only ids; a
     * null id throws NullPointerException here.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Delegates to compareTo for an Enterprise; a non-Enterprise or null argument is not equal.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof Enterprise) && (compareTo(obj) == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        // Anything that is not an Enterprise, including null, is rejected with
        // IllegalArgumentException whose message is the argument's toString or the text null.
        // equals checks instanceof first, so it never reaches this throw.
        if (!(o instanceof Enterprise)) {
            String message;
            if (o != null) {
                message = o.toString();
            } else {
                message = "null";
            }
            throw new IllegalArgumentException(message);
        }
        Enterprise enterprise = (Enterprise) o;
        // Uses String natural order on ids, character by character, so id "10" sorts before id "9"
        // because '1' is less than '9'.
        return id.compareTo(enterprise.id);
    }

    /**
     * Produces one aligned "name = value" line per field; null fields come out as the text null,
     * as StringBuffer.append does for a null String.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id                       = ").append(getID()).append("\n");
        sb.append("name                     = ").append(getName()).append("\n");
        sb.append("actividadEconomica       = ").append(getActividadEconomica()).append("\n");
        sb.append("afiliada                 = ").append(getAfiliada()).append("\n");
        sb.append("apellidoMaternoRepLegal  = ").append(getApellidoMaternoRepLegal()).append("\n");
        sb.append("apellidoPaternoRepLegal  = ").append(getApellidoPaternoRepLegal()).append("\n");
        sb.append("ciudad                   = ").append(getCiudad()).append("\n");
        sb.append("codigoActividadEconomica = ").append(getCodigoActividadEconomica()).append("\n");
        sb.append("comentario               = ").append(getComentario()).append("\n");
        sb.append("direccion                = ").append(getDireccion()).append("\n");
        sb.append("dnHolding                = ").append(getDnHolding()).append("\n");
        sb.append("email                    = ").append(getEmail()).append("\n");
        sb.append("fax                      = ").append(getFax()).append("\n");
        sb.append("fono                     = ").append(getFono()).append("\n");
        sb.append("nombreRepLegal           = ").append(getNombreRepLegal()).append("\n");
        sb.append("region                   = ").append(getRegion()).append("\n");
        sb.append("rutEmpresaLider          = ").append(getRutEmpresaLider()).append("\n");
        sb.append("rutRepLegal              = ").append(getRutRepLegal()).append("\n");
        sb.append("tipo                     = ").append(getTipo()).append("\n");
        return sb.toString();
    }

}
