/*
 * Tests the static bridge functions of NativeLib. It converts a WMF into a PNG placed in a new
 * subfolder and counts metafile failures separately by kind in VSDDataCollector. It measures text,
 * where one flag turns out to match upper-casing. It hands out a file path inside a fresh empty
 * folder, reports the Unicode data folder, and writes verbose log lines under the tag nativelib.
 * Each test uses JUnit's TemporaryFolder as the destination root.
 */
package a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeLibTest
{
    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    @Test
    public void convertsWMFToPNGInNewFolder()
    {
        String dest = m_pFolder.getRoot().getAbsolutePath();
        // The result must be a file named image.png whose grandparent is dest, so each conversion
        // gets its own subfolder under dest.
        String png = NativeLib.convertEMFtoPicture(dest, new File("stubs/sample.wmf").getAbsolutePath(), 8.5f, 11);
        assertEquals("image.png", new File(png).getName());
        assertEquals(dest, new File(png).getParentFile().getParent());

        Bitmap bitmap = BitmapFactory.decodeFile(png);
        // The sample comes out 180 pixels wide, and 0xFF4080C0 is an opaque ARGB colour, so the
        // pixel at 5,5 must be fully painted with that fill.
        assertEquals(180, bitmap.getWidth());
        // The drawing starts at 10,10; its fill reaches the picture's top left corner.
        assertEquals(0xFF4080C0, bitmap.getPixel(5, 5));
    }

    @Test
    public void metafilesThatFailRaiseTheirOwnCount() throws Exception
    {
        String dest = m_pFolder.getRoot().getAbsolutePath();
        File text = m_pFolder.newFile("note.wmf");
        Files.write(text.toPath(), "This is a plain text file, not a Windows metafile.".getBytes(StandardCharsets.UTF_8));
        // The counters are static, so they are reset first; otherwise failures counted by earlier
        // tests would spoil the exact counts below.
        VSDDataCollector.clearData();

        // A missing file whose name ends in .emf counts as an EMF failure, and the extension check
        // ignores case, so both calls raise the EMF count to 2 and leave WMF at 0.
        assertEquals("", NativeLib.convertEMFtoPicture(dest, "drawing.emf", 1, 1));
        assertEquals("", NativeLib.convertEMFtoPicture(dest, "DRAWING.EMF", 1, 1));
        assertEquals(2, VSDDataCollector.sm_nEMFFailedConversionsCount);
        assertEquals(0, VSDDataCollector.sm_nWMFFailedConversionsCount);

        // A file named .wmf that holds plain text fails to convert and raises only the WMF count.
        assertEquals("", NativeLib.convertEMFtoPicture(dest, text.getAbsolutePath(), 1, 1));
        assertEquals(1, VSDDataCollector.sm_nWMFFailedConversionsCount);
    }

    @Test
    public void measuresTextInAskedStyle()
    {
        // With no stored measurement, the width getter returns 0 instead of failing.
        NativeLib.sm_pCalculatedTextSize = null;
        assertEquals(0, NativeLib.getCalculatedTextSizeWidth(), 0);

        // Measuring "Label" with the last flag true gives the same width as "LABEL" with it false,
        // so that flag behaves like upper-casing. Setting the first boolean, with everything else
        // the same, must give a wider result.
        NativeLib.calculateTextSize("Label", "sans-serif", false, false, 20, true);
        float upper = NativeLib.getCalculatedTextSizeWidth();
        assertTrue(NativeLib.getCalculatedTextSizeHeight() > 0);
        NativeLib.calculateTextSize("LABEL", "sans-serif", false, false, 20, false);
        assertEquals(upper, NativeLib.getCalculatedTextSizeWidth(), 0);
        NativeLib.calculateTextSize("LABEL", "sans-serif", true, false, 20, false);
        assertTrue(NativeLib.getCalculatedTextSizeWidth() > upper);
    }

    @Test
    public void handsOutPathInNewEmptyFolder()
    {
        // The returned path keeps the asked file name inside a new folder whose name starts with
        // temp. That folder is empty, so the file itself is not created.
        File path = new File(NativeLib.createAvailableToUsePath(m_pFolder.getRoot().getAbsolutePath(), "out.emf"));
        assertEquals("out.emf", path.getName());
        assertTrue(path.getParentFile().getName().startsWith("temp"));
        assertEquals(0, path.getParentFile().list().length);
    }

    @Test
    public void tellsUnicodeDataFolder()
    {
        // The folder must already exist on return, not only be named.
        assertTrue(new File(NativeLib.getUnicodeDataDirectoryPath()).isDirectory());
    }

    @Test
    public void logsVerboseUnderNativelib()
    {
        // The message must reach the Android log unchanged, at VERBOSE level and under the tag
        // nativelib.
        NativeLib.writeToJavaLog("page 1 done");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("nativelib").get(0);
        assertEquals(Log.VERBOSE, item.type);
        assertEquals("page 1 done", item.msg);
    }
}
