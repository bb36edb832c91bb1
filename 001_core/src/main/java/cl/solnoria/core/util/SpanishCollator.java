package cl.solnoria.core.util;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;

/** Una implementaci&oacute;n de <code>RuleBasedCollator</code> para
 *  el comparador <i>spanish</i>, en que las letras con acentos van a
 *  continuacion de la misma letra pero sin acento y la
 *  &ntilde; va despues de la n. */
public class SpanishCollator extends RuleBasedCollator {

    /** Reglas de comparaci&oacute;n */
    private final static String rules =
        "< ' '" +
        "< 0< 1< 2< 3< 4< 5< 6< 7< 8< 9< '@'" +
        "< a,A< \u00e1,\u00c1< b,B< c,C< d,D< e,E< \u00e9,\u00c9< f,F< g,G< h,H< i,I< \u00ed,\u00cd< j,J< k,K< l,L< m,M< n,N< \u00f1,\u00d1< o,O< \u00f3,\u00d3< p,P< q,Q< r,R< s,S< t,T " +
        "< u,U< \u00fa,\u00da< v,V< w,W< x,X< y,Y< z,Z";

    /** Instancia del objeto */
    private static SpanishCollator instance;

    /** Crea la instancia */
    static {
        try {
            // Built once at class load. A ParseException leaves instance null, and getInstance()
            // then returns null.
            instance = new SpanishCollator();
        } catch (ParseException e) { }     
    }

    /** Constructor privado */
    private SpanishCollator() throws ParseException {
        // In the rules '<' starts a primary difference and ',' a tertiary one. Case therefore
        // differs only at tertiary level, while each accented vowel and ñ sorts as a letter of its
        // own.
        super(rules);
    }

    /** Retorna una instancia de este colector.  Retorna
     *  <code>null</code> si ocurrio un error al crear la instancia del
     *  colector. */
    public static Collator getInstance() {
        return instance;
    }

    /** A quick sanity test */
    public static void main(String[] args) {
        // Expects two arguments and prints a negative, zero or positive result.
        Collator collator = SpanishCollator.getInstance();
        System.out.println("cmp? " + collator.compare(args[0], args[1]));
    }

}
