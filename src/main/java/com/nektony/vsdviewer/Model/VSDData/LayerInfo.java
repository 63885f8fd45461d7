/*
 * Plain holder for one layer of a page: its name, visibility, priority and printing flag, all set
 * once by the constructor and read through public fields.
 */
package com.nektony.vsdviewer.Model.VSDData;

public class LayerInfo
{
    public String           m_sName;
    public boolean          m_bInvisible;
    public int              m_nPriority;
    public boolean          m_bNoPrinting;

    public LayerInfo(String name, boolean invisible, int priority, boolean noPrinting)
    {
        m_sName = name;
        m_bInvisible = invisible;
        m_nPriority = priority;
        m_bNoPrinting = noPrinting;
    }
}
