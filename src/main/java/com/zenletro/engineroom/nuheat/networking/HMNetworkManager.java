package com.zenletro.engineroom.nuheat.networking;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.zenletro.engineroom.nuheat.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.nuheat.tools.HMStatics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

/**
 * Interface used to make requests to the HM Network using a specific type of
 *            HM related functionality.
 */
public class HMNetworkManager {
    /**
     * ip address or name assocated with the device this is connecting to.
     */
    public static String      socketIP        = "";
    /**
     * PIN passed to the frame factory when building request frames.
     * @see HMFrameFactory
     */
    public static String      pin             = "";

    /**
     * Listener for device-call responses; only set by the two-argument constructor, and update()
     * calls it without a null check when isDeviceCall is true.
     */
    static HMDataUpdateEvent  update;
    /**
     * Context of who ever called its own.
     */
    static Context            myContext;
    /**
     * networkConnection setup and connector class.
     */
    static networkConnection  net;

    /**
     * The set socket associated with network connection, this is replaced in the
     *            event of connection failures on higher level services.
     */
    static Socket             connectedSocket;
    /**
     * The currently connected Socket address to used to write to / from.
     */
    static SocketAddress      connectedAddress;
    /**
     * Class to build and parse information for devices
     * @see HMFrameFactory
     */
    static HMFrameFactory     factory;
    /**
     * Writable channel wrapping the output stream of the connected socket.
     */
    static WritableByteChannel channel;
    /**
     * Output stream of the connected socket.
     */
    static OutputStream       nos;
    /**
     * Input stream of the connected socket.
     */
    static InputStream        nis;
    /**
     * The currently used connection: 1 == outside Socket, 2 == inside WIFI, 3 == inside
     *            Ethernet.
     */
    static int                connection      = 1;
    /**
     * Flag to see if the HMNetworkManger has established a valid connection or not. It is set on
     *            the connection task's thread and read on the downloader's.
     */
    public static volatile boolean connected  = false;
    /**
     * Flag set for the HMNetworkManager to denote whether this call is directed to
     *            device beyond or not.
     */
    static boolean            isDeviceCall = false;
    /**
     * Port tried third when connecting.
     */
    int                       thirdPort       = 8078;
    /**
     * Port tried second when connecting.
     */
    int                       secondPort      = 8082;
    /**
     * Port tried first when connecting.
     */
    int                       firstPort       = 8068;
    

