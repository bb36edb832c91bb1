package cl.solnoria.core.util.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Esta clase permite establecer una Lista de Control de Acceso (ACL) para
 * identificar cuál usuario, desde cuál o cuáles hosts (mediante su dirección
 * IP) está autorizado a ejecutar cuáles acciones.
 * La lista está en memoria, se debe serializar si se quiere cargar el
 * estado actual de la misma en otra parte. Esto se puede lograr usando el
 * método toString() de esta clase.
 */
public class HostUserACL
{
    /**
     * Maps regnam to a list of lowercase hosts. An empty list means access from any host; no entry
     * means no access.
     */
    private Map entries = new HashMap();


    /**
     * Crea una ACL sin entradas.
     */
    public HostUserACL()
    {}


    /**
     * Crea una ACL con entradas especificadas en un String.
     *
     * @param    entryList
     *               Lista de entradas (especificadas separadas por ':')
     *               que compone la ACL.
     */
    public HostUserACL(String entryList)
    {
        // The format is "u1 = h1, h2 : u2": entries split on ':' and hosts on ','. Host names
        // therefore must not contain ':' or ','. Entries are applied in order.
        String[] entries = entryList.split(":");

        for (int i = 0; i < entries.length; i++)
        {
            String entry = entries[i].trim();
            int pos = entry.indexOf('=');

            // "=h" (pos 0) and entries with '=' shorter than three characters are dropped.
            if (pos > 0 && entry.length() >= 3)
            {
                String regnam = entry.substring(0, pos).trim();
                String hosts[] = entry.substring(pos + 1).trim().split(",");

                // Splitting "" gives one empty element, which is skipped below, so "u=" adds
                // nothing. Only a list made of commas alone, such as "u=,", comes out empty and
                // grants any host.
                if (hosts.length == 0)
                    add(regnam);
                else
                    for (int j = 0; j < hosts.length; j++)
                    {
                        String hname = hosts[j].trim();

                        if (!hname.equals(""))
                            add(regnam, hname);
                    }
            }
            else if (pos == -1 && !entry.equals(""))
                add(entry);
        }
    }


    /**
     * Agrega una nueva entrada por el usuario regnam, permitiendo el acceso
     * desde cualquier host.
     *
     * @param    regnam
     *               Identificador del usuario (11111111-K)
     */
    public void add(String regnam)
    {
        // Replaces any existing host list, so a later bare entry for a user clears the hosts given
        // before it.
        entries.put(regnam, new ArrayList());
    }


    /**
     * Agrega un nuevo host al usuario regnam, permitiendo el acceso solo desde
     * el host hname.
     *
     * @param    regnam
     *               Identificador del usuario (11111111-K)
     *
     * @param    hname
     *               IP del host desde el cuál se accederá.
     */
    public void add(String regnam, String hname)
    {
        List hosts = (List) entries.get(regnam);

        if (hosts == null)
        {
            add(regnam);
            hosts = (List) entries.get(regnam);
        }

        // Hosts are stored lowercase so isAuthorized matches them case-insensitively. regnam stays
        // case-sensitive.
        String _hname = hname.toLowerCase();

        if (!hosts.contains(_hname))
            hosts.add(_hname);
    }


    /**
     * Elimina el usuario regnam de la ACL.
     *
     * @param    regnam
     *               Identificador del usuario (11111111-K)
     */
    public void remove(String regnam)
    {
        entries.remove(regnam);
    }


    /**
     * Elimina el host hname del usuario regnam.
     *
     * @param    regnam
     *               Identificador del usuario (11111111-K)
     *
     * @param    hname
     *               IP del host desde el cuál se accederá.
     */
    public void remove(String regnam, String hname)
    {
        List hosts = (List) entries.get(regnam);

        String _hname = hname.toLowerCase();

        if (hosts != null)
            hosts.remove(_hname);
    }


    /**
     * Determina si el usuario regnam está autorizado a ejeuctar acciones
     * desde el host hname.
     *
     * @param    regnam
     *               Identificador del usuario (11111111-K)
     *
     * @param    hname
     *               IP del host desde el cuál se quiere acceder.
     *
     * @return   true si la combinación usuario-host está autorizado,
     *           false en caso contrario.
     */
    public boolean isAuthorized(String regnam, String hname)
    {
        List hosts = (List) entries.get(regnam);

        if (hosts == null)
            return false;

        if (hosts.size() == 0)
            return true;

        return hosts.contains(hname.toLowerCase());
    }


    /**
     * Permite obtener un String que representa el estado actual de la lista
     * de la ACL, que se pueda usar para conjeturar una nueva instancia de
     * ACL y así rehidratar su estado.
     *
     * @return   Un String que representa la ACL, en un formato que se pueda
     *           usar en otra parte para crear una nueva ACL.
     */
    public String toString()
    {
        // Entry order follows HashMap iteration, so two ACLs with the same content may print
        // differently.
        Iterator i = entries.keySet().iterator();

        String list = "";

        while (i.hasNext())
        {
            String regnam = (String) i.next();
            List hosts = (List) entries.get(regnam);

            if (hosts.size() == 0)
            {
                list += regnam + " : ";
                continue;
            }

            list += regnam + " = ";

            for (int j = 0; j < hosts.size(); j++)
            {
                list += (String) hosts.get(j);

                if (j + 1 < hosts.size())
                    list += ", ";
            }

            list += " : ";
        }

        // Drops the trailing " : ", and an empty ACL gives "". Users with no hosts are written
        // bare, which the constructor reads back as any-host entries.
        return list.substring(0, (list.length() > 0) ? (list.length() - 3) : 0);
    }
}
