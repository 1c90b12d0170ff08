/*
 * Checks channel edits and reads of meters from the LOAD index through drop-zone script steps:
 * adding and removing channels, scalar reads per tier, and interval reads over a period. GET_M2
 * supplies the lines that fetch and print M2, so its channels can be inspected after the edits.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Scripts.DROP_ZONE;
import static com.norritec.d7.soa.test.Scripts.LOAD;
import static com.norritec.d7.soa.test.Scripts.attributes;
import static com.norritec.d7.soa.test.Scripts.count;
import static com.norritec.d7.soa.test.Scripts.element;
import static com.norritec.d7.soa.test.Scripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Channels of a meter, and its scalar and interval reads.
 */
public class MeterReadTest {

    /**
     * Lines that print meter M2.
     */
    private static final String GET_M2 = "set getMeterInputVariable <GetMeterRequest id=\"M2\"/>\n"
            + "set getMeterOutputVariable <GetMeterResult/>\n" + DROP_ZONE + "executeGetMeter\n"
            + "print getMeterOutputVariable";

    @Test
    public void channelsAreAddedAndRemovedByIdUomCodeAndUomName() throws Exception {
        // Channel 5 is added with only uomCode V, so uomName copies V and decimals default to 2.
        // The first remove names uomName Volt, which matches nothing, so channel 5 stays. The
        // second remove takes M2's channel 1 of kWh, leaving channel 5 alone.
        final String out = run(LOAD,
                "set addMeterChannelInputVariable <AddMeterChannelRequest id=\"M2\" channelID=\"5\" uomCode=\"V\"/>",
                DROP_ZONE + "executeAddMeterChannel",
                "set removeMeterChannelInputVariable "
                        + "<RemoveMeterChannelRequest id=\"M2\" channelID=\"5\" uomName=\"Volt\"/>",
                DROP_ZONE + "executeRemoveMeterChannel",
                "set removeMeterChannelInputVariable "
                        + "<RemoveMeterChannelRequest id=\"M2\" channelID=\"1\" uomName=\"kWh\"/>",
                DROP_ZONE + "executeRemoveMeterChannel", GET_M2);
        final NodeList channels = element(out, "getMeterOutputVariable").getElementsByTagNameNS("*", "Channel");
        assertEquals(1, channels.getLength());
        assertEquals("5 V V 2", attributes(channels.item(0), "channelID", "uomCode", "uomName", "decimals"));
    }

    @Test
    public void scalarReadGivesEachTierEveryChannelAndTheDemandReadings() throws Exception {
        final String out = run(LOAD, "set readScalarMeterInputVariable <ReadScalarMeterRequest id=\"M1\"/>",
                "set readScalarMeterOutputVariable <ReadScalarMeterResult/>", DROP_ZONE + "executeReadScalarMeter",
                "print readScalarMeterOutputVariable");
        // M1 has two tiers, numbered from 1. Each holds both channel readings, with channel 2
        // given three fraction digits. Each ends with DemandReadings, whose cumulative value has
        // two decimals, with one MaximumDemandTime and no MaximumDemand element.
        final NodeList tiers = element(out, "readScalarMeterOutputVariable").getChildNodes();
        assertEquals(2, tiers.getLength());
        for (int i = 0; i < tiers.getLength(); i++) {
            final Element tier = (Element) tiers.item(i);
            assertEquals(Integer.toString(i + 1), tier.getAttribute("number"));
            final NodeList readings = tier.getElementsByTagNameNS("*", "ChannelReading");
            assertEquals(2, readings.getLength());
            assertTrue(attributes(readings.item(1), "channelID", "value").matches("2 \\d+\\.\\d{3}"));
            assertEquals("DemandReadings", tier.getLastChild().getLocalName());
            assertTrue(attributes(tier.getElementsByTagNameNS("*", "CumulativeDemand").item(0), "value")
                    .matches("\\d+\\.\\d{2}"));
            assertEquals(1, count(tier, "MaximumDemandTime"));
            assertEquals(0, count(tier, "MaximumDemand"));
        }
        // M2, read in its own run with instanceID 43, gives a single tier and no demand readings.
        final Element m2 = element(run("set instanceID \"43\"",
                "set readScalarMeterInputVariable <ReadScalarMeterRequest id=\"M2\"/>",
                "set readScalarMeterOutputVariable <ReadScalarMeterResult/>", DROP_ZONE + "executeReadScalarMeter",
                "print readScalarMeterOutputVariable"), "readScalarMeterOutputVariable");
        assertEquals(1, count(m2, "tier"));
        assertEquals(0, count(m2, "DemandReadings"));
    }

    @Test
    public void intervalReadGivesOneIntervalEachQuarterHour() throws Exception {
        // The hour from 10:00 to 11:00 splits into four quarter-hour intervals, 10:00 through
        // 10:45, so the end time is excluded. The start's +01:00 offset does not appear in the
        // interval times, and endDate may leave the offset out.
        final String out = run(LOAD, "set readIntervalMeterOutputVariable <ReadIntervalMeterResult/>",
                "set readIntervalMeterInputVariable <ReadIntervalMeterRequest id=\"M1\" "
                        + "startDate=\"2026-03-01T10:00:00+01:00\" endDate=\"2026-03-01T11:00:00\"/>",
                DROP_ZONE + "executeReadIntervalMeter", "print readIntervalMeterOutputVariable");
        final NodeList intervals = element(out, "readIntervalMeterOutputVariable").getChildNodes();
        assertEquals(4, intervals.getLength());
        assertEquals("2026-03-01T10:00:00", attributes(intervals.item(0), "dateTime"));
        assertEquals("2026-03-01T10:45:00", attributes(intervals.item(3), "dateTime"));
        // Even the last interval carries both of M1's channels.
        assertEquals(2, count((Element) intervals.item(3), "ChannelReading"));
    }

    @Test
    public void intervalReadFaultsOnABadDateAndGivesNothingForAnEmptyPeriod() throws Exception {
        // A date-only endDate faults with DateTimeParseException. Equal start and end give an
        // empty result, which is read from the print that follows the second step.
        final String out = run(LOAD, "set readIntervalMeterOutputVariable <ReadIntervalMeterResult/>",
                "set readIntervalMeterInputVariable <ReadIntervalMeterRequest id=\"M1\" "
                        + "startDate=\"2026-03-01T10:00:00\" endDate=\"2026-03-01\"/>",
                DROP_ZONE + "executeReadIntervalMeter",
                "set readIntervalMeterInputVariable <ReadIntervalMeterRequest id=\"M1\" "
                        + "startDate=\"2026-03-01T10:00:00\" endDate=\"2026-03-01T10:00:00\"/>",
                DROP_ZONE + "executeReadIntervalMeter", "print readIntervalMeterOutputVariable");
        assertTrue(out.contains("fault Java_ReadIntervalMeter: java.time.format.DateTimeParseException"));
        assertEquals(0, element(out, "readIntervalMeterOutputVariable").getChildNodes().getLength());
    }
}
