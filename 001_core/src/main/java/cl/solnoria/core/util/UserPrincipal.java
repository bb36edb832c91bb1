package cl.solnoria.core.util;

import java.security.Principal;

/**
 * Usuario y password tomados de credenciales encriptadas con EncriptUtils.
 * Las credenciales son el texto cifrado y el vector IV, ambos en hexadecimal,
 * separados por ':' (los dos valores que entrega EncriptUtils.encode);
 * el texto original es "usuario:password".
 */
public class UserPrincipal implements Principal {

    private String name;
    private String password;

    public UserPrincipal(String name, String password) {
        this.name = name;
        this.password = password;
    }

    /**
     * Desencripta las credenciales.
     * @param credentials texto cifrado y vector IV en hexadecimal, separados por ':'
     * @return el usuario y su password
     */
    public static UserPrincipal decodeUserCredentials(String credentials) {
        try {
            // The first ':' separates the two parts, since hex digits never contain ':'.
            int sep = credentials.indexOf(':');
            String text = EncriptUtils.desEncripta(credentials.substring(0, sep), credentials.substring(sep + 1));
            // Split at the first ':', so the user name cannot contain ':' but the password can.
            int i = text.indexOf(':');
            return new UserPrincipal(text.substring(0, i), text.substring(i + 1));
        } catch (Exception e) {
            throw new IllegalArgumentException("Credenciales invalidas: " + e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
