/*
 * Starts conversions on AsyncTasks and tracks them by ticket. addToConversion checks that the file
 * exists, makes a ticket, starts a task and stores it in a map; the task's background step runs
 * VSDDataCollector.convert into a new HTML output folder, and onPostExecute removes the ticket and
 * reports success or failure to the listener. Progress from the collector is looked up by ticket
 * and passed to that task's listener. GetInstance lazily creates one shared instance.
 */
package a;

import android.os.AsyncTask;

import com.nektony.vsdviewer.GlobalPrefs;
import com.nektony.vsdviewer.Managers.FileSystemManager;
import com.nektony.vsdviewer.Model.VSDDocumentData;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class VSDDataConverter
{
    protected static VSDDataConverter sm_pInstance;

    private SecureRandom    m_pRandom = new SecureRandom();
    /**
     * Gives each ticket an increasing prefix, starting at 1.
     */
    private int             m_nTicketIndex = 1;

    /**
     * Maps ticket strings to their VSDDataConversionTask; entries leave in onPostExecute or
     * through removeFromConversionByTicket.
     */
    protected Map           m_arrMap;
    
    private class VSDDataConversionTask extends AsyncTask<File, Void, String> 
    {
        protected Listener m_pListener;
        protected String m_sTicket;
        protected Boolean m_bWithExtendedArea;
        
        public VSDDataConversionTask(Listener inListener, String ticket, Boolean withExtentedArea)
        {
            m_pListener = inListener;
            m_sTicket = ticket;
            m_bWithExtendedArea = withExtentedArea;
        }

        @Override
        protected void onProgressUpdate(Void... values) 
        {
        } 

        @Override
        protected String 	doInBackground(File... files)
        {
            File inputFile;
            // No argument or a directory yields null, which onPostExecute reports as a failure.
            if ((files.length > 0) && (files[0].isDirectory() == false))
            {
                inputFile = files[0];
            }
            else
                return null;

            File destFolder = FileSystemManager.GetInstance().GenerateDirForHTMLOutput();
            String pathToFile = inputFile.getAbsolutePath();
            String pathToTemp = destFolder.getAbsolutePath();

            VSDDataCollector.convert(m_sTicket, pathToFile, pathToTemp, m_bWithExtendedArea);
            return pathToFile;
        } 
        
        /**
         * Runs on the thread that calls VSDDataCollector.notifyConversionProgress;
         * onProgressUpdate is not used.
         */
        public void notifyConversionProgress(int inPageIndex, double inPercentage)
        {
            if (m_pListener != null)
                m_pListener.onConversionProgress(inPageIndex, inPercentage);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The ticket is removed before the listener check; convert has already returned here,
            // so the collector is not in progress and nothing is canceled.
            VSDDataConverter.GetInstance().removeFromConversionByTicket(m_sTicket);

            if (m_pListener == null)
                return;

            // Null also covers a canceled run, so a cancellation reaches the listener as
            // onConversionFailed.
            VSDDocumentData docData = VSDDataCollector.getCurrentConvertedDocumentData();
            if ((result == null) || (docData == null))
            {
                m_pListener.onConversionFailed();
                return;
            }

            GlobalPrefs.GetInstance().IncreaseConversionsCount();
            m_pListener.onConversionComplete(docData);
        }
    }

    public VSDDataConverter()
    {
        m_arrMap = new HashMap();
    }
    
    public static VSDDataConverter GetInstance()
    {
        if (sm_pInstance == null)
            sm_pInstance = new VSDDataConverter();
        
        return sm_pInstance;
    }

    public String          addToConversion(String pathToFile, Listener l, Boolean withExtendedArea)
    {
        if (pathToFile == null)
            return null;
        
        File file = new File(pathToFile);
        if (file.exists() == false)
            return null;

        String ticket = generateTicket();
        VSDDataConversionTask task = new VSDDataConversionTask(l, ticket, withExtendedArea);
        // The task starts before its ticket is stored, so progress reported in between is dropped
        // by notifyConversionProgress.
        task.execute(file);
        
        m_arrMap.put(ticket, task);
        
        return ticket;
    }

    protected String        generateTicket()
    {
        String part1 = Integer.toString(m_nTicketIndex);
        // 32 random bits in base 32 give up to seven digits, so the first ticket looks like
        // 1:3k9f2ab; the index keeps tickets distinct even if random parts repeat.
        String part2 = new BigInteger(32, m_pRandom).toString(32);

        ++m_nTicketIndex;
        return part1 + ":" + part2;
    }

    public void            notifyConversionProgress(String ticket, int inPageIndex, double inPercentage)
    {
        if (m_arrMap.containsKey(ticket) == false)
            return;

        VSDDataConversionTask task = (VSDDataConversionTask)m_arrMap.get(ticket);
        task.notifyConversionProgress(inPageIndex, inPercentage);
    }

    public void            removeFromConversionByTicket(String ticket)
    {
        if (ticket == null)
            return;

        if (m_arrMap.containsKey(ticket))
        {
            // For the collector's current ticket the native run is canceled only while it is in
            // progress; any other ticket's task is canceled through AsyncTask with interruption.
            String conversionTicket = VSDDataCollector.getConversionTicket();
            if ((conversionTicket != null) && conversionTicket.contentEquals(ticket))
            {
                if (VSDDataCollector.isInProgress())
                    VSDDataCollector.cancelConversion();
            }
            else
            {
                VSDDataConversionTask task = (VSDDataConversionTask)m_arrMap.get(ticket);
                task.cancel(true);
            }
            m_arrMap.remove(ticket);
        }
    }

    public interface Listener
    {
        void    onConversionComplete(VSDDocumentData docData);
        void    onConversionFailed();
        void    onConversionProgress(int inPageIndex, double inPercentage);
    }
}
