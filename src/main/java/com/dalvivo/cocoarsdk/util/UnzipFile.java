/*
 * Extracts the file entries of a ZIP archive into a target directory, copying each entry byte by
 * byte through a buffered stream. Directory entries are skipped and parent folders are created on
 * demand, and entries whose resolved path lies outside the target directory are ignored. Another
 * thread can call cancel to stop extraction between bytes; failures to open or read the archive
 * set errorCode and return false.
 */
package com.dalvivo.cocoarsdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFile {

    /**
     * Set to 5006 on either failure path; a cancelled run or a successful run leaves the previous
     * value.
     */
    public int errorCode;
    /**
     * Volatile so that a cancel from another thread is seen by the copy loop; it is never reset,
     * so an instance stays cancelled.
     */
    private volatile boolean isCancel;

    /**
     * 解压ZIP文件，将ZIP文件里的内容解压到targetDir目录下
     *
     * @param zipPath   待解压的ZIP文件路径
     * @param targetDir 解压到的目录
     */
    public boolean unzipFiles(String zipPath, String targetDir) {
        ZipInputStream inZip;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipPath));
        } catch (FileNotFoundException e) {
            errorCode = 5006;
            e.printStackTrace();
            return false;
        }
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inZip);

        ZipEntry zipEntry;
        FileOutputStream out = null;

        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // 目录条目跳过，写入文件时再创建所需目录
                    continue;
                }
                File file = new File(targetDir, zipEntry.getName());
                // 跳过指向解压目录之外的条目
                String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." segments and links, so an entry named like "../x"
                // falls outside targetDir and is skipped; the trailing separator stops a sibling
                // folder sharing the same prefix from passing.
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                }
                out = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);
                int b;
                // Reading stops at -1 because ZipInputStream signals the end of the current entry,
                // not the whole archive; the next getNextEntry moves on.
                while ((b = bufferedInputStream.read()) != -1) {
                    // The flag is checked before every byte, so cancelling leaves a partly written
                    // file and returns false without touching errorCode.
                    if (isCancel) {
                        out.close();
                        inZip.closeEntry();
                        return false;
                    }
                    bufferedOutputStream.write(b);
                }
                bufferedOutputStream.close();
                out.close();
            }
        } catch (IOException e) {
            errorCode = 5006;
            e.printStackTrace();
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when every entry has been read without cancellation or I/O error.
        return true;
    }

    public void cancel() {
        this.isCancel = true;
    }
}
