/*
 * Runs single script steps that stand apart from the meter index: the random number and string
 * generators, completion of interval read results, the step that echoes a variable, and the drop
 * zone's main method. Each test checks the printed values and audit lines.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Scripts.DROP_ZONE;
import static com.norritec.d7.soa.test.Scripts.element;
import static com.norritec.d7.soa.test.Scripts.run;
import static com.norritec.d7.soa.test.Scripts.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The steps of the other processes, and the drop zone's own helpers.
 */
public class ProcessStepsTest {

    @Test
    public void generateRandomNumberFromLongDigits() throws Exception {
        // Digit counts given as longs are accepted. Three integer digits give one to four digits
        // before the dot and two after, and the audit line comes first.
        final String out = run("set integerPartDigits 3L", "set fractionalPartDigits 2L",
                "run daldalor.jobrunner.generaterandomnumber.ExecLetBxExe0");
        final String number = value(out, "randomNumber");
        assertTrue(number, number.matches("\\d{1,4}\\.\\d{2}"));
        assertTrue(out.startsWith("audit: Random Number Generated: " + number + "\n"));
    }

    @Test
    public void generateRandomStringFromIntegerDigits() throws Exception {
        // With no fraction digits, the result is a whole number of one or two digits below 99.
        final String out = run("set integerPartDigits 2", "set fractionalPartDigits 0",
                DROP_ZONE + "generateRandomString");
        final String number = value(out, "randomNumber");
        assertTrue(number, number.matches("\\d{1,2}") && (Integer.parseInt(number) < 99));
        assertTrue(out.startsWith("audit: Random Number Generated: "));
    }

    @Test
    public void intervalReadResultsAreCompletedWithRandomValues() throws Exception {
        final String out = run("set MeterReadResults <MeterReadResults xmlns=\"urn:oracle:DeviceResults.xsd\">"
                + "<IntervalRead><Channel><BlockEndReadValue/><EngineeringUnitBlockEndReadValue/></Channel>"
                + "<Channel><EngineeringUnitBlockEndReadValue/></Channel></IntervalRead><IntervalRead/>"
                + "</MeterReadResults>", "run daldalor.jobrunner.meterreadintervalcompletion.ExecLetBxExe0",
                "print MeterReadResults", "set MeterReadResults <MeterReadResults/>",
                DROP_ZONE + "executeGenerateIntervalChannelAttributes");
        // The first results hold two IntervalRead elements, and the second hold none, which gives
        // the No IntervalRead audit line. Each read gets an LPSetId below 1000000.
        assertTrue(out.startsWith("audit: 2 IntervalRead elements processed. <MeterReadResults"));
        assertTrue(out.endsWith("audit: No IntervalRead elements processed. <MeterReadResults/>\n"));
        final Element results = element(out, "MeterReadResults");
        final Element read = (Element) results.getFirstChild();
        assertTrue(Integer.parseInt(read.getAttribute("LPSetId")) < 1000000);
        assertTrue(((Element) read.getNextSibling()).hasAttribute("LPSetId"));
        final Element channel = (Element) read.getFirstChild();
        final int berv = Integer.parseInt(channel.getFirstChild().getTextContent());
        // A channel with BlockEndReadValue gets its engineering value as that value over 10000 in
        // #####.0000 form, so 12345 becomes 1.2345.
        assertEquals(new java.text.DecimalFormat("#####.0000", DecimalFormatSymbols.getInstance(Locale.ROOT))
                .format(berv / 10000.0D),
                channel.getLastChild().getTextContent());
        // A channel lacking BlockEndReadValue keeps an empty engineering value.
        assertEquals("", channel.getNextSibling().getTextContent());
    }

    @Test
    public void testShowsTheScopeVariablesTypeAndValue() throws Exception {
        final String out = run("set Hello \"world\"", DROP_ZONE + "test", "set Hello <Greeting>hi</Greeting>",
                DROP_ZONE + "test");
        // The step writes the variable's type and value as plain lines and as audit lines. A
        // string variable shows as a CXTypeVariable with its text, and an element variable as a
        // CXElementVariable with its XML.
        assertTrue(out.startsWith("VARIABLE TYPE::: com.collaxa.cube.engine.types.bpel.CXTypeVariable\n"
                + "VARIABLE VAL::: world\n"
                + "audit: VARIABLE TYPE::: com.collaxa.cube.engine.types.bpel.CXTypeVariable\n"
                + "audit: VARIABLE VAL::: world\n"));
        assertTrue(out.endsWith("audit: VARIABLE TYPE::: com.collaxa.cube.engine.types.bpel.CXElementVariable\n"
                + "audit: VARIABLE VAL::: <Greeting>hi</Greeting>\n"));
    }

    @Test
    public void mainPrintsAnEmptyDocument() throws Exception {
        // Standard output is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws. The captured text must be a lone XML declaration.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            EmbeddingDropZone.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").trim().matches("<\\?xml [^>]*\\?>"));
    }
}
