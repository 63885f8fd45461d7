package com.altenia.server;

import com.altenia.MF2IMG;

import java.io.File;

public class ServerConversionMF
{
    protected static ServerConversionMF sm_pInstance;

    public static ServerConversionMF GetInstance()
    {
        if (sm_pInstance == null)
            sm_pInstance = new ServerConversionMF();

        return sm_pInstance;
    }

    /**
     * Converts the metafile into the picture pathToDestFile names, a PNG, in that file's folder.
     * Returns its path, or "" on failure.
     */
    public String           convertMetaFile(String pathToFile, String pathToDestFile, float extendedWi, float extendedHi)
    {
        File destFolder = new File(pathToDestFile).getParentFile();
        return MF2IMG.doConvertMF2IMG(destFolder, pathToFile, pathToDestFile, true);
    }
}
