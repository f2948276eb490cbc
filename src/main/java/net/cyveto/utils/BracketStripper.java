/*
 * Deletes every bracketed run from a string with one lazy regular expression.
 */
package net.cyveto.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BracketStripper {

    // Remove every [...] tag from the string
    public static String stripBrackets(String line)
    {
        // The lazy group ends at the first ], so "a[b]c" gives "ac", while "[a[b]]" leaves "]".
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(line);
        StringBuffer sb = new StringBuffer(line.length());
        while (matcher.find()) {
            matcher.appendReplacement(sb, "");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
