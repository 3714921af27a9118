package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.util.Log;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Static helpers that pick a display name, first name or initials for users, members and rosters,
 * and build pinyin sort keys. Every name getter returns "" rather than null when nothing usable is
 * found.
 */
public class UserNameUtil {

    private static final String TAG = UserNameUtil.class.getSimpleName();
    /**
     * Matches only the CJK Unified Ideographs block U+4E00 to U+9FA5. Characters outside it, such
     * as extension blocks and full-width punctuation, are treated as non-Chinese everywhere in
     * this class.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\\u4E00-\\u9FA5]+");
    /**
     * Applied after toUpperCase(), so it admits ASCII letters of either case. Accented Latin
     * letters fail it and are dropped from initials.
     */
    private static Pattern UPPER_CASE_PATTERN = Pattern.compile("[A-Z]");
    private static final Pattern DIGIT_PATTERN = Pattern.compile("[0-9]");
    /**
     * Shared, mutable format configured once in the static block. getChineseSortLetters and
     * getSortString both depend on these settings, so changing them changes sort keys and initials
     * together.
     */
    private static HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
    static {
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    private UserNameUtil() {

    }

    /**
     * Get the user's name. If name is empty, use email address. If email is empty too, return "".
     * Members are handled by {@link #getDisplayName(BinderMember)}.
     *
     * @param user
     * @return String
     */
    public static String getDisplayName(UserObject user) {
        if (null == user) {
            return StringUtils.EMPTY;
        }
        // Routed to the member overload so that teams and orgs get their team name instead of the
        // user fields.
        if (user instanceof BinderMember) {
            return getDisplayName((BinderMember) user);
        }
        String name = user.getName();
        if (StringUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        return name;
    }

    /**
     * Get the member's name. If name is empty, use email address. If email is empty too, return "".
     * Team's name will be returned if member is team or org.
     *
     * @param member
     * @return String
     */
    public static String getDisplayName(BinderMember member) {
        if (null == member) {
            return StringUtils.EMPTY;
        }
        // For teams and orgs the team name is returned as is and is not checked for emptiness, so
        // it may be null or empty.
        if (member.isTeam() || member.isOrg()) {
            return member.getTeamName();
        }
        String name = member.getName();
        if (StringUtils.isEmpty(name)) {
            name = member.getEmail();
        }
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        return name;
    }

    /**
     * Get the user's first name. If first name is empty, use last name, If last name is empty, use
     * name If name is empty, return "".
     *
     * @param user
     * @return String
     */
    public static String getFirstName(UserObject user) {
        if (null == user) {
            return StringUtils.EMPTY;
        }
        String name = user.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = user.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getName();
        }
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        return name;
    }

    /**
     * Get the session roster's first name. If first name is empty, use last name, If last name is
     * empty, use name If name is empty, return "".
     *
     * @param roster
     * @return String
     */
    public static String getFirstName(SessionRoster roster) {
        if (null == roster) {
            return StringUtils.EMPTY;
        }
        String name = roster.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = roster.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = roster.getName();
        }
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        return name;
    }

