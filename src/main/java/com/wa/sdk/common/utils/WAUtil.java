/*
 * Static helpers that read device and build facts for the SDK: identifiers, hardware address,
 * channel, locale, screen class and storage, plus an MD5 hex digest, asset text reading and a
 * phone number check. No method keeps state. A few catch failures and fall back to null or an
 * empty string. getMD5Hex and loadDataFromAsset declare their exceptions to the caller.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device, manifest and asset helpers of the SDK.
 */
public final class WAUtil {

    private WAUtil() {
    }

    /**
     * @return the application's manifest meta-data, or null when it has none or cannot be read
     */
    public static Bundle getMetaDataFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is itself null when the manifest declares no meta-data entries.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, and mapping it to an empty string lets callers use the result
        // without a null check.
        return androidId == null ? "" : androidId;
    }

    /**
     * The telephony device id where the app may read it, else the Android ID.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty id from telephony also falls through to the Android ID.
            String deviceId = tm == null ? null : tm.getDeviceId();
            if (!StringUtil.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed for this app
        }
        return getAndroidId(context);
    }

    /**
     * @return the wlan0 hardware address as "aa:bb:..", or "" when there is none
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Other interfaces and those without a hardware address are skipped, and the first
                // wlan0 match is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // %02x pads each byte to two lower-case hex digits and prints a negative byte
                    // as its unsigned value, for example -1 as ff.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /**
     * The channel written into the APK as an empty file "META-INF/&lt;prefix&gt;channel_&lt;name&gt;".
     *
     * @return the name, or "" when the APK has no such file
     */
    public static String getChannelFromMetaInf(Context context, String prefix) {
        String start = "META-INF/" + prefix + "channel_";
        // sourceDir is the installed APK's path, opened as a zip archive; try-with-resources
        // closes it on every path.
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first matching entry wins. With prefix wa, an entry
                // META-INF/wachannel_store1 gives store1.
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
            // not an APK
        }
        return "";
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * @return "pad" on large screens, else "phone"
     */
    public static String getDeviceType() {
        // The mask keeps only the screen size bits. The size constants are ordered, so LARGE and
        // XLARGE both count as pad. Reads the system resources, not an app context.
        int size = android.content.res.Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getMD5Hex(String text) throws NoSuchAlgorithmException {
        // The 16 digest bytes become 32 lower-case hex characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String getClientOsVersion() {
        // Gives the API level as a number string, unlike the release name from
        // getClientOsVersionName.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientBoard() {
        return Build.BOARD;
    }

    public static String getClientDevice() {
        return Build.DEVICE;
    }

    public static String getClientBuildId() {
        return Build.ID;
    }

    public static String getClientBrand() {
        return Build.BRAND;
    }

    public static String getClientModel() {
        return Build.MODEL;
    }

    public static String getClientBuildTime() {
        return String.valueOf(Build.TIME);
    }

    /**
     * @return total internal storage in bytes
     */
    public static String getStorageSize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // getTotalBytes reports the capacity of the data partition, not its free space.
        return String.valueOf(statFs.getTotalBytes());
    }

    public static String getCurrentCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * @return the upper-case ISO country of the SIM, else of the network, else of the locale
     */
    public static String getUserCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (StringUtil.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (StringUtil.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The locale country may itself be empty, so the result can be an empty string. Locale.US
        // keeps the case mapping the same whatever the default locale is.
        return country.toUpperCase(Locale.US);
    }

    public static String loadDataFromAsset(Context context, String path) throws Exception {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1, then decodes the whole buffer once as
            // UTF-8, so multibyte characters split across chunks stay intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * @return true for 5 to 15 digits
     */
    public static boolean verifyMobile(String mobile) {
        // matches requires the whole string to be digits, so 138001 passes while +44, spaces or
        // dashes fail.
        return mobile != null && mobile.matches("\\d{5,15}");
    }

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when the app's package has no resource with that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
