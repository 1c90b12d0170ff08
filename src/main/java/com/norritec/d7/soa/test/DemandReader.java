/*
 * Generates a DemandReadings XML element filled with made-up demand values for whichever demand
 * channel IDs a DemandChannels holds. toXML(Document) copies the unit, decimals and description
 * attributes, then adds one child per non-null channel ID. Numeric children get a random value
 * formatted to the configured decimals, and the time child gets the current local date-time. Each
 * call draws fresh values, so two serialisations of the same reader differ. A null DemandChannels
 * yields an empty DemandReadings element.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * A wrapper for random Demand Reading values.
 *
 */
public class DemandReader implements Reading {

    /**
     * DemandReadings
     */
    public static final String DMDREADINGS_ELEM_NAME = "DemandReadings";

    /**
     * CumulativeDemand
     */
    public static final String CDREADINGS_ELEM_NAME = "CumulativeDemand";

    /**
     * ContinuousCumulativeDemand
     */
    public static final String CCDREADINGS_ELEM_NAME = "ContinuousCumulativeDemand";

    /**
     * MaximumDemand
     */
    public static final String MDREADINGS_ELEM_NAME = "MaximumDemand";

    /**
     * MaximumDemandTime
     */
    public static final String MDTREADINGS_ELEM_NAME = "MaximumDemandTime";

    /**
     * channelID
     */
    public static final String CHANNELID_ATTRIB_NAME = "channelID";

    /**
     * value
     */
    public static final String VALUE_ATTRIB_NAME = "value";

    /**
     * Demand channels of the readings.
     */
    private final DemandChannels demandChannels;

