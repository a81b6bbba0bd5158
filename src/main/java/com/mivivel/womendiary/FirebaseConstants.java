package com.mivivel.womendiary;

/**
 * STAGE is the root folder of the zip backups in Firebase Storage. setProduction sets it to
 * "production".
 */
public class FirebaseConstants {

    public static String STAGE = "stage";
}
