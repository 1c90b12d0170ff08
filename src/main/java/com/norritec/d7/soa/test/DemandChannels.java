package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to hold the Demand Channels information.
 *
 */
public class DemandChannels implements XMLSerializable {

    /**
     * DemandChannels
     */
    public static final String DMDCHANNELS_ELEM_NAME = "DemandChannels";

    /**
     * uomCode
     */
    public static final String UOMCODE_ATTRIB_NAME = "uomCode";

    /**
     * uomName
     */
    public static final String UOMNAME_ATTRIB_NAME = "uomName";

    /**
     * decimals
     */
    public static final String DECIMALS_ATTRIB_NAME = "decimals";

    /**
     * Description
     */
    public static final String DESC_ATTRIB_NAME = "description";

    /**
     * CumulativeDemandChannelID
     */
    public static final String CDCID_ELEM_NAME = "CumulativeDemandChannelID";

    /**
     * ContinuousCumulativeDemandChannelID
     */
    public static final String CCDCID_ELEM_NAME = "ContinuousCumulativeDemandChannelID";

    /**
     * MaximumDemandChannelID
     */
    public static final String MDCID_ELEM_NAME = "MaximumDemandChannelID";

    /**
     * MaximumDemandTimeChannelID
     */
    public static final String MDTCID_ELEM_NAME = "MaximumDemandTimeChannelID";

    /**
     * Default UOM Code value.
     */
    private static final String DEFAULT_UOMCODE = "kW";

    /**
     * Default decimals value.
     */
    private static final int DEFAULT_DECIMALS = 2;

    /**
     * Channel UOM Code.
     */
    private final String uomCode;

    /**
     * Channel UOM Name.
     */
    private final String uomName;

    /**
     * Decimals
     */
    private final int decimals;

    /**
     * Description
     */
    private final String description;

    /**
     * Cumulative Demand Channel ID (optional)
     */
    private final String cumulativeDemandChannelID;

    /**
     * Continuous Cumulative Demand Channel ID (optional)
     */
    private final String continuousCumulativeDemandChannelID;

    /**
     * Maximum Demand Channel ID (optional)
     */
    private final String maximumDemandChannelID;

    /**
     * Maximum Demand Time Channel ID (optional)
     */
    private final String maximumDemandTimeChannelID;

    /**
     * Constructor.
     * 
     * @param uomCode String
     * @param uomName String
     * @param decimals Integer
     * @param description String
     * @param cumulativeDemandChannelID String
     * @param continuousCumulativeDemandChannelID String
     * @param maximumDemandChannelID String
     * @param maxDemandTimeChannelID String
     */
    public DemandChannels(final String uomCode, final String uomName, final Integer decimals, final String description,
            final String cumulativeDemandChannelID, final String continuousCumulativeDemandChannelID,
            final String maximumDemandChannelID, final String maxDemandTimeChannelID) {
        // A blank uomCode defaults to "kW", where Channel uses "kWh".
        this.uomCode = (StringUtils.isBlank(uomCode) ? DEFAULT_UOMCODE : uomCode);
        // This must run after uomCode is resolved, because a blank uomName copies it.
        this.uomName = (StringUtils.isBlank(uomName) ? this.uomCode : uomName);
        // Null or negative decimals become 2, and zero is kept.
        this.decimals = ((decimals == null) || (decimals.intValue() < 0) ? DEFAULT_DECIMALS : decimals);
        this.description = description;
        this.cumulativeDemandChannelID = cumulativeDemandChannelID;
        this.continuousCumulativeDemandChannelID = continuousCumulativeDemandChannelID;
        this.maximumDemandChannelID = maximumDemandChannelID;
        this.maximumDemandTimeChannelID = maxDemandTimeChannelID;
    }

