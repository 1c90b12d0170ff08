/*
 * Creates Oracle XDK DOM documents and reads or fills them: newDocument builds an empty
 * XMLDocument through the JAXP factory, findFirstChildByLocalName scans one level of children, and
 * stackTrace calls newDocument to write a throwable's frames as XML.
 */
package com.norritec.d7.soa.test.util;

import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.jaxp.JXDocumentBuilder;
import oracle.xml.jaxp.JXDocumentBuilderFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	public static XMLDocument newDocument() throws ParserConfigurationException {
		
		JXDocumentBuilderFactory dbf = (JXDocumentBuilderFactory) JXDocumentBuilderFactory.newInstance();
		JXDocumentBuilder db = (JXDocumentBuilder) dbf.newDocumentBuilder();
		
		return (XMLDocument) db.newDocument();		
	}
	
	public static XMLElement findFirstChildByLocalName(XMLElement context, String name) {

		NodeList list = context.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);

			// Text and other non-element children are skipped; the first match in document order
			// wins, and null means no direct child matched.
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getLocalName().equals(name)) {
				return (XMLElement) node;
			}
		}
		return null;
	}
	
	public static XMLElement stackTrace(Throwable throwable) {

		try {
			final XMLDocument doc = newDocument();
			final XMLElement root = (XMLElement) doc.createElement("stacktrace");
			XMLElement trace;

			doc.appendChild(root);
			// One trace element per frame, innermost call first; the message and causes are left
			// out.
			for (StackTraceElement ste : throwable.getStackTrace()) {
				trace = (XMLElement) doc.createElement("trace");
				root.appendChild(trace);
				trace.appendChild(doc.createTextNode(ste.toString()));
			}
			return root;
		} catch (ParserConfigurationException e) {}
		return null;
	}
}
