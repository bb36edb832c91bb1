/*
 * Command-line tool with two modes: "set" stores a KES key in the home directory's notify.conf,
 * and the default mode uses that stored key to call a URL. In "set" mode, a key is built from the
 * user name and subject, and its hex form is written under the given id; then the tool exits. In
 * the default mode, it strips the query from the URL to find the stored key, recovers the subject
 * with KES.getData and requests the URL with a fresh kes parameter. Exit codes are 0 on success, 1
 * for usage, 2 for file errors, 3 for an unregistered URL and 4 for a failed request.
 */
package cl.solnoria.core.util;

import cl.solnoria.core.util.security.KES;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class URLNotifier
{
    /**
     * Set by -v in the default mode; sendNotification reads it to print the progress message and
     * echo every response line.
     */
    private static boolean verbose = false;


    public static void main(String args[])
    {
        String userName;
        String userHome;
        byte[] keys;


        if (args.length > 0 && args[0].equals("set"))
        {
            // Set mode needs exactly id and subject, or those plus an explicit user name and home
            // directory; any other count exits with status 1 and prints nothing.
            if (args.length != 3 && args.length != 5)
                System.exit(1);

            String id = args[1];
            String subject = args[2];

            if (args.length == 3)
            {
                userName = System.getProperty("user.name");
                userHome = System.getProperty("user.home");
            }
            else
            {
                userName = args[3];
                userHome = args[4];
            }

            Properties notify = null;

            try
            { notify = getNotifications(userHome); }
            catch (IOException e)
            {
                System.err.println("Cannot read file '" + userHome + "/notify.conf'.");
                System.exit(2);
            }

            // The default mode looks up the URL without its query as the property name, so id must
            // equal that base URL for the entry to be found later.
            keys = KES.getKey(userName, subject);
            notify.setProperty(id, KES.keyToHex(keys));

            try
            { saveNotifications(notify, userHome); }
            catch (IOException e)
            {
                System.err.println("Cannot write file '" + userHome + "/notify.conf'.");
                System.exit(2);
            }

            System.exit(0);
        }

        String url = null;

        // Empty arguments and any dash option other than -v are ignored; if several non-dash
        // arguments appear, the last one becomes the URL.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-v"))
                verbose = true;

            else if (args[i].length() > 0 && args[i].charAt(0) != '-')
                url = args[i].trim();
        }

        if (url == null || url.equals(""))
        {
            System.err.println("usage: [-v] url");
            System.exit(1);
        }

        userName = System.getProperty("user.name");
        userHome = System.getProperty("user.home");

        Properties notify = null;

        try
        { notify = getNotifications(userHome); }
        catch (IOException e)
        {
            System.err.println("Cannot read file '" + userHome + "/notify.conf'.");
            System.exit(2);
        }

        int pos = url.indexOf('?');
        String _url = (pos == -1) ? url : url.substring(0, pos);

        String key = notify.getProperty(_url);

        if (key == null)
        {
            System.out.println("Unregistered base url '" + _url + "'.");
            System.exit(3);
        }

        keys = KES.hexToKey(key);

        // Only the subject comes from the stored key; the user name sent with the request is the
        // current system property.
        String subject = KES.getData(keys);

        try
        { sendNotification(url, userName, subject); }
        catch (IOException e)
        {
            System.err.println(e.getMessage());
            System.exit(4);
        }

        System.exit(0);
    }


    /**
     * A missing file yields empty Properties, so the first "set" run can still create the file;
     * any other read error reaches main, which exits with 2.
     */
    private static Properties getNotifications(String userHome)
        throws IOException
    {
        Properties notify = new Properties();
        FileInputStream file = null;

        try
        {
            file = new FileInputStream(userHome + "/notify.conf");

            notify.load(file);
        }
        catch (FileNotFoundException e)
        {}
        finally
        {
            if (file != null)
                file.close();
        }

        return notify;
    }


    /**
     * The file is rewritten with every entry, so entries survive only because main loads them all
     * before adding one.
     */
    private static void saveNotifications(Properties notify,
                                          String userHome)
        throws IOException
    {
        FileOutputStream file = null;

        try
        {
            file = new FileOutputStream(userHome + "/notify.conf");

            notify.store(file, "URL Notifications.");
        }
        finally
        {
            if (file != null)
                file.close();
        }
    }


    /**
     * Each getKey result is 17 bytes: 4 id bytes, 1 control byte and 12 subject bytes. Two results
     * give 34 + 34 = 68 hex characters, the length KES.getData(String) expects before splitting
     * them in half.
     */
    private static String getKESData(String userName,
                                     String subject)
    {
        byte[][] keys = new byte[2][];

        keys[0] = KES.getKey(userName, userName);
        keys[1] = KES.getKey(userName, subject);

        String[] s = new String[2];
        s[0] = KES.keyToHex(keys[0]);
        s[1] = KES.keyToHex(keys[1]);

        return s[0] + s[1];
    }


    private static void sendNotification(String url,
                                         String userName,
                                         String subject)
        throws IOException
    {
        // The loop repeats only when the first response line is exactly "DKD", and each pass
        // computes a new kes value. userVerbose limits the progress message to one print across
        // all passes.
        boolean redirect = true;
        boolean userVerbose = true;

        do
        {
            String kes = getKESData(userName, subject);

            // The kes parameter is joined with "?" or "&", depending on whether the URL already
            // has a query.
            String address = (url.indexOf('?') == -1) ?
                             (url + "?kes=" + kes) : (url + "&kes=" + kes);

            BufferedReader is = null;

            // A malformed address or any I/O failure is rethrown as an IOException whose message
            // names url without the kes value; main prints it and exits with 4.
            try
            {
                URL notificator = new URL(address);

                if (userVerbose && verbose)
                {
                    userVerbose = false;
                    System.out.println("Notifing to '" + url + "' ...");
                }

                is = new BufferedReader(new InputStreamReader(notificator.openStream()));

                String line;
                int i = 0;

                // the notification is repeated while the response starts with "DKD"
                while ((line = is.readLine()) != null)
                {
                    if (verbose)
                        System.out.println(line);

                    // Only the first line decides about repeating; later lines are just echoed in
                    // verbose mode.
                    if (i == 0 && !line.equals("DKD"))
                        redirect = false;

                    i++;
                }

                // An empty response also ends the loop, since no first line was seen.
                if (i == 0)
                    redirect = false;
            }
            catch (MalformedURLException e)
            { throw new IOException("Invalid URL '" + url + "'."); }
            catch (IOException e)
            { throw new IOException("I/O exception trying opening connection to URL '" + url + "'."); }
            finally
            {
                // The reader is closed on every pass, even when the request fails.
                if (is != null)
                    is.close();
            }
        }
        while (redirect);
    }


    private static void sendNotification2(String url,
                                          String userName,
                                          String subject)
        throws IOException
    {
        System.out.println(">> sendNotification:");
        System.out.println("   url = " + url);
        System.out.println("   userName = " + userName);
        System.out.println("   subject = " + subject);

        byte[][] keys = new byte[2][];

        keys[0] = KES.getKey(userName, userName);
        keys[1] = KES.getKey(userName, subject);

        String[] s = new String[2];
        s[0] = KES.keyToHex(keys[0]);
        s[1] = KES.keyToHex(keys[1]);

        String kesData = s[0] + s[1];

        System.out.println("   kesData = " + kesData);

        String address = (url.indexOf('?') == -1) ?
                         (url + "?kes=" + kesData) : (url + "&kes=" + kesData);
        System.out.println("HTTP: " + address);

        System.out.println("<< sendNotification");
        System.out.println();
        System.out.println();

        System.out.println(">> receiveNotification:");

        int pos = kesData.length() / 2;

        System.out.println("   kesData = " + kesData);

        keys = new byte[2][];

        keys[0] = KES.hexToKey(kesData.substring(0, pos));
        keys[1] = KES.hexToKey(kesData.substring(pos));

        String _userName = KES.getData(keys[0]);
        String _subject = KES.getData(keys[1]);

        System.out.println("_userName = |" + _userName + "|");
        System.out.println("_subject  = |" + _subject + "|");
    }
}
