/*
 * Small working replacement for Firebase Storage (served by no registry): stored objects are files
 * under one root folder on this machine, the system property firebase.storage.root or else
 * firebase-storage under java.io.tmpdir.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        File tmp = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new StorageReference(new File(System.getProperty("firebase.storage.root", tmp.getPath())), "");
    }
}
