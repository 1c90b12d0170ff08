/*
 * Writes one random reading of a channel as XML, as an element in the meter namespace named by
 * CHANNELREADING_ELEM_NAME. The element carries the channel's attributes and a value attribute.
 * The no-argument toXML builds the element in a fresh document and makes it the root. The Document
 * form leaves it unattached, so IntervalReadings can put it under its own Interval elements.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * A random reading of one channel.
 *
 */
public class ChannelReader extends AbstractRead {

    /**
     * value
     */
    public static final String VALUE_ATTRIB_NAME = "value";

    /**
     * Constructor.
     * 
     * @param channel <code>Channel</code>
     */
    public ChannelReader(final Channel channel) {
        super(channel);
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML()
     * 
     * @return <code>XMLElement</code>
     * @throws BPELFault
     */
    @Override
    public XMLElement toXML() throws BPELFault {
        try {
            final XMLDocument readDoc = XMLUtils.newDocument();
            // appendChild returns the node it appended, so the new root element is what comes
            // back.
            return ((XMLElement) readDoc.appendChild(toXML(readDoc)));
        } catch (final ParserConfigurationException e) {
            // A document that cannot be created is reported as a BPELFault named after the channel
            // reading element.
            throw (new BPELFault(new QName(Meter.NAMESPACE, CHANNELREADING_ELEM_NAME), e));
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
        // The element is created by the given document so that the caller can append it there
        // directly.
        final XMLElement channelReadElem = (XMLElement) doc.createElementNS(Meter.NAMESPACE,
                CHANNELREADING_ELEM_NAME);
        addChannelAttributes(channelReadElem);
        // The value lies in [0, 5000), drawn as DemandReader draws its values.
        channelReadElem.setAttribute(VALUE_ATTRIB_NAME,
                getFormatter().format(RANDOM.nextDouble() * (RANDOM.nextInt(5000) + 1)));

        return (channelReadElem);
    }

}
