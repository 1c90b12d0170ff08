/*
 * Models one meter channel (id, unit-of-measure code and name, decimal places, description) that
 * can be built from a Channel XML element or from plain values, and written back out as XML. Both
 * value constructors resolve blank units and missing or negative decimals to defaults, so every
 * instance carries a usable unit code and name and non-negative decimals. Equality, hashing and
 * ordering all use only the id and the two unit fields, leaving decimals and description out.
 * toXML() wraps toXML(Document) in a new document, and toXML(Document) emits the same attribute
 * names that AbstractRead.addChannelAttributes writes onto a reading.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * Class to hold the Channel information.
 *
 */
public class Channel implements Cloneable, Comparable<Channel>, XMLSerializable {

    /**
     * Channel
     */
    public static final String CHANNEL_ELEM_NAME = "Channel";

    /**
     * channelID
     */
    public static final String ID_ATTRIB_NAME = "channelID";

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
     * description
     */
    public static final String DESC_ATTRIB_NAME = "description";

    /**
     * Default UOM Code value.
     */
    private static final String DEFAULT_UOMCODE = "kWh";

    /**
     * Default decimals value.
     */
    private static final int DEFAULT_DECIMALS = 2;

    /**
     * Channel ID of the reading.
     */
    private final String id;

    /**
     * Channel UOM Code.
     */
    private final String uomCode;

    /**
     * Channel UOM Name.
     */
    private final String uomName;

    /**
     * Decimals.
     */
    private final int decimals;

    /**
     * Description.
     */
    private final String description;

    /**
     * Constructor.
     * 
     * @param channelElement <code>XMLElement</code> Channel element
     */
    public Channel(final XMLElement channelElement) {
        // DOM getAttribute returns an empty string for a missing attribute, so an absent channelID
        // arrives as "" rather than null. Decimals are parsed only when present and non-blank; a
        // non-numeric value such as "two" makes Integer.valueOf throw NumberFormatException. An
        // absent description is mapped to null explicitly.
        this(channelElement.getAttribute(ID_ATTRIB_NAME),
                channelElement.getAttribute(UOMCODE_ATTRIB_NAME),
                channelElement.getAttribute(UOMNAME_ATTRIB_NAME),
                ((channelElement.hasAttribute(DECIMALS_ATTRIB_NAME))
                        && StringUtils.isNotBlank(channelElement.getAttribute(DECIMALS_ATTRIB_NAME))
                        ? Integer.valueOf(channelElement.getAttribute(DECIMALS_ATTRIB_NAME)) : null),
                (channelElement.hasAttribute(DESC_ATTRIB_NAME) ? channelElement.getAttribute(DESC_ATTRIB_NAME) : null));
    }

    /**
     * Constructor.
     * 
     * @param id String Channel ID
     * @param uomCode String Channel UOM Code
     * @param uomName String Channel UOM Name
     * @param decimals Integer Decimals
     * @param description String Description
     */
    public Channel(final String id, final String uomCode, final String uomName, final Integer decimals,
            final String description) {
        this.id = id;
        // The unit name falls back to the already resolved code, so blank code and blank name both
        // end up as "kWh".
        this.uomCode = (StringUtils.isBlank(uomCode) ? DEFAULT_UOMCODE : uomCode);
        this.uomName = (StringUtils.isBlank(uomName) ? this.uomCode : uomName);
        // Zero is kept as a valid value; only null or negatives become 2, so -1 gives 2 while 0
        // stays 0.
        this.decimals = ((decimals == null) || (decimals.intValue() < 0) ? DEFAULT_DECIMALS : decimals);
        this.description = description;
    }

    /**
     * Protected copy constructor (used by clone).
     * 
     * @param other <code>Channel</code>
     */
    protected Channel(final Channel other) {
        // Copies the already validated values as they are, without re-applying defaults.
        this.id = other.getID();
        this.uomCode = other.getUomCode();
        this.uomName = other.getUomName();
        this.decimals = other.getDecimals();
        this.description = other.getDescription();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     * 
     * @param object Object
     * 
     * @return boolean
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return (true);
        }

