package com.synorix.interchange;

import com.synorix.interchange.gui.ContactListPanel;
import com.synorix.interchange.gui.WindowManager;
import org.smpp.Connection;
import org.smpp.Data;
import org.smpp.ServerPDUEvent;
import org.smpp.ServerPDUEventListener;
import org.smpp.Session;
import org.smpp.TimeoutException;
import org.smpp.WrongSessionStateException;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.PDU;
import org.smpp.pdu.PDUException;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.pdu.Unbind;
import org.smpp.pdu.ValueNotSetException;
import org.smpp.pdu.WrongLengthOfStringException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The central api representation of an SMPP transceiver interface.  Represents an interface to a single
 * MNO.
 */
public class Transceiver implements ServerPDUEventListener, ConnectionListener
{
  // PROPERTIES
  
  /**
   * The single instance of this class.
   */
  protected static Transceiver instance;
  
  
  /**
   * The collection of listeners to be notified about particular SMS destination addresses
   */
  protected HashMap transceiverListeners;

  /**
   * The collection of transceiver state listeners, safe to change while the reconnect thread iterates it
   */
  protected List transceiverStateListeners;
  
  /**
   * The SMPP session object for this transceiver
   */
  protected Session session;
  
  
  /**
   * The table of msisdns accessed by the sequence number of submit_sm's, shared with the receiving thread
   */
  protected Hashtable inFlightSubmissions;
  
  
  /**
   * A flag indicating if initial deliveries should be stored
   */
  protected boolean storeDeliveries;
  
  /**
   * The cache of initial deliveries
   */
  protected LinkedList initialDeliveryCache;
  
  /**
   * An index to use to keep naming unique
   */
  protected int index;
  
  
  // METHODS
  
