package com.nektony.vsdviewer.Model;

import com.nektony.vsdviewer.Model.VSDData.PageInfo;

/**
 * One converted drawing: its pages and the metafile failures counted while it was converted.
 */
public class VSDDocumentData
{
    public String           m_sPathToVSD;
    public String           m_sPathToTempDirectory;
    public int              m_nEMFFailedConversionsCount;
    public int              m_nWMFFailedConversionsCount;
    public PageInfo[]       m_arrPages;

    public VSDDocumentData(String pathToVSD, String pathToTempDirectory, int pageCount, int emfFailed, int wmfFailed)
    {
        m_sPathToVSD = pathToVSD;
        m_sPathToTempDirectory = pathToTempDirectory;
        m_nEMFFailedConversionsCount = emfFailed;
        m_nWMFFailedConversionsCount = wmfFailed;

        m_arrPages = new PageInfo[pageCount];
        for (int i = 0; i < pageCount; ++i)
            m_arrPages[i] = new PageInfo();
    }

    /**
     * Returns null for an index outside the pages.
     */
    public PageInfo         getPage(int inPageIndex)
    {
        if ((inPageIndex < 0) || (inPageIndex >= m_arrPages.length))
            return null;

        return m_arrPages[inPageIndex];
    }
}