    /**
     * Static functionality for parsing the internal high and lows parts of a network frame so that the
     *            parsed information can be access appropiateley.
     * @param b The byte[] array for this method to get the high and low integer portions
     *            from.
     * @param offSet The top or second position to parse the frame from.
     * @return A returned integer that is useable for functioanlity within this framework
     *            for parsing framework.
     */
    public static int byteArrayToInt(byte[] b, int offSet) {
        // Reads four bytes big-endian starting at offSet, so offSet + 3 must be within b. Example:
        // bytes 00 00 01 2C give 300.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            // Masking with 0xFF stops sign extension, so a byte of 0x80 adds 128 rather than -128.
            value += (b[i + offSet] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Networking manager for app level managers class that is used to maintain instances of the
     *            HMNetworkManager for appropiate funtionality
     * @param con The current applicational context of its creator, used to broadcast
     *            connection failures.
     * 
     */
    public HMNetworkManager(Context con) {
        // The fields this constructor sets are static, so every new manager replaces the context
        // and connection state shared by all instances.
        myContext = con;

        // The connection opens on a background task, so callers must not write until connected is
        // true; writeToNetwork waits for that flag.
        net = new networkConnection();
        net.execute();
    }

    /**
     * Classication class that is setup for the appropiate listener class needing to make
     *            a request over the network to another capable device.
     * @param ue The HMDataUpdateEvent interface used to send responsed back to the
     *            requester through an appropated byte[] object.
     * @param con The current application context, used to broadcast connection failures.
     */
    public HMNetworkManager(HMDataUpdateEvent ue, Context con) {
        update = ue;
        myContext = con;
        // This local shadows the static net field, so net keeps whatever an earlier manager
        // stored.
        networkConnection net = new networkConnection();
        net.execute();
    }

    /**
     * Background task that opens the socket connection.
     */
    public class networkConnection extends AsyncTask<Void, byte[], Boolean> {

        /**
         * Initial connection method that this runs before any other positioning methods.
         */
        @Override
        protected void onPreExecute() {
            Log.i("AsyncTask", "onPreExecute");
        }

        /**
         * Progress updates are not used.
         */
        @Override
        protected void onProgressUpdate(byte[]... avp) {

        }

        /**
         * Broadcasts "failedconnection" when no connection could be made.
         * @param result whether a connection was established.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                // A looper is prepared when the thread has none, before the broadcast is sent.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Intent i = new Intent();
                i.setAction("failedconnection");
                myContext.sendBroadcast(i);
            }

        }

        /**
         * Background method to setup the networking initial connections, trying each
         *            port in turn.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bl = false;
            try {
                // Ports are tried in the order firstPort, secondPort, thirdPort; each later port
                // is tried only when the previous attempt throws.
                connectedAddress = new InetSocketAddress(socketIP, firstPort);
                connectedSocket = new Socket();
                connectedSocket.setSoTimeout(4000);
                connectedSocket.setSoLinger(true, 4000);
                connectedSocket.connect(connectedAddress, 4000);
                // connected is never reset to false here, so a failed reconnect leaves it as it
                // was before.
                if (connectedSocket.isConnected()) {
                    nis = connectedSocket.getInputStream();
                    nos = connectedSocket.getOutputStream();
                    channel = Channels.newChannel(nos);
                    factory = new HMFrameFactory();
                    connected = true;
                    bl = true;
                }
                // Connection type 2 is set even when isConnected() returned false, because these
                // two lines are outside the if.
                HMStatics.connectionType = 2;
                connection = 2;
            } catch (Exception e) {
                try {
                    connectedAddress = new InetSocketAddress(socketIP, secondPort);
                    connectedSocket = new Socket();
                    connectedSocket.connect(connectedAddress, 4000);
                    if (connectedSocket.isConnected()) {
                        nis = connectedSocket.getInputStream();
                        nos = connectedSocket.getOutputStream();
                        channel = Channels.newChannel(nos);
                        factory = new HMFrameFactory();
                        connected = true;
                        bl = true;
                        // The hub's own port is type 1, also after an earlier connection on
                        // another port.
                        HMStatics.connectionType = 1;
                        connection = 1;
                    }
                } catch (Exception ce) {
                    try {
                        connectedAddress = new InetSocketAddress(socketIP, thirdPort);
                        connectedSocket = new Socket();
                        connectedSocket.connect(connectedAddress, 4000);
                        if (connectedSocket.isConnected()) {
                            nis = connectedSocket.getInputStream();
                            nos = connectedSocket.getOutputStream();
                            channel = Channels.newChannel(nos);
                            factory = new HMFrameFactory();
                            connected = true;
                            bl = true;
                            // The third port records type 3, as the second records type 1.
                            HMStatics.connectionType = 3;
                            connection = 3;
                        }
                    } catch (Exception te) {
                        Log.v("CONNECTION ERROR", te.toString());
                    }
                }
            }
            return bl;
        }

    }

    /**
     * Statiic functionality used to access individual device information as long as its
     *            internal classes have properlyu setup byte[] field positioning.
     * @param o Incoming array containing byte[][] information used for all parsing of
     *            user defined information.
     */
    public static void update(byte[]... o) {

        if (!isDeviceCall) {
            // Byte 5 holds the data length and the data starts at byte 7. A negative length byte
            // throws NegativeArraySizeException.
            byte[] dataList = new byte[o[0][5]];
            System.arraycopy(o[0], 7, dataList, 0, o[0][5]);

        } else {
            

            update.event(o[0]);

        }
    }

    /**
     * Writes the request for the given call, reads the response and passes it to the
     *            call's listener. On failure the streams are closed and a new connection
     *            is started; false is returned.
     */
    public boolean writeToNetwork(HMNetworkCall call) {
        boolean success = false;

        try {
        try {
            // Blocks the caller, polling every 2 s, for as long as no connection has been made;
            // there is no timeout.
            while (!connected) {
                Thread.sleep(2000);
            }
            
        Log.v("available bites", String.valueOf(nis.available()));
        // The request frame depends on both the call type and the connection type. A call type
        // outside 0 to 4 sends nothing but still reads a response.
        switch (call.callType) {
        // Send DCB device request frame
            case 0:
                if (connection == 1) {
                    nos.write(factory.createDCBRequestFrameForBaseStats(pin));
                } else if (connection == 2) {
                    nos.write(factory.createDCBRequestFrameForWIFIStat(pin));
                } else if (connection == 3) {
                    nos.write(factory.createDCBRequestFrameForBaseStats(pin));
                }
                break;
            case 1:
                if (connection == 1) {
                    nos.write(factory.createDCBRequestFrameForMCU(pin, String.valueOf(call.deviceID)));
                } else if (connection == 2) {
                    nos.write(factory.createDCBRequestFrameForWIFIStat(pin));
                } else if (connection == 3) {
                    nos.write(factory.createDCBRequestFrameForMCU(pin, String.valueOf(call.deviceID)));
                }
                break;
            case 2:

                nos.write(call.frame);

                break;
            case 3:
                nos.write(call.frame);
                break;
            case 4:
                nos.write(factory.createDCBRequestFrameForNetStat(pin, "0"));
                break;
        }
        byte[] buff = new byte[4096];
        // A single read of at most 4096 bytes, so a longer response is split across calls. If the
        // stream has ended, read returns -1 and the new byte[-1] throws.
        int n = nis.read(buff, 0, 4096);
        byte[] tempdata = new byte[n];
        System.arraycopy(buff, 0, tempdata, 0, n);
        if (call.dataUpdate != null) {
            

            call.dataUpdate.event(tempdata); // Update to whom ever
                                             // called last this information
        }
        
        success = true;
    } catch (Exception e) {
        Log.v("ERROR IN WRITE", "WRITE ERROR");
        // On any write or read failure the socket is shut down and a new connection task started;
        // the outer catch keeps exceptions thrown during this cleanup from reaching the caller.
        connectedSocket.shutdownInput();
        connectedSocket.shutdownOutput();
        nos.close();
        nis.close();
        networkConnection con = new networkConnection();
        con.execute();
        
    }
    } catch (Exception e){e.printStackTrace();}
        // false means the request was not completed; HMDCBDownloader replaces the manager when it
        // gets false.
        return success;
    }

    public static HMIBoxStat[] statArray;

}