        if (!(object instanceof Channel)) {
            return (false);
        }

        final Channel other = (Channel) object;

        // Decimals and description take no part in equality, so channels that differ only in those
        // two fields compare equal.
        if (this.id == null ? other.id != null : !this.id.equals(other.id)) {
            return (false);
        }

        if (this.uomCode == null ? other.uomCode != null : !this.uomCode.equals(other.uomCode)) {
            return (false);
        }

        if (this.uomName == null ? other.uomName != null : !this.uomName.equals(other.uomName)) {
            return (false);
        }

        return (true);
    }

    /**
     * @see java.lang.Object#hashCode()
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal channels share a hash. With
        // all three null the result is 37 * (37 * (37 * 1)) = 50653.
        final int PRIME = 37;
        int result = 1;
        result = (PRIME * result) + ((this.id == null) ? 0 : this.id.hashCode());
        result = (PRIME * result) + ((this.uomCode == null) ? 0 : this.uomCode.hashCode());
        result = (PRIME * result) + ((this.uomName == null) ? 0 : this.uomName.hashCode());
        return (result);
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     * 
     * @param other <code>Channel</code>
     * 
     * @return int
     */
    @Override
    public int compareTo(final Channel other) {
        if (this == other) {
            return (0);
        }

        // Orders by id, then unit code, then unit name, matching the fields equals uses. The id is
        // dereferenced directly, so both channels need a non-null id here.
        int compare = getID().compareTo(other.getID());

        if (compare == 0) {
            compare = getUomCode().compareTo(other.getUomCode());
            if (compare == 0) {
                compare = getUomName().compareTo(other.getUomName());
            }
        }

        return (compare);
    }

    /**
     * @see java.lang.Object#clone()
     * 
     * @return <code>Channel</code>
     */
    @Override
    public Channel clone() {
        // Builds the copy through the copy constructor rather than super.clone(), so no
        // CloneNotSupportedException can arise.
        return (new Channel(this));
    }

    /**
     * Get Channel ID.
     * 
     * @return <code>String</code>
     */
    public String getID() {
        return (this.id);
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
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML()
     * 
     * @return <code>XMLElement</code>
     * @throws BPELFault
     */
    @Override
    public XMLElement toXML() throws BPELFault {
        XMLDocument channelDoc;
        try {
            // Making the element the root of a fresh document gives it an owner document of its
            // own for callers that use it standalone.
            channelDoc = XMLUtils.newDocument();
            final XMLElement channelElem = toXML(channelDoc);
            channelDoc.appendChild(channelElem);
            return (channelElem);
        } catch (final ParserConfigurationException e) {
            // Parser setup failures surface as a BPELFault named with the Meters namespace and the
            // Channel element name.
            throw (new BPELFault(new QName("http://xmlns.oracle.com/sgg/test/Meters", CHANNEL_ELEM_NAME), e));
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
        // The element is created in the given document but not attached; the caller must append
        // it. The cast assumes the document comes from the Oracle XML parser.
        final XMLElement channelElem = (XMLElement) doc.createElementNS("http://xmlns.oracle.com/sgg/test/Meters",
                CHANNEL_ELEM_NAME);
        // A null id is left out entirely, and the XML constructor then reads it back as "", so
        // such a channel does not round-trip to an equal one.
        if (getID() != null) {
            channelElem.setAttribute(ID_ATTRIB_NAME, getID());
        }
        channelElem.setAttribute(UOMCODE_ATTRIB_NAME, getUomCode());
        channelElem.setAttribute(UOMNAME_ATTRIB_NAME, getUomName());
        // Decimals are always written, so parsing the output restores the same value.
        channelElem.setAttribute(DECIMALS_ATTRIB_NAME, Integer.toString(getDecimals()));

        final String desc = getDescription();
        if (desc != null) {
            channelElem.setAttribute(DESC_ATTRIB_NAME, desc);
        }

        return (channelElem);
    }

}
