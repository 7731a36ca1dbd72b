/*
 * Helpers for account handling: lists of account types for the system chooser and other checks,
 * email cleanup keyed by account type, and a name lookup over one shared static string.
 * setAccountsData replaces that string and getNameById reads it, so lookups return the fallback
 * until data has been set.
 */
package dkc.video.hdbox.info;

import android.text.TextUtils;
import android.util.Patterns;

import com.minovex.fs.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    /**
     * Passed by InfoMenu.showAccountPicker as the allowed types for both the platform and the Play
     * services account choosers.
     */
    static final String[] chooserAccountTypes =
            new String[]{
                    "com.google", "com.mgoogle", "com.xiaomi", "com.letv", "com.meizu.account", "com.huawei.hwid",
                    "cm.aptoidetv.pt", "ru.yandex.passport", "com.yandex.passport"};

    public static final String[] authAccountTypes =
            new String[]{
                    "com.xiaomi", "com.amazon.account", "com.letv", "com.meizu.account", "com.facebook.auth.login",
                    "org.telegram.messenger", "com.facebook.auth.login", "org.telegram.messenger", "com.skype.contacts.sync",
                    "com.huawei.hwid", "ru.yandex.passport", "com.yandex.passport", "cm.aptoidetv.pt"};

    public static final String[] extraAccountTypes =
            new String[]{"ru.mw.account", "ru.yandex.passport", "com.yandex.passport", "com.viber.voip"};

    /**
     * Shared by getNameById and setAccountsData; it starts as a short fixed value until
     * setAccountsData replaces it, possibly with null.
     */
    private static String accountsData = "LS";
    private static final Pattern loginPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}");


    /**
     * Pulls the first email-like substring out of an invalid input, leaving the input unchanged
     * when none is found. For account types containing "yandex" it also strips a trailing "@",
     * then turns a bare login into an address: "john.doe@" becomes "john.doe", then "john-doe"
     * plus the fixed domain.
     */
    public static String normalizeEmail(String email, String accountType) {

        if (!CommonUtils.isValidEmail(email)) {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
            if (matcher.find()) email = matcher.group(0);
        }

        if (!TextUtils.isEmpty(accountType)) {
            if (accountType.contains("yandex")) {
                if (email.trim().endsWith("@")) email = email.trim().substring(0, email.trim().length() - 1).trim();

                if (!CommonUtils.isValidEmail(email) && loginPattern.matcher(email).matches())
                    email = email.replace(".", "-") + "@yandex.ru";
            }
        }


        return email;
    }

    /**
     * Looks for "<id>:" and returns everything before its first occurrence. For data "abc5:" and
     * id 5 it returns "abc". A match at index 0, a missing id or null data all give the fixed
     * fallback.
     */
    public static String getNameById(int profileId) {
        if (accountsData != null) {
            String profile = String.format("%d:", profileId);

            int pos = accountsData.indexOf(profile);
            if (pos > 0) return accountsData.substring(0, pos);
        }

        return "NAC";
    }

    public static void setAccountsData(String nameById) {
        accountsData = nameById;
    }
}
