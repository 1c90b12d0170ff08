/*
 * Checks StringUtils, XMLUtils and the XML-backed Channel, DemandChannels and DemandReader classes
 * directly, with no script run. Inputs are parsed with Scripts.xml, and each expected attribute
 * string lists the named values in the order asked, separated by spaces.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Scripts.attributes;
import static com.norritec.d7.soa.test.Scripts.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.junit.Test;

/**
 * The library classes' rules as their javadoc states them.
 */
public class LibraryTest {

    @Test
    public void blankAndMACRules() {
        // Whitespace-only text and null both count as blank, while text with any visible character
        // is not blank even with spaces around it.
        assertTrue(StringUtils.isBlank(" \t") && StringUtils.isBlank(null));
        assertTrue(StringUtils.isNotBlank(" x "));
        // Colon and dash separators may be mixed and hex digits may be of either case, but five
        // groups are rejected.
        assertTrue(StringUtils.isMACAddress("0a:1B-2c:3D-4e:5F"));
        assertFalse(StringUtils.isMACAddress("0a:1B:2c:3D:4e"));
        // A short id is zero-filled on the left to twelve hex digits, so ABC becomes 000000000ABC
        // and then 00:00:00:00:0A:BC. A fourteen-digit id keeps only its first twelve digits.
        assertEquals("00:00:00:00:0A:BC", StringUtils.idToMAC("ABC"));
        assertEquals("12:34:56:78:90:AB", StringUtils.idToMAC("1234567890ABCD"));
        // Only colons are removed, so the dash in 00-11 survives.
        assertEquals("00-11AABB", StringUtils.macToID("00-11:AA:BB"));
    }

    @Test
    public void padsAppendOrPrependAndChangeTheBuilder() {
        final StringBuilder sb = new StringBuilder("ab");
        // leftPad adds the pad characters after the text and writes into the builder passed in,
        // while rightPad adds them before. Text already longer than the width comes back uncut.
        assertEquals("ab--", StringUtils.leftPad(sb, '-', 4));
        assertEquals("ab--", sb.toString());
        assertEquals("..ab", StringUtils.rightPad("ab", '.', 4));
        assertEquals("abcdef", StringUtils.rightPad("abcdef", '.', 4));
    }

    @Test
    public void randomNumbersStayInTheirBounds() {
        // Zero digits on both sides give "1". One integer digit stays below 9 over 200 draws.
        // Three fraction digits give one digit, a dot or comma, and then exactly three digits.
        assertEquals("1", StringUtils.generateRandomNumber(0, 0));
        for (int i = 0; i < 200; i++) {
            assertTrue(Integer.parseInt(StringUtils.generateRandomNumber(1, 0)) < 9);
            assertTrue(StringUtils.generateRandomNumber(0, 3).matches("\\d[.,]\\d{3}"));
        }
    }

    @Test
    public void stackTraceHoldsTheCauses() {
        final Exception e = new IllegalStateException("outer", new IllegalArgumentException("inner"));
        // The text form carries the cause's Caused by line, and the XML form has one trace element
        // per frame of the outer exception.
        assertTrue(StringUtils.stackTrace(e).contains("Caused by: java.lang.IllegalArgumentException: inner"));
        final XMLElement trace = XMLUtils.stackTrace(e);
        assertEquals("stacktrace", trace.getTagName());
        assertEquals(e.getStackTrace().length, trace.getElementsByTagName("trace").getLength());
    }

    @Test
    public void findFirstChildLooksAtDirectChildrenByLocalName() throws Exception {
        final XMLElement parent = xml("<p xmlns:a=\"urn:a\"><q><x/></q><a:x id=\"1\"/><x id=\"2\"/></p>");
        // Only direct children are searched and namespace prefixes are ignored. So the x nested in
        // q is skipped, the prefixed a:x with id 1 wins over the later x, and p itself never
        // matches.
        assertEquals("1", XMLUtils.findFirstChildByLocalName(parent, "x").getAttribute("id"));
        assertNull(XMLUtils.findFirstChildByLocalName(parent, "p"));
        assertTrue(XMLUtils.newDocument() instanceof XMLDocument);
    }

