/*
 * Bridges a native VSD-to-HTML converter and Java helpers: the two native methods start and cancel
 * a conversion, and the static Java methods create unique temp output folders, hand metafiles to a
 * converter singleton, measure text with Android's Paint and write to Logcat. Text measuring needs
 * calls in order: calculateTextSize stores a bounds rectangle in a shared static field, and the
 * width and height getters read whatever the latest call left there. The static initializer loads
 * the nativelib library when the class is initialized.
 */
package a;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.altenia.server.ServerConversionMF;
import com.nektony.vsdviewer.Managers.FileSystemManager;

import java.io.File;

public class NativeLib
{
    /**
     * Bounds from the latest calculateTextSize call; it is null until the first call, which makes
     * both getters return 0.
     */
    protected static Rect sm_pCalculatedTextSize;
    
    public static native String     cancelConversion();
    public static native String     convertVSDtoHTML(String pathToFile, String pathToDestDir, boolean determineExtendedPageSize);
    /**
     * Returns a path for filename inside a new subfolder of pathToDirectory that did not exist
     * before, so repeated calls with the same filename get distinct paths.
     */
    public static String            createAvailableToUsePath(String pathToDirectory, String filename)
    {
        File directory = createEmptyDirectoryInFolder(pathToDirectory);
        return new File(directory, filename).getAbsolutePath();
    }
    /**
     * The result is written as image.png in a fresh temp subfolder of pathToDestDir; the
     * destination comes first here, unlike the parameter order of convertVSDtoHTML.
     */
    public static String            convertEMFtoPicture(String pathToDestDir, String pathToFile, float extendedWi, float extendedHi)
    {
        File file = createEmptyDirectoryInFolder(pathToDestDir);
        String pathToDestFile = new File(file, "image.png").getAbsolutePath();
        return ServerConversionMF.GetInstance().convertMetaFile(pathToFile, pathToDestFile, extendedWi, extendedHi);
    }
    
    protected static File createEmptyDirectoryInFolder(String pathToFolder)
    {
        File directory = null;
        do
        {
            // Names look like temp123456789 from System.nanoTime(); the loop retries with a later
            // time until the name is unused.
            directory = new File(pathToFolder, "temp" + Long.toString(System.nanoTime()));
        } 
        while(directory.exists());
        
        directory.mkdir();
        return directory;
    }
    public static boolean calculateTextSize(String text, String fontName, boolean bold, boolean italic, float defaultSize, boolean useUppercase) 
    {
        if (useUppercase)
            text = text.toUpperCase();

        // Bold and italic together map to BOLD_ITALIC.
        int style = Typeface.NORMAL;
        if (bold) 
        {
            if (italic)
                style = Typeface.BOLD_ITALIC;
            else
                style = Typeface.BOLD;
        }
        else if (italic)
            style = Typeface.ITALIC;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTypeface(Typeface.create(fontName, style));
        paint.setTextSize(defaultSize);
        
        Rect bounds = new Rect();
        // getTextBounds measures the glyphs' ink bounds, not the advance width, so the stored
        // width can differ from the space the text takes in a line.
        paint.getTextBounds(text, 0, text.length(), bounds);
        sm_pCalculatedTextSize = bounds;
        
        return true;
    }
    public static float getCalculatedTextSizeWidth()
    {
        if (sm_pCalculatedTextSize != null)
            return sm_pCalculatedTextSize.width();
        return 0;
    }
    public static float getCalculatedTextSizeHeight()
    {
        if (sm_pCalculatedTextSize != null)
            return sm_pCalculatedTextSize.height();
        return 0;
    }
    public static String       getUnicodeDataDirectoryPath()
    {
        return FileSystemManager.GetInstance().GetUnicodeDataDirecoryPath();
    }
    public static void writeToJavaLog(String text)
    {
        Log.v("nativelib", text);
    }
    
    static 
    {
        System.loadLibrary("nativelib");
    }
}
