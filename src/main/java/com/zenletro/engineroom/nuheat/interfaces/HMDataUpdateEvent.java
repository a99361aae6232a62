package com.zenletro.engineroom.nuheat.interfaces;

/**
 * Interface usd to resolve the to the HMNetworkManager class to send the
 *        data returned back to the appropiate listenr class.
 */
public interface HMDataUpdateEvent {
    /**
     * A byte[] is returned to the listener functionality needs to be 
     *            impleneted there
     * @param frame The byte[] frame containing the reponse from the networkcall
     *        that is zoned here.
     */
    void event(byte[] frame);
}
