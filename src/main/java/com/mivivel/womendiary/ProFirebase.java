/*
 * Bridges a Corona Lua app to Firebase sign-in, Firebase Storage and in-app billing, reporting
 * every outcome back to Lua as a Runtime event. setupFirebase must run first, because it stores
 * the activity, the runtime task dispatcher and the auth instance that the other methods use. The
 * Firebase and billing callbacks run outside the Lua thread, so each result is wrapped in a
 * CoronaRuntimeTask and handed to the dispatcher. That task builds an event table with a "name"
 * and a "status" and calls Runtime:dispatchEvent. The static uid caches the signed-in user and
 * forms the storage path for the boxes zip upload and download.
 */
package com.mivivel.womendiary;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProFirebase {

    private static String servercode;
    /**
     * Id of the signed-in user, refreshed on each successful sign-in and on most events that find
     * a current user, and cleared by signOut; uploadZipToFirebase and downloadZipFile build their
     * storage paths from it.
     */
    private static String uid;
    /**
     * Activity given to setupFirebase; purchase starts its billing flow on it, and the sign-in
     * listeners are scoped to it.
     */
    private static CoronaActivity ct;


    private static FirebaseDatabase database;
    private static FirebaseAuth mAuth;
    /**
     * Set in setupFirebase; every event to Lua is sent through it so the Lua state is touched only
     * by the runtime.
     */
    static CoronaRuntimeTaskDispatcher dispatcher;


    /**
     * Asks Firebase to email a password reset link to the given address.
     */
    public static void sendResetPadssword(String email){
        FirebaseAuth auth = FirebaseAuth.getInstance();

        auth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                        }
                    }
                });
    }


    private static BillingProcessor bp;
    /**
     * Must be called before purchase, which only logs and does nothing while this is unset.
     */
    public static void setBillingProcess(BillingProcessor tbp) {
        bp = tbp;
    }

    /**
     * The billing library reports here: a purchase goes to Lua as "purchased" with its details, a
     * billing error as "failed".
     */
    static final BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            sendPurchaseRuntimeEvent(details, "purchased");
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            sendPurchaseRuntimeEvent(null, "failed");
        }

        @Override
        public void onBillingInitialized() {
        }
    };

    public static void purchase(String productid) {
        if(bp == null){
            ProUtil.log("bp is still null, unable to purchase");
        }else {
            bp.purchase(ct, productid);
        }
    }

    /**
     * Queues a "transactionCallback" event; details may be null (billing error), in which case
     * only name and state are sent.
     */
    private static void sendPurchaseRuntimeEvent(final TransactionDetails details,final String status){
        ProUtil.log("sendPurchaseRuntimeEvent "+status);
        CoronaRuntimeTask t = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = setupDispatchEvent(runtime);

                // The new event table is on top of the stack, so its index is taken before any
                // field is pushed.
                final int idx = L.getTop();
                L.pushString("transactionCallback");
                L.setField(idx, "name");

                L.pushString(status);
                L.setField(idx, "state");

                if(details != null) {
                    Date purchaseDate = details.purchaseInfo.purchaseData.purchaseTime;
                    // Only the calendar day is sent, as year-month-day text with no time of day.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    String d = sf.format(purchaseDate);
                    L.pushString(d);
                    L.setField(idx, "date");

                    L.pushString(details.purchaseInfo.purchaseData.productId);
                    L.setField(idx, "productIdentifier");

                    String oid = details.purchaseInfo.purchaseData.orderId;
                    if(oid != null){
                        // Commas are stripped from the order id, so a value like "A,B" reaches Lua
                        // as "AB".
                        oid = oid.replace(",", "");
                    }
                    long purchaseTime = details.purchaseInfo.purchaseData.purchaseTime.getTime();
                    ProUtil.log("Purchase time : "+details.purchaseInfo.purchaseData.purchaseTime);
                    // Fall back to the purchase time when there is no order id
                    if(oid == null || oid.equalsIgnoreCase("")){
                        oid = Long.toString(purchaseTime);
                        ProUtil.log("oid : "+oid);
                    }

                    L.pushString(oid);
                    L.setField(idx, "originalIdentifier");
                }
                // Stack holds dispatchEvent, Runtime (as self) and the event table; two arguments,
                // no results.
                L.call(2, 0);
            }
        };

        dispatcher.send(t);
    }

    public static void setupFirebase(CoronaActivity activity){
        ct = activity;
        // Both the activity and its dispatcher are stored before any event can be queued, because
        // every send* method uses the dispatcher.
        dispatcher = ct.getRuntimeTaskDispatcher();

        // The database instance is fetched once and kept across later calls.
        if (database == null) {
            database = FirebaseDatabase.getInstance();
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        mAuth = FirebaseAuth.getInstance();
        // A user still signed in from an earlier session gets a "loginResult" "complete" event
        // followed by an "isLoggedIn" "logged" event, queued in that order.
        if(user != null) {
            uid = user.getUid();
            sendLoginResult("complete");
            sendLoggedIn("logged");
        }
    }

    public static void signOut(){
        FirebaseAuth fAuth = FirebaseAuth.getInstance();
        fAuth.signOut();
        // uid is cleared at once, so storage calls made after sign-out no longer use the old
        // user's id.
        uid = null;
        updateUserStatusToLua("signOut");
    }

    /**
     * Sends an "isLoggedIn" event with the given status; email and uid are added only if a user is
     * still current when the task runs on the Lua side.
     */
    private static void updateUserStatusToLua(final String status){
        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                final LuaState L = runtime.getLuaState();

                // Stack after these four steps: Runtime, dispatchEvent, Runtime again as the self
                // argument, then the empty event table.
                L.getGlobal("Runtime");
                L.getField(-1, "dispatchEvent");

                L.pushValue(-2);
                L.newTable();
                final int idx = L.getTop();

                FirebaseUser user = mAuth.getCurrentUser();
                if(user != null) {
                    L.pushString(user.getEmail());
                    L.setField(idx, "email");
                    L.pushString(user.getUid());
                    L.setField(idx, "uid");
                    uid = user.getUid();
                }

                L.pushString("isLoggedIn");
                L.setField(idx, "name");
                L.pushString(status);
                L.setField(idx, "status");
                L.call(2, 0);
            }
        };

        dispatcher.send(task);
    }

    /**
     * Sends the same "isLoggedIn" event shape; the user is read when the task runs, not when it is
     * queued.
     */
    private static void sendLoggedIn(final String status){
        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                final LuaState L = runtime.getLuaState();

                L.getGlobal("Runtime");
                L.getField(-1, "dispatchEvent");

                L.pushValue(-2);
                L.newTable();
                final int idx = L.getTop();

                L.pushString("isLoggedIn");
                L.setField(idx, "name");
                L.pushString(status);
                L.setField(idx, "status");

                FirebaseUser user = mAuth.getCurrentUser();
                if(user != null) {
                    L.pushString(user.getEmail());
                    L.setField(idx, "email");
                    L.pushString(user.getUid());
                    L.setField(idx, "uid");
                    uid = user.getUid();
                    ProUtil.log("log in as "+user.getUid());

                }
                L.call(2, 0);
            }
        };

        dispatcher.send(task);
    }

    /**
     * Sends a "loginResult" event with the given status plus email and uid when a user is current
     * as the task runs.
     */
    private static void sendLoginResult(final String status){
        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                final LuaState L = runtime.getLuaState();

                L.getGlobal("Runtime");
                L.getField(-1, "dispatchEvent");

                L.pushValue(-2);
                L.newTable();
                final int idx = L.getTop();

                L.pushString("loginResult");
                L.setField(idx, "name");
                L.pushString(status);
                L.setField(idx, "status");

                FirebaseUser user = mAuth.getCurrentUser();
                if(user != null) {
                    L.pushString(user.getEmail());
                    L.setField(idx, "email");
                    L.pushString(user.getUid());
                    L.setField(idx, "uid");
                    uid = user.getUid();
                    ProUtil.log("log in as "+user.getUid());

                }
                L.call(2, 0);
            }
        };

        dispatcher.send(task);
    }



    /**
     * Pushes Runtime, its dispatchEvent function, Runtime again as self and a new event table,
     * leaving the table on top for the caller to fill before call(2, 0).
     */
    private static LuaState setupDispatchEvent(CoronaRuntime runtime){
        final LuaState L = runtime.getLuaState();
        L.getGlobal("Runtime");
        L.getField(-1, "dispatchEvent");
        L.pushValue(-2);
        L.newTable();
        return L;
    }

    public static void uploadZipToFirebase(String localPath) {
        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();

        // Path is stage, then "user", then uid, then boxes.zip, so setProduction changes which
        // folder is used.
        StorageReference pathReference = storageRef.child(FirebaseConstants.STAGE+"/user/"+uid+"/boxes.zip");
        ProUtil.log("uploading zip "+pathReference.toString());
        // An exception while building the request is only logged; Lua then receives no
        // "uploadZipToFirebase" event.
        try {
            File localFile = new File(localPath);
            Uri file = Uri.fromFile(localFile);
            UploadTask uploadTask = pathReference.putFile(file);
            // Exactly one of the failure and success listeners fires per upload, sending "failed"
            // or "complete" under the same event name.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    CoronaRuntimeTask t = new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = setupDispatchEvent(runtime);
                            final int idx = L.getTop();
                            ProUtil.log("upload failed");
                            L.pushString("uploadZipToFirebase");
                            L.setField(idx, "name");
                            L.pushString("failed");
                            L.setField(idx, "status");
                            L.call(2, 0);
                        }
                    };
                    dispatcher.send(t);
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    CoronaRuntimeTask t = new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = setupDispatchEvent(runtime);
                            final int idx = L.getTop();

                            ProUtil.log("upload complete");
                            L.pushString("uploadZipToFirebase");
                            L.setField(idx, "name");
                            L.pushString("complete");
                            L.setField(idx, "status");
                            L.call(2, 0);
                        }
                    };
                    dispatcher.send(t);
                }


            });

        }catch (Exception e){
            Log.e("dimo","error download : "+e.getMessage());
        }
    }


    /**
     * The result comes back as a "loginResult" event; uid is set before the event is queued so
     * storage calls made right after see it.
     */
    public static void loginUser(String email, String password){
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(ct, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            uid = user.getUid();
                            // Sign in success, update UI with the signed-in user's information
                            sendLoginResult("complete");
                            ProUtil.log("Log in complete");

                        } else {
                            ProUtil.log("Log in fail");
                            sendLoginResult("failed");
                        }
                    }
                });
    }

    /**
     * The token is exchanged for a Firebase credential; the outcome arrives in Lua as a
     * "loginFacebook" event via loginStatus.
     */
    public static void loginFacebook(String token){
        ProUtil.log("logging in facebook");
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        mAuth.signInWithCredential(credential).addOnCompleteListener(ct, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    uid = user.getUid();

                    loginStatus("logged",null);

                } else {
                    loginStatus("failed",null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ProUtil.log(e.getMessage());
            }
        });

    }

    /**
     * Email and uid are read from the current user only for "logged" or "createdUser"; any other
     * status sends just name and status.
     */
    private static void loginStatus(final String status,final String email){
        CoronaRuntimeTask t = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = setupDispatchEvent(runtime);
                final int idx = L.getTop();

                L.pushString("loginFacebook");
                L.setField(idx, "name");
                if(status.equalsIgnoreCase("logged") || status.equalsIgnoreCase("createdUser")) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    uid = user.getUid();

                    L.pushString(user.getEmail());
                    L.setField(idx, "email");
                    L.pushString(uid);
                    L.setField(idx, "uid");

                }
                L.pushString(status);
                L.setField(idx, "status");
                L.call(2, 0);

            }
        };

        dispatcher.send(t);
    }

    /**
     * Logging is turned off first, then the stage prefix used for storage paths becomes
     * "production" for every later upload and download.
     */
    public static void setProduction(){
        ProUtil.disableLog();
        FirebaseConstants.STAGE = "production";

        ProUtil.log("Firebase stage : "+FirebaseConstants.STAGE);
    }


    /**
     * Downloads this user's boxes.zip to localPath, using the same stage and uid path as the
     * upload.
     */
    public static void downloadZipFile(String localPath){
        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();

        StorageReference pathReference = storageRef.child(FirebaseConstants.STAGE+"/user/"+uid+"/boxes.zip");

        ProUtil.log("downloading zip at : "+pathReference.toString());
        try {
            File localFile = new File(localPath);
            pathReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    CoronaRuntimeTask t = new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = setupDispatchEvent(runtime);
                            final int idx = L.getTop();
                            L.pushString("downloadZipFile");
                            L.setField(idx, "name");
                            L.pushString("complete");
                            L.setField(idx, "status");
                            L.call(2, 0);

                        }
                    };
                    dispatcher.send(t);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    CoronaRuntimeTask t = new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = setupDispatchEvent(runtime);
                            final int idx = L.getTop();
                            L.pushString("downloadZipFile");
                            L.setField(idx, "name");
                            // This status is "fail", not the "failed" used by other events, so Lua
                            // handlers must test for this exact string.
                            L.pushString("fail");
                            L.setField(idx, "status");
                            L.call(2, 0);
                        }
                    };
                    dispatcher.send(t);

                }
            });
        }catch (Exception e){
            Log.e("dimo","error download : "+e.getMessage());
        }
    }

    /**
     * Creates an email and password account and reports it as a "createResult" event, with email
     * and uid on success.
     */
    public static void createUser(String user, String password){
        mAuth.createUserWithEmailAndPassword(user, password)
                .addOnCompleteListener(ct, new OnCompleteListener<AuthResult>() {
                    // Held on the listener so the queued task reads the value assigned just before
                    // it is created.
                    String result = "failed";
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(ProfilePictureView.TAG, "createUserWithEmail:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            result = "complete";
                            uid = user.getUid();
                            CoronaRuntimeTask t = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = setupDispatchEvent(runtime);
                                    final int idx = L.getTop();
                                    L.pushString("createResult");
                                    L.setField(idx, "name");
                                    L.pushString(result);
                                    L.setField(idx, "status");

                                    FirebaseUser user = mAuth.getCurrentUser();

                                    L.pushString(user.getEmail());
                                    L.setField(idx, "email");
                                    L.pushString(user.getUid());
                                    L.setField(idx, "uid");

                                    L.call(2, 0);
                                }
                            };
                            dispatcher.send(t);
                        } else {
                            Log.w(ProfilePictureView.TAG, "createUserWithEmail:failure", task.getException());
                            result = "failed";
                            CoronaRuntimeTask t = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = setupDispatchEvent(runtime);
                                    final int idx = L.getTop();
                                    L.pushString("createResult");
                                    L.setField(idx, "name");
                                    L.pushString(result);
                                    L.setField(idx, "status");
                                    // A fixed user-facing message is sent as the reason; the
                                    // Firebase exception itself is only logged, not passed to Lua.
                                    L.pushString("ขออภัย ไม่สามารถสร้างบัญชีนี้ได้ค่ะ");
                                    L.setField(idx, "reason");
                                    L.call(2, 0);
                                }
                            };

                            dispatcher.send(t);
                        }
                    }
                });

    }
}
