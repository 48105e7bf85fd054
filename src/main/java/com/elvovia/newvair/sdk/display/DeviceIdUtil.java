/*
 * Produces a device identifier, preferring the wlan0 MAC address read from sysfs through a shell
 * cat, then falling back to the build serial, the eth0 MAC and wlan0 once more. getDeviceId
 * memoizes the result in a static field, and normalizeId strips colons from a MAC it receives. The
 * read methods launch a new process on each call, so only getDeviceId avoids repeated work.
 */
package com.elvovia.newvair.sdk.display;

import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceIdUtil {

    /**
     * Holds the first non-null identifier; a null result is not cached, so later calls try again.
     */
    private static String cachedId = null;



    public static String getDeviceId() {
        if (cachedId == null) {
            cachedId = normalizeId(readWlanMac());
        }
        return cachedId;
    }

    /**
     * Normalize the raw ID.
     *
     * @param originalMAC The raw ID.
     * @return The normalized ID.
     */
    private static String normalizeId(String originalMAC) {

        // Missing primary value: try each source in turn, treating an empty string, null or the
        // literal unknown as missing.
        if ("".equals(originalMAC) || originalMAC == null) {
            originalMAC = getSerial();
            if ("".equals(originalMAC) || originalMAC == null|| "unknown".equals(originalMAC)) {
                originalMAC = getEthernetMac();
            }
            if ("".equals(originalMAC) || originalMAC == null|| "unknown".equals(originalMAC)) {
                originalMAC = readWlanMac();
            }
            if (!"".equals(originalMAC) && originalMAC != null && !"unknown".equals(originalMAC)) {
                normalizeId(originalMAC);
            }
            return originalMAC;
        } else {
            // A present value has its colons removed, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
            String modMAC = "";
            for (String macstr : originalMAC.split(":")) {
                modMAC = modMAC + macstr;
            }

            return modMAC;
        }


    }

    public static String readWlanMac() {
        String strMacAddr = null;
        String temp = "";
        InputStreamReader irs = null;
        LineNumberReader lnr = null;
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            irs = new InputStreamReader(pp.getInputStream());
            lnr = new LineNumberReader(irs);
            // Only the first line is kept, trimmed; no output or an IOException leaves the result
            // null.
            while (temp != null) {

                temp = lnr.readLine();
                if (temp != null) {
                    strMacAddr = temp.trim();
                    break;
                }
            }

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return strMacAddr;

    }
    public static String getEthernetMac(){
        return readEthernetMac();
    }
    public static String readEthernetMac() {
        String strMacAddr = null;
        String temp = "";
        InputStreamReader irs = null;
        LineNumberReader lnr = null;
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/eth0/address ");
            irs = new InputStreamReader(pp.getInputStream());
            lnr = new LineNumberReader(irs);
            while (temp != null) {
                temp = lnr.readLine();
                if (temp != null) {
                    strMacAddr = temp.trim();
                    break;
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strMacAddr;
    }
    /**
     * Get Serial
     *
     * @return serial
     */
    public static String getSerial() {
        String serial = Build.SERIAL;
        // A null serial is mapped to an empty string, so this method never returns null.
        if (serial == null || "".equals(serial)) {
            serial = "";
        }
        return serial;
    }
}
