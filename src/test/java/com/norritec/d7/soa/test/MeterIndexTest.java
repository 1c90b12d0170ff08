/*
 * Drives the meter index through text scripts. Scripts.run executes lines that set variables, call
 * drop-zone steps named after DROP_ZONE and print variables, and it returns a transcript of "name
 * = value", "audit:" and "fault" lines. Each test starts with LOAD, whose index, as these
 * assertions expect it, holds M1 with MAC1 in group G1, M2 with MAC2 in G1, and X3 with MAC3. The
 * helpers value, element, count and attributes then pick results out of that transcript.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Scripts.DROP_ZONE;
import static com.norritec.d7.soa.test.Scripts.LOAD;
import static com.norritec.d7.soa.test.Scripts.attributes;
import static com.norritec.d7.soa.test.Scripts.count;
import static com.norritec.d7.soa.test.Scripts.element;
import static com.norritec.d7.soa.test.Scripts.run;
import static com.norritec.d7.soa.test.Scripts.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The meter index operations: load, add, get, find, define, remove and the audit trail.
 */
public class MeterIndexTest {

    /**
     * Lines that ask whether the index is loaded.
     */
    private static final String CHECK_LOAD = DROP_ZONE + "executeLoadMeterIndexCheckLoad";

    /**
     * Lines that ask whether M1 is defined.
     */
    private static final String DEFINED = "set meterDefinedInputVariable <IsMeterDefinedRequest id=\"M1\"/>\n"
            + DROP_ZONE + "executeIsMeterDefined";

    /**
     * Attributes of an audit entry.
     */
    private static final String[] ENTRY = { "operation", "instanceID", "meterID", "macID" };

    @Test
    public void checkLoadAsksNoLoadOnceLoaded() throws Exception {
        // Once LOAD has run, the check step answers performLoad false, so no second load is asked
        // for.
        assertEquals("false", value(run(LOAD, CHECK_LOAD), "performLoad"));
    }

    @Test
    public void loadReplacesOnlyWhenForcedOrNotLoaded() throws Exception {
        // An unforced load after LOAD leaves the index alone, so M1 stays defined. Only
        // forceReload replaces the index, with N1 alone, after which M1 is gone.
        final String out = run(LOAD,
                "set MetersElement <Meters><Meter id=\"N1\" macID=\"NMAC\"/></Meters>",
                "set loadMeterIndexInputVariable <LoadMeterIndexRequest/>",
                DROP_ZONE + "executeLoadMeterIndexLoad", DEFINED,
                "set loadMeterIndexInputVariable <LoadMeterIndexRequest forceReload=\"true\"/>",
                DROP_ZONE + "executeLoadMeterIndexLoad", DEFINED);
        // LOAD's own result plus the two load steps make three results, so the split yields four
        // pieces, with piece 0 being the text before the first. Each later piece also holds the
        // DEFINED answer that follows it.
        final String[] loaded = out.split("loadMeterIndexOutputVariable = ");
        assertEquals(4, loaded.length);
        assertTrue(loaded[1].startsWith("<LoadMeterIndexResult loaded=\"true\"/>"));
        assertTrue(loaded[2].startsWith("<LoadMeterIndexResult loaded=\"false\"/>"));
        assertTrue(loaded[2].contains("<IsMeterDefinedResult>true<"));
        assertTrue(loaded[3].startsWith("<LoadMeterIndexResult loaded=\"true\"/>"));
        assertTrue(loaded[3].contains("<IsMeterDefinedResult>false<"));
    }

    @Test
    public void loadWithASharedMACFaultsAndKeepsTheIndex() throws Exception {
        // Two meters sharing DUP fault with a message naming the later meter B against the earlier
        // A. The index loaded before stays, so M1 is still defined.
        final String out = run(LOAD,
                "set MetersElement <Meters><Meter id=\"A\" macID=\"DUP\"/><Meter id=\"B\" macID=\"DUP\"/></Meters>",
                DROP_ZONE + "executeLoadMeterIndexLoad", DEFINED);
        assertTrue(out.contains("MAC ID \"DUP\" in meter \"B\" conflicts with the MAC ID in meter \"A.\""));
        assertTrue(out.contains("fault Java_LoadMeterIndex: "));
        assertEquals("<IsMeterDefinedResult>true</IsMeterDefinedResult>", value(out, "meterDefinedOutputVariable"));
    }

