/*
 * Small file helpers built on java.io: write a string to a path, read a file back as a string or
 * as bytes, check that a path exists, and move a file by copying its bytes and then deleting the
 * source. Most failures are logged and reported as null or false, or are dropped. readFileToBytes
 * is different, because it declares IOException and lets read errors through.
 */
package com.misarel.hei.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String SEPARATOR = File.separator;

    /**
     * 把字符串写入到缓存文件
     * @param content
     */
    public static void writeFilesToCache(String content,String filePath){
        File file = new File(filePath);
        try{
            // Parent folders are made only when the file itself is missing; if they cannot be
            // made, opening the stream below throws an IOException that the catch logs.
            if (!file.exists()){
                File parentDir=new File(file.getParent());
                if (!parentDir.exists()){
                    parentDir.mkdirs();
                }
                file.createNewFile();
            }
            // Append is false, so the old content is replaced rather than extended, and the bytes
            // use the platform default charset.
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(content.getBytes());
            }
        }catch (IOException e){
            HeLog.e(TAG," 读写异常 "+e.getMessage(),e);
        }
    }
    /**
     * 从缓存文件读取字符串
     */

    public static String readFilesFromCache(String filePath){
        // Stays null when the file is missing or cannot be read, and that null is what the caller
        // receives.
        String content=null;
        File file = new File(filePath);
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count = 0;
            byte[] buffer = new byte[1024];
            while ((count=fis.read(buffer) )!= -1) {
                baos.write(buffer,0,count);
            }
            // Decoded with the platform default charset, the same one writeFilesToCache uses when
            // it writes.
            content = baos.toString();
            baos.close();

        }catch (FileNotFoundException e){
            HeLog.e(TAG," 文件不存在 "+e.getMessage(),e);
        }catch (IOException e){
            HeLog.e(TAG," 读写异常 "+e.getMessage(),e);
        }
        return content;
    }
    /**
     * read file
     */
    public static byte[] readFileToBytes(File file) throws IOException{ if(!file.exists()){
        HeLog.d("readFileToBytes  文件不存在");
        // A missing file gives null instead of an exception, so callers must handle both null and
        // IOException.
        return null;
    }
        // The buffer is sized to the whole file, so the entire file is held in memory and filled
        // by one read call.
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null; try {       ios = new FileInputStream(file);
        // read returns -1 only at end of stream; an empty file gives a zero-length buffer, read
        // returns 0, and the result is an empty array.
        if(ios.read(buffer) == -1){
            throw new IOException(
                    "EOF reached while trying to read the whole file");
        }
        } finally {
            try {
                if(ios != null) {
                    ios.close();
                } } catch(IOException e){ }
        }
        return buffer; }
    /**
     * Returns true only when the path exists; a null path makes the File constructor throw, and
     * the catch turns that into false.
     */
    public static boolean cacheIsExists(String key){
        try{
            File file = new File(key);
            boolean exists = file.exists();
            if (!exists){
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    public static boolean moveFile(String path,String newPath){
        File source = new File(path);
        File target = new File(newPath);
        if (!source.exists()) {
            HeLog.d("源文件不存在: " + path);
            return false;
        }
        File targetDir = target.getParentFile();
        // A path with no parent, such as "a.txt", skips folder creation.
        if (targetDir!=null && !targetDir.exists()&&!targetDir.mkdirs()){
            HeLog.d("无法创建目标目录: " + targetDir.getAbsolutePath());
            return false;
        }
        // Copies and then deletes instead of renaming; if the delete fails, the copy stays at
        // newPath but false is still returned.
        if (copyFile(source,target)){
            if (source.delete()){
                HeLog.d("文件移动成功: " + newPath);
                return true;
            }else{
                HeLog.d("文件复制后无法删除源文件: " + path);
            }
        }
        return false;
    }

    private static boolean copyFile(File source, File target) {
        // The output stream is not in append mode, so an existing target is overwritten.
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(target)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            HeLog.d("文件复制失败: " + e.getMessage());
            return false;
        }
    }

}
