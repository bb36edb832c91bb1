/*
 * Holds a named access list of IPv4 address patterns, split into denied and granted sets, and
 * answers whether an address is granted. getInstance parses a colon-separated specification whose
 * entries start with + or -, and each pattern holds four octets that are *, a number or a range.
 * isGranted checks every denied pattern before any granted one, so a denial wins regardless of
 * entry order, and an address matching neither set is refused.
 */
package cl.solnoria.core.util;

import java.util.ArrayList;
import java.util.List;

public class IPAddressesACL
{
    private String name;
    private List grantedEntries = new ArrayList();
    private List deniedEntries = new ArrayList();


    public IPAddressesACL(String name)
    {
        this.name = name;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public String getName()
    {
        return this.name;
    }


    public static IPAddressesACL getInstance(
            String name,
            String aclSpec)
    {
        IPAddressesACL acl = new IPAddressesACL(name);
        String[] entries = aclSpec.split(":");
        String entry;

        for (int i = 0; i < entries.length; i++)
        {
            entry = entries[i];
            if (entry.length() < 8 || (entry.charAt(0) != '+' && entry.charAt(0) != '-'))
                throw new IllegalArgumentException(aclSpec);

            acl.addIPAddress(entry.substring(1), entry.charAt(0) == '+');
        }

        return acl;
    }


    public void addIPAddress(String address, boolean granted)
    {
        IPAddress ipAddress = new IPAddress(address);

        if (granted)
            grantedEntries.add(ipAddress);
        else
            deniedEntries.add(ipAddress);
    }


    public boolean isGranted(String address)
    {
        IPAddress ipAddress = new IPAddress(address);
        IPAddress entryAddress;

        for (int i = 0; i < deniedEntries.size(); i++)
        {
            entryAddress = (IPAddress) deniedEntries.get(i);
            if (entryAddress.match(ipAddress))
                return false;
        }

        for (int i = 0; i < grantedEntries.size(); i++)
        {
            entryAddress = (IPAddress) grantedEntries.get(i);
            if (entryAddress.match(ipAddress))
                return true;
        }

        return false;
    }


    public String toString()
    {
        String aclSpec = name +":\n";

        for (int i = 0; i < deniedEntries.size(); i++)
        {
            aclSpec += "    denied  "+ deniedEntries.get(i) +"\n";
        }

        for (int i = 0; i < grantedEntries.size(); i++)
        {
            aclSpec += "    granted "+ grantedEntries.get(i) +"\n";
        }

        return aclSpec;
    }



    /**
     * Parses exactly four dot-separated octet patterns; the same type serves both for stored
     * patterns and for the addresses being checked.
     */
    private class IPAddress
    {
        private static final int NPARTS = 4;

        private String address;
        private Octect[] octects;


        public IPAddress(String address)
        {
            String[] parts = address.split("\\.");

            if (parts.length != NPARTS)
                throw new IllegalArgumentException(address);

            this.octects = new Octect[NPARTS];

            for (int i = 0; i < parts.length; i++)
            {
                this.octects[i] = new Octect(parts[i]);
            }

            this.address = address;
        }


        public boolean match(IPAddressesACL.IPAddress ipAddress)
        {
            for (int i = 0; i < this.octects.length; i++)
            {
                // Only the lower bound of the checked address's octet is compared, which for a
                // plain number is the number itself.
                if (this.octects[i].match(ipAddress.octects[i].lower) == false)
                    return false;
            }

            return true;
        }


        public String toString()
        {
            return this.address;
        }

    }


    /**
     * One octet pattern: * spans 0 to 255, a single number is a range of one value, and n-m splits
     * on the dash. More than one dash raises IllegalArgumentException, and a non-numeric part
     * raises NumberFormatException.
     */
    private class Octect
    {
        private static final int LOWER_LIMIT = 0;
        private static final int UPPER_LIMIT = 255;


        private String octect;
        private int lower;
        private int upper;


        public Octect(String octect)
        {
            this.octect = octect;

            if (octect.equals("*"))
            {
                this.lower = LOWER_LIMIT;
                this.upper = UPPER_LIMIT;
                return;
            }

            String[] numbers = octect.split("-");

            if (numbers.length == 1)
            {
                this.lower = getNumber(numbers[0]);
                this.upper = this.lower;
            }

            else if (numbers.length == 2)
            {
                this.lower = getNumber(numbers[0]);
                this.upper = getNumber(numbers[1]);
            }

            else
            {
                throw new IllegalArgumentException(octect);
            }
        }


        private int getNumber(String s)
        {
            return Integer.parseInt(s);
        }


        public String toString()
        {
            return this.octect;
        }


        /**
         * Both bounds are inclusive.
         */
        public boolean match(int value)
        {
            if (this.lower <= value && value <= this.upper)
                return true;

            return false;
        }

    }
}
