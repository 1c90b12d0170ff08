/*
 * Stand-in for the BPEL engine's Java embedding base class, written for this project so that its
 * execlets compile and run outside the engine (see ExecLetRunner). It is not the engine's class:
 * it keeps the process's variables and audit trail in memory.
 */
package com.collaxa.cube.engine.ext.bpel.v1.nodes;

import com.collaxa.cube.engine.types.bpel.CXElementVariable;
import com.collaxa.cube.engine.types.bpel.CXTypeVariable;
import com.oracle.bpel.client.BPELFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.tip.mediator.utils.XmlUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class of a Java embedding step.
 */
public abstract class BPELXExecLet {

    /**
     * Last instance id given out.
     */
    private static final AtomicLong LAST_INSTANCE_ID = new AtomicLong();

    /**
     * The process's variables, one value to a variable.
     */
    final Map<String, Object> variables = new HashMap<String, Object>();

    /**
     * Names of the variables that this instance set, in the order first set.
     */
    final Set<String> setVariables = new LinkedHashSet<String>();

    /**
     * This instance's audit trail.
     */
    final List<String> auditTrail = new ArrayList<String>();

    /**
     * Instance id.
     */
    private final long instanceId = LAST_INSTANCE_ID.incrementAndGet();

    /**
     * Runs the step.
     * 
     * @throws BPELFault
     */
    public abstract void execute() throws BPELFault;

    /**
     * Gets a variable's value as it was set.
     * 
     * @param name String Variable name
     * 
     * @return Object, null when the variable is missing
     */
    public Object getVariableData(final String name) {
        return (this.variables.get(name));
    }

    /**
     * Gets the element or the attribute text that a query selects in a variable.
     * 
     * @param name String Variable name
     * @param query String Path of local names, the last of which may be an attribute
     * 
     * @return Object
     * @throws BPELFault selectionFailure when nothing is selected
     */
    public Object getVariableData(final String name, final String query) throws BPELFault {
        final String[] steps = steps(query);
        final Node node = select(name, steps, steps.length);
        return ((node instanceof Attr) ? node.getNodeValue() : node);
    }

    /**
     * Gets the element or the attribute text that a query selects in a variable; the part name is
     * ignored.
     * 
     * @param name String Variable name
     * @param part String Part name
     * @param query String Query
     * 
     * @return Object
     * @throws BPELFault selectionFailure when nothing is selected
     */
    public Object getVariableData(final String name, final String part, final String query) throws BPELFault {
        return (getVariableData(name, query));
    }

    /**
     * Sets a variable.
     * 
     * @param name String Variable name
     * @param value Object Value
     */
    public void setVariableData(final String name, final Object value) {
        this.variables.put(name, value);
        this.setVariables.add(name);
    }

    /**
     * Sets a variable; the flag is ignored.
     * 
     * @param name String Variable name
     * @param value Object Value
     * @param flag boolean Ignored
     */
    public void setVariableData(final String name, final Object value, final boolean flag) {
        setVariableData(name, value);
    }

    /**
     * Sets the selected attribute, or the selected element's text, to the value's text. A missing
     * variable is first made an element named after the query's first step.
     * 
     * @param name String Variable name
     * @param part String Part name, ignored
     * @param query String Query
     * @param value Object Value
     * @throws BPELFault selectionFailure when nothing is selected
     */
    public void setVariableData(final String name, final String part, final String query, final Object value)
            throws BPELFault {
        final String[] steps = steps(query);
        if (!this.variables.containsKey(name)) {
            try {
                final Document doc = documentBuilder().newDocument();
                doc.appendChild(doc.createElementNS(null, steps[0]));
                this.variables.put(name, doc.getDocumentElement());
            } catch (final ParserConfigurationException e) {
                throw (new IllegalStateException(e));
            }
        }
        final String last = steps[steps.length - 1];
        if (last.startsWith("@")) {
            ((Element) select(name, steps, steps.length - 1)).setAttribute(last.substring(1), String.valueOf(value));
        } else {
            select(name, steps, steps.length).setTextContent(String.valueOf(value));
        }
        this.setVariables.add(name);
    }

