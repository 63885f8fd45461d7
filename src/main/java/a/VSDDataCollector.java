/*
 * Holds static state for the current conversion: convert records the paths and ticket, runs the
 * blocking native conversion and deletes the temp folder if the run was canceled. During a run,
 * createEmptyDocumentData must come first; addPage, addLayer and addShapeData then fill that
 * document's pages from UTF-8 byte arrays, and they do nothing without it or for a page index
 * getPage does not resolve. Failed metafile conversions are counted, and progress is forwarded by
 * ticket to VSDDataConverter.
 */
package a;

import com.nektony.vsdviewer.Managers.FileSystemManager;
import com.nektony.vsdviewer.Model.VSDData.LayerInfo;
import com.nektony.vsdviewer.Model.VSDData.PageInfo;
import com.nektony.vsdviewer.Model.VSDData.ShapeDataInfo;
import com.nektony.vsdviewer.Model.VSDDocumentData;

import java.io.File;

public class VSDDataCollector
{
    protected static String sm_sTicket;
    protected static String sm_sPathToVSD;
    protected static String sm_sPathToTempDirectory;
    protected static Boolean sm_bIsInProgress = false;
    protected static Boolean sm_bIsCanceled = false;
    
    /**
     * Failure counters, reset by clearData and copied into the document data when
     * createEmptyDocumentData runs.
     */
    protected static int sm_nEMFFailedConversionsCount;
    protected static int sm_nWMFFailedConversionsCount;
    
    protected static VSDDocumentData sm_pDocumentData;

    public static void          addEMFConversionError()
    {
        ++sm_nEMFFailedConversionsCount;
    }
    public static void addLayer(int inPageIndex, byte[] inName, boolean invisible, int inPriority, boolean noPrinting)
    {
        VSDDocumentData documentData = sm_pDocumentData;
        if (documentData == null)
            return;
        
        PageInfo info = documentData.getPage(inPageIndex);
        if (info == null)
            return;
        
        try
        {
            // Any exception here only prints a stack trace, and the layer is skipped.
            String name = new String(inName, "UTF-8");
            info.addLayer(new LayerInfo(name, invisible, inPriority, noPrinting));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void addPage(int inPageIndex, byte[] inName, byte[] inId, double inWidth, double inHeight, int inMeasureUnit)
    {
        VSDDocumentData documentData = sm_pDocumentData;
        if (documentData == null)
            return;

        PageInfo info = documentData.getPage(inPageIndex);
        if (info == null)
            return;
        
        try
        {
            String name = new String(inName, "UTF-8");
            String id = new String(inId, "UTF-8");
            info.init(name, id, inWidth, inHeight, inMeasureUnit);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void addShapeData(int inPageIndex, long shapeid, byte[] inName)
    {
        VSDDocumentData documentData = sm_pDocumentData;
        if (documentData == null)
            return;

        PageInfo info = documentData.getPage(inPageIndex);
        if (info == null)
            return;

        try
        {
            String data = new String(inName, "UTF-8");
            info.addShapeData(new ShapeDataInfo(shapeid, data));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void addWMFConversionError()
    {
        ++sm_nWMFFailedConversionsCount;
    }
    /**
     * Does nothing unless convert is running. clearData sets in-progress to false, and the
     * canceled flag stays true, so convert then deletes the temp folder and
     * getCurrentConvertedDocumentData returns null.
     */
    public static void cancelConversion()
    {
        if (isInProgress() == false)
            return;

        clearData();
        sm_bIsCanceled = true;
        NativeLib.cancelConversion();
    }
    public static void          clearData()
    {
        sm_sPathToVSD = null;
        sm_sPathToTempDirectory = null;
        sm_bIsInProgress = false;
        // clearData leaves the collector canceled; only convert sets the flag back to false.
        sm_bIsCanceled = true;
        sm_sTicket = null;
        sm_pDocumentData = null;

        sm_nEMFFailedConversionsCount = 0;
        sm_nWMFFailedConversionsCount = 0;
    }
    public static void          convert(String ticket, String pathToVSD, String pathToTemp, Boolean withExtendedArea)
    {
        clearData();

        sm_bIsCanceled = false;
        sm_sPathToVSD = pathToVSD;
        sm_sPathToTempDirectory = pathToTemp;
        sm_sTicket = ticket;
        
        sm_bIsInProgress = true;
        // Blocks until the native call returns; in-progress is true only during this call, which
        // is the window in which cancelConversion acts.
        NativeLib.convertVSDtoHTML(pathToVSD, pathToTemp, withExtendedArea);
        sm_bIsInProgress = false;

        if (sm_bIsCanceled)
        {
            File tempFolder = new File(pathToTemp);
            FileSystemManager.GetInstance().DeleteRecursive(tempFolder, true);
        }
    }
    public static void createEmptyDocumentData(int inPageCount)
    {
        // The counters are passed as int values, so failures counted after this call do not reach
        // this document data.
        sm_pDocumentData = new VSDDocumentData(sm_sPathToVSD, sm_sPathToTempDirectory, inPageCount, sm_nEMFFailedConversionsCount, sm_nWMFFailedConversionsCount);
    }
    public static String        getConversionTicket()
    {
        return sm_sTicket;
    }
    public static VSDDocumentData getCurrentConvertedDocumentData()
    {
        // Returns null while a conversion runs, after a canceled one, and after clearData alone.
        if (isInProgress() || sm_bIsCanceled)
            return null;
        
        return sm_pDocumentData;
    }
    public static Boolean       isInProgress()
    {
        return sm_bIsInProgress;
    }
    /**
     * Progress is dropped when no ticket is set, as before convert or after clearData.
     */
    public static void          notifyConversionProgress(int inPageIndex, double inPercentage)
    {
        if (sm_sTicket != null)
            VSDDataConverter.GetInstance().notifyConversionProgress(sm_sTicket, inPageIndex, inPercentage);
    }
}
