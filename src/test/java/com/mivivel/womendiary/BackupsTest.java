package com.mivivel.womendiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LuaHost host;
    private File storage;
    private File backup;
    private String uid;

    @Before
    public void signIn() throws Exception {
        storage = folder.newFolder("storage");
        System.setProperty("firebase.storage.root", storage.getPath());
        backup = folder.newFile("boxes.zip");
        // The tests only compare these bytes one by one; nothing unpacks them.
        Files.write(backup.toPath(), new byte[]{'P', 'K', 3, 4, 0, (byte) 0xff});
        host = new LuaHost();
        uid = host.run(LuaHost.RECORDING + " pro.loginFacebook('backup')").replaceAll("(?s).*uid=(\\S+).*", "$1");
    }

    /** setProduction holds for the rest of the process. */
    @After
    public void backToTheStartingStage() {
        FirebaseConstants.STAGE = "stage";
    }

    private String call(String function, File file) {
        return host.run("pro." + function + "('" + file.getPath() + "')");
    }

    private File stored(String stage) {
        // The object path is <root>/<stage>/user/<uid>/boxes.zip, which keeps the backup's file
        // name.
        return new File(storage, stage + "/user/" + uid + "/boxes.zip");
    }

    @Test
    public void uploadStoresTheBackupInTheUsersFolder() throws Exception {
        assertEquals("name=uploadZipToFirebase status=complete\n", call("uploadZipToFirebase", backup));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(stored("stage").toPath()));
    }

    @Test
    public void uploadOfAMissingFileFails() {
        assertEquals("name=uploadZipToFirebase status=failed\n", call("uploadZipToFirebase", new File(folder.getRoot(), "none.zip")));
    }

    @Test
    public void downloadRestoresTheUploadedBackup() throws Exception {
        call("uploadZipToFirebase", backup);
        File restored = new File(folder.getRoot(), "restored.zip");
        assertEquals("name=downloadZipFile status=complete\n", call("downloadZipFile", restored));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void downloadWithNoBackupFails() {
        // A failed download reports status fail, unlike the failed that upload and sign-in report.
        assertEquals("name=downloadZipFile status=fail\n", call("downloadZipFile", new File(folder.getRoot(), "restored.zip")));
    }

    @Test
    public void productionSwitchMovesLaterBackupsOutOfStage() {
        host.run("pro.setProduction()");
        call("uploadZipToFirebase", backup);
        // The production folder holds only this backup, and nothing reached stage, because the
        // root is new for each test.
        assertArrayEquals(new String[]{"boxes.zip"}, stored("production").getParentFile().list());
        assertFalse(stored("stage").exists());
    }
}
