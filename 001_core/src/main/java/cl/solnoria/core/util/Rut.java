package cl.solnoria.core.util;

import cl.solnoria.core.business.TO.RutTO;

/**
 * RUT interchange unit.
 */
public class Rut extends RutTO {

    /**
     * Creates a new Rut object.
     *
     * @param rut
     */
    public Rut( Rut rut ) {
        // Every constructor only delegates to RutTO, so parsing, validation and flag handling
        // follow RutTO. This class adds no fields.
        super(rut);
    }

    /**
     * Creates a new Rut object.
     *
     * @param rut RUT
     * @param checkValidity true for check validity.
     */
    public Rut( String rut, boolean checkValidity ) {
        super(rut, checkValidity);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rut RUT
     * @param checkValidity true for check validity.
     * @param option additional flag passed to RutTO.
     */
    public Rut( String rut, boolean checkValidity, boolean option ) {
        // The meaning of option belongs to RutTO. It is forwarded unchanged.
        super(rut, checkValidity, option);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rutNbr RUT number.
     * @param dv CD for RUT.
     */
    public Rut( String rutNbr, char dv ) {
        // No checkValidity flag is passed, so whether the digit is verified is left to RutTO.
        super(rutNbr, dv);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rutNbr RUT number.
     * @param dv CD for RUT.
     * @param checkValidity true for check validity.
     */
    public Rut( String rutNbr, char dv, boolean checkValidity ) {
        super(rutNbr, dv, checkValidity);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rut RUT information.
     */
    public Rut( String rut ) {
        super(rut);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rutAsInt RUT number including dv.
     */
    public Rut( int rutAsInt ) {
        // The whole int is passed on as is, and any split into number and digit happens in RutTO.
        super(rutAsInt);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rutAsInt RUT number.
     * @param dv CD for RUT.
     */
    public Rut( int rutAsInt, char dv ) {
        super(rutAsInt, dv);
    }


    /**
     * Creates a new Rut object.
     *
     * @param rutAsInt RUT information.
     * @param dv CD for RUT.
     * @param checkValidity true for check validity.
     */
    public Rut( int rutAsInt, char dv, boolean checkValidity ) {
        super(rutAsInt, dv, checkValidity );
    }

}
