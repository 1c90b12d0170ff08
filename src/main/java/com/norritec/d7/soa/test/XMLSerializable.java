package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * An object that can be written as XML.
 *
 */
public interface XMLSerializable {

    /**
     * Writes the object as the root element of a new document.
     * 
     * @return <code>XMLElement</code>
     * @throws BPELFault
     */
    XMLElement toXML() throws BPELFault;

    /**
     * Writes the object as an element of the given document, not yet attached.
     * 
     * @param doc <code>Document</code>
     * 
     * @return <code>XMLElement</code>
     */
    XMLElement toXML(Document doc);

}