    /**
     * Sets the selected attribute or element text; the flag is ignored.
     * 
     * @param name String Variable name
     * @param part String Part name, ignored
     * @param query String Query
     * @param value Object Value
     * @param flag boolean Ignored
     * @throws BPELFault selectionFailure when nothing is selected
     */
    public void setVariableData(final String name, final String part, final String query, final Object value,
            final boolean flag) throws BPELFault {
        setVariableData(name, part, query, value);
    }

    /**
     * Appends an entry to the audit trail.
     * 
     * @param message String
     */
    public void addAuditTrailEntry(final String message) {
        this.auditTrail.add(message);
    }

    /**
     * Appends an entry and a value to the audit trail; an element is kept as its XML text.
     * 
     * @param message String
     * @param value Object
     */
    public void addAuditTrailEntry(final String message, final Object value) {
        this.auditTrail.add(message + " " + text(value));
    }

    /**
     * Appends a throwable to the audit trail.
     * 
     * @param throwable <code>Throwable</code>
     */
    public void addAuditTrailEntry(final Throwable throwable) {
        this.auditTrail.add(throwable.toString());
    }

    /**
     * Gets this instance's id.
     * 
     * @return long
     */
    public long getInstanceId() {
        return (this.instanceId);
    }

    /**
     * Gets the scope of this instance's variables.
     * 
     * @return <code>Scope</code>
     */
    public Scope getScope() {
        return (new Scope());
    }

    /**
     * Gets the value of a scope variable.
     * 
     * @param variable <code>CXTypeVariable</code>
     * 
     * @return Object
     */
    public static Object getJavaValue(final CXTypeVariable variable) {
        return (variable.getValue());
    }

    /**
     * Makes a namespace-aware document builder through JAXP, so that its elements are Oracle's.
     * 
     * @return <code>DocumentBuilder</code>
     * @throws ParserConfigurationException
     */
    static DocumentBuilder documentBuilder() throws ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return (factory.newDocumentBuilder());
    }

    /**
     * Gives a value as text; a node as its XML text.
     * 
     * @param value Object
     * 
     * @return String
     */
    static String text(final Object value) {
        return ((value instanceof Node) ? XmlUtils.convertDomNodeToString((Node) value) : String.valueOf(value));
    }

    /**
     * Splits a query into its local names; prefixes are dropped.
     * 
     * @param query String
     * 
     * @return String[]
     */
    private static String[] steps(final String query) {
        final List<String> steps = new ArrayList<String>();
        for (final String step : query.split("/")) {
            if (!step.isEmpty()) {
                steps.add(step.startsWith("@") ? step : step.substring(step.indexOf(':') + 1));
            }
        }
        return (steps.toArray(new String[0]));
    }

    /**
     * Selects the node that the first steps of a query name in a variable.
     * 
     * @param name String Variable name
     * @param steps String[] Query steps
     * @param count int Number of steps to follow
     * 
     * @return <code>Node</code>
     * @throws BPELFault selectionFailure when nothing is selected
     */
    private Node select(final String name, final String[] steps, final int count) throws BPELFault {
        final Object value = this.variables.get(name);
        Node node = ((value instanceof Element) && steps[0].equals(((Element) value).getLocalName()))
                ? (Element) value : null;
        for (int i = 1; (node != null) && (i < count); i++) {
            if (steps[i].startsWith("@")) {
                node = ((Element) node).getAttributeNode(steps[i].substring(1));
            } else {
                Node child = node.getFirstChild();
                while ((child != null) && !steps[i].equals(child.getLocalName())) {
                    child = child.getNextSibling();
                }
                node = child;
            }
        }
        if (node == null) {
            throw (new BPELFault(new QName("selectionFailure"),
                    new NoSuchElementException("Nothing selected by " + String.join("/", steps) + " in " + name)));
        }
        return (node);
    }

    /**
     * The scope of an instance's variables.
     */
    public class Scope {

        /**
         * Gets a variable, wrapped by its kind.
         * 
         * @param name String Variable name
         * 
         * @return Object, null when the variable is missing
         */
        public Object getObject(final String name) {
            final Object value = BPELXExecLet.this.variables.get(name);
            if (value instanceof Element) {
                return (new CXElementVariable((Element) value));
            }
            return ((value == null) ? null : new CXTypeVariable(value));
        }
    }
}
