package com.synorix.interchange;

/**
 * An interface for objects that are interested in listening to state updates of the transceiver.  These
 * help to inform the client application about the health of the connection to the SMSC
 */
public interface TransceiverStateListener extends BindListener
{
  
  /**
   * Called by the transceiver to inform of a lost bind.
   *
   * @param reason The reason the bind was lost if known or empty string
   */
  public void lost(String reason);
  
}
