/*
 * Runs an SMPP server in process for the tests: a listener on a port chosen once at construction,
 * a factory that wraps each client session in Processor, and a shared group through which stop
 * drops every session. start and stop can alternate on the same port, so a client can lose and
 * regain its link. Processor records each submit_sm, answers "refuse" with a failure status, and
 * has delivery receipts queued only after the response is sent; deliver pushes a deliver_sm to the
 * most recent session.
 */
package com.synorix.interchange;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.smpp.Data;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.PDUException;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.smscsim.DeliveryInfoSender;
import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.PDUProcessorGroup;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.SMSCSession;
import org.smpp.smscsim.ShortMessageStore;
import org.smpp.smscsim.SimulatorPDUProcessor;
import org.smpp.smscsim.util.Table;

/**
 * OpenSMPP's SMSC simulator, run inside the test on a free port with the account of
 * stubs/smsc/etc/users.txt. It records each submit_sm and refuses those whose text is "refuse".
 * Its receipt is queued once the submit_sm_resp is sent, as a real gateway's comes after it.
 */
public class SmscSimulator {

    /**
     * Fixed for the object's life, so a restart after stop listens where clients already point.
     */
    public final int port;
    /**
     * Copy-on-write because session threads add to it while a test reads it.
     */
    public final List<SubmitSM> submits = new CopyOnWriteArrayList<>();
    private final Table users;
    private final ShortMessageStore store = new ShortMessageStore();
    /**
     * The one sender that really sends receipts; Processor.serverResponse feeds it.
     */
    private final DeliveryInfoSender receipts = new DeliveryInfoSender();
    /**
     * Installed on every Processor in place of the library's sender, so the library's own receipt
     * call at submit time does nothing.
     */
    private final DeliveryInfoSender receiptsAfterResponse = new DeliveryInfoSender() {
        public void submit(PDUProcessor processor, SubmitSM submit, String messageId) {
            // queued by Processor.serverResponse instead, once the response is out
        }
    };
    private final PDUProcessorGroup processors = new PDUProcessorGroup();
    private SMSCListenerImpl listener;
    /**
     * Written on the listener's thread inside the factory and read on the test thread by deliver,
     * hence volatile.
     */
    private volatile PDUProcessor last;

    public SmscSimulator() throws IOException {
        // The probe socket is closed before the listener binds, leaving the port free for it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        users = new Table("stubs/smsc/etc/users.txt");
        // Started once here, not in start(), so repeated start calls after stop don't start it
        // again.
        receipts.start();
        start();
    }

    /** Points the configuration's gateway settings at this simulator. */
    public void configure(String password) {
        Configuration configuration = Configuration.getInstance();
        configuration.setProperty("communications.host", "127.0.0.1");
        configuration.setProperty("communications.port", "" + port);
        configuration.setProperty("communications.system.id", "interchange");
        configuration.setProperty("communications.system.type", "interchange");
        configuration.setProperty("communications.password", password);
        configuration.setProperty("communications.address.msisdn", "447700900123");
    }

    public void start() throws IOException {
        listener = new SMSCListenerImpl(port, true);
        listener.setAcceptTimeout(100);
        // Each new session joins the group so stop can reach it, and becomes the target of
        // deliver.
        listener.setPDUProcessorFactory(session -> {
            PDUProcessor processor = new Processor(session);
            processor.setGroup(processors);
            last = processor;
            return processor;
        });
        listener.start();
    }

    /** Stops listening and drops every client connection. */
    public void stop() throws IOException {
        listener.stop();
        // Each session is stopped and its connection closed, so connected clients see their link
        // drop rather than only new connections being refused.
        for (int i = processors.count() - 1; i >= 0; i--) {
            SMSCSession session = ((SimulatorPDUProcessor) processors.get(i)).getSession();
            session.stop();
            session.getConnection().close();
        }
    }

    /** Sends a deliver_sm to the last client that connected. */
    public void deliver(DeliverSM deliver) throws Exception {
        // Goes to the session created most recently, whichever client that is.
        last.serverRequest(deliver);
    }

    public void deliver(String from, String text) throws Exception {
        DeliverSM deliver = new DeliverSM();
        deliver.setSourceAddr((byte) 1, (byte) 1, from);
        // Addressed to the same MSISDN that configure() gives the client.
        deliver.setDestAddr((byte) 1, (byte) 1, "447700900123");
        deliver.setShortMessage(text);
        deliver(deliver);
    }

    private class Processor extends SimulatorPDUProcessor {

        /**
         * The latest submit_sm on this session, set in clientRequest before the library answers
         * it, and read by serverResponse to queue its receipt.
         */
        private SubmitSM submit;

        Processor(SMSCSession session) {
            super(session, store, users);
            setDeliveryInfoSender(receiptsAfterResponse);
        }

        /**
         * The response goes out first and only then is the receipt queued, so a client always sees
         * submit_sm_resp before the matching receipt.
         */
        public void serverResponse(Response response) throws IOException, PDUException {
            super.serverResponse(response);
            // Only a successful submit_sm_resp queues a receipt; refused submits and other
            // responses don't.
            if (response.getCommandId() == Data.SUBMIT_SM_RESP && response.getCommandStatus() == Data.ESME_ROK) {
                receipts.submit(this, submit, ((SubmitSMResp) response).getMessageId());
            }
        }

        public void clientRequest(Request request) {
            if (request.getCommandId() == Data.SUBMIT_SM) {
                // Recorded before the refusal check, so refused messages also appear in submits.
                submit = (SubmitSM) request;
                submits.add(submit);
                if ("refuse".equals(submit.getShortMessage())) {
                    // The matching response is sent with a failure status and the library's
                    // handling is skipped, so the message is not stored and, its status not being
                    // ESME_ROK, gets no receipt.
                    Response response = request.getResponse();
                    response.setCommandStatus(Data.ESME_RSUBMITFAIL);
                    try {
                        serverResponse(response);
                    } catch (Exception e) {
                        // Wrapped unchecked because clientRequest declares no checked exceptions.
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
            super.clientRequest(request);
        }
    }
}
