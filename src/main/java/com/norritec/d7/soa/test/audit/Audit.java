package com.norritec.d7.soa.test.audit;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.Meter;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The meter index's audit trail, one per JVM.
 *
 */
public final class Audit {

    /**
     * Namespace of the audit elements.
     */
    public static final String NAMESPACE = "http://xmlns.oracle.com/sgg/test";

    /**
     * AuditTrail
     */
    public static final String AUDITTRAIL_ELEM_NAME = "AuditTrail";

    /**
     * AuditEntry
     */
    public static final String AUDITENTRY_ELEM_NAME = "AuditEntry";

    /**
     * The audit trail.
     */
    private static final Audit INSTANCE = new Audit();

    /**
     * Entries, oldest first.
     */
    private final List<Entry> entries = new ArrayList<Entry>();

    /**
     * Constructor.
     */
    private Audit() {
    }

    /**
     * Gets the audit trail.
     * 
     * @return <code>Audit</code>
     */
    public static Audit getInstance() {
        return (INSTANCE);
    }

    /**
     * Adds an entry, stamped with the current time.
     * 
     * @param operation <code>Operation</code>
     * @param instanceId long Process instance ID
     * @param meter <code>Meter</code> The meter operated on, or null
     */
    public synchronized void addAuditEntry(final Operation operation, final long instanceId, final Meter meter) {
        this.entries.add(new Entry(LocalDateTime.now(), operation, instanceId, meter));
    }

    /**
     * Writes the entries as the root element of a new document.
     * 
     * @param reverse boolean true for newest first
     * 
     * @return <code>XMLElement</code> AuditTrail element
     * @throws BPELFault
     */
    public synchronized XMLElement toXML(final boolean reverse) throws BPELFault {
        try {
            final XMLDocument auditDoc = XMLUtils.newDocument();
            final XMLElement auditRoot = (XMLElement) auditDoc.createElementNS(NAMESPACE, AUDITTRAIL_ELEM_NAME);
            auditDoc.appendChild(auditRoot);
            final List<Entry> ordered = new ArrayList<Entry>(this.entries);
            if (reverse) {
                Collections.reverse(ordered);
            }
            for (final Entry entry : ordered) {
                final XMLElement entryElem = (XMLElement) auditDoc.createElementNS(NAMESPACE, AUDITENTRY_ELEM_NAME);
                entryElem.setAttribute("timestamp", entry.timestamp.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
                entryElem.setAttribute("operation", entry.operation.toString());
                entryElem.setAttribute("instanceID", Long.toString(entry.instanceId));
                if (entry.meterID != null) {
                    entryElem.setAttribute("meterID", entry.meterID);
                    entryElem.setAttribute("macID", entry.macID);
                }
                auditRoot.appendChild(entryElem);
            }
            return (auditRoot);
        } catch (final ParserConfigurationException e) {
            throw (new BPELFault(new QName(NAMESPACE, AUDITTRAIL_ELEM_NAME), e));
        }
    }

    /**
     * One audit entry.
     */
    private static final class Entry {

        /**
         * Time of the entry.
         */
        private final LocalDateTime timestamp;

        /**
         * Operation.
         */
        private final Operation operation;

        /**
         * Process instance ID.
         */
        private final long instanceId;

        /**
         * Meter ID, or null.
         */
        private final String meterID;

        /**
         * MAC ID of the meter at the time, or null.
         */
        private final String macID;

        /**
         * Constructor.
         * 
         * @param timestamp <code>LocalDateTime</code>
         * @param operation <code>Operation</code>
         * @param instanceId long
         * @param meter <code>Meter</code>, or null
         */
        private Entry(final LocalDateTime timestamp, final Operation operation, final long instanceId,
                final Meter meter) {
            this.timestamp = timestamp;
            this.operation = operation;
            this.instanceId = instanceId;
            this.meterID = (meter == null) ? null : meter.getId();
            this.macID = (meter == null) ? null : meter.getMACID();
        }
    }

}
