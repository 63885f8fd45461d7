package com.nektony.vsdviewer.Managers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Folders of the conversions. They live under java.io.tmpdir, which Android sets to the app's
 * cache folder.
 */
public class FileSystemManager
{
    protected static FileSystemManager sm_pInstance;

    public static FileSystemManager GetInstance()
    {
        if (sm_pInstance == null)
            sm_pInstance = new FileSystemManager();

        return sm_pInstance;
    }

    /**
     * A new, empty folder for the HTML of one conversion.
     */
    public File             GenerateDirForHTMLOutput()
    {
        try
        {
            return Files.createTempDirectory("html").toFile();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deletes everything inside a_pFile, and a_pFile itself when a_bDeleteSelf is true.
     */
    public void             DeleteRecursive(File a_pFile, boolean a_bDeleteSelf)
    {
        File[] children = a_pFile.listFiles();
        if (children != null)
        {
            for (File child : children)
                DeleteRecursive(child, true);
        }
        if (a_bDeleteSelf)
            a_pFile.delete();
    }

    /**
     * The folder that holds the converter's Unicode data.
     */
    public String           GetUnicodeDataDirecoryPath()
    {
        File directory = new File(System.getProperty("java.io.tmpdir"), "unicode");
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