  /**
   * Returns a singleton instance of the Transceiver class.
   */
  public static Transceiver getInstance()
  {
    if(instance != null)
    {
      return instance;
    }
    instance = new Transceiver();
    return instance;
  }
  
  
  /**
   * Protected constructor.  Forbids direct construction.
   */
  protected Transceiver()
  {
    transceiverListeners = new HashMap();
    transceiverStateListeners = new CopyOnWriteArrayList();
    inFlightSubmissions = new Hashtable();
    
    storeDeliveries = true;
    initialDeliveryCache = new LinkedList();
    index = 0;
  }
  
  
  /**
   * Adds a transceiverListener to handle transmission updates and incoming messages for a particular address
   * range (currently the API only supports single address operation).
   *
   * @param msisdn The msisdn of the application for whom the listener wish to listen.
   * @param listener The TransceiverListener implementing object.
   * @throws IllegalArgumentException if the msisdn identifier is already in use.
   */
  public void addTransceiverListener(String msisdn, TransceiverListener listener) throws IllegalArgumentException
  {
    if(transceiverListeners.get(msisdn) != null)
    {
      throw new IllegalArgumentException("A listener is already registered for the MSISDN \"" + msisdn + "\"");
    }
    transceiverListeners.put(msisdn, listener);
  }
  
  
  /**
   * Registers a listener to handle transceiver state changes
   *
   * @param listener The TransceiverStateListener implementing object.
   */
  public void addTransceiverStateListener(TransceiverStateListener listener)
  {
    transceiverStateListeners.add(listener);
    if(session != null && session.isBound())
    {
      listener.established();
    }
    else
    {
      listener.failed("");
    }
  }
  
  
  /**
   * Removes a transceiver state listener
   *
   * @param listener The transceiver state listener to remove
   */
  public void removeTransceiverStateListener(TransceiverStateListener listener)
  {
    transceiverStateListeners.remove(listener);
  }
  
  
  /**
   * Called when the connection to the SMSC is terminated without explicit use of the .disconnect() call
   */
  public void connectionTerminated()
  {
    // Runnable to do the work
    Runnable rebinder = new Runnable()
    {
      public void run()
      {
        boolean connected = false;
        Iterator stateListeners = null;
        while(!connected)
        {
          try
          {
            Thread.sleep(10000);
          }
          catch(InterruptedException ie)
          {
            // LOG HERE
          }
          
          // Propagate state change
          stateListeners = Transceiver.this.transceiverStateListeners.iterator();
          while(stateListeners.hasNext())
          {
            TransceiverStateListener current = (TransceiverStateListener) stateListeners.next();
            current.underway(); // Inform everyone that the connection is being initialised
          }
          
          // attempt to reconnect
          try
          {
            Transceiver.this.connect();
            connected = true;
            stateListeners = Transceiver.this.transceiverStateListeners.iterator();
            while(stateListeners.hasNext())
            {
              TransceiverStateListener current = (TransceiverStateListener) stateListeners.next();
              current.established(); // Inform everyone that the connection is now up
            }
          }
          catch(Exception e)
          {
            // Propagate state change
            stateListeners = Transceiver.this.transceiverStateListeners.iterator();
            while(stateListeners.hasNext())
            {
              TransceiverStateListener current = (TransceiverStateListener) stateListeners.next();
              current.failed(""); // Tell everyone the connection failed
            }
          }
        }
      }
    };
    
    // Propagate state change
    Iterator stateListeners = transceiverStateListeners.iterator();
    while(stateListeners.hasNext())
    {
      TransceiverStateListener current = (TransceiverStateListener) stateListeners.next();
      
      // LOG HERE
      
      current.lost(""); // Tell everyone the connection has been lost
    }
    
    // Run the rebinding in a new thread
    Thread runner = new Thread(rebinder);
    runner.start();
  }
  
  
  /**
   * Establishes the connection to the SMS controller.
   * 
   * @throws IOException if a network error occurs
   * @throws BindException if the SMS controller rejects the bind request.
   */
  public void connect() throws IOException, BindException
  {
    try
    {
      Configuration configuration = Configuration.getInstance();
      String host = configuration.getProperty("communications.host", "203.0.113.10");
      int port = configuration.getIntProperty("communications.port", 8011);

      String systemId = configuration.getProperty("communications.system.id", "test_id");
      String systemType = configuration.getProperty("communications.system.type", "test_type");
      String password = configuration.getProperty("communications.password", "test_pass");
      String msisdn = configuration.getProperty("communications.address.msisdn", "447700900123");
      
      Connection connection = new PatchedTcpipConnection(host, port, this);
      session = new Session(connection);
      
      BindRequest breq = new BindTransciever();
      breq.setSystemId(systemId);
      breq.setSystemType(systemType);
      breq.setPassword(password);
      breq.setInterfaceVersion((byte)0x34); // SMPP 3.4
      breq.setAddressRange((byte)1, (byte)1, msisdn);
      
      Response resp = session.bind(breq, this);
      if(resp == null)
      {
        session = null;
        throw new IOException("Unable to initialise transceiver bind, the bind result was null :(");
      }
      else if(resp != null && resp.getCommandStatus() != Data.ESME_ROK)
      {
        session = null; // unbind?
        throw new IOException("Unable to initialise transmitter binding (code=" + resp.getCommandStatus() + ")");
      }
    }
    catch(WrongLengthOfStringException wlose)
    {
      throw new BindException("A bind parameter has an invalid length", wlose);
    }
    catch(ValueNotSetException vnse)
    {
      throw new BindException("A bind parameter is not set", vnse);
    }
    catch(TimeoutException te)
    {
      throw new BindException("A bind parameter has an invalid length", te);
    }
    catch(PDUException pe)
    {
      throw new BindException("The BIND_TRX PDU was malformed", pe);
    }
    catch(WrongSessionStateException wsse)
    {
      throw new BindException("The Logica SMPP session object is in a state that is incompatible with establishing a TRX bind", wsse);
    }
    catch(Exception e)
    {
      throw new BindException("A general exception occurred while attempting to establish the TRX bind", e);
    }
  }
  
  
  /**
   * Disconnects the SMPP connection
   *
   * @throws IOException if a network error occurs
   */
  public void disconnect() throws IOException
  {
    try
    {
      if(session != null)
      {
        session.unbind();
      }
    }
    catch(Exception e)
    {
      System.err.println("Unable to unbind: " + e.getMessage());
      e.printStackTrace();
    }
  }
  
  
  /**
   * Removes the transceiver listener registered with the specified msisdn.
   *
   * @param msisdn the msisdn of the listener to remove.
   */
  public void removeTransceiverListener(String msisdn)
  {
    transceiverListeners.remove(msisdn);
  }

