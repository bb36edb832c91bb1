/*
 * Maps an Enterprise bean onto a directory entry under the configured enterprise suffix, writing
 * one ara_ attribute per bean field and pairing most of them with a length constant. The DN, cn
 * and ara_rutemp all come from the enterprise id. The object classes are top plus a configured
 * custom class, and ara_estaEliminada always starts at "0".
 */
package cl.solnoria.core.registry;

import cl.solnoria.core.registry.exception.UserRegistryException;

public class LDAPEnterprise extends UserRegistryLDAPObject {
    
    /**
     * Length arguments for set. ENT_ID (11) is reused for the legal representative and leader ids,
     * and ENT_TIPO (20) is reused for the fax.
     */
    private static final int ENT_ID = 11;
    private static final int ENT_RAZON_SOCIAL = 50;
    private static final int ENT_ACT_ECONOMIC = 100;
    private static final int ENT_CIUDAD = 20;
    private static final int ENT_COD_ACT_ECON = 6;
    private static final int ENT_COMENTARIO = 20;
    private static final int ENT_DIRECCION = 50;
    private static final int ENT_FONO = 20;
    private static final int ENT_NOMBRE = 20;
    private static final int ENT_APELLIDO = 20;
    private static final int ENT_REGION = 50;
    private static final int ENT_TIPO = 20;
    private static final int ENT_EMAIL = 50;
    
    public LDAPEnterprise(UserRegistryImpl urImpl, Enterprise enterprise)
                throws UserRegistryException {
        super(urImpl);
        // getLDAPName resolves a configured name, so an id of 76 gives cn=76,<configured
        // enterprise suffix>.
        dn = new StringBuffer("cn=").append(enterprise.getID()).append(",").
                        append(getLDAPName("ldapEnterpriseSuffix")).toString();
        
        objectClass.add("top");
        objectClass.add(getLDAPName("ldapEnterpriseCustomClass"));
        // Runs only after both object classes are in the list, so whatever it records includes top
        // and the custom class.
        setObjectClass();
        set("cn", enterprise.getID(), ENT_ID);
        set("ara_rutemp", enterprise.getID(), ENT_ID);
        set("ara_razonsocemp", enterprise.getName(), ENT_RAZON_SOCIAL);
        set("ara_estaEliminada", "0");
        
        set("ara_actecoemp", enterprise.getActividadEconomica(), ENT_ACT_ECONOMIC, "");
        set("ara_ciuemp", enterprise.getCiudad(), ENT_CIUDAD, "");
        set("ara_codactecoemp", enterprise.getCodigoActividadEconomica(), ENT_COD_ACT_ECON, "");
        set("ara_comemp", enterprise.getComentario(), ENT_COMENTARIO, "");
        set("ara_diremp", enterprise.getDireccion(), ENT_DIRECCION, "");
        set("ara_dnHolding", enterprise.getDnHolding(), "");
        set("ara_esAfiliada", i2s(enterprise.getAfiliada()), 1);
        set("ara_fonoemp", enterprise.getFono(), ENT_FONO, "");
        set("ara_rutrepleg", enterprise.getRutRepLegal(), ENT_ID, "");
        set("ara_nomrepleg", enterprise.getNombreRepLegal(), ENT_NOMBRE, "");
        set("ara_patrepleg", enterprise.getApellidoPaternoRepLegal(), ENT_APELLIDO, "");
        set("ara_matrepleg", enterprise.getApellidoMaternoRepLegal(), ENT_APELLIDO, "");
        set("ara_regemp", enterprise.getRegion(), ENT_REGION, "");
        set("ara_rutemplider", enterprise.getRutEmpresaLider(), ENT_ID, "");
        set("ara_tipoempresa", enterprise.getTipo(), ENT_TIPO, "");
        set("ara_emailemp", enterprise.getEmail(), ENT_EMAIL, "");
        set("ara_faxemp", enterprise.getFax(), ENT_TIPO, "");
    }
}
