package cl.solnoria.core.util;

import java.util.ArrayList;
import java.util.List;

/** Realiza un <i>parsing</i> de una cadena dejando los tokens en un
 *  arreglo de <code>String</code>. Los tokens se separan por espacios
 *  o tabulaciones, y los textos entre comillas forman un solo token. */
public class TokenParser {

    /** Capacidad inicial de la lista de tokens. */
    private static final int REFERENCE_TOKENS_COUNT = 64;

    /** Estados del algoritmo de <i>parsing</i> */
    private static final int PARSE_STATE_INITIAL = 0;
    private static final int PARSE_STATE_SEPARATION = 1;
    private static final int PARSE_STATE_NO_QUOTED = 2;
    private static final int PARSE_STATE_QUOTED = 3;

    /** Arreglo vacio usado para convertir la lista de tokens en un
     *  arreglo de <code>String</code>. */
    private static final String[] emptyStringArray = new String[0];

    /** Retorna los tokens de una l&iacute;nea.
     *  @param line l&iacute;nea a procesar.
     *  @return la lista de tokens retornada por el algoritmo de parsing. */
    public static String[] parseTokens(String line) {
        // Example: 'ab "c d" e' gives ["ab", "c d", "e"]. Only space and tab separate tokens, and
        // an empty or blank line gives an empty array.
        List tokens = new ArrayList(REFERENCE_TOKENS_COUNT);
        // index a la linea
        int offset = 0;
        // estado
        int state = PARSE_STATE_INITIAL;
        // token inicial.
        String token = "";
        // ch carries the last character read. NO_QUOTED appends it on the next pass, so '?' is
        // never added.
        char ch = '?';
        // recorrer la linea.
        while (offset < line.length()) {
            switch (state) {
            case PARSE_STATE_INITIAL:
                // ¿espacio o tabulacion?
                ch = line.charAt(offset++);
                if (ch != ' ' && ch != '\t') {
                    // ¿quoted?
                    if (ch == '"')
                        state = PARSE_STATE_QUOTED;
                    else
                        state = PARSE_STATE_NO_QUOTED;
                    continue;
                }
                state = PARSE_STATE_SEPARATION;
                continue;
            case PARSE_STATE_SEPARATION:
                // ¿espacio o tabulacion hasta el proximo token o fin?
                ch = line.charAt(offset++);
                if (ch != ' ' && ch != '\t') {
                    // ¿quoted?
                    if (ch == '"')
                        state = PARSE_STATE_QUOTED;
                    else
                        state = PARSE_STATE_NO_QUOTED;
                }
                continue;
            // The character read here is appended only on the next pass or after the loop. A quote
            // ends the word and opens a quoted token, so 'ab"c"' gives "ab" and "c".
            case PARSE_STATE_NO_QUOTED:
                // agregar un caracter al token.
                token += ch;
                // leer un caracter ¿espacio o quoted?
                ch = line.charAt(offset++);
                if (ch == ' ' || ch == '\t' || ch == '"') {
                    // agregar el token actual a la lista de tokens
                    // ("token" en "token ")
                    tokens.add(token);
                    // generar un nuevo token vacio.
                    token = "";
                    // ¿cambiar de estado?
                    if (ch == '"')
                        state = PARSE_STATE_QUOTED;
                    else
                        // ch == ' ' or ch == '\t'
                        state = PARSE_STATE_SEPARATION;
                }
                continue;
            case PARSE_STATE_QUOTED:
                // leer un caracter ¿quoted?
                ch = line.charAt(offset++);
                // There are no escapes inside quotes, and "" gives an empty token. An unclosed
                // quote keeps the rest of the line as the last token.
                if (ch != '"') {
                    // agregar un caracter al token.
                    token += ch;
                    continue;
                }
                // fin del token entre comillas.
                tokens.add(token);
                // generar un nuevo token vacio.
                token = "";
                // inicio de un nuevo token.
                state = PARSE_STATE_INITIAL;
                // After a closing quote the next character starts afresh, so '"a""b"' gives "a"
                // and "b".
                continue;
            }
        }
        // ¿hay algo pendiente en PARSE_STATE_NO_QUOTED?
        if (state == PARSE_STATE_NO_QUOTED) {
            // agregar el ultimo caracter.
            token += ch;
            // agregar el ultimo token.
            tokens.add(token);
        }
        // ¿hay algo pendiente en PARSE_STATE_QUOTED?
        if (state == PARSE_STATE_QUOTED) {
            // agregar el ultimo token.
            tokens.add(token);
        }
        // ret. el arreglo.
        return (String[]) tokens.toArray(emptyStringArray);
    }

}
