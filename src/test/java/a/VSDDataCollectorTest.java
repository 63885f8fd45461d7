/*
 * Tests VSDDataCollector, the static sink that the converter reports a drawing into.
 * createEmptyDocumentData makes a document with a fixed number of blank pages. It copies in the
 * metafile failure counts gathered so far. addPage, addLayer and addShapeData then fill pages by
 * index, and they decode names and data from UTF-8 bytes. Calls made before any document exists,
 * or with an index outside the pages, are dropped. A separate class loader checks the collector's
 * initial state.
 */
package a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nektony.vsdviewer.Model.VSDData.PageInfo;
import com.nektony.vsdviewer.Model.VSDDocumentData;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VSDDataCollectorTest
{
    private static byte[] utf8(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void collectsReportedDocumentWithCountsAtCreation()
    {
        // Failure counts are copied when the document is created: one EMF and one WMF error come
        // before createEmptyDocumentData, and the extra WMF error after it does not reach the
        // document, so both counts read 1.
        VSDDataCollector.clearData();
        VSDDataCollector.addEMFConversionError();
        VSDDataCollector.addWMFConversionError();
        VSDDataCollector.createEmptyDocumentData(2);
        VSDDataCollector.addWMFConversionError();
        // Names and data arrive as UTF-8 bytes; the umlauts check that they are decoded as UTF-8.
        // Page index 1 gets width 11, height 8.5 and measure unit 2.
        VSDDataCollector.addPage(1, utf8("Größe"), utf8("P2"), 11, 8.5, 2);
        VSDDataCollector.addLayer(1, utf8("Wände"), true, 3, false);
        VSDDataCollector.addShapeData(1, 42L, utf8("Fläche"));

        VSDDocumentData docData = VSDDataCollector.sm_pDocumentData;
        assertEquals(1, docData.m_nEMFFailedConversionsCount);
        assertEquals(1, docData.m_nWMFFailedConversionsCount);
        PageInfo page = docData.getPage(1);
        assertEquals("Größe P2 11.0 8.5 2", page.m_sName + " " + page.m_sId + " " + page.m_dWidth + " " + page.m_dHeight + " " + page.m_nMeasureUnit);
        assertEquals("Wände", page.m_arrLayers.get(0).m_sName);
        assertTrue(page.m_arrLayers.get(0).m_bInvisible);
        assertEquals(3, page.m_arrLayers.get(0).m_nPriority);
        assertEquals(42L, page.m_arrShapeData.get(0).m_nShapeId);
        assertEquals("Fläche", page.m_arrShapeData.get(0).m_sData);
        // Page 0 was only created blank by createEmptyDocumentData, so its lists stay empty.
        assertTrue(docData.getPage(0).m_arrLayers.isEmpty());
    }

    @Test
    public void ignoresCallsBeforeDocumentOrOutsideItsPages()
    {
        VSDDataCollector.clearData();
        // No document exists yet, so these three calls must be ignored without creating one.
        VSDDataCollector.addPage(0, utf8("a"), utf8("b"), 1, 1, 1);
        VSDDataCollector.addLayer(0, utf8("a"), false, 1, false);
        VSDDataCollector.addShapeData(0, 1L, utf8("a"));
        assertNull(VSDDataCollector.sm_pDocumentData);

        VSDDataCollector.createEmptyDocumentData(1);
        // With one page, indexes 1 and -1 are outside it and are dropped, so page 0 keeps a null
        // name and empty lists.
        VSDDataCollector.addPage(1, utf8("a"), utf8("b"), 1, 1, 1);
        VSDDataCollector.addLayer(-1, utf8("a"), false, 1, false);
        VSDDataCollector.addShapeData(1, 1L, utf8("a"));
        PageInfo page = VSDDataCollector.sm_pDocumentData.getPage(0);
        assertNull(page.m_sName);
        assertTrue(page.m_arrLayers.isEmpty() && page.m_arrShapeData.isEmpty());
    }

    @Test
    public void beforeAnyConversionThereIsNoDocumentAndCancelDoesNothing() throws Exception
    {
        // A class loader of its own gives the collector's state as the app finds it at start, when
        // the first queued file is a folder and convert never ran.
        URL classes = new File("target/classes").toURI().toURL();
        // A null parent means this loader sees only target/classes and the bootstrap classes.
        // VSDDataCollector is therefore loaded afresh with its static fields at their initial
        // values, untouched by other tests, and it has to be reached by reflection.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] { classes }, null))
        {
            Class<?> collector = fresh.loadClass("a.VSDDataCollector");
            // cancelConversion must not throw when nothing has been converted, and no current
            // document may exist yet.
            collector.getMethod("cancelConversion").invoke(null);
            Method getDocument = collector.getMethod("getCurrentConvertedDocumentData");
            assertNull(getDocument.invoke(null));
        }
    }
}
