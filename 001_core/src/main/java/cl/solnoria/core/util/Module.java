/*
 * Computes check digits by reading the digits from least significant, weighting them 2 through 7
 * cyclically and summing them. mod10 and mod11 differ only in the final reduction, and main
 * applies the chosen one to each argument.
 */
package cl.solnoria.core.util;

public class Module {

    public static int mod10(int n) {
        int i = n;
        int factor = 2;
        int sum = 0;
        while (i != 0) {
            int digit = i % 10;
            sum += factor++ * digit;
            if (factor == 8) {
                factor = 2;
            }
            i /= 10;
        }
        // For example 12345678 sums to 138, so mod10 gives 10 - 8 = 2. A result of 10, as when n
        // is 0, becomes 0.
        i = 10 - sum % 10;
        if (i < 10) {
            return i;
        }
        return 0;
    }

    public static char mod11(int n) {
        int i = n;
        int factor = 2;
        int sum = 0;
        while (i != 0) {
            int digit = i % 10;
            sum += factor++ * digit;
            if (factor == 8) {
                factor = 2;
            }
            i /= 10;
        }
        i = 11 - sum % 11;
        if (i < 10) {
            return (char) ('0' + i);
        }
        // With the same sum of 138, 11 - 138 % 11 = 5 gives '5'. A result of 10 maps to 'K' and 11
        // to '0'.
        return i == 10 ? 'K' : '0';
    }

    public static void main(String[] args) {

        // Mostrar cómo utilizar el programa
        if (args.length < 2) {
            System.err.println("usage: {mod10|mod11} <n1> ... <nN>");
            System.exit(1);
        }

        // Leer el tipo de cálculo del módulo que se va a efectuar
        String mod = args[0];

        // Mostrar los resultados del cálculo para cada número
        for (int i = 1; i < args.length; i++) {
            int n = Integer.parseInt(args[i]);
            if (mod.equals("mod10")) {
                System.out.println("mod10(" + n + ") = " + mod10(n));
            } else if (mod.equals("mod11")) {
                System.out.println("mod11(" + n + ") = " + mod11(n));
            }
        }
    }

}
