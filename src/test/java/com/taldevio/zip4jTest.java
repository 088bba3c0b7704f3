/*
 * Tests a static zip4j.Zip4j(archive, destination, password, charset) call that extracts an
 * archive and returns whether it succeeded. Test archives are built in a JUnit temporary folder,
 * either with java.util.zip and a chosen entry-name charset or with zip4j encryption. Each test
 * checks the return value and then the files left on disk.
 */
package com.taldevio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class zip4jTest{
    @Rule public TemporaryFolder tmp=new TemporaryFolder();

    /**
     * Entry names are written in GBK, and each entry's content is its own name in UTF-8, so read
     * can match a file to its entry path.
     */
    private String zip(String... names) throws Exception{
        File f=tmp.newFile();
        try(ZipOutputStream out=new ZipOutputStream(new FileOutputStream(f),Charset.forName("GBK"))){
            for(String name:names){
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        return f.getPath();
    }

    private String read(String dir,String name) throws Exception{
        return new String(Files.readAllBytes(new File(dir,name).toPath()),"UTF-8");
    }

    @Test public void extractsPlainArchiveInCharsetIntoNewFolder() throws Exception{
        // Neither new nor out exists yet, so extraction must create the missing parent folders.
        String dest=tmp.getRoot()+"/new/out";
        assertTrue(zip4j.Zip4j(zip("a.txt","sub/\u4e2d\u6587.txt"),dest,null,"GBK"));
        assertEquals("a.txt",read(dest,"a.txt"));
        assertEquals("sub/\u4e2d\u6587.txt",read(dest,"sub/\u4e2d\u6587.txt"));
    }

    @Test public void extractsEncryptedArchiveOnlyWithItsPassword() throws Exception{
        File src=Files.write(tmp.newFile("secret.txt").toPath(),"hidden".getBytes("UTF-8")).toFile();
        String f=tmp.getRoot()+"/enc.zip";
        ZipParameters p=new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword("pw");
        new ZipFile(f).addFile(src,p);
        // The same destination serves the failing calls and the final one, so a refused password
        // must not block a later correct extraction.
        String dest=tmp.newFolder().getPath();
        assertFalse(zip4j.Zip4j(f,dest,"wrong","UTF-8"));
        assertFalse(zip4j.Zip4j(f,dest,null,"UTF-8"));
        assertTrue(zip4j.Zip4j(f,dest,"pw","UTF-8"));
        assertEquals("hidden",read(dest,"secret.txt"));
    }

    @Test public void refusesEntriesOutsideDestination() throws Exception{
        String dest=tmp.getRoot()+"/out";
        assertFalse(zip4j.Zip4j(zip("ok.txt","../evil.txt"),dest,null,"UTF-8"));
        // ../out2 resolves to a sibling whose path starts with .../out, so a plain string-prefix
        // check against dest would accept it.
        assertFalse(zip4j.Zip4j(zip("ok.txt","../out2/x"),dest,null,"UTF-8"));
        // ok.txt comes before the bad entry, so its absence shows the whole archive is refused
        // before anything is written.
        assertFalse(new File(dest,"ok.txt").exists());
        assertFalse(new File(tmp.getRoot(),"evil.txt").exists());
        assertFalse(new File(tmp.getRoot(),"out2").exists());
    }

    @Test public void refusesUnreadableInput() throws Exception{
        String dest=tmp.newFolder().getPath();
        assertFalse(zip4j.Zip4j(tmp.getRoot()+"/missing.zip",dest,null,"UTF-8"));
        // newFile leaves an empty file, which is not a valid archive.
        assertFalse(zip4j.Zip4j(tmp.newFile().getPath(),dest,null,"UTF-8"));
        assertFalse(zip4j.Zip4j(zip("a.txt"),dest,null,""));
    }
}