    /**
     * Constructor.
     * 
     * @param dChannels <code>DemandChannels</code>
     */
    public DemandReader(final DemandChannels dChannels) {
        // Null is accepted here; toXML tolerates it, but the value-formatting helpers dereference
        // it and are reached only inside toXML's null check.
        this.demandChannels = dChannels;
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML()
     * 
     * @return <code>XMLElement</code>
     */
    @Override
    public XMLElement toXML() throws BPELFault {
        XMLDocument readDoc = null;
        XMLElement readElem = null;
        try {
            // The new document's root becomes the readings element, giving it a standalone owner
            // document.
            readDoc = XMLUtils.newDocument();
            readElem = toXML(readDoc);
            readDoc.appendChild(readElem);
            return (readElem);
        } catch (final ParserConfigurationException e) {
            // Parser setup failures are reported as a BPELFault named after DemandReadings in the
            // Meters namespace.
            throw (new BPELFault(new QName("http://xmlns.oracle.com/sgg/test/Meters", DMDREADINGS_ELEM_NAME), e));
        }
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML(org.w3c.dom.Document)
     * 
     * @param doc <code>Document</code>
     * 
     * @return <code>XMLElement</code>
     */
    @Override
    public XMLElement toXML(final Document doc) {
        // Created in the caller's document but left unattached; appending it is the caller's job.
        final XMLElement demandReadsElem = (XMLElement) doc.createElementNS("http://xmlns.oracle.com/sgg/test/Meters",
                DMDREADINGS_ELEM_NAME);
        // Without demand channels no attributes or children are added, so the element is returned
        // bare.
        if (this.demandChannels != null) {
            demandReadsElem.setAttribute(DemandChannels.UOMCODE_ATTRIB_NAME, this.demandChannels.getUomCode());
            demandReadsElem.setAttribute(DemandChannels.UOMNAME_ATTRIB_NAME, this.demandChannels.getUomName());
            demandReadsElem.setAttribute(DemandChannels.DECIMALS_ATTRIB_NAME,
                    Integer.toString(this.demandChannels.getDecimals()));
            final String desc = this.demandChannels.getDescription();
            if (desc != null) {
                demandReadsElem.setAttribute(DemandChannels.DESC_ATTRIB_NAME, desc);
            }

            // Generate CumulativeDemand element
            String channelID = this.demandChannels.getCumulativeDemandChannelID();
            // Only a null ID suppresses the child; an empty ID, which an empty tag parsed by
            // DemandChannels yields, still produces a reading with channelID="".
            if (channelID != null) {
                final XMLElement cumulativeDemandRead = (XMLElement) doc.createElementNS(
                        "http://xmlns.oracle.com/sgg/test/Meters", CDREADINGS_ELEM_NAME);
                cumulativeDemandRead.setAttribute(CHANNELID_ATTRIB_NAME, channelID);
                // Each value gets its own formatter and its own random draw, so the four readings
                // are independent.
                cumulativeDemandRead.setAttribute(VALUE_ATTRIB_NAME, formattedRandomValue());
                demandReadsElem.appendChild(cumulativeDemandRead);
            }

            // Generate ContinuousCumulativeDemand element
            channelID = this.demandChannels.getContinuousCumulativeDemandChannelID();
            if (channelID != null) {
                final XMLElement continuousCumulativeDemandRead = (XMLElement) doc.createElementNS(
                        "http://xmlns.oracle.com/sgg/test/Meters", CCDREADINGS_ELEM_NAME);
                continuousCumulativeDemandRead.setAttribute(CHANNELID_ATTRIB_NAME, channelID);
                continuousCumulativeDemandRead.setAttribute(VALUE_ATTRIB_NAME, formattedRandomValue());
                demandReadsElem.appendChild(continuousCumulativeDemandRead);
            }

            // Generate MaximumDemand element
            channelID = this.demandChannels.getMaximumDemandChannelID();
            if (channelID != null) {
                final XMLElement maximumDemandRead = (XMLElement) doc.createElementNS(
                        "http://xmlns.oracle.com/sgg/test/Meters", MDREADINGS_ELEM_NAME);
                maximumDemandRead.setAttribute(CHANNELID_ATTRIB_NAME, channelID);
                maximumDemandRead.setAttribute(VALUE_ATTRIB_NAME, formattedRandomValue());
                demandReadsElem.appendChild(maximumDemandRead);
            }

            // Generate MaximumDemandTime element
            channelID = this.demandChannels.getMaximumDemandTimeChannelID();
            if (channelID != null) {
                final XMLElement maximumDemandTimeRead = (XMLElement) doc.createElementNS(
                        "http://xmlns.oracle.com/sgg/test/Meters", MDTREADINGS_ELEM_NAME);
                maximumDemandTimeRead.setAttribute(CHANNELID_ATTRIB_NAME, channelID);
                // The time reading is the only child that carries a date-time instead of a number.
                maximumDemandTimeRead.setAttribute(VALUE_ATTRIB_NAME, formattedCurrentDateTime());
                demandReadsElem.appendChild(maximumDemandTimeRead);
            }
        }

        return (demandReadsElem);
    }

    /**
     * Gets formatter for reading values.
     * 
     * @return <code>NumberFormat</code>
     */
    protected NumberFormat getFormatter() {
        // A new formatter is built per value, with fraction digits fixed at the demand decimals
        // and no grouping. With 2 decimals, 1234.5678 prints as "1234.57" under the default
        // half-even rounding. The root locale keeps '.' as the separator on any machine.
        final NumberFormat formatter = NumberFormat.getInstance(Locale.ROOT);
        // DemandChannels never stores negative decimals (they become 2), so the fraction-digit
        // setters always get a valid count.
        formatter.setMinimumFractionDigits(this.demandChannels.getDecimals());
        formatter.setMaximumFractionDigits(this.demandChannels.getDecimals());
        formatter.setGroupingUsed(false);

        return (formatter);
    }

    /**
     * Generate random value.
     * 
     * @return <code>double</code>
     */
    protected double randomValue() {
        // The + 1 keeps the multiplier between 1 and 5000 rather than 0, so a zero draw from
        // nextInt cannot force the product to 0.0.
        return (RANDOM.nextDouble() * (RANDOM.nextInt(5000) + 1));
    }

    /**
     * Generate a formatted random value.
     * 
     * @return <code>String</code>
     */
    protected String formattedRandomValue() {

        // With decimals of 0 the same formatter rounds 1234.5678 to "1235".
        return (getFormatter().format(randomValue()));
    }

    /**
     * Generate a formatted current date/time value.
     * 
     * @return <code>String</code>
     */
    protected String formattedCurrentDateTime() {

        // Uses the system default zone, but ISO_LOCAL_DATE_TIME writes only the local date and
        // time, with no offset or zone ID.
        return (ZonedDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    }

}
