/*
 * Maintains a folder tree for test results on one FTP host. Each public call opens its own
 * connection, logs in anonymously in passive binary mode and creates the folders of a path level
 * by level. It then either makes test subfolders or stores local files, and it closes the
 * connection in finally. Folder creation only logs IO errors, while UploadFile passes them to its
 * caller.
 */
package vn.briveren.networkmonitor.Common;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The result store's FTP side (commons-net): a device's day folder and its test folders under
 * /dkmip_ftp/its/result/, and uploads of result files into a folder, which it makes if missing.
 */
public class FTPServer {
    private static final String TAG = "FTPServer";
    private static final String HOST = "results.example";
    private static final String ROOT = "/dkmip_ftp/its/result/";

    /**
     * Makes only the day folder ROOT/maThietBi/ngay/, with an empty list of test subfolders.
     */
    public static void CreateFolder(String maThietBi, String ngay) {
        CreateFolderBaiDo(maThietBi, ngay, new ArrayList<String>());
    }

    public static void CreateFolderBaiDo(String maThietBi, String ngay, List<String> kyHieus) {
        FTPClient ftp = new FTPClient();
        try {
            connect(ftp);
            // Example: device "D1" and day "d" give /dkmip_ftp/its/result/D1/d/; the trailing
            // slash lets each kyHieu be appended directly.
            String day = ROOT + maThietBi + "/" + ngay + "/";
            makeDirs(ftp, day);
            for (String kyHieu : kyHieus) {
                // The result of makeDirectory is ignored, so a subfolder that already exists does
                // not stop the loop.
                ftp.makeDirectory(day + kyHieu);
            }
        } catch (IOException e) {
            Log.d(TAG, "CreateFolder: " + e);
        } finally {
            close(ftp);
        }
    }

    /**
     * remoteDir must end with "/", because each file's name is appended to it with no separator.
     * The first file that cannot be read or stored throws and skips the rest; files already stored
     * stay on the server.
     */
    public static void UploadFile(List<File> files, String remoteDir) throws IOException {
        FTPClient ftp = new FTPClient();
        try {
            connect(ftp);
            makeDirs(ftp, remoteDir);
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    if (!ftp.storeFile(remoteDir + file.getName(), in)) {
                        throw new IOException(ftp.getReplyString());
                    }
                }
            }
        } finally {
            close(ftp);
        }
    }

    private static void connect(FTPClient ftp) throws IOException {
        ftp.connect(HOST);
        // A refused login becomes an IOException carrying the server's reply, so callers handle it
        // like a network failure.
        if (!ftp.login("anonymous", "")) {
            throw new IOException(ftp.getReplyString());
        }
        // Passive mode and binary type are set once here and apply to every transfer on this
        // connection.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /** Makes each folder of the path in turn; one that exists already just fails to be made. */
    private static void makeDirs(FTPClient ftp, String dir) throws IOException {
        String path = "";
        // Empty pieces from leading, trailing or doubled slashes are skipped. Example: "/a/b/"
        // makes /a and then /a/b.
        for (String part : dir.split("/")) {
            if (!part.isEmpty()) {
                path += "/" + part;
                ftp.makeDirectory(path);
            }
        }
    }

    private static void close(FTPClient ftp) {
        try {
            // Errors while logging out or disconnecting are dropped, so they never replace the
            // call's own result or exception.
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException ignored) {
        }
    }
}
