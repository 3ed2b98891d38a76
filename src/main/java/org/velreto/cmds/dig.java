/*
 * Computes a message digest, MD5 unless "-a" names another algorithm, over a file or over standard
 * input, and prints it as uppercase hex. Arguments after the options are joined with single spaces
 * into one path, so an unquoted name with spaces still works. Bytes are read through a
 * DigestInputStream that updates the digest as they pass, and dumpBytes renders the result two hex
 * characters per byte.
 */
package org.velreto.cmds;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class dig {

    public static void main(String[] args)
    {

        // parse args
        int idx = 0;

        StringBuffer path = null;
        String algorithm = "MD5";
        // "-a" is only recognised as the first argument; it takes the next argument as the
        // algorithm, and "-a" alone throws ArrayIndexOutOfBoundsException.
        if (args.length > 0 && args[idx].equals("-a"))
        {
            idx++;
            algorithm = args[idx];
            idx++;
        }

        // gimme
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance(algorithm);
        }
        catch(NoSuchAlgorithmException nsae)
        {
            System.out.println(new StringBuilder("dig: no such digest algorithm ").append(algorithm).toString());
            return;
        }
        byte[] buffer = new byte[2048];

        // if filename on args, use it over std io
        if (idx < args.length)
        {
            // Rejoins split names: the arguments "My" and "File.txt" become the path "My
            // File.txt".
            path = new StringBuffer(args[idx++]);
            for (; idx < args.length; idx++)
            {
                path.append(new StringBuilder(" ").append(args[idx]).toString());
            }
        }

        if (path == null)
        {
            try
            {
                BufferedInputStream in = new BufferedInputStream(
                        new DigestInputStream(System.in, md));
                // The data is discarded; reading to end of stream is needed only so the digest
                // sees every byte.
                while (in.read(buffer) != -1)
                {
                }
                in.close();
            }
            catch(IOException ioex)
            {
                // A read error on standard input is only reported, and the digest of whatever was
                // read is still printed.
                ioex.printStackTrace();
            }
        }
        else
        {
            try
            {
                BufferedInputStream in = new BufferedInputStream(
                        new DigestInputStream(new FileInputStream(
                                path.toString()), md));
                while (in.read(buffer) != -1)
                {
                }
                in.close();
            }
            catch(IOException ioex)
            {
                // A file that cannot be opened or read ends the program without printing a digest.
                ioex.printStackTrace();
                return;
            }
        }

        // print
        System.out.println(dumpBytes(md.digest()));

    }

    private static String dumpBytes(byte[] a)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++)
        {
            sb.append(toHexString(a[i]));
        }
        return new String(sb);
    }

    /**
     * Maps a signed byte to 0..255 and splits it into two nibbles: -1 becomes 255, giving 15 and
     * 15, so "FF"; 10 gives 0 and 10, so "0A". Both characters are always emitted, so every byte
     * is two characters wide.
     */
    private static String toHexString(byte b)
    {
        char[] hexArray =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F' };
        int theByte;
        if (b < 0)
            theByte = b + 256;
        else
            theByte = b;
        int highOrder = theByte / 16;
        int lowOrder = theByte - (highOrder * 16);
        return String.valueOf(hexArray[highOrder]) + hexArray[lowOrder];
    }
}
