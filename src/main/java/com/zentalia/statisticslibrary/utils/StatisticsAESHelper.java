/*
 * Encrypts or decrypts files in place through StatisticsAESUtil, either a single file or a whole
 * directory tree walked recursively. The name decides a file's state: a name containing "AES"
 * counts as encrypted, any other as plain. Below the starting path, any directory whose
 * lower-cased name contains "firmware" is skipped. Encryption deletes the plain source after the
 * call. Decryption deletes the encrypted source only when decryptFile returns non-null.
 */
package com.zentalia.statisticslibrary.utils;

import java.io.File;

public class StatisticsAESHelper {
    /**
     * The same key is used for encryption and for decryption.
     */
    private static final String secretKey = "YOUR_AES_KEY_16B";
    private static final String aesSuffix = "AES";

    /**
     * Any file whose name contains "AES" counts as already encrypted and is skipped. Output goes
     * beside the file, its name prefixed with "AES". Example: "/logs/a.txt" is written to
     * "/logs/AESa.txt".
     */
    public void encryptPath(String path){
        File inpIf = new File(path);

        if(inpIf.isFile()){
            if(inpIf.getName().contains(aesSuffix)){
             return;
            }
           String outputDic = inpIf.getParent()+File.separator+aesSuffix;
            StatisticsAESUtil.encryptFile(inpIf,inpIf.getName(),outputDic,secretKey);
            inpIf.delete();
        } else {
            // listFiles returns null for a path that is not a directory or cannot be read, so a
            // missing path does nothing.
            File[] files = inpIf.listFiles();
            int leng = files == null ? 0 : files.length;
            for(int i=0;i<leng;i++){
                File file = files[i];
                if(file == null){
                    continue;
                }
                if(!file.isFile()){
                    //仅仅加密非文件夹 加密结束后直接删除源文件
                    if(file.getName().toLowerCase().contains("firmware")){
                        continue;
                    }
                    encryptPath(file.getAbsolutePath());
                    continue;
                }
                // Files already marked by name are left alone, so running encryptPath again does
                // not encrypt twice.
                if(!file.getName().contains(aesSuffix)){
                    String outputDic = file.getParent()+File.separator+aesSuffix;
                    StatisticsAESUtil.encryptFile(file,file.getName(),outputDic,secretKey);
                    file.delete();
                }
            }
        }
    }

    public void decryptPath(String path){
        File inpIf = new File(path);
        if(inpIf.isFile()){
            // The output name drops every occurrence of "AES": "AESa.txt" becomes "a.txt" and
            // "AESdataAES.log" becomes "data.log". Output goes in the file's own directory.
            String outputDic = inpIf.getParent()+File.separator;
            // A file with no "AES" in its name is treated as plain and is left untouched.
            if(!inpIf.getName().contains(aesSuffix)){
                return;
            }
            // The source is deleted once decryptFile has written its output; a failed one keeps it.
            if (StatisticsAESUtil.decryptFile(inpIf,inpIf.getName().replace(aesSuffix,""),outputDic,secretKey) != null) {
                inpIf.delete();
            }
        } else {
            File[] files = inpIf.listFiles();
            int leng = files == null ? 0 : files.length;
            for(int i=0;i<leng;i++){
                File file = files[i];
                if(file == null){
                    continue;
                }
                if(!file.isFile()){
                    if(file.getName().toLowerCase().contains("firmware")){
                        continue;
                    }
                    // The subdirectory is walked with the same rules, so the walk descends through
                    // the whole tree apart from the firmware folders.
                    decryptPath(file.getAbsolutePath());
                    continue;
                }
                if(file.getName().contains(aesSuffix)){
                    String outputDic = file.getParent()+File.separator;
                    if (StatisticsAESUtil.decryptFile(file,file.getName().replace(aesSuffix,""),outputDic,secretKey) != null) {
                        file.delete();
                    }
                }
            }
        }
    }
}
