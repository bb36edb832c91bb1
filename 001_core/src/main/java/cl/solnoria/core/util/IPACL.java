/*
 * Decides whether an IPv4 address is authorized by checking it against an ordered list of entries,
 * each giving value ranges for one to four leading octets plus a granted flag. addEntry parses
 * specifications such as 172.16-31 into those ranges. isAuthorized returns the flag of the first
 * entry whose ranges all contain the matching octets, and false when none matches. Two shared
 * instances are built once at class load and then frozen, and the copy constructor lets callers
 * extend a copy of one.
 */
package cl.solnoria.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages an IP based Access Control List (ACL).
 */
public class IPACL
{
    public static final IPACL ONLY_PRIVATE_IPS_GRANTED;
    public static final IPACL ALL_IPS_GRANTED;

    private static final int IP_NPARTS = 4;

    /**
     * Entries are added before the list is wrapped as unmodifiable, so afterwards addEntry on
     * either shared instance throws UnsupportedOperationException and callers extend a copy
     * instead.
     */
    static
    {
        ONLY_PRIVATE_IPS_GRANTED = new IPACL();
        ONLY_PRIVATE_IPS_GRANTED.addEntry("10");
        ONLY_PRIVATE_IPS_GRANTED.addEntry("192.168");
        ONLY_PRIVATE_IPS_GRANTED.addEntry("172.16-31");
        ONLY_PRIVATE_IPS_GRANTED.addEntry("127.0.0.1");          // authorize localhost
        ONLY_PRIVATE_IPS_GRANTED.entries = Collections.unmodifiableList(ONLY_PRIVATE_IPS_GRANTED.entries);

        ALL_IPS_GRANTED = new IPACL();
        // Only the first octet is checked, so any address whose first octet is 1 to 254 is
        // granted.
        ALL_IPS_GRANTED.addEntry("1-254");
        ALL_IPS_GRANTED.entries = Collections.unmodifiableList(ALL_IPS_GRANTED.entries);
    }

    /**
     * Order matters, because lookups stop at the first matching entry.
     */
    private List entries = new ArrayList();


    public IPACL()
    {
    }


    public IPACL(IPACL ipacl)
    {
        // Copies the entry references into this instance's own list, so entries added to the copy
        // leave the original untouched; the Entry objects themselves are shared but are not
        // changed after being added.
        entries.addAll(ipacl.entries);
    }


    public void addEntry(String spec)
    {
        addEntry(spec, true);
    }


    public void addEntry(String spec, boolean granted)
    {
        String[] parts = spec.split("\\.");

        if (parts.length > IP_NPARTS)
            throw new IllegalArgumentException("Invalid specification '"+ spec +"'");

        Entry entry = this.new Entry();

        entry.ranges = new int[parts.length][2];
        entry.granted = granted;

        try
        {
            for (int i = 0; i < parts.length; i++)
            {
                String part = parts[i];
                int index = part.indexOf('-');
                int lower, upper;

                if (index < 0)
                {
                    lower = Integer.parseInt(part);
                    upper = lower;
                }

                else
                {
                    lower = Integer.parseInt(part.substring(0, index));
                    upper = Integer.parseInt(part.substring(index +1));
                    // A range needs lower strictly less than upper, so 5-5 is rejected and a
                    // single value has to be written as 5.
                    if (lower >= upper)
                        throw new IllegalArgumentException("Invalid specification '"+ spec +"'");
                }

                entry.ranges[i][0] = lower;
                entry.ranges[i][1] = upper;
            }
        }

        catch (NumberFormatException e)
        {
            // Non-numeric parts, including the empty part from a spec such as 10..1 or an empty
            // spec, are reported as IllegalArgumentException.
            throw new IllegalArgumentException("Invalid specification '"+ spec +"'");
        }

        entries.add(entry);
    }


    public boolean isAuthorized(String address)
    {
        int[] octects = getOctects(address);
        Entry entry;

        for (Iterator i = entries.iterator(); i.hasNext(); )
        {
            entry = (Entry) i.next();

            int nMatches = 0;

            for (int j = 0; j < entry.ranges.length; j++)
            {
                int[] range = entry.ranges[j];

                if (!(range[0] <= octects[j] && octects[j] <= range[1]))
                    break;
                else
                    nMatches++;
            }

            if (nMatches == entry.ranges.length)
                return entry.granted;
        }

        // Default deny when no entry matches.
        return false;
    }


    public void probe(String address)        // FOR INTERACTIVE TESTS
    {
        String result = isAuthorized(address) ? "" : "not ";

        System.out.println("    "+ address +" -> "+ result +"authorized.");
    }


    public String toString()
    {
        Entry entry;
        String s = "";

        for (Iterator i = entries.iterator(); i.hasNext(); )
        {
            entry = (Entry) i.next();
            // Prints + for granted and - for denied, and * for each octet that is not checked, so
            // 172.16-31 prints as + 172.16-31.*.*.
            s += "    "+ (entry.granted ? "+ " : "- ");

            for (int j = 0; j < entry.ranges.length; j++)
            {
                int[] range = entry.ranges[j];

                if (range[0] == range[1])
                    s += range[0];
                else
                    s += range[0] +"-"+ range[1];

                if (j + 1 < IP_NPARTS)
                    s += ".";
            }

            for (int j = entry.ranges.length; j < IP_NPARTS; j++)
            {
                s += "*";
                if (j + 1 < IP_NPARTS)
                    s += ".";
            }

            s += "\n";
        }

        return s;
    }


    private int[] getOctects(String address)
    {
        String[] parts = address.split("\\.");

        // Addresses must have exactly four dot-separated numeric parts; anything else makes
        // isAuthorized throw IllegalArgumentException.
        if (parts.length != IP_NPARTS)
            throw new IllegalArgumentException("Invalid address '"+ address +"'");

        String part;
        int[] octects = new int[IP_NPARTS];

        try
        {
            for (int i = 0; i < parts.length; i++)
            {
                part = parts[i];
                octects[i] = Integer.parseInt(part);
            }

            return octects;
        }

        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid address '"+ address +"'");
        }
    }


    private class Entry
    {
        private int[][] ranges;
        private boolean granted;
    }


    public static void main(String[] args)      // FOR INTERACTIVE TEST
    {
        System.out.println("ONLY_PRIVATE_IPS_GRANTED:");
        System.out.println(ONLY_PRIVATE_IPS_GRANTED);

        System.out.println("ALL_IPS_GRANTED:");
        System.out.println(ALL_IPS_GRANTED);

        IPACL myIPACL = new IPACL(ONLY_PRIVATE_IPS_GRANTED);
        // 146.83 is appended after the copied private entries, so it is checked last.
        myIPACL.addEntry("146.83");

        System.out.println("myIPACL:");
        System.out.println(myIPACL);

        System.out.println("probes:");
        myIPACL.probe("127.0.0.1");
        myIPACL.probe("192.167.4.2");
        myIPACL.probe("172.17.40.20");
        myIPACL.probe("172.56.40.20");
        myIPACL.probe("112.156.43.2");
    }

}
