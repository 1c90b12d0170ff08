/*
 * Sets and reads back the commissioning flag, the MAC id and the three statuses of meters from the
 * LOAD index, each through a set step followed by a get step. The status helper builds that pair
 * of steps for one status kind, so one call covers both setting and reading back.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Scripts.DROP_ZONE;
import static com.norritec.d7.soa.test.Scripts.LOAD;
import static com.norritec.d7.soa.test.Scripts.run;
import static com.norritec.d7.soa.test.Scripts.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Commissioning, MAC ID and statuses of a meter.
 */
public class MeterStatusTest {

    @Test
    public void commissioningIsSetAndReadBack() throws Exception {
        // TRUE sets the flag regardless of case, while yes reads back as false. The last two steps
        // are called by names without the execute prefix.
        final String out = run(LOAD,
                "set setCommissionedInputVariable <SetCommissionedRequest id=\"M1\" value=\"TRUE\"/>",
                DROP_ZONE + "executeSetCommissioned",
                "set isCommissionedInputVariable <IsCommissionedRequest id=\"M1\"/>",
                DROP_ZONE + "executeIsCommissioned", "print isCommissionedOutputVariable",
                "set setCommissionedInputVariable <SetCommissionedRequest id=\"M1\" value=\"yes\"/>",
                DROP_ZONE + "setCommissioned", DROP_ZONE + "isCommissioned");
        // Three printed results give four pieces: the execute check step, the print, and the
        // unprefixed isCommissioned step.
        final String[] reads = out.split("isCommissionedOutputVariable = ");
        assertEquals(4, reads.length);
        assertTrue(reads[2].startsWith("<IsCommissionedResult>true<"));
        assertTrue(reads[3].startsWith("<IsCommissionedResult>false<"));
    }

    @Test
    public void macIDIsSetReadBackAndMovesItsLookup() throws Exception {
        // After the MAC changes to NEWMAC, GetMACID answers it, the old MAC1 is no longer defined,
        // and a lookup by NEWMAC finds the meter, so the MAC lookup moves with the value.
        final String out = run(LOAD, "set setMACIDInputVariable <SetMACIDRequest id=\"M1\" value=\"NEWMAC\"/>",
                DROP_ZONE + "executeSetMACID", "set getMACIDInputVariable <GetMACIDRequest id=\"M1\"/>",
                DROP_ZONE + "executeGetMACID",
                "set macIDDefinedInputVariable <IsMACIDDefinedRequest macID=\"MAC1\"/>",
                DROP_ZONE + "executeIsMACIDDefined",
                "set getMeterByMACIDInputVariable <GetMeterByMACIDRequest macID=\"NEWMAC\"/>",
                "set getMeterByMACIDOutputVariable <GetMeterByMACIDResult/>", DROP_ZONE + "executeGetMeterByMACID");
        assertEquals("<GetMACIDResult>NEWMAC</GetMACIDResult>", value(out, "getMACIDOutputVariable"));
        assertEquals("<IsMACIDDefinedResult>false</IsMACIDDefinedResult>", value(out, "macIDDefinedOutputVariable"));
        assertTrue(out.contains("audit: MAC ID found <GetMeterByMACIDResult><Meter"));
    }

    @Test
    public void macIDHeldByAnotherMeterFaults() throws Exception {
        // Taking M2's MAC2 faults and names M2. Setting M1 to its own MAC1 succeeds, since a meter
        // does not conflict with itself. An unknown meter ends in a not-found audit line, so only
        // one fault appears.
        final String out = run(LOAD, "set setMACIDInputVariable <SetMACIDRequest id=\"M1\" value=\"MAC2\"/>",
                DROP_ZONE + "executeSetMACID", "set setMACIDInputVariable <SetMACIDRequest id=\"M1\" value=\"MAC1\"/>",
                DROP_ZONE + "executeSetMACID", "set setMACIDInputVariable <SetMACIDRequest id=\"NO\" value=\"MAC9\"/>",
                DROP_ZONE + "executeSetMACID");
        assertTrue(out.contains("The provided MAC ID \"MAC2\" conflicts with the MAC ID in meter \"M2.\""));
        assertEquals(1, out.split("fault Java_SetMACID: ").length - 1);
        assertTrue(out.contains("audit: Successfully updated MAC ID attribute to MAC1"));
        assertTrue(out.endsWith("audit: Meter ID 'NO' not found\nmeterFound = false\n"));
    }

    @Test
    public void statusesAreSetAndReadBack() throws Exception {
        // Each status accepts its value spelled exactly as Failure, Disconnected and Inactive.
        final String out = run(LOAD, status("Execution", "Failure"), status("Connection", "Disconnected"),
                status("Device", "Inactive"));
        assertEquals("<GetExecutionStatusResult>Failure</GetExecutionStatusResult>",
                value(out, "getExecutionStatusOutputVariable"));
        assertEquals("<GetConnectionStatusResult>Disconnected</GetConnectionStatusResult>",
                value(out, "getConnectionStatusOutputVariable"));
        assertEquals("<GetDeviceStatusResult>Inactive</GetDeviceStatusResult>",
                value(out, "getDeviceStatusOutputVariable"));
    }

    @Test
    public void unknownStatusValuesFaultAndChangeNothing() throws Exception {
        // Lower-case failure, the unknown Off and an empty value each fault with
        // IllegalArgumentException. The get steps still answer LOAD's Success, Connected and
        // Active, so a failed set leaves the status unchanged.
        final String out = run(LOAD, status("Execution", "failure"), status("Connection", "Off"),
                status("Device", ""));
        assertTrue(out.contains("fault Java_SetExecutionStatus: java.lang.IllegalArgumentException"));
        assertTrue(out.contains("fault Java_SetConnectionStatus: java.lang.IllegalArgumentException"));
        assertTrue(out.contains("fault Java_SetDeviceStatus: java.lang.IllegalArgumentException"));
        assertEquals("<GetExecutionStatusResult>Success</GetExecutionStatusResult>",
                value(out, "getExecutionStatusOutputVariable"));
        assertEquals("<GetConnectionStatusResult>Connected</GetConnectionStatusResult>",
                value(out, "getConnectionStatusOutputVariable"));
        assertEquals("<GetDeviceStatusResult>Active</GetDeviceStatusResult>",
                value(out, "getDeviceStatusOutputVariable"));
    }

    /**
     * Lines that set a status of M1 and read it back.
     * 
     * @param kind String Execution, Connection or Device
     * @param value String Value to set
     * 
     * @return String
     */
    private static String status(final String kind, final String value) {
        // Joins four lines with newlines: set the request, run the set step, set the get request,
        // and run the get step. The get step's printed output variable is what value reads
        // afterwards.
        return ("set set" + kind + "StatusInputVariable <Set" + kind + "StatusRequest id=\"M1\" value=\"" + value
                + "\"/>\n" + DROP_ZONE + "executeSet" + kind + "Status\n" + "set get" + kind
                + "StatusInputVariable <Get" + kind + "StatusRequest id=\"M1\"/>\n" + DROP_ZONE + "executeGet" + kind
                + "Status");
    }
}
