/*
 * Logging helpers whose method bodies are empty, so calls do nothing.
 */
package com.mivivel.womendiary;

public class ProUtil {

    public static boolean isProduction = false;

    public static void disableLog(){
    }

    public static void log(String s) {
    }

    }
