/*
 * Static helpers shared across the app: recursive file deletion, formatting of durations and
 * ratings, HTML rendering across API levels, account and package queries, a version check, email
 * and URL checks, and parsing of duration text into milliseconds. The only shared state is a
 * lazily built rating formatter and two precompiled duration patterns, and no method depends on
 * another being called first.
 */
package com.minovex.fs.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dkc.video.beta_vbox.R;

import logging.core.ErrorLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Matches the first "digits:digits" pair anywhere in the text; parseDurationMillis reads group
     * 1 as hours and group 2 as minutes.
     */
    private static final Pattern timePattern =  Pattern.compile("(\\d+):(\\d+)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Fallback for text that gives only a minute count followed by " мин".
     */
    private static final Pattern minutesPattern =  Pattern.compile("(\\d+) мин",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Built on the first formatRating call and reused after that.
     */
    private static DecimalFormat decimalFormat = null;
    /**
     * Works depth-first: children are removed before their directory because File.delete fails on
     * a non-empty directory. The first entry that cannot be deleted stops the walk and returns
     * false, leaving the remaining entries in place. A null argument returns false.
     */
    public static boolean deleteDir(File fileOrDirectory) {
        if (fileOrDirectory == null) return false;
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteDir(new File(fileOrDirectory, children[i])))
                        return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }
    /**
     * Takes milliseconds; seconds are dropped and hours wrap at 24. Example: 5,400,000 ms gives
     * hours 1 and min 30 in the long format, exactly 3,600,000 ms is shown in the short format as
     * 60 minutes, and anything under one minute yields an empty string.
     */
    public static String formatDuration(Context context, long d) {
        int sec = (int) (d / 1000) % 60;
        int min = (int) (d / 1000 / 60 % 60);
        int hours = (int) (d / 1000 / 60 / 60 % 24);
        if (hours == 1 && min == 0)
            return context.getString(R.string.film_time_duration_short, 60);
        if (hours > 0)
            return context.getString(R.string.film_time_duration, hours, min);
        if (min > 0)
            return context.getString(R.string.film_time_duration_short, min);
        return "";
    }
    /**
     * Always uses one decimal and a '.' separator, whatever the locale. For example, 7.46f gives
     * "7.5" and 8f gives "8.0".
     */
    public static String formatRating(float rating) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(symbols);
        }
        return decimalFormat.format(rating);
    }
    public static CharSequence fromHtml(String source) {
        // Null or empty input is returned unchanged instead of being parsed.
        if (TextUtils.isEmpty(source))
            return source;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? Html.fromHtml(source) : Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }
    /**
     * Builds a one-line diagnostic string such as "PROFILES: type : name; ..." from every visible
     * account, with any "[IMAP]" marker stripped from names. On API 23+ a missing GET_ACCOUNTS
     * grant is appended as a marker. Any exception is logged and recorded as "ERROR", so the
     * method still returns a string.
     */
    public static String getAccountsInfo(Context context) {
        List<String> result = new ArrayList<>();
        try {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccounts();
            if (accounts != null) {
                for (Account account : accounts) {
                    String email = account.name.replace("[IMAP]", "").trim();
                    result.add(String.format("%s : %s", account.type, email));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                result.add("GET_ACCOUNTS PERMISSION ERROR");
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
            result.add("ERROR");
        }
        return "PROFILES: " + TextUtils.join("; ", result);
    }
    public static boolean isUrl(String link) {
        return link != null && android.util.Patterns.WEB_URL.matcher(link).matches();
    }

    /**
     * Returns true only when the package manager knows the name; a null context or
     * NameNotFoundException gives false.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        boolean installed;
        if (context != null) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                installed = true;
            }catch (PackageManager.NameNotFoundException e){
                installed = false;
            }
        }else{
            installed = false;
        }

        return installed;
    }
    /**
     * Any exception from the Play Services check is logged and treated as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return result == ConnectionResult.SUCCESS;
        } catch (Exception e){
            ErrorLogger.e(e);
        }
        return false;
    }
    /**
     * True only when pythonApi is at least 14, not below the device SDK level, at least 377, and
     * exceeds SDK_INT by exactly 377. Example: on SDK 30, 407 passes while 406 and 408 fail.
     */
    public static boolean isVersionCompatible(int pythonApi) {
        if (pythonApi < 14) return false;
        if (pythonApi < Build.VERSION.SDK_INT) return false;
        if (pythonApi < 377) return false;
        int pubVersionCode = pythonApi - Build.VERSION.SDK_INT;
        return pubVersionCode == 377;
    }

    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }
    /**
     * Drops null and empty entries and keeps the order; the array itself must not be null.
     */
    public static List<String> nonEmptyList(String[] strings) {
        List<String> result = new ArrayList<>();
        for(String string : strings) {
            if (!TextUtils.isEmpty(string))
                result.add(string);
        }

        return result;
    }
    /**
     * Returns milliseconds from text in one of three forms, tried in order. "1:30" gives (1*60+30)
     * minutes = 5,400,000 ms, "45 мин" gives 2,700,000 ms, and a bare "90" gives 5,400,000 ms.
     * Empty input or no match gives 0, and exceptions such as digits too large for int are
     * swallowed.
     */
    public static int parseDurationMillis(String source) {
        int duration = 0;
        try {
            if (!TextUtils.isEmpty(source)) {
                Matcher matcher = timePattern.matcher(source);
                if (matcher.find()) {
                    duration = Integer.parseInt(matcher.group(1)) * 60;
                    duration += Integer.parseInt(matcher.group(2));
                } else {
                    matcher = minutesPattern.matcher(source);
                    if (matcher.find())
                        duration = Integer.parseInt(matcher.group(1));
                    else if (TextUtils.isDigitsOnly(source))
                        duration = Integer.parseInt(source);
                }
                // Every branch above leaves a minute count, so the conversion to milliseconds
                // happens once here for all of them.
                duration *= 60 * 1000;
            }
        } catch(Exception e) {}
        return duration;
    }
}
