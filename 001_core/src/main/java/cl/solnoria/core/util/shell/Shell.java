package cl.solnoria.core.util.shell;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import cl.solnoria.core.util.TokenParser;

/** Int&eacute;rprete de l&iacute;neas de comandos. Cada l&iacute;nea se separa en
 *  tokens con <code>TokenParser</code> (los textos entre comillas forman un
 *  solo token) y un token <code>$nombre</code> toma el valor de la variable.
 *  Los comandos propios son <code>echo</code> y <code>set</code>; los
 *  dem&aacute;s nombres se entregan a los <code>ShellCommand</code>
 *  registrados. */
public class Shell {

    private Map commands = new HashMap();
    /**
     * A TreeMap, so set without arguments lists the variables in name order.
     */
    private Map variables = new TreeMap();
    private PrintStream out;
    private PrintStream urgentOut;

    public Shell(PrintStream out, PrintStream urgentOut) {
        this.out = out;
        this.urgentOut = urgentOut;
    }

    /** Registra un comando bajo un nombre. */
    public void register(String name, ShellCommand command) {
        // Registering a name again replaces the earlier command. The names echo and set are
        // handled before this map is consulted, so commands registered under them are never
        // reached.
        commands.put(name, command);
    }

    /** Ejecuta una l&iacute;nea y retorna el c&oacute;digo del comando.
     *  <code>set</code> sin argumentos lista las variables, y
     *  <code>set nombre valor</code> asigna una. */
    public int execute(String line) {
        String[] tokens = TokenParser.parseTokens(line);
        // A blank line has nothing to run and returns code 0.
        if (tokens.length == 0)
            return 0;
        String[] args = new String[tokens.length - 1];
        for (int i = 0; i < args.length; i++) {
            args[i] = tokens[i + 1];
            // Only a whole token starting with $ is replaced, and only if that variable exists. An
            // unset $x stays as the text "$x", and the command name itself is never substituted.
            if (args[i].startsWith("$") && variables.containsKey(args[i].substring(1)))
                args[i] = (String) variables.get(args[i].substring(1));
        }
        if (tokens[0].equals("echo")) {
            String s = "";
            for (int i = 0; i < args.length; i++)
                s += (i == 0 ? "" : " ") + args[i];
            out.println(s);
            return 0;
        }
        if (tokens[0].equals("set")) {
            if (args.length == 2)
                variables.put(args[0], args[1]);
            else if (args.length == 0)
                for (Iterator it = variables.entrySet().iterator(); it.hasNext(); )
                    out.println(it.next());
            else
                throw new IllegalArgumentException("usage: set [<name> <value>]");
            return 0;
        }
        ShellCommand command = (ShellCommand) commands.get(tokens[0]);
        if (command == null)
            throw new IllegalArgumentException("Unknown command '" + tokens[0] + "'.");
        // sin pipes, la entrada del comando esta vacia.
        return command.execute(this, args, new ByteArrayInputStream(new byte[0]), out, urgentOut);
    }

    /** Lee l&iacute;neas hasta el fin de la entrada y las ejecuta. */
    public void run(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        out.print("> ");
        while ((line = reader.readLine()) != null) {
            // The return code is ignored here. A RuntimeException prints its message on urgentOut
            // and reading continues.
            try {
                execute(line);
            } catch (RuntimeException e) {
                urgentOut.println(e.getMessage());
            }
            out.print("> ");
        }
        // Ends the last prompt line when input runs out.
        out.println();
    }

    /** Registra cada clase nombrada en los argumentos bajo su nombre
     *  simple y ejecuta las l&iacute;neas de la entrada est&aacute;ndar. */
    public static void main(String[] args) throws Exception {
        Shell sh = new Shell(System.out, System.err);
        for (int i = 0; i < args.length; i++) {
            // Each class needs an accessible no-argument constructor and must implement
            // ShellCommand, or main fails before reading any input. Classes with the same simple
            // name overwrite each other, and the last one wins.
            Class c = Class.forName(args[i]);
            sh.register(c.getSimpleName(), (ShellCommand) c.getDeclaredConstructor().newInstance());
        }
        sh.run(System.in);
    }
}
