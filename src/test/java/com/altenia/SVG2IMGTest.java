/*
 * Tests SVG2IMG on SVG files written into a TemporaryFolder. MakeSureThatSVGHasViewport rewrites
 * the root svg so its width, height and viewBox fit the drawn content. The rewritten file must
 * still parse with androidsvg, and a file without an svg root is left unchanged and reported as
 * false. doSVG2PNGConvert renders to PNG, keeping small pictures at their own size and scaling
 * large ones down to about two million pixels.
 */
package com.altenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SVG2IMGTest
{
    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    private File write(String name, String text) throws Exception
    {
        File file = m_pFolder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fitsViewportToContent() throws Exception
    {
        // The rect covers x 10 to 30 and y 10 to 40, so the declared 5 by 5 size is replaced by
        // width 20 and height 30, with viewBox 10 10 20 30. The new attributes come right after
        // the tag name.
        File file = write("a.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"5\" height=\"5\"><rect x=\"10\" y=\"10\" width=\"20\" height=\"30\"/></svg>");
        assertTrue(SVG2IMG.MakeSureThatSVGHasViewport(file));
        assertTrue(read(file).startsWith("<svg width=\"20\" height=\"30\" viewBox=\"10 10 20 30\" "));
    }

    @Test
    public void rewriteKeepsLineBreaks() throws Exception
    {
        // The DOCTYPE is split across a line break, so the rewrite has to keep the rest of the
        // file intact for androidsvg to parse it afterwards.
        File file = write("a.svg", "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"20\" height=\"30\"/></svg>");
        assertTrue(SVG2IMG.MakeSureThatSVGHasViewport(file));
        assertNotNull(SVG.getFromInputStream(new FileInputStream(file)));
    }

    @Test
    public void fileWithoutSvgRootIsLeftAlone() throws Exception
    {
        // Without an svg root the method returns false and must not write anything, so the text
        // stays byte for byte the same.
        String text = "<html><rect width=\"20\" height=\"30\"/></html>";
        File file = write("a.svg", text);
        assertFalse(SVG2IMG.MakeSureThatSVGHasViewport(file));
        assertEquals(text, read(file));
    }

    @Test
    public void rendersPNGAndScalesLargePicturesDown() throws Exception
    {
        String png = new File(m_pFolder.getRoot(), "a.png").getPath();
        // Heights are size * 2 / 3 in integer arithmetic: 66 for 100 and 2000 for 3000. The fill
        // covers the whole picture, so the centre pixel must be that colour.
        for (int size : new int[] {100, 3000})
        {
            File svg = write(size + ".svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + size + "\" height=\"" + (size * 2 / 3)
                    + "\"><rect width=\"100%\" height=\"100%\" fill=\"#4080C0\"/></svg>");
            assertTrue(SVG2IMG.doSVG2PNGConvert(svg.getPath(), png));
            Bitmap bitmap = BitmapFactory.decodeFile(png);
            assertEquals(0xFF4080C0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
            // The 100 by 66 picture keeps its own size. The 3000 by 2000 picture (6,000,000
            // pixels) is scaled by about 0.577 to roughly 1732 by 1155, close to 2,000,000 pixels,
            // and the tolerance is 5000.
            if (size == 100)
                assertEquals(66, bitmap.getHeight());
            else
                assertEquals(2000000, bitmap.getWidth() * bitmap.getHeight(), 5000);
        }
    }
}