    @Test
    public void addMetersAddsSkipsAndUpdates() throws Exception {
        // M1 already exists and carries no update flag, so it is reported as updated false. The
        // new M9 is added and reported true, and M2 with updateIfExisting is updated and reported
        // true.
        final String out = run(LOAD,
                "set addMetersInputVariable <AddMetersRequest><Meter id=\"M1\" macID=\"MAC1\" group=\"Z\"/>"
                        + "<Meter id=\"M9\" macID=\"MAC9\"/>"
                        + "<Meter id=\"M2\" macID=\"MAC2B\" updateIfExisting=\"true\"/></AddMetersRequest>",
                "set addMetersOutputVariable <AddMetersResult/>", DROP_ZONE + "executeAddMeters",
                "print addMetersOutputVariable",
                "set getMeterInputVariable <GetMeterRequest id=\"M2\"/>",
                "set getMeterOutputVariable <GetMeterResult/>", DROP_ZONE + "executeGetMeter",
                "print getMeterOutputVariable",
                "set getGroupMetersInputVariable <GetGroupMetersRequest groupName=\"Z\"/>",
                "set getGroupMetersOutputVariable <GetGroupMetersResult/>", DROP_ZONE + "executeGetGroupMeters",
                "print getGroupMetersOutputVariable");
        final NodeList answers = element(out, "addMetersOutputVariable").getChildNodes();
        assertEquals(3, answers.getLength());
        assertEquals("M1 false", attributes(answers.item(0), "id", "updated"));
        assertEquals("M9 true", attributes(answers.item(1), "id", "updated"));
        assertEquals("M2 true", attributes(answers.item(2), "id", "updated"));
        // The update changes the MAC and keeps what the request lacks: the group and the channel.
        final Element m2 = (Element) element(out, "getMeterOutputVariable").getFirstChild();
        assertEquals("MAC2B G1", attributes(m2, "macID", "group"));
        assertEquals(1, count(m2, "Channel"));
        // M1 was not updated, so the group Z it asked for was never applied, and Z has no meters.
        assertEquals(0, count(element(out, "getGroupMetersOutputVariable"), "Meter"));
    }

    @Test
    public void addMetersFaultsOnADuplicateMAC() throws Exception {
        // A request whose own meters share Q faults with DuplicateMACException, and a request
        // reusing M1's MAC1 faults with a conflict. Neither N1 nor N3 is defined afterwards, so a
        // faulting request adds none of its meters, not even those listed before the clash.
        final String out = run(LOAD, "set addMetersOutputVariable <AddMetersResult/>",
                "set addMetersInputVariable <AddMetersRequest><Meter id=\"N1\" macID=\"Q\"/>"
                        + "<Meter id=\"N2\" macID=\"Q\"/></AddMetersRequest>",
                DROP_ZONE + "executeAddMeters",
                "set addMetersInputVariable <AddMetersRequest><Meter id=\"N3\" macID=\"MAC1\"/></AddMetersRequest>",
                DROP_ZONE + "executeAddMeters",
                "set meterDefinedInputVariable <IsMeterDefinedRequest id=\"N1\"/>", DROP_ZONE + "executeIsMeterDefined",
                "set meterDefinedInputVariable <IsMeterDefinedRequest id=\"N3\"/>",
                DROP_ZONE + "executeIsMeterDefined");
        assertTrue(out.contains("fault Java_AddMeters: com.norritec.d7.soa.test.DuplicateMACException: MAC \"Q\""));
        assertTrue(out.contains("MAC ID \"MAC1\" in meter \"N3\" conflicts with the MAC ID in meter \"M1.\""));
        // Splitting on a marker gives one piece more than its occurrences, hence the minus one.
        assertEquals(2, out.split("fault Java_AddMeters").length - 1);
        assertEquals(0, out.split("<IsMeterDefinedResult>true").length - 1);
    }

