/*
 * Stand-in for the mediator's XML utility, written for this project so that its code compiles
 * and runs outside the engine. It is not the mediator's class.
 */
package oracle.tip.mediator.utils;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML helpers.
 */
public class XmlUtils {

    /**
     * Gives the node as XML text. A document keeps its XML declaration, any other node is written
     * without one.
     * 
     * @param node <code>Node</code>
     * 
     * @return <code>String</code>
     */
    public static String convertDomNodeToString(final Node node) {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, (node instanceof Document) ? "no" : "yes");
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return (writer.toString());
        } catch (final TransformerException e) {
            throw (new IllegalStateException(e));
        }
    }
}
