package com.zenletro.engineroom.nuheat.networking;

import com.zenletro.engineroom.nuheat.interfaces.HMDataUpdateEvent;

/**
 * Standard request class to be added to the HMNetworkManager's netcall queue containing all
 *        the data needed to forward a request back to the appropiate CONFIGURED HMNetworkManager
 *        for communications.
 */
public class HMNetworkCall {

    /**
     * byte[] values to be sent as a byte[] over the network.
     */
    public byte[] frame;
    /**
     * A standard integer with the call type: 0 == base stats request, 1 == device
     *            request, 2 and 3 == write of frame, 4 == net stat request.
     */
    public int    callType = 0;
    /**
     * int value used for target deviceID when a particular devices base stat or DCB  
     *            data is added to the HMDCBDownloader's queue
     */
    public int    deviceID = 0;
    /**
     * Listener that is added to each call to sense the appropiate network update for 
     *            the type of call sent to and from the HMNetworkManager.
     * @see HMDataUpdateEvent
     */
    public HMDataUpdateEvent dataUpdate;

}
