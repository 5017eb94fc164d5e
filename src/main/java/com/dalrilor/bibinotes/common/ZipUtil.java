/*
 * Packs files or folders into zip archives and extracts archives into a directory, all through
 * java.util.zip. ZipFolder and its recursive helper ZipFiles keep the top folder's name in every
 * entry and add entries for empty directories. zip and zipFileOrDirectory store entries relative
 * to the source folder and skip empty directories. unzip routes every entry path through
 * resolveEntry, which rejects names that resolve outside the destination.
 */
package com.dalrilor.bibinotes.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Entry names are built relative to the folder's parent, so folderPath /data/notes holding
     * a.txt gives the entry notes/a.txt. finish runs only on success, while close always runs.
     */
    public static void ZipFolder(String folderPath, String zipFilePath) throws Exception
    {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream( zipFilePath ) );
        File file = new File( folderPath );

        DebugUtil.showInfo( "ZipFolder", " ---- >  " + file.getParent() + " == = " + file.getAbsolutePath() );

        try {
            ZipFiles( file.getParent()+ File.separator, file.getName(), outZip );

            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    private static void ZipFiles( String folderString, String fileString, ZipOutputStream zipOutputSteam )
            throws Exception
    {
        DebugUtil.showInfo( "ZipFiles", "folderString:" + folderString + "\nfileString:" + fileString + "\n==========================" );
        // A null stream makes the call a silent no-op.
        if ( zipOutputSteam == null )
            return;

        File file = new File( folderString + fileString );

        // The source stream closes in finally before closeEntry, so a read failure still releases
        // the file handle.
        if ( file.isFile() )
        {
            ZipEntry zipEntry = new ZipEntry( fileString );
            FileInputStream inputStream = new FileInputStream( file );
            zipOutputSteam.putNextEntry( zipEntry );

            int len;
            byte[] buffer = new byte[4096];

            try {
                while ( ( len = inputStream.read( buffer ) ) != -1 )
                {
                    zipOutputSteam.write( buffer, 0, len );
                }
            } finally {
                inputStream.close();
            }

            zipOutputSteam.closeEntry();
        }
        else
        {
            String fileList[] = file.list();
            // list returns null when the path does not exist or cannot be read, so that case fails
            // with an IOException instead of silently writing nothing.
            if ( fileList == null )
                throw new IOException( "Cannot list " + file.getAbsolutePath() );
            if ( fileList.length <= 0 )
            {
                // Empty folders get an entry ending in a separator so they survive extraction.
                // This entry uses File.separator, while child paths below use "/".
                ZipEntry zipEntry = new ZipEntry( fileString + File.separator );
                zipOutputSteam.putNextEntry( zipEntry );
                zipOutputSteam.closeEntry();
            }

            for ( int i = 0; i < fileList.length; i++ )
            {
                ZipFiles( folderString, fileString + "/" + fileList[i], zipOutputSteam );
            }
        }
    }

    /**
     * A single file is stored under its own name. For a folder only its children are added, so
     * /data/notes holding img/p.png gives the entry img/p.png with no notes/ prefix. Errors are
     * logged and rethrown, and the close in finally always runs.
     */
    public static void zip(String srcPathName, String zipPath) throws IOException {
        ZipOutputStream zipOutputStream = null;
        try {
            File zipFile = new File(zipPath);
            File resourcesFile = new File(srcPathName);
            zipOutputStream= new ZipOutputStream(new FileOutputStream(zipFile));
            if (resourcesFile.isFile()) {
                zipFileOrDirectory(zipOutputStream, resourcesFile, "");
            } else {
                File[] fileList = resourcesFile.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    zipFileOrDirectory(zipOutputStream, fileList[i], "");
                }
            }
        }catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        } finally {
            if(zipOutputStream != null){
                try {
                    zipOutputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    private static void zipFileOrDirectory(ZipOutputStream zout, File fileToZip,String relParentPath) throws IOException {
        FileInputStream in = null;
        try {
            // Files are copied in 4 KB chunks, and directories recurse with their own name
            // appended to relParentPath. A directory that holds no files produces no entry.
            if (!fileToZip.isDirectory()) {
                byte[] buffer = new byte[4096];
                int bytes_read;
                in =new FileInputStream(fileToZip);
                ZipEntry ze = new ZipEntry(relParentPath + fileToZip.getName());
                zout.putNextEntry(ze);
                while ((bytes_read = in.read(buffer)) != -1) {
                    zout.write(buffer, 0, bytes_read);
                }
                zout.closeEntry();
            } else {
                File[] fileList = fileToZip.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    zipFileOrDirectory(zout, fileList[i], relParentPath + fileToZip.getName() + "/");
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        } finally {
            // Only the file branch opens an input, so for directories in stays null and nothing is
            // closed.
            if(in != null){
                try {
                    in.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonicalises both paths, so ".." segments and links are resolved before the check. With
     * unzipPath /data/out, sub/a.txt is accepted, while ../a.txt resolves to /data/a.txt and is
     * rejected. Appending the separator to the prefix also rejects a sibling path such as
     * /data/outer/a.txt.
     */
    private static File resolveEntry(String unzipPath, String name) throws IOException {
        String basePath = new File(unzipPath).getCanonicalPath();
        File target = new File(unzipPath + File.separator + name);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("压缩条目路径无效：" + name);
        }
        return target;
    }

    /**
     * Creates the destination, then handles each entry in archive order. Any IOException,
     * including a rejected entry path, stops the whole extraction and is rethrown wrapped with its
     * message.
     */
    public static void unzip(String zipPath, String unzipPath) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration zipEntryEnumeration = zipFile.entries();
            String szName = "";
            new File(unzipPath).mkdirs();
            ZipEntry zipEntry = null;
            while (zipEntryEnumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) zipEntryEnumeration.nextElement();
                szName = zipEntry.getName();
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    if (zipEntry.isDirectory()) {
                        szName = zipEntry.getName();
                        // Drops the trailing separator that marks a directory entry before the
                        // folder is created.
                        szName = szName.substring(0, szName.length() - 1);
                        resolveEntry(unzipPath, szName).mkdirs();
                    } else {
                        File file = resolveEntry(unzipPath, zipEntry.getName());
                        // Parent folders are created whether the name uses backslash or slash, and
                        // each parent path is also checked by resolveEntry.
                        int position = szName.lastIndexOf("\\");
                        if (position != -1) {
                            resolveEntry(unzipPath, szName.substring(0, position)).mkdirs();
                        }
                        position = szName.lastIndexOf("/");
                        if (position != -1) {
                            resolveEntry(unzipPath, szName.substring(0, position)).mkdirs();
                        }
                        inputStream = zipFile.getInputStream(zipEntry);
                        fileOutputStream =new FileOutputStream(file);
                        byte[] bytes= new byte[1024];
                        int count = 0;
                        while ((count = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, count);
                        }
                        fileOutputStream.flush();
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    throw new IOException("解压失败："+ioException.toString());
                } finally {
                    // Each entry's streams are closed before the next entry or the rethrow, and
                    // any error from close is ignored.
                    if (inputStream != null) {
                        try{
                            inputStream.close();
                        }catch(IOException ioException){
                        }
                    }
                    if (fileOutputStream != null) {
                        try{
                            fileOutputStream.close();
                        }catch(IOException ioException){
                        }
                    }
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // Exceptions from the inner loop are already wrapped, so a failed entry reaches the
            // caller wrapped twice.
            throw new IOException("解压失败："+ioException.toString());
        } finally {
            if (zipFile != null) {
                try{
                    zipFile.close();
                }catch(IOException ioException ){
                }
            }
        }
    }

}
