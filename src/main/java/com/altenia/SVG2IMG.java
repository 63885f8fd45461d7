/*
 * Helpers over the AndroidSVG library. MakeSureThatSVGHasViewport takes the box that
 * RootElementBoundingBox.GetFrom returns and, unless the document size and viewBox already match
 * it, rewrites the SVG file so its root element gets width, height and viewBox fitted to that box;
 * it returns true when the file matches or was rewritten. doSVG2PNGConvert renders an SVG file to
 * a Picture and writes it as a PNG, scaled down when very large.
 */
package com.altenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.RootElementBoundingBox;
import com.caverock.androidsvg.SVG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;

public class SVG2IMG
{
    public static boolean MakeSureThatSVGHasViewport(File a_pFile)
    {
        try
        {
            InputStream is = new FileInputStream(a_pFile);
            SVG svg = SVG.getFromInputStream(is);
            svg.renderToPicture();
            RootElementBoundingBox elementBoundingBox;
            
            elementBoundingBox = RootElementBoundingBox.GetFrom(svg);
            
            // A null box returns false and leaves the file untouched.
            if (elementBoundingBox != null)
            {
                StringBuilder contents;
                {

                    contents = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(a_pFile));
                    while (true)
                    {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        contents.append(line).append('\n');
                    }
                    br.close();
                }
                // The origin is floored and the size rounded up from it, so the box covers the
                // content: minX 10.4 and maxX 110.2 give left 10, fw 100.2 and w 101.
                int left = (int) Math.floor(elementBoundingBox.minX);
                int top = (int) Math.floor(elementBoundingBox.minY);

                double fw = elementBoundingBox.maxX() - left;
                double fh = elementBoundingBox.maxY() - top;
                
                int w = (int) Math.ceil(fw);
                int h = (int) Math.ceil(fh);
                
                // Only an exact match of document width, height and viewBox size with the integer
                // box skips the rewrite.
                if (svg.getDocumentWidth() == w && svg.getDocumentHeight() == h)
                {
                    RectF viewBox = svg.getDocumentViewBox();
                    if (viewBox != null && (viewBox.width() == w && viewBox.height() == h))
                        return true;
                }
                                    
                String widthAttribute = "width=" + "\"" + w + "\" ";
                String heightAttribute = "height=" + "\"" + h + "\" ";
                String viewBoxAttribute = "viewBox=" + "\"" + left + " " + top + " " + w + " " + h + "\" ";
                
                // The new attributes go right after the opening <svg tag, ahead of the original
                // attributes.
                String cbuf = "<svg " + widthAttribute + heightAttribute + viewBoxAttribute;
                
                int svgidx = contents.indexOf("<svg ");
                int endidx = contents.indexOf(">", svgidx);
                
                int index;
                
                // Rename existing root attributes so the injected ones take effect
                index = contents.indexOf("width", svgidx);
                // Doubling the first letter turns width into wwidth; only the first match found
                // between the root tag's start and its first > is renamed, and the same holds for
                // height and viewBox.
                if (index >= 0 && index < endidx)
                    contents.replace(index, index + 1, "ww");
                
                index = contents.indexOf("height", svgidx);
                if (index >= 0 && index < endidx)
                    contents.replace(index, index + 1, "hh");
                
                index = contents.indexOf("viewBox", svgidx);
                if (index >= 0 && index < endidx)
                    contents.replace(index, index + 1, "vv");
                
                // This insertion comes after the renames so the new attributes are not renamed
                // themselves.
                contents.replace(svgidx, svgidx + "<svg ".length(), cbuf);
                
                // Overwrites the source file with the edited text, each line ending in a newline.
                BufferedWriter bw = new BufferedWriter(new FileWriter(a_pFile));
                bw.append(contents);
                bw.close();
                
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean  doSVG2PNGConvert(String a_sSourceSVGFileName, String a_sDestPNGFileName)
    {
        try
        {
            SVG svg = null;
            {
                InputStream is = new FileInputStream(a_sSourceSVGFileName);
                svg = SVG.getFromInputStream(is);
            }
            Picture pic = svg.renderToPicture();
            
            int w = pic.getWidth();
            int h = pic.getHeight();
            float scale = 1;
            double area = w * h;
            
            // Downscale very large pictures to limit bitmap memory
            if (area > 3000000)
            {
                // Large pictures shrink to about two million pixels: 2000 by 2000 is 4,000,000
                // pixels, giving scale √0.5 ≈ 0.707 and a 1414 by 1414 bitmap.
                scale = (float)Math.sqrt(2000000 / area);
                if (scale == 0)
                    scale = 1;
            }
            int zw = (int)(w * scale);
            int zh = (int)(h * scale);
            
            Bitmap bm = Bitmap.createBitmap(zw, zh, Bitmap.Config.ARGB_8888);
            Canvas pc = new Canvas(bm);
            // Scaling the canvas makes the picture, drawn at its own size, fit the smaller bitmap.
            pc.scale(scale, scale);
            pc.drawPicture(pic);
            
            OutputStream os;
            os = new FileOutputStream(a_sDestPNGFileName);
            bm.compress(Bitmap.CompressFormat.PNG, 80, os);
            os.close();            
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    public static void main(String[] args)
    {
        
    }
}
