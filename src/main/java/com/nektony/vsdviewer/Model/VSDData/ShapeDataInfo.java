/*
 * Pairs a shape's numeric id with the text data reported for that shape.
 */
package com.nektony.vsdviewer.Model.VSDData;

public class ShapeDataInfo
{
    public long             m_nShapeId;
    public String           m_sData;

    public ShapeDataInfo(long shapeId, String data)
    {
        m_nShapeId = shapeId;
        m_sData = data;
    }
}
