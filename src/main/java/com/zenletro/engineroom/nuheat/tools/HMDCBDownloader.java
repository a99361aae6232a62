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
    BlockingQueue<HMNetworkCall> queue;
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
                    HMNetworkCall call = queue.take();

                    boolean success = netManager.writeToNetwork(call);
                    
                    if(!success)
                    {
                        // The new manager connects in the background; the next write waits on
                        // connected, which stays true from the earlier connection.
                        netManager = new HMNetworkManager(_con);
                    }
                    Log.v("QE Size", String.valueOf(queue.size()));
                    Log.i("AsyncTask", "Stat sent " + call.deviceID);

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

        Object[] queued = queue.toArray();
        queue.clear();
        // Slot 0 stays null, so the loop skips it with the null check.
        HMNetworkCall[] calls = new HMNetworkCall[queued.length + 1];
        System.arraycopy(queued, 0, calls, 1, queued.length);
        for (int z = 0; z < calls.length; z++) {
            if ((calls[z] != null)) {
                if (calls[z].callType == 2) {

                    queue.add(calls[z]);

                }
            }
        }

    }

    /**
     * Adds a call to the queue. Adding a frame write (callType 2) drops all queued
     *            calls that are not frame writes.
     * @param day not used.
     * @param call The HMNetworkCall to queue.
     */
    public synchronized void download(String day, HMNetworkCall call) {

        if (call.callType == 2) {

            // Snapshot and clear are not atomic with the worker thread, so a call taken in between
            // is still sent.
            Object[] queued = queue.toArray();
            queue.clear();
            HMNetworkCall[] calls = new HMNetworkCall[queued.length + 1];
            System.arraycopy(queued, 0, calls, 0, queued.length);
            calls[calls.length - 1] = call;
            for (int y = 0; y < calls.length; y++) {
                // Every existing item counts here, including the new one placed last, so the new
                // write is queued behind the earlier writes.
                if (calls[y].callType == 2) {

                    queue.add(calls[y]);

                }
            }
        } else {

            queue.add(call);
        }

    }

    /**
     * Constructor used for an activity to created an off the main thread queue.
     * @param con Context information of the creating activity
     */
    public HMDCBDownloader(Context con) {

        queue = new LinkedBlockingQueue<HMNetworkCall>();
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
