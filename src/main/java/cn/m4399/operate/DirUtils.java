/*
 * Wraps java.io.File calls so each helper answers with a boolean, or with "" for reads, instead of
 * throwing. createFile makes missing parent directories, and writeText relies on it before
 * overwriting. Failures while creating or writing a file are logged through Logger.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Directory and file helpers for the SDK's sandbox (crash files, upgrade downloads).
 */
public final class DirUtils {
    private DirUtils() {
    }

    /** Makes parent/names[0]/names[1]/... as directories; true when the last one exists. */
    public static boolean mkdirs(File parent, String[] names) {
        // Joins the names one level at a time, so {"a","b"} under /x gives /x/a/b; with no names,
        // the parent itself is checked and created.
        File dir = parent;
        for (String name : names) {
            dir = new File(dir, name);
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    /** True when path is (now) a directory. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureFile(File file) { return createFile(file.getAbsolutePath()); }

    public static boolean createDir(String path) { return ensureDir(path); }

    /** Makes the file (and its parents) when missing; true when it exists afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        // A bare file name has no parent and is created relative to the working directory; a
        // parent that exists as a plain file makes mkdirs fail, giving false.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile returns false when the file appeared in the meantime, so isFile
            // decides; a directory at the path gives false.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            Logger.logError("cannot create %s: %s", path, e);
            return false;
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Lets other apps (the package installer) read the file or directory. */
    public static boolean makeAccessible(String path) {
        File file = new File(path);
        // Readable by everyone because ownerOnly is false; a directory also needs execute so that
        // others can enter it.
        return file.setReadable(true, false) && (!file.isDirectory() || file.setExecutable(true, false));
    }

    /** The file's text (UTF-8), or "" when it cannot be read. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // Reads until the buffer, sized from the length seen before opening, is full or the
            // stream ends. If the file shrank, only the bytes read are decoded; if it grew, the
            // extra bytes are ignored.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeText(String path, String text) {
        if (!createFile(path)) {
            return false;
        }
        // false means the old content is replaced, not appended to.
        try (OutputStream out = new FileOutputStream(path, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.logError("cannot write %s: %s", path, e);
            return false;
        }
    }
}
