package com.synorix.interchange;

/**
 * An interface for objects that can act as a listener for incoming traffic and transmission updates
 */
public interface TransceiverListener
{
  // METHODS
  
  /**
   * Called by the Transceiver to notify the application that the message was submitted to the SMSC.
   *
   * @param msisdn The msisdn to whom the message should be sent according to the Transceiver.
   * @param sequence The sequence number of the submission
   * @param messageId The id of the message that was transmitted, this is determined by the SMSC and is null if the submit failed
   */
  public void messageTransmitted(String msisdn, int sequence, String messageId);
  
  
  /**
   * Called by the Transceiver when a content message is received.
   *
   * @param msisdn The msisdn of the content provider
   * @param message The decoded message
   * @param encoding The encoding of the text
   */
  public void messageReceived(String msisdn, String message, String encoding);
  
  
  /**
   * Called by the Transceiver when a message is successfully delivered to a device associated
   * with the specified MSISDN.
   *
   * @param msisdn The msisdn of the content provider
   * @param messageId The id of the message that was delivered
   */
  public void messageDelivered(String msisdn, String messageId);
  
  
  /**
   * Called by the Transceiver when a message failed to be delivered to a device associated
   * with the specified MSISDN.
   *
   * @param msisdn The msisdn of the content provider
   * @param messageId The id of the message that failed
   * @param error The error identifier relating to the failure to deliver
   */
  public void messageFailed(String msisdn, String messageId, String error);
  
}
