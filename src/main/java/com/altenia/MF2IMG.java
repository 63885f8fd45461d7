/*
 * Turns a metafile into an image path: names ending in .emf, in any letter case, are not converted
 * and are only counted as EMF failures, while other files go through wmf2svg to image.svg in the
 * destination folder and then, depending on a_isGotoPNG, to a PNG through SVG2IMG. Failures return
 * an empty string instead of throwing.
 */
package com.altenia;

import a.VSDDataCollector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.arnx.wmf2svg.Main;

public class MF2IMG
{
    public static String doConvertMF2IMG(File a_pDestFolder, String a_sSourceMFFileName, String a_sDestPNGFileName, boolean a_isGotoPNG)
    {
        MF2IMG converter = new MF2IMG();
        try
        {
            if (a_sSourceMFFileName.toLowerCase().endsWith(".emf") == true)
                return converter.doConvertEMF2IMG();
            return converter.doConvertWMF2IMG(a_pDestFolder, a_sSourceMFFileName, a_sDestPNGFileName, a_isGotoPNG);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return "";
    }
    
    public String           doConvertEMF2IMG()
    {
        VSDDataCollector.addEMFConversionError();
        return "";
    }
    
    public String           doConvertWMF2IMG(File a_pDestFolder, String a_sSourceMFFileName, String a_sDestPNGFileName, boolean a_isGotoPNG)
    {
        try
        {
            // The output is always named image.svg, so a later conversion into the same folder
            // overwrites it.
            File svgFile = new File(a_pDestFolder, "image.svg");
            String pathToSVG = svgFile.getAbsolutePath();

            String argv[] = new String[] {a_sSourceMFFileName, pathToSVG};
            Main.main(argv);
            
            if (svgFile.exists() == true)
            {
                // With a_isGotoPNG false, an SVG that passes the viewport step is returned as is;
                // otherwise a PNG is tried, and if that fails the SVG path is still returned
                // unless a PNG was required.
                boolean isInjectedViewPort = SVG2IMG.MakeSureThatSVGHasViewport(svgFile);
                if ((isInjectedViewPort == true) && (a_isGotoPNG == false))
                    return pathToSVG;
                
                if (SVG2IMG.doSVG2PNGConvert(pathToSVG, a_sDestPNGFileName) == true)
                    return a_sDestPNGFileName;
                
                if (a_isGotoPNG == true)
                    return "";
                return pathToSVG;
            }
            
            // Only a missing SVG is counted as a WMF failure; an exception skips the count.
            VSDDataCollector.addWMFConversionError();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces any image.png in the folder with a one-pixel PNG and returns its path, or an empty
     * string on error.
     */
    protected String generateEmptyImageInDirectory(File a_pDestFolder)
    {
        Bitmap bitmap;
        try
        {
            File png = new File(a_pDestFolder, "image.png");
            if (png.exists() == true)
                png.delete();
            
            // One transparent pixel. PNG is lossless, so the quality of 100 is ignored.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT);

            OutputStream os = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            
            os.flush();
            os.close();
            
            return png.getAbsolutePath();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return "";
    }
}