    /**
     * Get the user's first name. If first name is empty, use last name, then name, then email.
     * If all of them are empty, return "". Team's name will be returned if user is a team member.
     *
     * @param user
     * @return String
     */
    public static String getActorFirstName(UserObject user) {
        if (null == user) {
            return StringUtils.EMPTY;
        }
        // Only isTeam() is checked here, unlike getDisplayName(BinderMember), so an org member
        // falls through to the personal name fields.
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            if (member.isTeam()) {
                return member.getTeamName();
            }
        }
        String name = user.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = user.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getName();
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        return name;
    }

    /**
     * Get the member's name. If first/last/name of user is empty, use email. If email of user is
     * empty too, return "". Team's name will be return if member is team.
     *
     * @param member
     * @return String
     */
    public static String getActorFullName(BinderMember member) {
        if (null == member) {
            return StringUtils.EMPTY;
        }
        if (member.isTeam()) {
            return member.getTeamName();
        }
        // The cast selects the UserObject overload explicitly. Without it the call would resolve
        // to this same method and recurse forever.
        return getActorFullName((UserObject) member);
    }

    /**
     * Get user's name. If first/last/name of user is empty, use email. If email of user is empty
     * too, return "".
     *
     * @param user
     * @return String
     */
    public static String getActorFullName(UserObject user) {
        if (null == user) {
            return StringUtils.EMPTY;
        }
        // The full name is tried first here, while the first-name getters try it last. The order
        // decides which field wins when several are set.
        String name = user.getName();
        if (StringUtils.isEmpty(name)) {
            name = user.getFirstName();
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        // Only null is replaced. An empty string from the final email fallback is returned as is.
        return name != null ? name : StringUtils.EMPTY;
    }

    /**
     * Get action initiator's full name of the feed for feed message title.
     * <p>
     * If first/last name of feed's actor is empty, use email. If email of feed's actor is empty,
     * return "".
     *
     * @param feed
     * @return String
     */
    public static String getActorFullNameFromFeed(BinderFeed feed) {
        if (null == feed) {
            Log.w(TAG, "getActorFullNameFromFeed: no feed object!");
            return StringUtils.EMPTY;
        }
        BinderMember actor = feed.getActor();
        if (null != actor) {
            // This goes straight to the UserObject overload, so a team actor is shown by its
            // personal name fields rather than the team name.
            return getActorFullName((UserObject) actor);
        }
        Log.w(TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
        return StringUtils.EMPTY;
    }

    /**
     * Get effected user full name of the feed for feed message title.
     * <p>
     * If first/last name of feed's effected user is empty, use email. If there is no effected
     * user, return "".
     *
     * @param feed
     * @return String
     */
    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        if (null != feed && null != feed.getEffectedUser()) {
            // The effected user is passed as is, so the overload chosen depends on its declared
            // type.
            return getActorFullName(feed.getEffectedUser());
        }

        return StringUtils.EMPTY;
    }

    /**
     * Get user's initials.
     *
     * @param user
     * @return String
     */
    public static String getInitials(UserObject user) {
        if (null == user) {
            // "#" is the placeholder initial for a missing user. getInitials(String, String)
            // itself returns "" when nothing matches.
            return "#";
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return getInitials(user.getEmail(), null);
        } else {
            return getInitials(firstName, lastName);
        }
    }

    /**
     * Get session roster initials.
     *
     * @param roster
     * @return String
     */
    public static String getInitials(SessionRoster roster) {
        if (null == roster) {
            return "#";
        }

        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();

        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return getInitials(roster.getEmail(), null);
        } else {
            return getInitials(firstName, lastName);
        }
    }

    /**
     * Get initials by first name and last name.
     *
     * @param firstName
     * @param lastName
     * @return
     */
    public static String getInitials(String firstName, String lastName) {
        // At most one character is taken from each name, so the result has 0 to 2 characters. For
        // example, "ann" and "Lee" give "AL". A leading character that is not a letter, digit or
        // Chinese character adds nothing.
        StringBuilder userInitials = new StringBuilder();
        if (!StringUtils.isEmpty(firstName)) {
            // Only the first UTF-16 unit is taken, so a name starting with a supplementary
            // character yields half a surrogate pair, which matches none of the patterns.
            String firstNamePrefix = firstName.substring(0, 1).toUpperCase();
            if (UPPER_CASE_PATTERN.matcher(firstNamePrefix).find()) {
                userInitials.append(firstNamePrefix);
            } else if (CHINESE_PATTERN.matcher(firstNamePrefix).find()) {
                // A Chinese initial becomes its upper-case pinyin letter. It becomes "#" when no
                // reading is found.
                userInitials.append(getChineseSortLetters(firstNamePrefix));
            } else if (DIGIT_PATTERN.matcher(firstNamePrefix).find()) {
                userInitials.append(firstNamePrefix);
            }
        }

        if (!StringUtils.isEmpty(lastName)) {
            String lastNamePrefix = lastName.substring(0, 1).toUpperCase();
            if (UPPER_CASE_PATTERN.matcher(lastNamePrefix).find()) {
                userInitials.append(lastNamePrefix);
            } else if (CHINESE_PATTERN.matcher(lastNamePrefix).find()) {
                userInitials.append(getChineseSortLetters(lastNamePrefix));
            } else if (DIGIT_PATTERN.matcher(lastNamePrefix).find()) {
                userInitials.append(lastNamePrefix);
            }
        }
        return userInitials.toString();
    }

    /**
     * Returns the upper-case first pinyin letter of the first Chinese character that has a
     * pinyin reading, or "#" if there is none.
     *
     * @param inputString
     * @return String
     */
    public static String getChineseSortLetters(String inputString) {
        if (StringUtils.isEmpty(inputString)) {
            return "#";
        }

        char[] input = inputString.trim().toCharArray();
        try {
            // Characters without a reading are skipped, and the scan continues until some Chinese
            // character yields pinyin. Only the first reading of a polyphonic character is used.
            for (char c : input) {
                if (CHINESE_PATTERN.matcher(Character.toString(c)).find()) {
                    String[] results = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);

                    if (results != null && results.length != 0) {
                        char first = results[0].charAt(0);
                        return String.valueOf(Character.toUpperCase(first));
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A bad format combination is only printed, and the method then falls through to "#".
            e.printStackTrace();
        }

        return "#";
    }

    /**
     * Check if the first non-blank character is a Chinese character. If so, return true.
     *
     * @param inputString
     * @return True for strings starting with a Chinese character.
     */
    public static boolean isStartWithChinese(String inputString) {
        if (StringUtils.isBlank(inputString)) {
            return false;
        }

        // The blank check above ensures trim() leaves at least one character for substring(0, 1).
        String firstLetter = inputString.trim().substring(0, 1);
        if (firstLetter.matches("[\\u4E00-\\u9FA5]+")) {
            return true;
        }
        return false;
    }

    /**
     * Check if the input string contains Chinese characters. If so, return true.
     *
     * @param inputString
     * @return True for strings containing Chinese characters.
     */
    public static boolean isChineseString(String inputString) {
        // Unlike the other helpers, there is no null or empty guard here, so the argument must be
        // non-null.
        if (CHINESE_PATTERN.matcher(inputString).find()) {
            return true;
        }
        return false;
    }

    /**
     * Use this method when character may only be ASCII character or Chinese character.
     *
     * @param inputString
     * @return String
     */
    public static String getSortString(String inputString) {
        // The input must be non-null. Non-Chinese characters are copied unchanged, and Chinese
        // characters without a reading are dropped.
        char[] input = inputString.trim().toCharArray();

        StringBuilder output = new StringBuilder();
        try {
            for (char c : input) {
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);

                    if (temp != null && temp.length != 0) {
                        // Only the first reading of each character is appended, so polyphonic
                        // characters sort by that reading.
                        output.append(temp[0]);
                    }
                } else {
                    output.append(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, whatever was built so far is returned as a partial sort
            // key.
            e.printStackTrace();
        }
        return output.toString();
    }

}
