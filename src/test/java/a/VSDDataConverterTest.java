/*
 * Tests the conversion queue in VSDDataConverter end to end under Robolectric. addToConversion
 * queues a drawing path with a listener and returns a ticket, or null when there is nothing to
 * convert. The listener's callbacks are delivered as the main looper is idled. Recorder stores
 * progress, completion and failure, and waitFor pumps the looper until one of them ends the run.
 * The tests cover a full two-page conversion, tickets that are unknown or already finished, files
 * that cannot be converted, and removal by ticket both while a conversion runs and while it waits
 * in the queue. GlobalPrefs' counter is checked to rise only on success.
 */
package a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nektony.vsdviewer.GlobalPrefs;
import com.nektony.vsdviewer.Model.VSDData.PageInfo;
import com.nektony.vsdviewer.Model.VSDDocumentData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VSDDataConverterTest
{
    /**
     * The path is absolute so that it can be compared directly with m_sPathToVSD in the converted
     * document.
     */
    static final String SAMPLE = new File("stubs/sample.vsd.txt").getAbsolutePath();

    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    /**
     * Listener that stores what it hears. A progress call is stored as "pageIndex:percentage", so
     * a whole run can be compared as one list.
     */
    static class Recorder implements VSDDataConverter.Listener
    {
        VSDDocumentData m_pDocData;
        boolean m_bFailed;
        List<String> m_arrProgress = new ArrayList<String>();

        public void onConversionComplete(VSDDocumentData docData)
        {
            m_pDocData = docData;
        }

        public void onConversionFailed()
        {
            m_bFailed = true;
        }

        public void onConversionProgress(int inPageIndex, double inPercentage)
        {
            m_arrProgress.add(inPageIndex + ":" + inPercentage);
        }
    }

    /**
     * Queues with the last argument false, requires a ticket, then waits until the run completes,
     * fails or times out.
     */
    static String convert(String path, Recorder recorder) throws InterruptedException
    {
        String ticket = VSDDataConverter.GetInstance().addToConversion(path, recorder, false);
        assertNotNull(ticket);
        waitFor(recorder);
        return ticket;
    }

    /**
     * Stops on completion, on failure or after 60 seconds. Callbacks arrive only when the main
     * looper is idled here, and the 10 ms sleep leaves time for the conversion work.
     */
    static void waitFor(Recorder recorder) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 60000;
        while ((recorder.m_pDocData == null) && (recorder.m_bFailed == false) && (System.currentTimeMillis() < deadline))
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void convertsDrawingAndReportsProgress() throws Exception
    {
        int count = GlobalPrefs.GetInstance().m_nConversionsCount;
        Recorder recorder = new Recorder();
        // The ticket must be digits, a colon, then one or more characters from 0-9 and a-v.
        assertTrue(convert(SAMPLE, recorder).matches("\\d+:[0-9a-v]+"));

        VSDDocumentData docData = recorder.m_pDocData;
        // With two pages, progress is reported once per page as (index + 1) / pages * 100: page 0
        // gives 50.0 and page 1 gives 100.0.
        assertEquals(Arrays.asList("0:50.0", "1:100.0"), recorder.m_arrProgress);
        assertEquals(SAMPLE, docData.m_sPathToVSD);
        // A sum of zero proves that neither the EMF nor the WMF failure count was raised.
        assertEquals(0, docData.m_nEMFFailedConversionsCount + docData.m_nWMFFailedConversionsCount);
        assertEquals(2, docData.m_arrPages.length);
        PageInfo page = docData.getPage(1);
        // Page 1 of the sample has width 11, height 8.5 and measure unit 1, and its accented name
        // must survive the conversion.
        assertEquals("Légende P2 11.0 8.5 1", page.m_sName + " " + page.m_sId + " " + page.m_dWidth + " " + page.m_dHeight + " " + page.m_nMeasureUnit);
        assertEquals("Notes", page.m_arrLayers.get(0).m_sName);
        assertEquals("Author: Ann", page.m_arrShapeData.get(0).m_sData);
        assertEquals(2, docData.getPage(0).m_arrShapeData.size());
        // Page 0's HTML is written as page0.html in the document's temp folder. The (?s) flag lets
        // .* cross line breaks, so the img tag pointing at an image.png may appear anywhere in the
        // file.
        String html = new String(Files.readAllBytes(new File(docData.m_sPathToTempDirectory, "page0.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.matches("(?s).*<img src=\".*image.png\">.*"));
        // One successful conversion raises the global counter by exactly one; the failure test
        // checks that failures leave it unchanged.
        assertEquals(count + 1, GlobalPrefs.GetInstance().m_nConversionsCount);
    }

    @Test
    public void progressForUnknownOrRemovedTicketIsDropped() throws Exception
    {
        Recorder recorder = new Recorder();
        String ticket = convert(SAMPLE, recorder);
        // After completion, progress sent for this ticket is dropped, as is progress for the
        // unknown ticket "0:0". Removing a null or unknown ticket does nothing, so only the two
        // entries from the real run remain.
        VSDDataConverter.GetInstance().notifyConversionProgress(ticket, 0, 1);
        VSDDataConverter.GetInstance().notifyConversionProgress("0:0", 0, 1);
        VSDDataConverter.GetInstance().removeFromConversionByTicket(null);
        VSDDataConverter.GetInstance().removeFromConversionByTicket("0:0");
        assertEquals(2, recorder.m_arrProgress.size());
    }

    @Test
    public void nullPathOrMissingFileQueuesNothing()
    {
        // A null path and a path to a missing file both return a null ticket, so no callback is
        // ever due.
        assertNull(VSDDataConverter.GetInstance().addToConversion(null, new Recorder(), false));
        assertNull(VSDDataConverter.GetInstance().addToConversion(new File(m_pFolder.getRoot(), "none.vsd").getPath(), new Recorder(), false));
    }

    @Test
    public void folderOrDrawingWithoutPagesFails() throws Exception
    {
        int count = GlobalPrefs.GetInstance().m_nConversionsCount;
        File noPages = m_pFolder.newFile("empty.vsd");
        // This file holds only a layer line and no page. Like the folder, it is queued with a
        // ticket but ends in onConversionFailed, and neither case raises the success counter.
        Files.write(noPages.toPath(), "layer|Walls|0|1|0\n".getBytes(StandardCharsets.UTF_8));
        for (File file : new File[] {m_pFolder.getRoot(), noPages})
        {
            Recorder recorder = new Recorder();
            convert(file.getPath(), recorder);
            assertTrue(recorder.m_bFailed);
        }
        assertEquals(count, GlobalPrefs.GetInstance().m_nConversionsCount);
    }

    @Test
    public void cancelWhileRunningStopsAndDeletesOutput() throws Exception
    {
        // A one-element array lets the anonymous listener store the output folder from inside its
        // callback.
        final File[] output = new File[1];
        Recorder recorder = new Recorder()
        {
            @Override
            public void onConversionProgress(int inPageIndex, double inPercentage)
            {
                super.onConversionProgress(inPageIndex, inPercentage);
                // The folder path is taken before the removal, because the test then checks that
                // removing the running conversion deletes this folder.
                output[0] = new File(VSDDataCollector.sm_sPathToTempDirectory);
                // Removing the running conversion from inside its first progress callback stops
                // it: exactly one progress entry is recorded, the listener gets
                // onConversionFailed, and the output folder no longer exists.
                VSDDataConverter.GetInstance().removeFromConversionByTicket(VSDDataCollector.getConversionTicket());
            }
        };
        convert(SAMPLE, recorder);
        assertTrue(recorder.m_bFailed);
        assertEquals(1, recorder.m_arrProgress.size());
        assertFalse(output[0].exists());
    }

    @Test
    public void removedQueuedConversionNeverConverts() throws Exception
    {
        final Recorder removed = new Recorder();
        final Recorder last = new Recorder();
        Recorder first = new Recorder()
        {
            @Override
            public void onConversionProgress(int inPageIndex, double inPercentage)
            {
                // The empty-list check, made before super records anything, limits this to the
                // first progress callback, so only one drawing is queued and removed and only one
                // more is queued.
                if (m_arrProgress.isEmpty())
                {
                    VSDDataConverter converter = VSDDataConverter.GetInstance();
                    // This entry is removed while it is still queued behind the running
                    // conversion. The assertions below show it never converts and its listener
                    // never hears anything, not even a failure.
                    converter.removeFromConversionByTicket(converter.addToConversion(SAMPLE, removed, false));
                    converter.addToConversion(SAMPLE, last, false);
                }
                super.onConversionProgress(inPageIndex, inPercentage);
            }
        };
        convert(SAMPLE, first);
        // The drawing queued last must still complete, so removing the waiting entry does not
        // stall the conversions queued after it.
        waitFor(last);
        assertNotNull(last.m_pDocData);
        assertTrue(removed.m_arrProgress.isEmpty());
        assertFalse(removed.m_bFailed || (removed.m_pDocData != null));
    }
}