    /**
     * Constructor.
     * 
     * @param demandChannelElement <code>XMLElement</code>
     */
    public DemandChannels(final XMLElement demandChannelElement) {
        // This applies the same defaults as the other constructor, written inline because the
        // fields are final and come from attributes.
        final String uomCode = demandChannelElement.getAttribute(UOMCODE_ATTRIB_NAME);
        this.uomCode = (StringUtils.isBlank(uomCode) ? DEFAULT_UOMCODE : uomCode);
        final String uomName = demandChannelElement.getAttribute(UOMNAME_ATTRIB_NAME);
        this.uomName = (StringUtils.isBlank(uomName) ? this.uomCode : uomName);
        int myDecimals;
        final String decimals = demandChannelElement.getAttribute(DECIMALS_ATTRIB_NAME);
        if (StringUtils.isNotBlank(decimals)) {
            // A non-numeric value throws NumberFormatException, and a negative one falls back to
            // 2.
            myDecimals = Integer.parseInt(decimals);
            if (myDecimals < 0) {
                myDecimals = DEFAULT_DECIMALS;
            }
        } else {
            myDecimals = DEFAULT_DECIMALS;
        }
        this.decimals = myDecimals;
        // DOM getAttribute gives an empty string for a missing attribute, so as in Channel a
        // missing description stays null and toXML writes none.
        this.description = (demandChannelElement.hasAttribute(DESC_ATTRIB_NAME)
                ? demandChannelElement.getAttribute(DESC_ATTRIB_NAME) : null);

        // Get DEMAND CHANNEL IDs
        String cumulativeDemandChannelID = null;
        String continuousCumulativeDemandChannelID = null;
        String maximumDemandChannelID = null;
        String maxDemandTimeChannelID = null;
        XMLElement elem;
        // Without child nodes, all four IDs stay null. Each lookup takes only the first child with
        // that local name and ignores later duplicates. An element with no text yields an empty
        // string, not null.
        if (demandChannelElement.hasChildNodes()) {
            // <CumulativeDemandChannelID> (optional)
            elem = XMLUtils.findFirstChildByLocalName(demandChannelElement, CDCID_ELEM_NAME);
            if (elem != null) {
                // Save CumulativeDemandChannelID as String
                cumulativeDemandChannelID = elem.getTextContent();
            }
            // <ContinuousCumulativeDemandChannelID> (optional)
            elem = XMLUtils.findFirstChildByLocalName(demandChannelElement, CCDCID_ELEM_NAME);
            if (elem != null) {
                // Save ContinuousCumulativeDemandChannelID as String
                continuousCumulativeDemandChannelID = elem.getTextContent();
            }
            // <MaximumDemandChannelID> (optional)
            elem = XMLUtils.findFirstChildByLocalName(demandChannelElement, MDCID_ELEM_NAME);
            if (elem != null) {
                // Save MaximumDemandChannelID as String
                maximumDemandChannelID = elem.getTextContent();
            }
            // <MaximumDemandTimeChannelID> (optional)
            elem = XMLUtils.findFirstChildByLocalName(demandChannelElement, MDTCID_ELEM_NAME);
            if (elem != null) {
                // Save MaximumDemandTimeChannelID as String
                maxDemandTimeChannelID = elem.getTextContent();
            }
        }
        // The IDs are collected in locals first because each final field may be assigned only
        // once.
        this.cumulativeDemandChannelID = cumulativeDemandChannelID;
        this.continuousCumulativeDemandChannelID = continuousCumulativeDemandChannelID;
        this.maximumDemandChannelID = maximumDemandChannelID;
        this.maximumDemandTimeChannelID = maxDemandTimeChannelID;
    }

    /**
     * Get Channel UOM Code.
     * 
     * @return <code>String</code>
     */
    public String getUomCode() {
        return (this.uomCode);
    }

    /**
     * Get Channel UOM Name.
     * 
     * @return <code>String</code>
     */
    public String getUomName() {
        return (this.uomName);
    }

    /**
     * Get Decimals.
     * 
     * @return int
     */
    public int getDecimals() {
        return (this.decimals);
    }

    /**
     * Get Description.
     * 
     * @return <code>String</code>
     */
    public String getDescription() {
        return (this.description);
    }

    /**
     * Get Cumulative Demand Channel ID.
     * 
     * @return <code>String</code>
     */
    public String getCumulativeDemandChannelID() {
        return (this.cumulativeDemandChannelID);
    }

