package com.caverock.androidsvg;

/**
 * The bounding box that renderToPicture() leaves on the root element of an SVG. androidsvg 1.2.1
 * keeps SVG.Box and SVG.getRootElement() protected; this class, in androidsvg's package, hands the
 * box on as a public type.
 */
public class RootElementBoundingBox extends SVG.Box
{
    protected RootElementBoundingBox(SVG.Box box)
    {
        super(box.minX, box.minY, box.width, box.height);
    }

    /**
     * Returns null when the SVG has not been rendered yet.
     */
    public static RootElementBoundingBox GetFrom(SVG svg)
    {
        SVG.Box box = svg.getRootElement().boundingBox;
        if (box == null)
            return null;

        return new RootElementBoundingBox(box);
    }
}
