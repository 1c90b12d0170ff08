package com.norritec.d7.soa.test;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.ExecLetRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs scripts through the stand-in engine's runner, as the README does, and reads its output.
 */
final class Scripts {

    /**
     * Start of a line that runs an EmbeddingDropZone operation.
     */
    static final String DROP_ZONE = "run com.norritec.d7.soa.test.EmbeddingDropZone ";

    /**
     * Lines that force a load of three meters: M1 (MAC1, group G1, 2 tiers, channels 1 and 2,
     * demand channels), M2 (MAC2, group G1, one channel) and X3 (MAC3, group G2, no channel).
     */
    static final String LOAD = "set instanceID \"42\"\n"
            + "set MetersElement <Meters xmlns=\"http://xmlns.oracle.com/sgg/test/Meters\">"
            + "<Meter id=\"M1\" macID=\"MAC1\" group=\"G1\" channelTiers=\"2\">"
            + "<Channel channelID=\"1\" uomCode=\"kWh\"/><Channel channelID=\"2\" uomCode=\"kVARh\" decimals=\"3\"/>"
            + "<DemandChannels><CumulativeDemandChannelID>11</CumulativeDemandChannelID>"
            + "<MaximumDemandTimeChannelID>13</MaximumDemandTimeChannelID></DemandChannels></Meter>"
            + "<Meter id=\"M2\" macID=\"MAC2\" group=\"G1\"><Channel channelID=\"1\"/></Meter>"
            + "<Meter id=\"X3\" macID=\"MAC3\" group=\"G2\"/></Meters>\n"
            + "set loadMeterIndexInputVariable <LoadMeterIndexRequest forceReload=\"true\"/>\n"
            + DROP_ZONE + "executeLoadMeterIndexLoad\n";

    /**
     * Constructor.
     */
    private Scripts() {
    }

    /**
     * Runs a script and gives what it printed, under a locale that writes a decimal comma, so a
     * number written in the machine's locale shows.
     * 
     * @param lines String... Script lines
     * 
     * @return String
     * @throws Exception when a line cannot be carried out
     */
    static String run(final String... lines) throws Exception {
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final Locale locale = Locale.getDefault();
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            Locale.setDefault(Locale.GERMANY);
            System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            ExecLetRunner.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            Locale.setDefault(locale);
        }
        return (new String(printed.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * Gives the last value printed for a variable.
     * 
     * @param output String Runner output
     * @param name String Variable name
     * 
     * @return String, null when none was printed
     */
    static String value(final String output, final String name) {
        String value = null;
        for (final String line : output.split("\n")) {
            if (line.startsWith(name + " = ")) {
                value = line.substring(name.length() + 3);
            }
        }
        return (value);
    }

    /**
     * Parses the last element printed for a variable.
     * 
     * @param output String Runner output
     * @param name String Variable name
     * 
     * @return <code>Element</code>
     * @throws Exception when none was printed
     */
    static Element element(final String output, final String name) throws Exception {
        return (xml(value(output, name)));
    }

    /**
     * Parses an element, namespace-aware, as the runner does.
     * 
     * @param xml String
     * 
     * @return <code>XMLElement</code>
     * @throws Exception when it does not parse
     */
    static XMLElement xml(final String xml) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return ((XMLElement) factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement());
    }

    /**
     * Counts the elements with a local name under an element.
     * 
     * @param elem <code>Element</code>
     * @param localName String
     * 
     * @return int
     */
    static int count(final Element elem, final String localName) {
        return (elem.getElementsByTagNameNS("*", localName).getLength());
    }

    /**
     * Joins attribute values with spaces.
     * 
     * @param node <code>Node</code> An element
     * @param names String... Attribute names
     * 
     * @return String
     */
    static String attributes(final Node node, final String... names) {
        final String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = ((Element) node).getAttribute(names[i]);
        }
        return (String.join(" ", values));
    }
}
