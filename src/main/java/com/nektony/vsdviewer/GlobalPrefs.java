/*
 * Process-wide singleton that keeps a running count of successful conversions; GetInstance creates
 * the one instance on first use, and IncreaseConversionsCount adds one to the count.
 */
package com.nektony.vsdviewer;

public class GlobalPrefs
{
    protected static GlobalPrefs sm_pInstance;

    /**
     * The number of successful conversions.
     */
    public int              m_nConversionsCount;

    public static GlobalPrefs GetInstance()
    {
        if (sm_pInstance == null)
            sm_pInstance = new GlobalPrefs();

        return sm_pInstance;
    }

    public void             IncreaseConversionsCount()
    {
        ++m_nConversionsCount;
    }
}
