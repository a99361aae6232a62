package com.zenletro.engineroom.nuheat.tools;

import android.content.Context;
import android.util.Log;

import com.zenletro.engineroom.nuheat.networking.HMNetworkCall;
import com.zenletro.engineroom.nuheat.networking.HMNetworkManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * StackWise download so that subsequent activites of the device do not halt the UI
 *            thread and make multiple network request common association.
 */
public class HMDCBDownloader {
    /**
     * Queue for networking requests.
     */
    BlockingQueue<HMNetworkCall> qe;
    /**
     * Second request queue; not used.
     */
    BlockingQueue<HMNetworkCall> qeWrite;
    /**
     * The network manager used to send the queued calls.
     */
    HMNetworkManager netManager;
    /**
     * Contensts from the activity that created this.
     */
    Context                      _con;
    /**
     * 
     * @see Mode
     */
    private Mode                 mode = Mode.NO_ASYNC_TASK;
    /**
     * Thread that takes calls from the queue and writes them to the network,
     *            creating a new network manager when a write fails.
     */
    Thread th = new Thread() {

        public void run() {
            while (true) {
                try {

                    // take() blocks until a call is queued, so calls run one at a time in queue
                    // order.
                    HMNetworkCall stat = qe.take();

                    boolean success = netManager.writeToNetwork(stat);
                    
                    if(!success)
                    {
                        // The new manager connects in the background; the next write waits on
                        // connected, which stays true from the earlier connection.
                        netManager = new HMNetworkManager(_con);
                    }
                    Log.v("QE Size", String.valueOf(qe.size()));
                    Log.i("AsyncTask", "Stat sent " + stat.deviceID);

                } catch (InterruptedException e) {

                }

            }
        }
        
    };
    boolean writeAdded = false;

    /**
     * Drops every queued call except frame writes (callType 2). Synchronized with download, so
     * that two threads rebuilding the queue at once neither lose nor repeat a call.
     */
    public synchronized void clearRead() {

        Object[] statList = qe.toArray();
        qe.clear();
        // Slot 0 stays null, so the loop skips it with the null check.
        HMNetworkCall[] statListChanged = new HMNetworkCall[statList.length + 1];
        System.arraycopy(statList, 0, statListChanged, 1, statList.length);
        for (int z = 0; z < statListChanged.length; z++) {
            if ((statListChanged[z] != null)) {
                if (statListChanged[z].callType == 2) {

                    qe.add(statListChanged[z]);

                }
            }
        }

    }

    /**
     * Adds a call to the queue. Adding a frame write (callType 2) drops all queued
     *            calls that are not frame writes.
     * @param day not used.
     * @param stat The HMNetworkCall to queue.
     */
    public synchronized void download(String day, HMNetworkCall stat) {

        if (stat.callType == 2) {

            // Snapshot and clear are not atomic with the worker thread, so a call taken in between
            // is still sent.
            Object[] statList = qe.toArray();
            qe.clear();
            HMNetworkCall[] statListChanged = new HMNetworkCall[statList.length + 1];
            System.arraycopy(statList, 0, statListChanged, 0, statList.length);
            statListChanged[statListChanged.length - 1] = stat;
            for (int y = 0; y < statListChanged.length; y++) {
                // Every existing item counts here, including the new one placed last, so the new
                // write is queued behind the earlier writes.
                if (statListChanged[y].callType == 2) {

                    qe.add(statListChanged[y]);

                }
            }
        } else {

            qe.add(stat);
        }

    }

    /**
     * Constructor used for an activity to created an off the main thread queue.
     * @param con Context information of the creating activity
     */
    public HMDCBDownloader(Context con) {

        qe = new LinkedBlockingQueue<HMNetworkCall>();
        qeWrite = new LinkedBlockingQueue<HMNetworkCall>();
        netManager = new HMNetworkManager(con);
        // th is a new field per instance, so this check always passes and each downloader starts
        // its own thread.
        if (!th.isAlive()) {
            th.start();
        }
        
        // _con is set after the thread starts; a failed write before this line would make a
        // manager with a null context.
        _con = con;

    }

    /**
     * Download state modes.
     */
    public enum Mode {
        NO_ASYNC_TASK,
        NO_DOWNLOADED_DRAWABLE,
        CORRECT
    }

}
