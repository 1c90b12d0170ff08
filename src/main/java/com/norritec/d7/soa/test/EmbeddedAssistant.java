/*
 * Fills randomly generated meter values into the MeterReadResults message held in a BPEL process
 * variable. It visits each IntervalRead, gives it a random LPSetId, and for each Channel writes a
 * random block-end read value. Where the channel has one, it also writes that value scaled to
 * engineering units. Progress and failures go to the process audit trail, and every failure leaves
 * as a BPELFault.
 */
package com.norritec.d7.soa.test;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to be embedded in BPEL processes.
 *
 */
public class EmbeddedAssistant {

    /**
     * Complete interval read results (main process).
     * 
     * @param context <code>BPELXExecLet</code> Context
     */
    public static void completeIntervalReadResults(final BPELXExecLet context) {
        // A missing context ends the call silently, with no audit entry and no fault.
        if (context == null) {
            return; // Nothing happens here!
        }

        final Random random = new Random();
        // The pattern always prints four fraction digits and a bare integer part with no grouping,
        // so 0.1234 prints as ".1234".
        final DecimalFormat numFormatter = new DecimalFormat("#####.0000",
                DecimalFormatSymbols.getInstance(Locale.ROOT));
        try {
            final XMLElement meterReadResultsElem = (XMLElement) context.getVariableData("MeterReadResults", "body",
                    "/ns15:MeterReadResults");
            // The resolver binds the ns15 prefix for the selectNodes and selectSingleNode queries
            // run against the fetched element.
            final XMLNamespaceResolver nsResolver = new XMLNamespaceResolver();
            nsResolver.addNamespacePrefix("ns15", "urn:oracle:DeviceResults.xsd");
            final NodeList intervalReads = meterReadResultsElem.selectNodes("./ns15:IntervalRead", nsResolver);
            for (int i = 0; i < intervalReads.getLength(); i++) {
                // <IntervalRead>
                final XMLElement intervalReadElement = (XMLElement) intervalReads.item(i);
                // Overwrites any existing LPSetId with a value from 0 to 999999.
                intervalReadElement.setAttribute("LPSetId", Integer.toString(random.nextInt(1000000))); // LPSetId
                // (random)
                final NodeList channels = intervalReadElement.selectNodes("./ns15:Channel", nsResolver);
                for (int j = 0; j < channels.getLength(); j++) {
                    final XMLElement channelElement = (XMLElement) channels.item(j);
                    // <BlockEndReadValue>

                    Node bervNode = channelElement.selectSingleNode("./ns15:BlockEndReadValue", nsResolver);
                    // The engineering-unit value is handled inside this branch, so a channel
                    // without BlockEndReadValue gets neither value.
                    if ((bervNode != null) && (bervNode.getNodeType() == Node.ELEMENT_NODE)) {
                        final XMLElement bervElement = (XMLElement) bervNode;
                        // The draw lies between 0 and 99999999.
                        final int berv = random.nextInt(100000000); // Generate
                        // random value.
                        bervElement.addText(Integer.toString(berv)); // Set
                        // random
                        // value.

                        // <EngineeringUnitBlockEndReadValue>
                        Node eubervNode = channelElement.selectSingleNode("./ns15:EngineeringUnitBlockEndReadValue",
                                nsResolver);
                        if ((eubervNode != null) && (eubervNode.getNodeType() == Node.ELEMENT_NODE)) {
                            final XMLElement eubervElement = (XMLElement) eubervNode;
                            // Dividing by 10000 places the last four digits after the point:
                            // 12345678 becomes 1234.5678, printed as "1234.5678".
                            final double euberv = berv / 10000.0D; // Convert
                            // to
                            // engineering
                            // units.
                            eubervElement.addText(numFormatter.format(euberv)); // Set
                            // random
                            // engineering
                            // unit
                            // value.
                        }
                    }
                }
            }
            String msg;
            // The audit message counts IntervalRead elements, not channels.
            if (intervalReads.getLength() > 0) {
                msg = Integer.toString(intervalReads.getLength()) + " IntervalRead elements processed.";
            } else {
                msg = "No IntervalRead elements processed.";
            }
            context.addAuditTrailEntry(msg, meterReadResultsElem);
        } catch (final XSLException e) {
            e.printStackTrace();
            context.addAuditTrailEntry(e);
            // XPath failures become a BPELFault with no namespace. It is thrown from a catch
            // clause, so the later catch clauses of the same try do not intercept it.
            throw (new BPELFault(new QName(null, "Java_GenerateIntervalChannelAttributes"), e));
        } catch (final BPELFault e) {
            e.printStackTrace();
            context.addAuditTrailEntry(e);
            if (StringUtils.isNotBlank(e.getMessage())) {
                context.addAuditTrailEntry(e.getMessage());
            }
            // A BPELFault raised inside the try is rethrown unchanged, keeping its original fault
            // name; its message is logged separately only when non-blank.
            throw (e);
        } catch (final Throwable t) { // Catch everything!
            t.printStackTrace();
            context.addAuditTrailEntry(t);
            if (StringUtils.isNotBlank(t.getMessage())) {
                context.addAuditTrailEntry(t.getMessage());
            }
            // Any other error, unchecked ones included, is logged and wrapped under the same fault
            // name as the XPath case.
            throw (new BPELFault(new QName(null, "Java_GenerateIntervalChannelAttributes"), t));
        }

        return;
    }
}