    /**
     * Get Continuous Cumulative Demand Channel ID.
     * 
     * @return <code>String</code>
     */
    public String getContinuousCumulativeDemandChannelID() {
        return (this.continuousCumulativeDemandChannelID);
    }

    /**
     * Get Maximum Demand Channel ID.
     * 
     * @return <code>String</code>
     */
    public String getMaximumDemandChannelID() {
        return (this.maximumDemandChannelID);
    }

    /**
     * Get Maximum Demand Time Channel ID.
     * 
     * @return <code>String</code>
     */
    public String getMaximumDemandTimeChannelID() {
        return (this.maximumDemandTimeChannelID);
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML()
     * 
     * @return <code>XMLElement</code>
     */
    @Override
    public XMLElement toXML() throws BPELFault {
        XMLDocument dChannelDoc = null;
        XMLElement dChannelElem = null;
        try {
            dChannelDoc = XMLUtils.newDocument();
            dChannelElem = toXML(dChannelDoc);
            dChannelDoc.appendChild(dChannelElem);
            return (dChannelElem);
        } catch (final ParserConfigurationException e) {
            // Only a failure to create the document is wrapped, as a BPELFault named
            // DemandChannels in the Meters namespace.
            throw (new BPELFault(new QName("http://xmlns.oracle.com/sgg/test/Meters", DMDCHANNELS_ELEM_NAME), e));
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
        // The cast requires doc to be an Oracle XMLDocument. The element is returned unattached.
        final XMLElement dChannelElem = (XMLElement) doc.createElementNS("http://xmlns.oracle.com/sgg/test/Meters",
                DMDCHANNELS_ELEM_NAME);
        // uomCode, uomName and decimals are always written, and description only when non-null.
        dChannelElem.setAttribute(UOMCODE_ATTRIB_NAME, getUomCode());
        dChannelElem.setAttribute(UOMNAME_ATTRIB_NAME, getUomName());
        dChannelElem.setAttribute(DECIMALS_ATTRIB_NAME, Integer.toString(getDecimals()));
        final String desc = getDescription();
        if (desc != null) {
            dChannelElem.setAttribute(DESC_ATTRIB_NAME, desc);
        }
        // <CumulativeDemandChannelID> (optional)
        String channelID = getCumulativeDemandChannelID();
        // Children follow a fixed order: cumulative, continuous cumulative, maximum, then maximum
        // time. A null ID omits its element, while an empty ID still produces an empty element.
        if (channelID != null) {
            dChannelElem.appendChild(createTextElement(doc, CDCID_ELEM_NAME, channelID));
        }
        // <ContinuousCumulativeDemandChannelID> (optional)
        channelID = getContinuousCumulativeDemandChannelID();
        if (channelID != null) {
            dChannelElem.appendChild(createTextElement(doc, CCDCID_ELEM_NAME, channelID));
        }
        // <MaximumDemandChannelID> (optional)
        channelID = getMaximumDemandChannelID();
        if (channelID != null) {
            dChannelElem.appendChild(createTextElement(doc, MDCID_ELEM_NAME, channelID));
        }
        // <MaximumDemandTimeChannelID> (optional)
        channelID = getMaximumDemandTimeChannelID();
        if (channelID != null) {
            dChannelElem.appendChild(createTextElement(doc, MDTCID_ELEM_NAME, channelID));
        }

        return (dChannelElem);
    }

    /**
     * Create text element.
     * 
     * @param doc <code>Document</code>
     * @param elemName <code>String</code>
     * @param elemValue <code>String</code>
     * 
     * @return <code>Element</code>
     */
    private Element createTextElement(final Document doc, final String elemName, final String elemValue) {
        // The child is created in the Meters namespace and holds a single text node. It is
        // returned unattached, and as a plain Element, so no XMLElement cast is needed.
        final Element elem = doc.createElementNS("http://xmlns.oracle.com/sgg/test/Meters", elemName);
        elem.appendChild(doc.createTextNode(elemValue));

        return (elem);
    }

}
