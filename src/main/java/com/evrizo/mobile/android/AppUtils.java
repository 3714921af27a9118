/*
 * Static helpers shared by the app. They parse and format ISO-like timestamps in UTC, in the
 * device zone or in a named zone, and build readable date and time labels. They also check phone
 * numbers and map phone labels, query connectivity through ConnectivityManager and
 * TelephonyManager, and build version and diagnostics strings, colour lightness checks and small
 * list and JSON checks. The only state is the compiled PHONE_PATTERN. Several methods chain
 * together: parseCalendarInZone runs parseLocalIsoDate and then convertTimeZone, and
 * formatMessageTime and formatRelativeDateTime both start from parseIsoDate. Every ISO pattern
 * here quotes the trailing Z as literal text, so the zone used comes from the formatter's setting,
 * not from the string.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Used with matches(), so the whole string must fit one of two alternatives. The first is an
     * optional plus-prefixed digit run, then an optional bracketed digit group, then at least four
     * characters that start and end with a digit. The second is a bare run of two or three digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            // sdd = space, dot, or dash
            "((\\+[0-9]+[\\- \\.]*)?"      // +<digits><sdd>*
                    + "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?"    // 1? (<digits>)<sdd>*
                    + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))"     // <digit><digit|sdd>+<digit>
                    + "|([0-9]{2,3})"   // 2 or 3 digits
    );

    /**
     * The formatter has no zone set, so the string is parsed in the device's default zone. The
     * named zone's offset at that instant is then added, so with an offset of +2 hours the
     * returned Date is two hours later than the parsed one. Any failure, including a null or
     * malformed string, is swallowed and gives null. An unknown zone id gives GMT, so the offset
     * is zero.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateInZone(String formated, String timezoneId) {
        Date localDateTime = null;
        try {
            SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date parsed = new Date(jmsSiFormat.parse(formated).getTime());
            TimeZone tz = TimeZone.getTimeZone(timezoneId);
            int offset = tz.getOffset(parsed.getTime());
            localDateTime = new Date(parsed.getTime() + offset);
        } catch (Exception e) {
        }
        return localDateTime;
    }

    /**
     * Reads the string as UTC wall-clock time. The string must end in a literal Z and carry no
     * fractional seconds. Returns null when parsing fails.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseIsoDate(String formated) {
        Date localDateTime = null;
        try {
            SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            jmsSiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            localDateTime = jmsSiFormat.parse(formated);
        } catch (Exception e) {
        }
        return localDateTime;
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. A bare value
     * such as a number or a quoted string returns false.
     */
    public static boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Today, as DateUtils.isToday judges it in the device zone, gives only the time in the user's
     * 12- or 24-hour setting. Any other day falls through to formatDateAndTime.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimeOrDate(Date date, Context context) {
        if (android.text.format.DateUtils.isToday(date.getTime())) {
            return DateFormat.format(
                    DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa",
                    date).toString();
        } else
            return formatDateAndTime(date, context);
    }

    /**
     * Joins the locale's short date format and the same 12/24-hour time pattern that formatTime
     * uses, with one space between them.
     */
    public static String formatDateAndTime(Date date, Context context) {
        return DateFormat.getDateFormat(context).format(date.getTime()) + " " +
                DateFormat.format(DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa",
                        date).toString();
    }

    public static String formatTime(Date date, Context context) {
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa",
                date).toString();
    }

    /**
     * Removes only hyphens, spaces and parentheses, so dots and a leading plus stay: "+1 (555)
     * 123-4567" becomes "+15551234567". A null phone throws NullPointerException on the first
     * replace.
     */
    public static String stripPhoneFormatting(String phone) {
        phone = phone.replace("-", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");
        return phone;
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in the device zone. On failure the stack trace is printed and
     * null is returned.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseSlashDate(String formated) {
        Date localDateTime = null;
        try {
            SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH:mm:ss");
            localDateTime = jmsSiFormat.parse(formated);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localDateTime;
    }

    /**
     * Parses the string as device-local time with parseLocalIsoDate, then shifts it with
     * convertTimeZone from UTC to the named zone. If parsing fails, the null date makes
     * convertTimeZone return the current time, so the calendar then holds now rather than null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar parseCalendarInZone(String formated, String timezone) {
        TimeZone tz = TimeZone.getTimeZone(timezone);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date date = AppUtils.parseLocalIsoDate(formated);
        date = AppUtils.convertTimeZone(date, utc, tz);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    /**
     * Formats in UTC with a literal Z, so the result parses back through parseIsoDate to the same
     * second. Milliseconds are dropped.
     */
    public static String formatIsoDate(final Date date) {
        SimpleDateFormat jmsSiFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        jmsSiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String jmsDate = jmsSiFormat.format(date);
        jmsDate = jmsSiFormat.format(date);

        return jmsDate;
    }

    /**
     * The Calendar step leaves the instant unchanged. The date is therefore formatted in the
     * device's default zone, and a literal Z is still appended.
     */
    public static String formatIsoLocal(final Date date) {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(date);

        SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        return jmsSiFormat.format(new Date(todayCalendar.getTimeInMillis()));
    }

    /**
     * Uses the same pattern as parseIsoDate but sets no zone, so the text is read as device-local
     * time. Returns null on failure.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseLocalIsoDate(String formated) {
        Date localDateTime = null;

        try {
            SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            localDateTime = jmsSiFormat.parse(formated);
        } catch (Exception e) {
        }

        return localDateTime;
    }

    /**
     * Moves the instant by the difference between the two zones' offsets, both taken at the input
     * instant: adjusted = t - (fromOffset - toOffset). For example, from UTC (0) to a zone at +3
     * hours gives t + 3 hours. A null date or a null zone returns the current time instead.
     */
    public static Date convertTimeZone(Date date, TimeZone fromZone, TimeZone toZone) {

        final Calendar calendarResult = Calendar.getInstance();

        if ((date == null) || fromZone == null || toZone == null) {
            return calendarResult.getTime();
        }

        Calendar calFrom = Calendar.getInstance();

        calFrom.setTime(date);

        long fromInMillis = calFrom.getTimeInMillis();

        long adjustedTimeMillis = fromInMillis - ((long)fromZone.getOffset(fromInMillis) - toZone.getOffset(fromInMillis));

        calendarResult.setTimeInMillis(adjustedTimeMillis);
        // Setting the zone after the millis does not change the instant that getTime returns.
        calendarResult.setTimeZone(toZone);

        return calendarResult.getTime();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. The padding loop turns a byte such as 0x0a, which toHexString renders as "a",
     * into "0a". If MD5 is unavailable, an empty string is returned.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true for a null context and when the active network is connected or connecting.
     * Returns false when there is no active network or it is neither connected nor connecting.
     */
    public static boolean isOffline(final Context context) {
        if (context == null) {
            return true;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
            return false;

        return true;
    }

    // isOffline's body reports "connected", so this is its true name; isOffline stays for its caller.
    public static boolean isNetworkAvailable(final Context context) {
        return isOffline(context);
    }

    /**
     * Decides by the active network's type alone and does not read its connected state. A missing
     * network or a null context gives false.
     */
    public static boolean isWifiConnected(final Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean isWifi = networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        return isWifi;
    }

    /**
     * Same test as isWifiConnected, but for TYPE_MOBILE.
     */
    public static boolean isMobileConnected(final Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isMobile = networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        return isMobile;
    }

    /**
     * Only an active mobile-type network can count as fast, and the TelephonyManager network type
     * then decides. 2G-class types, iDEN and any type not listed give false. Wi-Fi or no network
     * also returns false.
     */
    public static boolean isFastMobileNetwork(final Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean isMobile = networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        if (isMobile) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true; // ~400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true; // ~600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true; // ~2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true; // ~700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true; // ~1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true; // ~400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true; // ~1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true; // ~5 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true; // ~10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true; // ~10+ Mbps
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Lower-cases the label and maps it to a string resource id, returning 0 for null or unmatched
     * labels. Within voice labels the checks run in order, so "VOICE;WORK;CELL" meets the
     * work-and-cell test first and returns the cell title. Work pagers, pref labels and plain work
     * all give the work title. Outside voice, only a label with both work and fax maps, to the fax
     * title.
     */
    public static int getPhoneLabelResId(String label) {
        if (label != null) {
            label = label.toLowerCase();
            if (label.contains("voice")) {
                if (label.contains("work")
                        && label.contains("cell")
                        )
                    return R.string.detail_cell_title;
                else if (label.contains("work")
                        && label.contains("pager")
                        )
                    return R.string.detail_work_title;
                else if (label.contains("work")
                        && label.contains("pref")
                        )
                    return R.string.detail_work_title;
                else if (label.contains("work"))
                    return R.string.detail_work_title;
                else if (label.contains("cell"))
                    return R.string.detail_cell_title;
                else if (label.contains("pref"))
                    return R.string.detail_work_title;
                else if (label.contains("home"))
                    return R.string.detail_home_title;
                else
                    return R.string.detail_other_title;

            } else if (label.contains("work")
                    && label.contains("fax")
                    )
                return R.string.detail_fax_title;
        }
        return 0;
    }

    /**
     * The version is fixed in code. It has three dots, so it is cut at the last one and
     * "6.8.0.6554" returns "6.8.0".
     */
    public static String getVersionName() {
        String versionName = "6.8.0.6554";

        // Keep only the part before the last dot when the version has more than three parts
        if (org.apache.commons.lang3.StringUtils.countMatches(versionName, ".") > 2)
            versionName = org.apache.commons.lang3.StringUtils.substringBeforeLast(versionName, ".");

        return versionName;
    }

    /**
     * Reads background_color through ContextCompat and applies the isColorLight threshold to it.
     */
    public static boolean isBackgroundLight(final Context context) {
        int color = ContextCompat.getColor(context, R.color.background_color);
        return isColorLight(color);
    }

    /**
     * Computes perceived brightness with the 0.299/0.587/0.114 channel weights. A colour is light
     * only when darkness is below 0.1, that is, weighted brightness above 229.5 of 255. White
     * gives darkness 0 and is light; a grey of 200 gives about 0.22 and is not. Alpha is ignored.
     */
    public static boolean isColorLight(int color) {
        double darkness = 1
                - ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255);
        return darkness < 0.1 ? true : false;
    }

    /**
     * Throws IllegalStateException when called on the main looper's thread. Blocking helpers such
     * as isInternetAvailable call it first.
     */
    public static void ensureBackgroundThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Network request should not run on main thread!");
        }
    }

    /**
     * Must run off the main thread. Resolves a host name through DNS and returns false on any
     * exception. An InetAddress never equals a String, so any lookup that succeeds returns true.
     */
    public static boolean isInternetAvailable() {
        ensureBackgroundThread();
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    public static String getUserAgent(Context context) {
        return new UserAgentBuilder(context).build().toString();
    }

    /**
     * Builds "versionName.versionCode" from the installed package; for example, "1.2" and 34 give
     * "1.2.34". An empty name or a failed package lookup leaves the empty string.
     */
    public static String getFullVersion(final Context context) {
        String result = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(versionName)) {
                result = versionName + "." + versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Two nulls count as equal and a single null as different. Otherwise both lists are sorted in
     * place, so callers see their lists reordered and lists that reject changes throw. The sorted
     * lists are then compared element by element, so duplicates count: [a, a, b] and [a, b, b] are
     * not the same.
     */
    public static boolean hasSameItems(List<String> s1, List<String> s2) {

        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }

        if (s1.size() != s2.size()) {
            return false;
        }

        Collections.sort(s1);
        Collections.sort(s2);
        boolean ret = s1.equals(s2);
        return ret;
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
    }

    /**
     * Writes the fixed app version and several Build fields as "LABEL : value" lines, each ended
     * by the platform line separator. The version here is the literal, not the value from
     * getFullVersion.
     */
    public static String buildDiagnosticsInfo() {
        final String crlf = System.lineSeparator();
        StringBuilder sb = new StringBuilder();
        sb.append("App Version : ").append("6.8.0.6554").append(crlf);
        sb.append("OS : ").append(Build.VERSION.BASE_OS).append(crlf);
        sb.append("RELEASE : ").append(Build.VERSION.RELEASE).append(crlf);
        sb.append("DEVICE : ").append(Build.DEVICE).append(crlf);
        sb.append("MODEL : ").append(Build.MODEL).append(crlf);
        sb.append("PRODUCT : ").append(Build.PRODUCT).append(crlf);
        sb.append("MANUFACTURER : ").append(Build.MANUFACTURER).append(crlf);
        sb.append("BRAND : ").append(Build.BRAND).append(crlf);
        sb.append("ABIs : ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append(crlf);
        sb.append("HARDWARE : ").append(Build.HARDWARE).append(crlf);
        sb.append("DISPLAY : ").append(Build.DISPLAY).append(crlf);
        sb.append("ID : ").append(Build.ID).append(crlf);

        return sb.toString();
    }

    /**
     * Reads the system-wide configuration rather than the app's. On Android N and later it takes
     * the first locale of the list; before that it takes the single legacy locale.
     */
    public static String getSystemLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0).toString();
        } else {
            return Resources.getSystem().getConfiguration().locale.toString();
        }
    }

    /**
     * Formats the Calendar's instant in the device zone with a literal Z, in the same way as
     * formatIsoLocal.
     */
    public static String formatIsoCalendar(Calendar calendar) {
        SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        return jmsSiFormat.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Moves the current time to the next multiple of five minutes, adds minutesToAdd and zeroes
     * the seconds. At minute 12 with 10 added, 5 - 2 + 10 = 13 gives minute 25. At exactly minute
     * 15 it still moves on by 5, to 20. The result is formatted in UTC by formatIsoDate.
     */
    public static String getRoundedFutureTime(int minutesToAdd) {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int mins = 5 - minute % 5 + minutesToAdd;
        calendar.add(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);
        return AppUtils.formatIsoDate(calendar.getTime());
    }

    /**
     * Subtracts the named zone's offset at the calendar's instant, then formats the result in the
     * device zone with a literal Z. For a zone at +2 hours, the instant moves two hours earlier.
     */
    public static String formatIsoInZone(Calendar calendar, String timezoneId) {
        Date result = new Date(calendar.getTimeInMillis() -
                TimeZone.getTimeZone(timezoneId).getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat jmsSiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return jmsSiFormat.format(result);
    }

    /**
     * The whole string must match PHONE_PATTERN, so "+1 (555) 123-4567", "1234" and any two- or
     * three-digit run pass, while a single digit fails. A null number throws NullPointerException.
     */
    public static boolean isPhoneNumber(String number) {
        Matcher m = PHONE_PATTERN.matcher(number);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the calendar to midnight of its own day in its own zone. A null calendar is ignored.
     */
    public static void clearTimeOfDay(Calendar cal) {
        if (cal != null) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * Parses the value as UTC with parseIsoDate. A string that does not parse gives null, and
     * d.getTime() then throws NullPointerException. Today shows the short time; other days show an
     * abbreviated relative span counted in whole days.
     */
    public static String formatMessageTime(String createTime) {
        Date d = parseIsoDate(createTime);
        long t = d.getTime();
        String sTime;
        if (DateUtils.isToday(t)) {
            Calendar time = Calendar.getInstance();
            time.setTime(d);
            sTime = DateUtils.formatSameDayTime(
                    time.getTimeInMillis(),
                    System.currentTimeMillis(),
                    java.text.DateFormat.SHORT,
                    java.text.DateFormat.SHORT).toString();
        } else {
            sTime = DateUtils.getRelativeTimeSpanString(
                    t,
                    System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL).toString();
        }
        return sTime;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits: 3725
     * gives 1, 2 and 5, so "01:02:05". Hours are not capped, so 100 or more print with three
     * digits.
     */
    public static String formatDurationHms(int duration) {
        int hour = duration / 3600;
        int minute = duration % 3600 / 60;
        int second = duration % 3600 % 60;

        return (hour < 10 ? "0" : "") + hour + ":" +
                (minute < 10 ? "0" : "") + minute + ":" +
                (second < 10 ? "0" : "") + second;
    }

    /**
     * Parses and handles null in the same way as formatMessageTime. Today gives only the time;
     * other days give the relative day span followed by the time.
     */
    public static String formatRelativeDateTime(String dateString, Context context) {
        Date d = parseIsoDate(dateString);
        long t = d.getTime();
        String sTime;
        if (DateUtils.isToday(t)) {
            sTime = DateUtils.formatDateTime(context, t, DateUtils.FORMAT_SHOW_TIME);
        } else {
            Calendar time = Calendar.getInstance();
            time.setTime(d);
            sTime = DateUtils.getRelativeTimeSpanString(
                    t,
                    System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL).toString() + " " +
                    DateUtils.formatDateTime(context, t, DateUtils.FORMAT_SHOW_TIME);
        }
        return sTime;
    }

    /**
     * Compares year and day of year in the default zone, so only a date on the same calendar day
     * shows just the time. Other days show the month abbreviation, the day and the time, without a
     * year.
     */
    public static String formatChatTime(Date date, Context context) {
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar now = Calendar.getInstance();
        String sTime;
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            sTime = DateFormat.format(
                    DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa",
                    date).toString();
        } else {
            sTime = DateFormat.format(
                    DateFormat.is24HourFormat(context) ? "MMM dd, kk:mm" : "MMM dd, h:mm aa",
                    date).toString();
        }
        return sTime;
    }
}
