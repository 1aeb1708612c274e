/*
 * Static helpers for bit arrays, hex dumps of byte buffers, trailing-zero trimming and RAM
 * logging. decToBin and ArrayLengthFix work as a pair: the first yields the minimal bits of a
 * number, most significant first, and the second left-pads them with zeros to a fixed width.
 * getStringFromIntArray then joins the digits into text.
 */
package com.belneria.spad.spadmobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Arrays;

public class DataUtils {

    /**
     * Counts significant bits by unsigned shifting until nothing is left, so 0 gives an empty
     * array and 5 gives length 3.
     */
    private static int[] getBinArray(int dec) {
        int length = 0;

        while (dec != 0)
        {
            dec = dec >>> 1;
            length++;
        }

        return new int[length];
    }

    public static int[] decToBin(int dec) {
        // The sign is dropped, so -5 and 5 give the same bits; Integer.MIN_VALUE stays negative
        // under Math.abs and yields 32 bits.
        dec = Math.abs(dec);
        int[] binArray = getBinArray(dec);
        int index = binArray.length - 1;

        while (dec != 0)
        {
            // Fills from the last slot backwards, so the lowest bit lands at the end: 5 becomes
            // {1, 0, 1}.
            binArray[index] = dec & 1;
            dec = dec >>> 1;
            index--;
        }

        return binArray;
    }

    /**
     * Expects digit to be at least ar.length; e.g. {1, 0, 1} with digit 5 becomes {0, 0, 1, 0, 1}.
     */
    public static int[] ArrayLengthFix(int[] ar, int digit) {
        int[] binArray = new int[digit];

        int binArrayLeng = binArray.length;
        int arLeng = ar.length;
        int difLenght = binArrayLeng - arLeng;

        int internalIndex = 0;

        for (int i = difLenght; i != 0; --i) {
            binArray[internalIndex++] = 0;
        }

        for (int value : ar) {
            binArray[internalIndex++] = value;
        }

        return binArray;
    }

    public static String getStringFromIntArray(int[] ar) {
        StringBuilder sb = new StringBuilder();

        for (int aR : ar) {
            sb.append(aR);
        }

        return sb.toString();
    }

    /**
     * Produces text such as "[ 0A FF ]"; negative bytes print as their unsigned two-digit hex.
     */
    public static String getStringFromByteArray(byte bytes[]) {
        StringBuilder hex = new StringBuilder("[ ");
        try {
            for (byte byteValue : bytes) {
                hex.append(String.format("%02X", byteValue));
                hex.append(" ");
            }
            hex.append("]");
        }catch (Exception e){
            e.printStackTrace();
        }
        return hex.toString();
    }
    /**
     * Dumps only the first length bytes; if length exceeds the array, the exception is printed and
     * the returned text lacks the closing bracket.
     */
    public static String getStringFromByteArray(byte bytes[], int length) {
        StringBuilder hex = new StringBuilder("[ ");
        try {
            for(int i=0; i < length; i++){
                byte byteValue = bytes[i];
                hex.append(String.format("%02X", byteValue));
                hex.append(" ");
            }
            hex.append("]");
        }catch (Exception e){
            e.printStackTrace();
        }
        return hex.toString();
    }


    /**
     * Drops trailing zero bytes only, so {1, 0, 2, 0, 0} becomes {1, 0, 2}, and an all-zero or
     * empty array becomes empty.
     */
    public static byte[] trimArray(byte[] byteArray) {
        int i = byteArray.length - 1;
        while (i >= 0 && byteArray[i] == 0) {
            --i;
        }

        byteArray = Arrays.copyOf(byteArray, i + 1);

        return byteArray;
    }

    /**
     * Logs memory figures twice, before and after a GC request, and blocks the calling thread for
     * three seconds in between. Megabyte values are whole numbers because the long division
     * happens before the conversion to double.
     */
    public static void getRamUsage() {
        try {

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) SPadMobile.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            double availableMegs = mi.availMem / 0x100000L;

            double percentAvail = (double) mi.availMem / (double) mi.totalMem * 100.0;

            double totalMegs = mi.totalMem / 0x100000L;
            Log.i("SPD_SpadApplication", "currentRamUsage: total: " + totalMegs + ", available: " + availableMegs + ", percent: " + percentAvail + ", isLowMemory: " + mi.lowMemory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Runtime.getRuntime().gc();

            Thread.sleep(3000);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) SPadMobile.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            double availableMegs = mi.availMem / 0x100000L;

            double percentAvail = (double) mi.availMem / (double) mi.totalMem * 100.0;

            double totalMegs = mi.totalMem / 0x100000L;
            Log.i("SPD_SpadApplication", "currentRamUsage: total: " + totalMegs + ", available: " + availableMegs + ", percent: " + percentAvail + ", isLowMemory: " + mi.lowMemory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
