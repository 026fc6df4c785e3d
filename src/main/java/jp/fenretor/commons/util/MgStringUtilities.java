/*
 * Splits delimited strings into string, int or double arrays, and reduces file paths to their
 * distinct parent directories. Both numeric parsers go through toStringArray, so they share its
 * null and empty-token handling; each token is then trimmed and parsed on its own.
 */
package jp.fenretor.commons.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 文字列操作のユーティリティクラスです。
 * 
 */
public class MgStringUtilities {
    public static String[] toStringArray(String s, String delim)
    {
        // A null input gives an empty array instead of an exception.
        if(s == null) return new String[0];
        
        // StringTokenizer merges runs of delimiters and drops empty tokens, so "1,,2" with ","
        // gives ["1","2"], not three entries.
        StringTokenizer st = new StringTokenizer(s, delim);
        List list = new ArrayList();
        while(st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    public static int[] toIntArray(String s, String delim)
    {
        String[] valstr = toStringArray(s, delim);
        int[] val = new int[valstr.length];
        for(int i = 0; i < valstr.length; i++) {
            try {
                val[i] = Integer.parseInt(valstr[i].trim());
            }
            catch(Exception e) {
                // A token that fails to parse becomes 0 and does not abort the rest, so "1, x,3"
                // gives {1,0,3}.
                val[i] = 0;
            }
        }
        return val;
    }
    public static double[] toDoubleArray(String s, String delim)
    {
        String[] valstr = toStringArray(s, delim);
        double[] val = new double[valstr.length];
        for(int i = 0; i < valstr.length; i++) {
            try {
                val[i] = Double.parseDouble(valstr[i].trim());
            }
            catch(Exception e) {
                val[i] = 0;
            }
        }
        return val;
    }
    
    public static final String[] getUniqueDirectory(String[] filenames)
    {
        ArrayList dirs = new ArrayList();
        for(int i = 0; i < filenames.length; i++) {
            // The directory is everything before the last platform separator; a name with no
            // separator is kept whole.
            int n = filenames[i].lastIndexOf(File.separator);
            String dir;
            if(n >= 0) {
                dir = filenames[i].substring(0, n);
            }
            else {
                dir = filenames[i];
            }
            // Duplicates are dropped, and the result keeps the order in which each directory first
            // appeared.
            if(!dirs.contains(dir)) {
                dirs.add(dir);
            }
        }
        return (String[])dirs.toArray(new String[dirs.size()]);
    }
}
