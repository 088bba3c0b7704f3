/*
 * Extracts a zip archive into a destination directory, applying a file name charset and, for
 * encrypted archives, a password. Zip4j validates the archive and creates the directory, then
 * extracts only if entriesStayInside confirms every entry resolves within it; any exception yields
 * false.
 */
package com.taldevio;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class zip4j{
    public static boolean Zip4j(String ZipFilePath,String DestDirPath,String password,String Charset){
        File file = new File(ZipFilePath);
        boolean result = false;
        try{
            ZipFile zipFile =new ZipFile(file);
            zipFile.setFileNameCharset(Charset);
            if(!zipFile.isValidZipFile()){
                result=false;
            }
            else{
                File destDir=new File(DestDirPath);
                if(!destDir.exists()){
                    destDir.mkdirs();
                }
                if(zipFile.isEncrypted()){
                    // A null password throws here and is caught, so the call returns false.
                    zipFile.setPassword(password.toCharArray());
                }
                if(entriesStayInside(zipFile,destDir)){
                    zipFile.extractAll(DestDirPath);
                    result=true;
                }

            }
        }
        catch (Exception e){
            // any failure while extracting is reported as false
        }
        return result;
    }

    private static boolean entriesStayInside(ZipFile zipFile,File destDir) throws Exception{
        File base=destDir.getCanonicalFile();
        String basePath=base.getPath();
        // The trailing separator keeps a sibling such as /out2 from matching base /out.
        String prefix=basePath.endsWith(File.separator)?basePath:basePath+File.separator;
        for(Object o:zipFile.getFileHeaders()){
            // Canonicalising resolves ".." segments, so entry "../x" under /out becomes /x and
            // fails the check below.
            String target=new File(base,((FileHeader)o).getFileName()).getCanonicalPath();
            if(!target.equals(basePath)&&!target.startsWith(prefix)){
                return false;
            }
        }
        return true;
    }


}
