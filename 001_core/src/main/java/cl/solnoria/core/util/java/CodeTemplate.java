/*
 * Builds fixed boilerplate Java comment text as strings: a file header comment naming a class at
 * version 1.0, and a class doc comment holding an HTML maintenance table plus @author and @version
 * tags. Each result starts with two newlines and ends every line with "\n", so it can be
 * concatenated straight into generated source. Both stamp in the text from getCurrentDate, which
 * is computed again on every call.
 */
package cl.solnoria.core.util.java;

import cl.solnoria.core.util.AbsoluteDate;

public class CodeTemplate {

    public static String getHeaderComment(String className) {
        String s = "\n\n";
        s += "/*\n";      
        s += " * @(#) " + className + ".java    1.0 " +
            getCurrentDate() + "\n"; 
        s += " *\n";
        s += " * Este código fuente pertenece a Compañía Ejemplo " +
            "Servicios Generales\n";   
        s += " * Modelo Uno (C.E.S.G.). Su utilización y reproducción es " + 
            "confidencial y está\n";
        s += " * restringido a los sistemas de información propios de la " + 
            "institución.\n";
        s += " */\n";  
        return s;
    } 

    public static String getClassDocComment(String author, String email) {
        String s = "\n\n";
        s += "/**\n";
        s += " * ...\n";
        s += " *\n";
        s += " * <BR>\n";
        s += " *\n";
        s += " * <TABLE BORDER=\"1\" WIDTH=\"100%\" CELLPADDING=\"3\" " +
            "CELLSPACING=\"0\" SUMMARY=\"\">\n";
        s += " *    <TBODY>\n";
        s += " *        <TR BGCOLOR=\"#CCCCFF\" CLASS=\"TableHeadingColor\">\n";
        s += " *            <TH ALIGN=\"left\" COLSPAN=4> <FONT SIZE=\"+2\">\n";
        s += " *                 <B>Registro de Mantenciones</B></FONT>\n";
        s += " *            </TH>\n";
        s += " *        </TR>\n";
        s += " *\n";
        s += " *        <TR>\n";
        s += " *            <TD align=\"center\"> <B>Fecha</B> </TD>\n";
        s += " *            <TD align=\"center\"> <B>Versión</B> </TD>\n";
        s += " *            <TD> <B>Autor</B> </TD>\n";
        s += " *            <TD align=\"left\"><B>Descripción</B></TD>\n";
        s += " *        </TR>\n";
        s += " *\n";
        s += " *        <TR BGCOLOR=\"white\" CLASS=\"TableRowColor\">\n";
        s += " *            <TD> " + getCurrentDate() + " </TD>\n";
        s += " *            <TD align=\"center\">  1.0 </TD>\n";
        s += " *            <TD> " + author + " <BR> " + email + " </TD>\n";
        s += " *            <TD> Versión inicial. </TD>\n";
        s += " *        </TR>\n";
        s += " *    </TBODY>\n";
        s += " * </TABLE>\n";
        s += " *\n";        
        s += " * <BR>\n";
        s += " *\n";
        s += " * @author " + author + " (" + email + ")\n";
        s += " *\n";
        s += " * @version 1.0\n"; 
        s += " */\n";      
        return s;
    } 

    /**
     * Each call creates a new AbsoluteDate and returns its toString with "-" as the argument; no
     * value is cached between calls.
     */
    private static String getCurrentDate() {
       AbsoluteDate aDate = new AbsoluteDate();
       return (aDate.toString("-"));
    }

}
