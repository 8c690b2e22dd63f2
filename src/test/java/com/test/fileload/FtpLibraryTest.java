package com.test.fileload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FtpLibraryTest {

    @Test
    public void uploadFolderDownloadAndNewestFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File folder = new File(sd, "up");
        // Creates up/sub so that the upload walks a nested tree.
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "aaa".getBytes());
        Files.write(new File(folder, "sub/b.txt").toPath(), "bbbb".getBytes());

        try (LoopbackFtp ftp = new LoopbackFtp(new File(sd, "ftp-home"), "user", "pw")) {
            FileLoad fileLoad = new FileLoad("127.0.0.1", ftp.port, "user", "pw");
            assertEquals(EM_RETURN.EM_SUCCESS, fileLoad.uploadPath(folder.getAbsolutePath(), "/res", 5000));
            // The nested file lands under res with its relative path kept.
            assertEquals("bbbb", new String(Files.readAllBytes(ftp.file("res/sub/b.txt").toPath())));

            // The down directory does not exist yet, so a successful download has to create it.
            File down = new File(sd, "down/a.txt");
            assertEquals(EM_RETURN.EM_SUCCESS, fileLoad.downLoadFile(down.getAbsolutePath(), "/res/a.txt", 5000));
            assertEquals("aaa", new String(Files.readAllBytes(down.toPath())));

            ftp.file("app").mkdirs();
            // The newer file is written first, so the choice of newest rests on the names, not the
            // write order.
            Files.write(ftp.file("app/app_F1.1.2_Build20200102.apk").toPath(), "new".getBytes());
            Files.write(ftp.file("app/app_F1.1.1_Build20200101.apk").toPath(), "old".getBytes());
            // 0 means a file newer than F1.1.1 exists; its full name is then available from
            // getLastVersionFileName.
            assertEquals(0, fileLoad.checkFileNewest("/app", "app", "F1.1.1"));
            assertEquals("app_F1.1.2_Build20200102.apk", fileLoad.getLastVersionFileName());
            // When the given version is already the newest, EM_LAST_VERSION comes back.
            assertEquals(EM_RETURN.EM_LAST_VERSION, fileLoad.checkFileNewest("/app", "app", "F1.1.2"));

            File saved = new File(sd, "newest.apk");
            FileUpdate update = new FileUpdate("127.0.0.1", ftp.port, "user", "pw");
            // Fetches the newest app file into saved, which must then hold the F1.1.2 contents.
            assertEquals(EM_RETURN.EM_SUCCESS, update.updateNewestFile("/app", "app", "F1.1.1", saved.getAbsolutePath()));
            assertEquals("new", new String(Files.readAllBytes(saved.toPath())));

            // A wrong password yields EM_LOGIN_ERROR.
            assertEquals(EM_RETURN.EM_LOGIN_ERROR, new FileLoad("127.0.0.1", ftp.port, "user", "bad")
                    .uploadFile(down.getAbsolutePath(), "/res/x.txt", 5000));
        }
    }

    @Test
    public void oneClientResumesUploadsComparesVersionsAndMissesAFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File local = new File(sd, "up.txt");
        Files.write(local.toPath(), "abcdef".getBytes());
        File down = new File(sd, "down.apk");
        try (LoopbackFtp ftp = new LoopbackFtp(new File(sd, "ftp-home"), "user", "pw")) {
            ftp.file("app").mkdirs();
            // The remote up.txt holds "abc", a prefix of the local "abcdef"; the upload to
            // "/up.txt" must leave the full text.
            Files.write(ftp.file("up.txt").toPath(), "abc".getBytes());
            Files.write(ftp.file("app/app_F1.2_Build20200102.apk").toPath(), "newer".getBytes());
            Files.write(ftp.file("app/app_readme").toPath(), "no version".getBytes());
            FtpUtils client = new FtpUtils(false);
            assertEquals(0, client.ftpLogin("127.0.0.1", ftp.port, "user", "pw", 5000));
            // The relative target rel/up.txt ends up under the server root, in a rel directory
            // that did not exist.
            assertEquals(0, client.upLoadFile(local.getAbsolutePath(), "rel/up.txt"));
            assertEquals("abcdef", new String(Files.readAllBytes(ftp.file("rel/up.txt").toPath())));
            assertEquals(0, client.upLoadFile(local.getAbsolutePath(), "/up.txt"));
            assertEquals("abcdef", new String(Files.readAllBytes(ftp.file("up.txt").toPath())));
            assertEquals(0, client.downLoadFile(down.getAbsolutePath(), "/app/app_F1.2_Build20200102.apk"));
            assertEquals("newer", new String(Files.readAllBytes(down.toPath())));
            // A missing remote file makes downLoadFile return 7.
            assertEquals(7, client.downLoadFile(down.getAbsolutePath(), "/missing.apk"));
            // app_readme carries no version in its name; the lookup still finds the F1.2 file as
            // newest.
            assertEquals(0, client.checkFileNewest("/app", "app", "F1.1.1"));
            assertEquals("app_F1.2_Build20200102.apk", client.getLastAppVersionName());
            ftp.file("app/app_F1.2_Build20200102.apk").delete();
            // After the newest file is deleted, downLastVersionApp returns 1.
            assertEquals(1, client.downLastVersionApp("app", "F1.1.1"));
            client.ftpLogOut();
        }
    }
}