  /**
   * Sends a message to the mobile network in the given encoding.  This method may block at the lower levels
   * in the network.
   *
   * @param message The message string.
   * @param encoding The Java encoding of the message.
   * @param msisdn The MSISDN to which the message should be sent.
   * @return The sequence number of the submit.
   * @throws IOException if a network error occurs.
   */
  public synchronized int transmit(String message, String encoding, String msisdn) throws IOException
  {
    Configuration configuration = Configuration.getInstance();
    try
    {
      // Construct the submit object
      SubmitSM sm = new SubmitSM();      
      sm.setSourceAddr((byte)0x01, (byte)0x01, configuration.getProperty("communications.address.msisdn", ""));
      sm.setRegisteredDelivery((byte)0x01);
      
      long validityPeriod = configuration.getLongProperty("communications.transmission.validity.period", 300000);
      long expiryValue = System.currentTimeMillis() + validityPeriod;
      Date expiry = new Date(expiryValue);
      SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
      formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
      sm.setValidityPeriod(formatter.format(expiry) + "000+"); // absolute expiry time in GMT
      
      sm.setDataCoding(encodeDCS(encoding));
      sm.setDestAddr((byte)0x01, (byte)0x01, msisdn);
      sm.setShortMessage(message, encoding);
      
      // number it and add the in-flight entry first, as the resp_sm may arrive before submit returns
      sm.assignSequenceNumber();
      inFlightSubmissions.put("" + sm.getSequenceNumber(), msisdn);
      
      // transmit it
      session.submit(sm);
      
      return sm.getSequenceNumber();
    }
    catch(ValueNotSetException vnse)
    {
      IOException ioe = new IOException("A required SUBMIT_SM field was not set");
      ioe.initCause(vnse);
      throw ioe;
    }
    catch(TimeoutException te)
    {
      IOException ioe = new IOException("A communications timeout occurred while sending a message");
      ioe.initCause(te);
      throw ioe;
    }
    catch(PDUException pe)
    {
      IOException ioe = new IOException("A malformed PDU was detected");
      ioe.initCause(pe);
      throw ioe;
    }
    catch(WrongSessionStateException wsse)
    {
      IOException ioe = new IOException("The Logica session object was in a state incompatible with sending a message");
      ioe.initCause(wsse);
      throw ioe;
    }
    catch(Exception e)
    {
      IOException ioe = new IOException("General exception occurred while sending");
      ioe.initCause(e);
      throw ioe;
    }      
  } // end transmit
  
  
  /**
   * An incoming PDU event handler for the smpp library
   */
  public void handleEvent(ServerPDUEvent event)
  {
    PDU pdu = event.getPDU();
    
    int commandId = pdu.getCommandId();
    int commandStatus = pdu.getCommandStatus();
    
    switch(commandId)
    {
      case Data.DELIVER_SM:
        handleDeliverSm((DeliverSM) pdu, commandStatus);
        break;
        
      case Data.SUBMIT_SM_RESP:
        handleSubmitSmResp((SubmitSMResp) pdu, commandStatus);
        break;
        
      case Data.ENQUIRE_LINK:
        try
        {
          EnquireLink elink = (EnquireLink) pdu;
          session.respond(elink.getResponse());
        }
        catch(Exception e)
        {
          System.err.println("Exception while responding to enquire link"); // LOG HERE
          System.err.println(e.getMessage());
          e.printStackTrace();
        }
        break;
        
      case Data.UNBIND:
        try
        {
          Unbind unbind = (Unbind) pdu;
          session.respond(unbind.getResponse());
          session.close();
        }
        catch(Exception e)
        {
          System.err.println("Exception while responding to enquire link"); // LOG HERE
          System.err.println(e.getMessage());
          e.printStackTrace();
        }
        break;
    }
  }
  
  
  /**
   * Handles incoming submit_sm_resp messages
   */
  protected void handleSubmitSmResp(SubmitSMResp response, int commandStatus)
  {
    try
    {
      String msisdn = (String) inFlightSubmissions.remove("" + response.getSequenceNumber());
      TransceiverListener listener = (TransceiverListener) transceiverListeners.get(msisdn);
      
      if(commandStatus == Data.ESME_ROK)
      {
        if(listener != null)
        {
          listener.messageTransmitted(msisdn, response.getSequenceNumber(), response.getMessageId().toUpperCase()); // receipt ids are upper-cased too
        }
        else
        {
          //LOG!!!
          System.err.println("SUBMIT_SM_RESP for " + msisdn +" falls on deaf ears");
        }
      }
      else
      {
        if(listener != null)
        {
          listener.messageTransmitted(msisdn, response.getSequenceNumber(), null);
        }
        else
        {
          //LOG!!!
          System.err.println("SUBMIT_SM_RESP for " + msisdn + " falls on deaf ears");
        }        
      }
    }
    catch(Exception e)
    {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  }
  
  
  /**
   * Handles incoming deliver_sm messages (could be a message or a receipt)
   */
  protected void handleDeliverSm(DeliverSM inbound, int commandStatus)
  {
    String msisdn = inbound.getSourceAddr().getAddress();
    TransceiverListener listener = (TransceiverListener) transceiverListeners.get(msisdn);
      
    // respond ASAP so that we don't create a bottleneck in the SMSC.  Exceptions are logged.

    try
    {
      session.respond(inbound.getResponse());
    }
    catch(Exception e)
    {
      System.err.println("Exception while responding to deliver_sm"); // LOG HERE
      System.err.println(e.getMessage());
      e.printStackTrace();
    }

    // Look at the ESM class to see if this is a receipt, in which case alert the Transceiver listener if the delivery succeeded

    byte esmClass = inbound.getEsmClass();

    if((esmClass & 0x04) != 0)
    { // message receipt
      // The message id comes before the status
      String content = inbound.getShortMessage();

      int start = content.indexOf("id") + 3;
      int stop = content.indexOf(" ", start);
      String messageId = content.substring(start, stop);
      start = content.indexOf("stat") + 5;
      stop = content.indexOf(" ", start);
      String status = content.substring(start, stop);

      // Make upper case because of inconsistencies crawled on in the SMPP standard
      messageId = messageId.toUpperCase();

      // pass it on
      if(listener != null)
      {
        // listener will decide whether to remove or retry the message
        if(status.equalsIgnoreCase("delivrd"))
        {
          listener.messageDelivered(msisdn, messageId);
        }
        else
        {
          listener.messageFailed(msisdn, messageId, "Could not deliver SMS");
        }
      }
      else
      {
        //LOG!!!
        System.err.println("DELIVER_SM(receipt) for " + msisdn + "/" + messageId + " falls on deaf ears");
      }
    }
    else
    { // message
      // First of all see if there is a listener to pass it on to
      // if so all is fine and dandy, if not then flag an approval response to the server and stick the message in a cache list which
      // is dumped to the clients as they load (with some kind of bogus on-the-fly conversation diversion).
      synchronized(initialDeliveryCache)
      {
        try
        {
          String encoding = decodeDCS(inbound.getDataCoding());
          String message = null;
          
          if((esmClass & 0x40) != 0)
          { // udh inclusion means big problems with the smpp implementation
            byte[] source = inbound.getBody().getBuffer();
            dump(source); // DEBUG
            System.out.println(""); // DEBUG

            int smLength = inbound.getSmLength();
            if(smLength <= 0 || smLength > source.length)
            {
              //LOG!!!
              System.err.println("DELIVER_SM for " + msisdn + " has an sm_length inconsistent with its body, discarding");
              return;
            }
            int udhLength = fix(source[source.length - smLength]);
            int dataOffset = source.length - smLength + udhLength + 1; // plus one for length octet itself
            if(dataOffset > source.length)
            {
              //LOG!!!
              System.err.println("DELIVER_SM for " + msisdn + " has a UDH length exceeding its short message, discarding");
              return;
            }
            int dataLength = source.length - dataOffset;
          
            byte[] bytes = new byte[dataLength];
            System.arraycopy(source, dataOffset, bytes, 0, dataLength);
            
            dump(bytes); // DEBUG
            System.out.println(""); // DEBUG
            
            message = new String(bytes, decodeDCS(inbound.getDataCoding()));
          }
          else
          { // use the api
            message = inbound.getShortMessage(encoding);
          }


          if(listener != null)
          {
            // Need to know if the contact add failed but the window operation
            // assumes they are initialising a new conversation... not sure if
            // this is ideal really.
            WindowManager manager = WindowManager.getInstance();
            ContactListPanel contacts = ContactListPanel.getInstance();
            Contact contact = contacts.getContact(msisdn);
            String identifier = contact.getIdentifier();
            manager.getChatPanel(msisdn, identifier);
            
            listener.messageReceived(msisdn, message, encoding);
          }
          else
          {
            if(storeDeliveries)
            { // all initial m_delivers are cached so that the screen is not accidentally host to crap when
              // the application initialises.
              initialDeliveryCache.add(inbound);
            }
            else
            {
              // Create a populate an protected channel for it, then pass on the delivery
              WindowManager manager = WindowManager.getInstance();
              ContactListPanel contacts = ContactListPanel.getInstance();
              Contact contact = contacts.getContact(msisdn);
              
              if(contact == null)
              { // no contact is present
                while(contacts.getContact("New Contact " + (++index)) != null) {} // make sure the index is not used
                contact = contacts.generateContact("New Contact " + index, msisdn);
              }

              String identifier = contact.getIdentifier();
              manager.getChatPanel(msisdn, identifier);

              listener = (TransceiverListener) transceiverListeners.get(msisdn);
              listener.messageReceived(msisdn, message, encoding);
            }
          }        
        }
        catch(UnsupportedEncodingException uee)
        {
          // Some arbitrary encoding has been received from the SMSC, this really shouldn't happen... log it and trash it for now
          System.err.println("DELIVER_SM for " + msisdn + " has an unsupported data coding, discarding: " + uee.getMessage());
        }
      }
    }
  }
  
  
  /**
   * Converts a DCS byte into a java encoding represented by a string.
   *
   * @param dcs The byte representation of the DCS.
   * @throws UnsupportedEncodingException if the dcs is not supported.
   */
  protected static String decodeDCS(byte dcs) throws UnsupportedEncodingException
  {
    // First get the obvious GSM/reserved cases out the way first
    if((dcs & 0xC0) != 0)
    {
      throw new UnsupportedEncodingException("Reserved/GSM MWI/GSM message class DCS detected and not supported");
    }
    // Do the GSM message class case separately
    else if((dcs & 0x30) != 0)
    {
      boolean compressed = (dcs & 0x20) == 0x20;
      
      // the alphabet is held in bits 3 and 2
      byte actualDCS = (byte) ((dcs & 0x0C) >> 2);
      if(actualDCS == 0x00)
      { // 7-bit GSM alphabet, let the parser in the client sort this out
        return "ISO-8859-1";
      }
      else if(actualDCS == 0x01)
      { // 8 bit data, client can't handle this yet but we'll pass it on anyway
        return "8BIT-DATA";
      }
      else if(actualDCS == 0x02)
      { // likely to be UCS-2
        return "UTF-16BE";
      }
      else
      { // reserved
        throw new UnsupportedEncodingException("GSM reserved DCS specified");
      }
    }
    // Now the big switch for the rest
    else switch(dcs)
    {
      case 0x00: // GSM 7-bit default
        // Not supported explicitly as yet
        return "ASCII";
      case 0x01: // IA5 (CCITT T.50)/ASCII (ANSI X3.4)
        return "ISO-8859-1";
      case 0x02: // 8 bit binary
        return "8BIT-DATA";
      case 0x03: // Latin 1 (ISO-8859-1)
        return "ISO-8859-1";
      case 0x04: // 8 bit binary
        return "8BIT-DATA";
      case 0x05: // JIS X 0208 1990
        // Not supported in J2SE
        return "EUC_JP"; // 7-bit JIS better ISO-2022-JP
      case 0x06: // Cyrillic (ISO-8859-5)
        return "ISO-8859-5";
      case 0x07: // Latin/Hebrew (ISO-8859-8)
        return "ISO-8859-8";
      case 0x08: // UCS2 (ISO/IEC-10646)
        return "UTF-16BE";
      case 0x09: // Pictogram Encoding
        // Not supported in J2SE
        throw new UnsupportedEncodingException("Does anyone know which language \"Pictogram Encoding\" actually relates to?");
      case 0x0A: // Music Codes (ISO-2022-JP)
        return "ISO-2022-JP";
      case 0x0B: // Reserved (unsupported)
        throw new UnsupportedEncodingException("DCS 0x0B is reserved");
      case 0x0C: // Reserved (unsupported)
        throw new UnsupportedEncodingException("DCS 0x0C is reserved");
      case 0x0D: // Extended Kanji JIS (X 0212-1990)
        // Sun do not support JIS X 0212, and therefore I have chosen the superset EUC
        return "EUC_JP";
      case 0x0E: // 7-bit KS C 5601-1987
        // Korean Standard Code for Information Interchange (KS C 5601-1992)
        return "EUC_KR";
    }
    
    // If we get here then it's a reserved DCS
    throw new UnsupportedEncodingException("All DCSs in the range 0x0F to 0xBF are reserved, except those that are part of the GSM 03.38 data coding specification");
  }
  
  
  /**
   * Converts a Java encoding into a DCS byte
   *
   * @param charset The Java encoding in string form.
   * @throws UnsupportedEncodingException if the dcs is not supported.
   */
  public static byte encodeDCS(String charset) throws UnsupportedEncodingException
  {
    if(charset.equalsIgnoreCase("ASCII") || charset.equalsIgnoreCase("US-ASCII"))
    {
      // Not supported explicitly yet
      return 0x00; // GSM 7-bit default
    }
    else if(charset.equalsIgnoreCase("8BIT-DATA"))
    {
      return 0x02; // 8 bit binary
    }
    else if(charset.equalsIgnoreCase("ISO-8859-1"))
    {
      return 0x03; // Latin 1 (ISO-8859-1)
    }
    else if(charset.equalsIgnoreCase("ISO-8859-5"))
    {
      return 0x06; // Cyrillic (ISO-8859-5)
    }
    else if(charset.equalsIgnoreCase("ISO-8859-8") || charset.equalsIgnoreCase("ISO-8859-8-I"))
    {
      return 0x07; // Latin/Hebrew (ISO-8859-8)
    }
    else if(charset.equalsIgnoreCase("UTF-16BE"))
    {
      return 0x08; // UCS2 (ISO/IEC-10646)
    }
    else if(charset.equalsIgnoreCase("ISO-2022-JP"))
    {
      return 0x0A; // Music Codes (ISO-2022-JP)
    }
    else if(charset.equalsIgnoreCase("EUC_JP"))
    {
      return 0x0D; // Extended Kanji JIS (X 0212-1990)
    }
    else if(charset.equalsIgnoreCase("EUC_KR"))
    {
      return 0x0E; // 7-bit KS C 5601-1987
    }
    else
    {
      throw new UnsupportedEncodingException("No DCS could be arrived at for character set \"" + charset + "\"");
    }
  }
  
  
  /**
   * Allow the initial deliveries (things that got delivered up to now) to be
   * sent to the right places, and stop storing deliveries from now on.  The
   * getInstance().addTransceiverListener(...) method will not send initial deliveries
   * to the client because client windows may not yet be acting as valid
   * receivers.
   */
  public void processCachedDeliveries()
  {
    // get everything sorted out with a lock for this cache
    synchronized(initialDeliveryCache)
    {
      storeDeliveries = false;

      Iterator cached = initialDeliveryCache.iterator();
      while(cached.hasNext())
      {
        DeliverSM delivery = (DeliverSM) cached.next();
        String msisdn = delivery.getSourceAddr().getAddress();
        TransceiverListener listener = (TransceiverListener) transceiverListeners.get(msisdn);

        try
        {
          String encoding = decodeDCS(delivery.getDataCoding());
          String message = delivery.getShortMessage(encoding);

          if(listener != null)
          {            
            listener.messageReceived(msisdn, message, encoding);
          }
          else
          { // Create a populate an protected channel for it, then pass on the delivery
            ContactListPanel contacts = ContactListPanel.getInstance();
            Contact contact = contacts.getContact(msisdn);

            if(contact == null)
            { // no contact is present
              while(contacts.getContact("New Contact " + (++index)) != null) {} // make sure the index is not used
              contact = contacts.generateContact("New Contact " + index, msisdn);
            }

            String identifier = contact.getIdentifier();
            WindowManager.getInstance().getChatPanel(msisdn, identifier);
            listener = (TransceiverListener) transceiverListeners.get(msisdn);
            listener.messageReceived(msisdn, message, encoding);
          }

        }
        catch(UnsupportedEncodingException uee)
        {
          // Some arbitrary encoding has been received from the SMSC, this really shouldn't happen... log it and trash it for now
          System.err.println("Cached DELIVER_SM for " + msisdn + " has an unsupported data coding, discarding: " + uee.getMessage());
        }

      }

      initialDeliveryCache.clear();
    }
  }
  
  
  private static void dump(byte[] data)
  {
    int rows = data.length / 16;
    
    for(int row = 0; row < rows; row++)
    {
      System.out.print(pack(Integer.toString(row * 16, 16), 6) + "  ");
      for(int offset = 0; offset < 16; offset++)
      {
        System.out.print(pack(Integer.toString(fix(data[(row * 16) + offset]), 16), 2) + " ");
      }
      
      System.out.print(" ");
      
      byte[] buffer = new byte[16];
      
      System.arraycopy(data, row * 16, buffer, 0, 16);
      
      for(int i = 0; i < buffer.length; i++)
      {
        if(buffer[i] < 0x20 || buffer[i] > 0x7E)
        {
          buffer[i] = 0x2E;
        }
      }
      
      System.out.println(new String(buffer));
    }
    
    if(rows * 16 < data.length)
    {
      int row = rows - 1;
      
      System.out.print(pack(Integer.toString(++row * 16, 16), 6) + "  ");
      
      int max = data.length - (rows * 16);
      
      for(int offset = 0; offset < max; offset++)
      {
        System.out.print(pack(Integer.toString(fix(data[(row * 16) + offset]), 16), 2) + " ");
      }
      
      for(int i = 0; i < 49 - (max * 3); i++)
      {
        System.out.print(" ");
      }
      
      byte[] buffer = new byte[max];
      
      System.arraycopy(data, row * 16, buffer, 0, max);
      
      for(int i = 0; i < buffer.length; i++)
      {
        if(buffer[i] < 0x20 || buffer[i] > 0x7E)
        {
          buffer[i] = 0x2E;
        }
      }
      
      System.out.println(new String(buffer));
    }
  }
  
  
  private static String pack(String data, int width)
  {
    String message = data;
    int difference = width - data.length();
    
    if(difference > 0)
    {
      for(int index = 0; index < difference; index++)
      {
        message = "0" + message;
      }
    }
    
    return message;
  }
  
  
  /**
   * Fix to stop insane negativity
   */
  private static int fix(byte data)
  {
    return 0xFF & data;
  }
  
}
