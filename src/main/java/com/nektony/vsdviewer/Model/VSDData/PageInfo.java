/*
 * Mutable record of one page. init fills the name, id, size and measure unit after construction,
 * while addLayer and addShapeData append to lists that start empty, so a page that was never
 * filled still gives empty lists rather than null.
 */
package com.nektony.vsdviewer.Model.VSDData;

import java.util.ArrayList;

public class PageInfo
{
    public String           m_sName;
    public String           m_sId;
    public double           m_dWidth;
    public double           m_dHeight;
    public int              m_nMeasureUnit;
    public ArrayList<LayerInfo>     m_arrLayers = new ArrayList<LayerInfo>();
    public ArrayList<ShapeDataInfo> m_arrShapeData = new ArrayList<ShapeDataInfo>();

    /**
     * Until init runs, name and id stay null and the numbers stay zero; VSDDataCollectorTest
     * relies on this for a page that was never reported.
     */
    public void             init(String name, String id, double width, double height, int measureUnit)
    {
        m_sName = name;
        m_sId = id;
        m_dWidth = width;
        m_dHeight = height;
        m_nMeasureUnit = measureUnit;
    }

    public void             addLayer(LayerInfo layer)
    {
        m_arrLayers.add(layer);
    }

    public void             addShapeData(ShapeDataInfo shapeData)
    {
        m_arrShapeData.add(shapeData);
    }
}
