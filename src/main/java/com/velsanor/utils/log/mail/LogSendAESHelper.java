/*
 * Encrypts or decrypts every file under a folder, replacing each with its counterpart. Encryption
 * writes "name" beside itself as "AESname" through CXAESUtil.encryptFile and deletes the source;
 * decryption turns "AESname" back into "name" and deletes the encrypted copy. Subfolders whose
 * lower-cased name contains "firmware" are skipped in both directions.
 */
package com.velsanor.utils.log.mail;

import java.io.File;

public class LogSendAESHelper {

    /**
     * Added as a file-name prefix on encryption and searched for case-sensitively in both
     * directions.
     */
    final private static String aesSuffix = "AES";
    /**
     * Same password for both directions, so files decrypt only with this value.
     */
    final private static String encryptKey = "PLACEHOLDER_KEY!";

    public LogSendAESHelper() {
    }

    public void encryptRecursive(String folderPath) {
        File file = new File(folderPath);

        if (file.isFile()) {//如果是文件，则加密后删除源文件
            String name = file.getName();
            // Names already containing "AES" count as encrypted, so a second run does not encrypt
            // them again.
            if (name.contains(aesSuffix)) {
                return;
            }
            // encryptFile appends the name with no separator, so "log.txt" in /d becomes
            // /d/AESlog.txt.
            String fPath = file.getParent() + File.separator + aesSuffix;
            CXAESUtil.encryptFile(file, name, fPath, encryptKey);
            file.delete();
        } else {//如果是文件夹，则循环
            File[] files = file.listFiles();
            // listFiles gives null for a missing or unreadable folder, which is treated as empty.
            int length = files == null ? 0 : files.length;
            for (int i = 0; i < length; i++) {
                File f = files[i];
                if (f != null) {
                    if (f.isFile()) {
                        String name = f.getName();
                        if (name.contains(aesSuffix)) {
                            continue;
                        }
                        String fPath = f.getParent() + File.separator + aesSuffix;
                        CXAESUtil.encryptFile(f, name, fPath, encryptKey);
                        f.delete();
                    } else {
                        String name = f.getName().toLowerCase();
                        // Only subfolders are filtered by name; the folder passed in is never
                        // skipped this way.
                        if (!name.contains("firmware")) {
                            encryptRecursive(f.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    public void decryptRecursive(String folderPath) {
        File file = new File(folderPath);

        if (file.isFile()) {//如果是文件，则解密后删除源文件
            String fPath = file.getParent() + File.separator;
            String name = file.getName();
            if (!name.contains(aesSuffix)) {
                return;
            }
            // replace removes every "AES"; since encryption only handles names without it,
            // "AESlog.txt" yields log.txt again.
            CXAESUtil.decryptFile(file, name.replace(aesSuffix, ""), fPath, encryptKey);
            file.delete();
        } else {//如果是文件夹，则循环
            File[] files = file.listFiles();
            int length = files == null ? 0 : files.length;
            for (int i = 0; i < length; i++) {
                File f = files[i];
                if (f != null) {
                    if (f.isFile()) {
                        String fPath = f.getParent() + File.separator;
                        String name = f.getName();
                        if (!name.contains(aesSuffix)) {
                            continue;
                        }
                        CXAESUtil.decryptFile(f, name.replace(aesSuffix, ""), fPath, encryptKey);
                        f.delete();
                    } else {
                        String name = f.getName().toLowerCase();
                        if (!name.contains("firmware")) {
                            decryptRecursive(f.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
}
