/*
 * Runs a full conversion of one drawing under Robolectric and prints everything the listener
 * receives. The test queues the drawing with VSDDataConverter and keeps this object as the
 * listener. It then pumps the main looper until one of the completion or failure callbacks sets
 * m_bDone, or until 60 seconds pass. On completion it prints each page's fields, layers and shape
 * data, then the metafile failure counts, then the tree of files in the output folder.
 */
import static org.robolectric.Shadows.shadowOf;

import a.VSDDataConverter;

import android.os.Looper;

import com.nektony.vsdviewer.Model.VSDData.LayerInfo;
import com.nektony.vsdviewer.Model.VSDData.PageInfo;
import com.nektony.vsdviewer.Model.VSDData.ShapeDataInfo;
import com.nektony.vsdviewer.Model.VSDDocumentData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Converts the drawing named by -Ddrawing as the app's screens do, and prints what the listener
 * hears: mvn -q test -Dtest=ConvertExample -Ddrawing=stubs/sample.vsd.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertExample implements VSDDataConverter.Listener
{
    private boolean m_bDone;

    @Test
    public void convert() throws InterruptedException
    {
        // The -Ddrawing property replaces the default sample, and a relative name is resolved
        // against the current working folder.
        String drawing = new File(System.getProperty("drawing", "stubs/sample.vsd.txt")).getAbsolutePath();
        String ticket = VSDDataConverter.GetInstance().addToConversion(drawing, this, false);
        System.out.println("ticket: " + ticket);
        // A null ticket means nothing was queued, for example for a null path or a missing file,
        // so no callback will arrive and waiting would only run out the clock.
        if (ticket == null)
            return;

        // The listener's callbacks come through the main looper, which Robolectric runs only when
        // it is idled here. Each pass therefore drains the looper, then sleeps 10 ms so the
        // conversion can make progress, for at most 60 seconds.
        long deadline = System.currentTimeMillis() + 60000;
        while ((m_bDone == false) && (System.currentTimeMillis() < deadline))
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onConversionProgress(int inPageIndex, double inPercentage)
    {
        System.out.println("progress: page " + inPageIndex + ", " + inPercentage + "%");
    }

    @Override
    public void onConversionFailed()
    {
        System.out.println("the conversion failed");
        // Failure also ends the wait loop, so a failed conversion returns at once instead of
        // waiting out the deadline.
        m_bDone = true;
    }

    @Override
    public void onConversionComplete(VSDDocumentData docData)
    {
        for (PageInfo page : docData.m_arrPages)
        {
            System.out.println("page " + page.m_sName + " (" + page.m_sId + "): " + page.m_dWidth + " x " + page.m_dHeight + ", unit " + page.m_nMeasureUnit);
            for (LayerInfo layer : page.m_arrLayers)
                System.out.println("  layer " + layer.m_sName + ", priority " + layer.m_nPriority + ", invisible " + layer.m_bInvisible + ", no printing " + layer.m_bNoPrinting);
            for (ShapeDataInfo shapeData : page.m_arrShapeData)
                System.out.println("  shape " + shapeData.m_nShapeId + ": " + shapeData.m_sData);
        }
        System.out.println("EMF failures: " + docData.m_nEMFFailedConversionsCount + ", WMF failures: " + docData.m_nWMFFailedConversionsCount);
        // Prints the output tree with two more spaces of indent for each level of folder.
        printFiles(new File(docData.m_sPathToTempDirectory), "");
        m_bDone = true;
    }

    private void printFiles(File folder, String indent)
    {
        for (File file : folder.listFiles())
        {
            System.out.println(indent + file.getName());
            if (file.isDirectory())
                printFiles(file, indent + "  ");
        }
    }
}
