// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Arrays;

/**
 * A dotted version number such as "7.1". An absent version string gives an empty version.
 */
public class Version implements IVersion
{
    private int[] parts;

    public static Version create(String versionString)
    {
        Version result = new Version();
        result.parts = (versionString == null || versionString.isEmpty()) ? new int[0]
            : Arrays.stream(versionString.split("\\.")).mapToInt(Integer::parseInt).toArray();
        return result;
    }

    /**
     * Part by part, a missing part counting as 0; null comes before any version.
     */
    public static int compare(IVersion a, IVersion b)
    {
        if (a == null || b == null)
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        int[] aParts = create(a.toString()).parts;
        int[] bParts = create(b.toString()).parts;
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++)
        {
            int difference = Integer.compare(i < aParts.length ? aParts[i] : 0, i < bParts.length ? bParts[i] : 0);
            if (difference != 0)
                return difference;
        }
        return 0;
    }

    /**
     * A null version is the empty string.
     */
    public static String toString(IVersion version)
    {
        return (version == null) ? "" : version.toString();
    }

    public String getShortString()
    {
        return toString();
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        for (int part : parts)
        {
            result.append(result.length() == 0 ? "" : ".").append(part);
        }
        return result.toString();
    }
}