    @Test
    public void assignNoUpdatesReportsEveryMeterNotUpdated() throws Exception {
        // The assign-no-updates step answers every meter of the request, existing or new, and the
        // new meter is still reported as updated false.
        final String out = run(LOAD, "set addMetersOuputVariable <AddMetersResult/>",
                "set addMetersInputVariable <AddMetersRequest><Meter id=\"M1\"/><Meter id=\"NEW\"/></AddMetersRequest>",
                DROP_ZONE + "exectureAddMetersAssignNoUpdates", "print addMetersOuputVariable");
        final NodeList answers = element(out, "addMetersOuputVariable").getChildNodes();
        assertEquals(2, answers.getLength());
        assertEquals("NEW false", attributes(answers.item(1), "id", "updated"));
    }

    @Test
    public void getMeterByIdAndByMACAnswersItsXMLAndNotFound() throws Exception {
        final String out = run(LOAD, "set getMeterInputVariable <GetMeterRequest id=\"M1\"/>",
                "set getMeterOutputVariable <GetMeterResult/>", DROP_ZONE + "executeGetMeter",
                "print getMeterOutputVariable",
                "set getMeterByMACIDInputVariable <GetMeterByMACIDRequest macID=\"MAC3\"/>",
                "set getMeterByMACIDOutputVariable <GetMeterByMACIDResult/>", DROP_ZONE + "executeGetMeterByMACID",
                "print getMeterByMACIDOutputVariable",
                "set getMeterInputVariable <GetMeterRequest id=\"NONE\"/>", DROP_ZONE + "executeGetMeter");
        final Element m1 = (Element) element(out, "getMeterOutputVariable").getFirstChild();
        assertEquals("http://xmlns.oracle.com/sgg/test/Meters", m1.getNamespaceURI());
        // M1's XML sits in the Meters namespace and carries two tiers, commissioned false, and the
        // statuses Success, Connected and Active. It also holds two channels and one
        // DemandChannels element.
        assertEquals("M1 MAC1 G1 2 false Success Connected Active", attributes(m1, "id", "macID", "group",
                "channelTiers", "commissioned", "executionStatus", "connectionStatus", "deviceStatus"));
        assertEquals(2, count(m1, "Channel"));
        assertEquals(1, count(m1, "DemandChannels"));
        assertEquals("X3", attributes(element(out, "getMeterByMACIDOutputVariable").getFirstChild(), "id"));
        // An unknown id writes a not-found audit line and ends the transcript with meterFound
        // false.
        assertTrue(out.endsWith("audit: Meter ID 'NONE' not found\nmeterFound = false\n"));
    }

    @Test
    public void findMetersByIdsAndPatterns() throws Exception {
        final String out = run(LOAD, "set findMetersOutputVariable <FindMetersResult/>",
                "set findMetersInputVariable <FindMetersRequest><Meter id=\"X3\"/><Meter id=\"M\"/>"
                        + "<Meter id=\"M.\" isRegex=\"true\"/><Meter id=\"M\" isRegex=\"true\"/></FindMetersRequest>",
                DROP_ZONE + "executeFindMeters", "print findMetersOutputVariable");
        // The four criteria yield X3 by its exact id and then M1 and M2, each once and in that
        // order.
        final NodeList found = element(out, "findMetersOutputVariable").getChildNodes();
        assertEquals(3, found.getLength());
        assertEquals("X3", attributes(found.item(0), "id"));
        assertEquals("M1", attributes(found.item(1), "id"));
        assertEquals("M2", attributes(found.item(2), "id"));
    }

    @Test
    public void getGroupMetersAnswersTheGroupInIndexOrder() throws Exception {
        final String out = run(LOAD, "set getGroupMetersInputVariable <GetGroupMetersRequest groupName=\"G1\"/>",
                "set getGroupMetersOutputVariable <GetGroupMetersResult/>", DROP_ZONE + "executeGetGroupMeters",
                "print getGroupMetersOutputVariable");
        // Group G1 answers M1 and then M2, the order they hold in the index.
        final NodeList found = element(out, "getGroupMetersOutputVariable").getChildNodes();
        assertEquals(2, found.getLength());
        assertEquals("M1", attributes(found.item(0), "id"));
        assertEquals("M2", attributes(found.item(1), "id"));
    }

