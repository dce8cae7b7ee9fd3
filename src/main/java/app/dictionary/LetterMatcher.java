/*
 * Static helpers for letter matching, with '?' as the only wildcard, plus a premium flag read from
 * shared preferences. canSpell is the core test: it decides whether a wildcard pattern of the same
 * length can be filled so that it uses exactly the letters of another string.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class LetterMatcher {
    public static boolean isNullOrEmpty(String s) {
        if (s == null)
            return true;
        else
            return s.isEmpty();
    }
    /**
     * Returns true only when no character of aString occurs in bString; an empty or null bString
     * gives false. Example: "ab" and "cd" give true, while "ab" and "bc" give false.
     */
    public static boolean hasNoCommonLetters(String aString, String bString) {
        if (isNullOrEmpty(bString))
            return false;
        boolean found = false;
        for (int i = 0; i < aString.length(); ++i) {
            char a = aString.charAt(i);
            for (int j = 0; j < bString.length(); ++j) {
                char b = bString.charAt(j);
                if (a == b) {
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }
        return !found;
    }
    /**
     * Reads the boolean "Premium" from the private "Main" preferences, defaulting to false. The
     * default's type picks the Boolean branch, so the other branches never run.
     */
    public static boolean isPremium(Context context) {
        Object defaultValue = Boolean.FALSE;
        SharedPreferences prefs = context.getSharedPreferences("Main", 0);
        Class<?> type = defaultValue.getClass();
        Object value;
        if (type == Boolean.class)
            value = prefs.getBoolean("Premium", (Boolean)defaultValue);
        else if (type == Integer.class)
            value = prefs.getInt("Premium", (Integer)defaultValue);
        else if (type == String.class)
            value = prefs.getString("Premium", (String)defaultValue);
        else
            value = null;
        return (Boolean)value;
    }
    public static boolean isWildcard(char character) {
        return (character == '?');
    }
    public static int countWildcards(String aString) {
        int count = 0;
        for (int i = 0, length = aString.length(); i < length; ++i) {
            char a = aString.charAt(i);
            if (isWildcard(a))
                ++count;
        }
        return count;
    }
    public static List<Character> toCharList(String aString) {
        int length = aString.length();
        List<Character> list = new ArrayList<>(length);
        for (int i = 0; i < length; ++i) {
            char a = aString.charAt(i);
            list.add(a);
        }
        return list;
    }
    /**
     * True when bString, with '?' standing for any letter, matches a rearrangement of all of
     * aString's letters. This needs an equal, nonzero length, each fixed letter used once and the
     * wildcards taking the rest.
     */
    public static boolean canSpell(String aString, String bString) {
        int length = aString.length();
        if (length <= 0 || length != bString.length())
            return false;
        // Rejects early when a fixed letter is absent from aString altogether.
        for (int i = 0; i < length; ++i) {
            char a = bString.charAt(i);
            if (!isWildcard(a) && aString.indexOf(a) == -1)
                return false;
        }
        boolean canSpell = true;
        List<Character> aList = toCharList(aString);
        List<Character> bList = toCharList(bString);
        // Walking backward lets bList drop fixed letters by index. Each fixed letter removes one
        // equal letter from aList through remove(Object), so duplicates count. Example: "kot" with
        // "kkt" leaves [o] and fails.
        for (int i = bList.size() - 1; i >= 0; --i) {
            Character a = bList.get(i);
            if (!isWildcard(a)) {
                bList.remove(i);
                aList.remove(a);
            }
        }
        // bList now holds only wildcards, and each takes one remaining letter. aList never runs
        // out here, since it holds at least as many letters as there are wildcards.
        for (char a : bList) {
            if (isWildcard(a))
                aList.remove(0);
        }
        // Letters left over mean a fixed letter of bString found no match.
        if (aList.size() > 0)
            canSpell = false;
        return canSpell;
    }
}