    @Test
    public void channelXMLTakesDefaultsAndEqualsByIdUomCodeAndUomName() throws Exception {
        final Channel channel = new Channel(xml("<Channel uomCode=\" \" decimals=\"-1\"/>"));
        // A blank uomCode falls back to kWh, uomName copies it, negative decimals become 2, and no
        // description is written. The empty first value is the absent channelID.
        assertEquals(" kWh kWh 2 false", attributes(channel.toXML(), "channelID", "uomCode", "uomName", "decimals")
                + " " + channel.toXML().hasAttribute("description"));
        final XMLElement zero = new Channel(
                xml("<Channel channelID=\"1\" uomName=\"E\" decimals=\"0\" description=\"d\"/>")).toXML();
        assertEquals("1 kWh E 0 d", attributes(zero, "channelID", "uomCode", "uomName", "decimals", "description"));
        assertSame(zero, zero.getOwnerDocument().getDocumentElement());
        final Channel a = new Channel("1", "kWh", "E", 3, "x");
        final Channel b = new Channel("1", "kWh", "E", null, null);
        // Equality, hash and ordering ignore decimals and description. Ordering looks at channelID
        // first, so "1" precedes "2" whatever the units; it then looks at the units, so E precedes
        // F.
        assertTrue(a.equals(b) && (a.hashCode() == b.hashCode()) && (a.compareTo(b) == 0));
        assertTrue(a.compareTo(new Channel("2", "A", "A", null, null)) < 0);
        assertTrue(a.compareTo(new Channel("1", "kWh", "F", null, null)) < 0);
        assertEquals(a, a.clone());
    }

    @Test
    public void demandChannelsXMLKeepsItsOrderAndDefaults() throws Exception {
        final XMLElement empty = new DemandChannels(xml("<DemandChannels decimals=\" \"/>")).toXML();
        assertEquals("kW kW 2 false", attributes(empty, "uomCode", "uomName", "decimals") + " "
                + empty.hasAttribute("description"));
        // Decimals of -3 become 2 and uomName copies MW. Children come out cumulative first,
        // keeping only the first id, 1, then the empty maximum, then the time channel.
        final XMLElement elem = new DemandChannels(xml("<DemandChannels uomCode=\"MW\" decimals=\"-3\">"
                + "<MaximumDemandTimeChannelID>4</MaximumDemandTimeChannelID><MaximumDemandChannelID/>"
                + "<CumulativeDemandChannelID>1</CumulativeDemandChannelID>"
                + "<CumulativeDemandChannelID>9</CumulativeDemandChannelID></DemandChannels>")).toXML();
        assertEquals("MW MW 2", attributes(elem, "uomCode", "uomName", "decimals"));
        assertEquals(3, elem.getChildNodes().getLength());
        assertEquals("CumulativeDemandChannelID 1", elem.getFirstChild().getLocalName() + " "
                + elem.getFirstChild().getTextContent());
        assertEquals("", elem.getFirstChild().getNextSibling().getTextContent());
        assertEquals("MaximumDemandTimeChannelID", elem.getLastChild().getLocalName());
    }

    @Test
    public void demandReaderReadsEachDemandChannel() throws Exception {
        assertEquals(0, new DemandReader(null).toXML().getAttributes().getLength());
        // A null channel set gives an element with no attributes. Here three readings come back:
        // the first has one fraction digit and the last holds an ISO date-time.
        final XMLElement readings = new DemandReader(new DemandChannels(null, null, 1, null, "1", "2", null, "4"))
                .toXML();
        assertEquals(3, readings.getChildNodes().getLength());
        assertTrue(attributes(readings.getFirstChild(), "channelID", "value").matches("1 \\d+[.,]\\d"));
        assertEquals("ContinuousCumulativeDemand", readings.getFirstChild().getNextSibling().getLocalName());
        assertTrue(attributes(readings.getLastChild(), "value").matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+"));
    }
}
