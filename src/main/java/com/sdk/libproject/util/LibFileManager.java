/*
 * Static helpers for local files: initFileDir fills the shared sFileDir with a folder under
 * external storage, and the other methods create, move, rename, check and write files by path.
 * They share no state apart from sFileDir. modifyFileName depends on LibImageLoad to build its
 * target path.
 */
package com.sdk.libproject.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibFileManager {
    /**
     * SD卡存储文件夹
     */
    public static String sFileDir = "";

    /**
     * 初始化手机存储卡上的文件夹
     */
    public static void initFileDir() {
        // If storage is not mounted, sFileDir keeps its previous value, so callers must handle an
        // unset folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/laohulib/";
        }
    }

    /**
     * 创建file
     */
    public static boolean createNewFile(String path) {
        File file = new File(path);
        boolean flag = false;
        try {
            if (!file.exists()) {
                // The flag stays false both when the file already exists and when creation throws,
                // so false does not tell these apart.
                flag = file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 将文件移动到目标文件夹
     */
    public static boolean move(String from, String to) {
        File file = new File(from);
        File folder = new File(to);
        // The file keeps its own name inside the target folder, and renameTo reports failure by
        // returning false rather than throwing.
        return file.renameTo(new File(folder, file.getName()));
    }

    public static boolean move(File file, String to) {
        File folder = new File(to);
        return file.renameTo(new File(folder, file.getName()));
    }


    /**
     * 修改文件名字
     * @param from 文件的全路径名
     * @param to   新命名字
     */
    public static boolean modifyFileName(String from, String to) {
        File file = new File(from);
        // The new name is passed through LibImageLoad.getImagePath, so to is a name, not a full
        // path.
        String toPath = LibImageLoad.getImagePath(to);
        return file.renameTo(new File(toPath));
    }

    /**
     * 创建文件夹
     */
    public static void makeDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.getParentFile().exists()) {
                makeDirs(dir.getParent());
            }
            dir.mkdirs();
        }
    }

    /**
     * 将图片以JPEG格式保存到文件
     *
     * @param srcImg       原始图片
     * @param dstImgPath   目标图片存放的path
     */
    public static void bitmap2File(final Bitmap srcImg, final String dstImgPath) {
        if (null != srcImg) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dstImgPath);
                // Quality 100 is the highest JPEG setting; write errors are swallowed, so the
                // caller gets no signal of failure.
                srcImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
            } finally {
                if (null != out) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                    }
                }

            }
        }

    }

    /**
     * 判断本地文件是否存在且非空
     */
    public static boolean checkLocalFilePath(String path) {
        // File.length() returns 0 for a missing file too, so this one check rejects both missing
        // and empty files.
        if (!TextUtils.isEmpty(path) && 0 != new File(path).length()) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件是否已存在
     */
    public static boolean isExist(String path) {
        return new File(path).exists();
    }
}