    @Test
    public void isMeterAndMACIDDefined() throws Exception {
        // IsMACIDDefined looks up MAC ids, not meter ids, so the meter id M1 asked as a MAC is
        // reported false.
        final String out = run(LOAD, DEFINED, "set macIDDefinedInputVariable <IsMACIDDefinedRequest macID=\"M1\"/>",
                DROP_ZONE + "executeIsMACIDDefined");
        assertEquals("<IsMeterDefinedResult>true</IsMeterDefinedResult>", value(out, "meterDefinedOutputVariable"));
        assertEquals("<IsMACIDDefinedResult>false</IsMACIDDefinedResult>", value(out, "macIDDefinedOutputVariable"));
    }

    @Test
    public void removeMeterFreesItsMAC() throws Exception {
        // Removing M2 answers true and frees MAC2, so MAC2 is no longer defined and the new meter
        // N2 can take it. The final step reruns the same remove request for M2, which now ends in
        // a not-found audit line.
        final String out = run(LOAD, "set removeMeterInputVariable <RemoveMeterRequest id=\"M2\"/>",
                DROP_ZONE + "executeRemoveMeter",
                "set macIDDefinedInputVariable <IsMACIDDefinedRequest macID=\"MAC2\"/>",
                DROP_ZONE + "executeIsMACIDDefined", "set addMetersOutputVariable <AddMetersResult/>",
                "set addMetersInputVariable <AddMetersRequest><Meter id=\"N2\" macID=\"MAC2\"/></AddMetersRequest>",
                DROP_ZONE + "executeAddMeters", DROP_ZONE + "executeRemoveMeter");
        assertTrue(out.contains("removeMeterOutputVariable = <RemoveMeterResult>true</RemoveMeterResult>\n"
                + "meterFound = true"));
        assertEquals("<IsMACIDDefinedResult>false</IsMACIDDefinedResult>", value(out, "macIDDefinedOutputVariable"));
        assertTrue(out.contains("audit: Successfully added meter 'N2'."));
        assertTrue(out.endsWith("audit: Meter ID 'M2' not found\nmeterFound = false\n"));
    }

    @Test
    public void viewAuditTrailListsEveryEntryNewestFirst() throws Exception {
        // Entries come newest first and carry the instanceID set before the calls, 77 here. The
        // oldest entry checked is LOAD's, with instanceID 42 and no meterID. The length check is
        // only a lower bound.
        final String out = run(LOAD, "set instanceID \"77\"",
                "set getMeterInputVariable <GetMeterRequest id=\"M1\"/>",
                "set getMeterOutputVariable <GetMeterResult/>", DROP_ZONE + "executeGetMeter",
                "set getMACIDInputVariable <GetMACIDRequest id=\"X3\"/>", DROP_ZONE + "executeGetMACID",
                "set removeMeterInputVariable <RemoveMeterRequest id=\"M2\"/>", DROP_ZONE + "executeRemoveMeter",
                "set viewAuditTrailOutputVariable <ViewAuditTrailResult/>", DROP_ZONE + "executeViewAuditTrail",
                "print viewAuditTrailOutputVariable");
        final NodeList entries = element(out, "viewAuditTrailOutputVariable").getChildNodes();
        assertTrue(entries.getLength() >= 4);
        assertEquals("RemoveMeter 77 M2 MAC2", attributes(entries.item(0), ENTRY));
        assertEquals("GetMACID 77 X3 MAC3", attributes(entries.item(1), ENTRY));
        assertEquals("GetMeter 77 M1 MAC1", attributes(entries.item(2), ENTRY));
        assertEquals("LoadMeterIndex 42 false", attributes(entries.item(3), "operation", "instanceID")
                + " " + ((Element) entries.item(3)).hasAttribute("meterID"));
    }
}
