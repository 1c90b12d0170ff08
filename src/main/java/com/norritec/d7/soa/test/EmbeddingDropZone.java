package com.norritec.d7.soa.test;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.collaxa.cube.engine.types.bpel.CXElementVariable;
import com.collaxa.cube.engine.types.bpel.CXTypeVariable;
import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.audit.Audit;
import com.norritec.d7.soa.test.audit.Operation;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.tip.mediator.utils.XmlUtils;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Java embedding entry points for the BPEL process operations on the meter
 * index.
 */
public class EmbeddingDropZone extends BPELXExecLet {


	/**
	 * Prints to standard output the serialized text of a newly created, empty DOM document from
	 * XMLUtils.newDocument; it reads no process variables and touches neither the meter index nor
	 * the audit log.
	 */
	public static void main(String[] args) throws ParserConfigurationException {
		System.out.println(XmlUtils.convertDomNodeToString(XMLUtils
				.newDocument()));
	}

	/**
	 * Reads two digit counts from the process variables, has StringUtils.generateRandomNumber
	 * build the number as a string, logs it and stores it in randomNumber. There is no try block
	 * here, so a missing variable (null unboxed to int) or one that is not an Integer surfaces as
	 * the raw runtime exception rather than as a named BPELFault.
	 */
	public void generateRandomString() throws BPELFault {
		final int integerPartDigits = (Integer) getVariableData("integerPartDigits");
		final int fractionalPartDigits = (Integer) getVariableData("fractionalPartDigits");
		String randString = StringUtils.generateRandomNumber(
				integerPartDigits, fractionalPartDigits);
		addAuditTrailEntry("Random Number Generated: ", randString);
		setVariableData("randomNumber", randString);
	}

	/**
	 * Copies the shared audit log into the ViewAuditTrailResult element of the output variable.
	 * The element children of the root built by Audit.toXML(true) are moved one by one under the
	 * output root; text and other non-element children stay behind.
	 */
	public void executeViewAuditTrail() throws BPELFault {
		try {
			XMLElement root = (XMLElement) getVariableData(
					"viewAuditTrailOutputVariable", "payload",
					"/client:ViewAuditTrailResult");

			Document outputDoc = root.getOwnerDocument();
			// This is the same log object that every other method here writes to with
			// addAuditEntry, so the view includes entries from all earlier calls.
			Audit audit = Audit.getInstance();
			// Format in reverse
			XMLElement auditRoot = audit.toXML(true);

			// Worked trace with children [e1, text, e2]: i=0 moves e1 and steps back, i=0 now sees
			// text and goes on, i=1 moves e2 and steps back, the length is now 1 and the loop ends
			// with both elements moved.
			NodeList entries = auditRoot.getChildNodes();
			
			for (int i = 0; i < entries.getLength(); i++) {
				Node n = entries.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// Audit nodes may come from another document, and DOM appendChild rejects a
					// node owned by a different document, so each one is adopted first. Adopting
					// takes it out of the live list, so the index steps back to the next node.
					root.appendChild(outputDoc.adoptNode(n));
					i--;
				}
			}
			addAuditTrailEntry("Audit log retrieved.");
		} catch (BPELFault e) {
			// A BPELFault already carries a fault name the process can catch, so it is only
			// logged, with its message when that is not blank, and rethrown as it is.
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			// Any other error, checked or not, is logged and wrapped in a BPELFault whose QName
			// has no namespace (QName turns null into the empty namespace) and the local name
			// Java_ViewAuditTrail; that name is what the process sees.
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_ViewAuditTrail"), t);
		}
	}

	/**
	 * Returns the commissioning flag of the meter named by the request's id attribute. On a miss
	 * only meterFound=false and an audit line are written, and the result payload is left as it
	 * was, so the process must branch on meterFound before reading it.
	 */
	public void executeIsCommissioned() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"isCommissionedInputVariable", "payload",
					"/client:IsCommissionedRequest")).getAttribute("id");
			
			// getInstance returns the one index every method here uses; hasID decides the branch,
			// and getMeterByID is reached only for an ID the index reports as present.
			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);
				setVariableData("isCommissionedOutputVariable", "payload",
						"/client:IsCommissionedResult",
						Boolean.valueOf(meter.isCommissioned()), false);
				setVariableData("meterFound", Boolean.TRUE, false);
				// instanceID is read as a String and parsed to long for the audit entry; a value
				// that is not a decimal number throws NumberFormatException, which the Throwable
				// handler turns into the Java_IsCommissioned fault after the output variables were
				// already set.
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.IsCommissioned,
						Long.parseLong(compositeInstanceId), meter);

				addAuditTrailEntry("Commissioning Status: "
						+ Boolean.toString(meter.isCommissioned()));
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}

		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_IsCommissioned"), t);
		}
	}

	/**
	 * Sets the commissioning flag of the requested meter to the value attribute and returns true.
	 * The change is made on the Meter returned by getMeterByID; nothing is written back to the
	 * index afterwards.
	 */
	public void executeSetCommissioned() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setCommissionedInputVariable", "payload",
					"/client:SetCommissionedRequest")).getAttribute("id");
			// The request element is fetched a second time for the value attribute; both reads
			// address the same SetCommissionedRequest element.
			String value = ((XMLElement) getVariableData(
					"setCommissionedInputVariable", "payload",
					"/client:SetCommissionedRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				// Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives
				// true, while "yes", "1" or an absent attribute (DOM returns an empty string) all
				// give false, so an unexpected value clears the flag instead of failing.
				meter.setCommissioned(Boolean.parseBoolean(value));

				setVariableData("setCommissionedOutputVariable", "payload",
						"/client:SetCommissionedResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				// The flag is already changed when instanceID is parsed; if that parse fails the
				// call faults but the new flag stays on the meter.
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.SetCommissioned,
						Long.parseLong(compositeInstanceId), meter);

				// The audit text echoes the raw attribute, so a value such as "yes" is logged as
				// given even though the flag was set to false.
				this.addAuditTrailEntry("Successfully updated Commissioning Status attribute to "
						+ value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetCommissioned"), t);
		}
	}

	/**
	 * Changes a meter's MAC ID through MeterIndex.updateMACIDForMeter, which both finds the meter
	 * and applies the value; a null return is handled as an unknown meter ID. A MAC ID clash
	 * arrives as DuplicateMACException and ends as the Java_SetMACID fault.
	 */
	public void executeSetMACID() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setMACIDInputVariable", "payload",
					"/client:SetMACIDRequest")).getAttribute("id");
			String value = ((XMLElement) getVariableData(
					"setMACIDInputVariable", "payload",
					"/client:SetMACIDRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			// There is no separate hasID check here: lookup and update happen in one index call,
			// so the not-found test is made on its return value.
			Meter meter = index.updateMACIDForMeter(meterID, value);

			if (meter != null) {
				setVariableData("setMACIDOutputVariable", "payload",
						"/client:SetMACIDResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.SetMACID,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Successfully updated MAC ID attribute to "
						+ value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (DuplicateMACException e) {
			// The exception may carry the existing meter, the new meter, both or neither; each
			// combination gets its own message, and each meter that is present is also logged as
			// XML.
			if (e.getExistingMeter() != null && e.getNewMeter() != null) {
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
	
				String eMeterID = e.getExistingMeter().getId();
	
				// Positional arguments fill the text. Example: new meter M2 and existing meter M1
				// both with MAC A give: MAC ID "A" in meter "M2" conflicts with the MAC ID in
				// meter "M1."
				String message = String
						.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"",
								nMACID, nMeterID, eMeterID);
	
				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getExistingMeter() != null) {
				// With only the existing meter known, the message takes the reported MAC ID from
				// that existing meter.
				String eMeterID = e.getExistingMeter().getId();
				String eMACID = e.getExistingMeter().getMACID();

				String message = String.format("Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"",
								eMACID, eMeterID);

				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getNewMeter() != null) {
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
	
				String message = String.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
								nMACID, nMeterID);
	
				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
			} else {
				this.addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
			}

			this.addAuditTrailEntry(e);
			
			// This new BPELFault leaves the try statement directly; the BPELFault handler below
			// belongs to the same try and does not catch it, so the generic logging is not
			// repeated.
			throw new BPELFault(new QName(null, "Java_SetMACID"), e);
	
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetMACID"), t);
		}
	}

	/**
	 * Returns the requested meter's MAC ID string in GetMACIDResult and also writes it to the
	 * audit trail; the result uses the four-argument setVariableData form.
	 */
	public void executeGetMACID() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"getMACIDInputVariable", "payload",
					"/client:GetMACIDRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				setVariableData("getMACIDOutputVariable", "payload",
						"/client:GetMACIDResult", meter.getMACID());

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.GetMACID,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("MAC ID: " + meter.getMACID());
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetMACID"), t);
		}
	}

	/**
	 * Removes one channel from a meter. The same request element supplies the meter id attribute
	 * and, through the Channel constructor, the description of the channel to remove; how a
	 * channel is matched is left to Meter.removeChannel.
	 */
	public void executeRemoveMeterChannel() throws BPELFault {
		try {
			XMLElement channelElement  = (XMLElement) getVariableData(
					"removeMeterChannelInputVariable", "payload",
					"/client:RemoveMeterChannelRequest");
			String meterID = channelElement.getAttribute("id");
			
			MeterIndex index = MeterIndex.getInstance();
			
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				// The Channel is built only after the meter is known to exist, so an unknown meter
				// ID never reaches the Channel constructor.
				Channel channel = new Channel(channelElement);
				meter.removeChannel(channel);

				setVariableData("removeMeterChannelOutputVariable", "payload",
						"/client:RemoveMeterChannelResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.RemoveMeterChannel,
						Long.parseLong(compositeInstanceId), meter);

				// The whole request element is attached to the audit trail entry, so the log shows
				// the channel description that was sent.
				this.addAuditTrailEntry("Successfully removed channel", channelElement);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);

			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_RemoveMeterChannel"), t);
		}
	}

	/**
	 * Adds a channel to an existing meter by passing the request element straight to
	 * Meter.addChannel, which reads the channel description from it; for an unknown meter ID
	 * nothing is added and meterFound is false.
	 */
	public void executeAddMeterChannel() throws BPELFault {
		try {
			XMLElement channelElement  = (XMLElement) getVariableData(
					"addMeterChannelInputVariable", "payload",
					"/client:AddMeterChannelRequest");
			String meterID = channelElement.getAttribute("id");
			
			MeterIndex index = MeterIndex.getInstance();
			
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);
				meter.addChannel(channelElement);

				setVariableData("addMeterChannelOutputVariable", "payload",
						"/client:AddMeterChannelResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.AddMeterChannel,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Successfully added channel", channelElement);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);

			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_AddMeterChannel"), t);
		}
	}

	/**
	 * Builds scalar readings for a meter into ReadScalarMeterResult: one tier element per channel
	 * tier, each holding one element per reading and, when the meter has demand channels, a demand
	 * block.
	 */
	public void executeReadScalarMeter() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"readScalarMeterInputVariable", "payload",
					"/client:ReadScalarMeterRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
		
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				XMLElement readResultElement = (XMLElement) getVariableData(
						"readScalarMeterOutputVariable", "payload",
						"/client:ReadScalarMeterResult");

				Document readDoc = readResultElement.getOwnerDocument();

				// Channels are read once, before the tier loop, so every tier gets elements built
				// from the same list. Example: 3 tiers and 2 readings give tiers numbered 1, 2 and
				// 3 with the same two readings in each.
				List<Reading> readings = meter.readMeterChannels();

				// With zero tiers the loop body never runs and the result element gets no tier
				// children, while meterFound is still true.
				for (int i = 0; i < meter.getChannelTiers(); i++) {
					// Tiers are created in the output variable's own document, so they can be
					// appended without adoptNode.
					XMLElement tier = (XMLElement) readDoc.createElementNS(
							"http://xmlns.oracle.com/sgg/test", "tier");
					tier.setAttribute("number", Integer.toString(i + 1));

					for (Reading reading : readings) {
						// toXML(readDoc) runs once per tier and gives a separate node each time;
						// DOM would move a single node rather than copy it into a second tier.
						tier.appendChild(reading.toXML(readDoc));
					}
					// The tier is attached before its demand block is added; the later appendChild
					// still lands in the result because the tier is already its child.
					readResultElement.appendChild(tier);

					if (meter.getDemandChannels() != null) {
						// readDemandChannels runs again inside the loop, so demand channels are
						// read once per tier rather than once per request.
						DemandReader dr = meter.readDemandChannels();
						tier.appendChild(dr.toXML(readDoc));
					}
				}

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.ReadScalarMeter,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Scalar reads created", readResultElement);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);

			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_ReadScalarMeter"), t);
		}
	}

	/**
	 * Reads interval data for a meter between the startDate and endDate attributes and lets
	 * IntervalReadings write it into ReadIntervalMeterResult. The dates go on as raw strings;
	 * parsing and range handling happen in Meter.readIntervalMeterChannels.
	 */
	public void executeReadIntervalMeter() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"readIntervalMeterInputVariable", "payload",
					"/client:ReadIntervalMeterRequest")).getAttribute("id");
			// The request element is fetched once per attribute; an absent attribute arrives as an
			// empty string.
			String startDate = ((XMLElement) getVariableData(
					"readIntervalMeterInputVariable", "payload",
					"/client:ReadIntervalMeterRequest"))
					.getAttribute("startDate");
			String endDate = ((XMLElement) getVariableData(
					"readIntervalMeterInputVariable", "payload",
					"/client:ReadIntervalMeterRequest")).getAttribute("endDate");

			MeterIndex index = MeterIndex.getInstance();
			
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				XMLElement readResultElement = (XMLElement) getVariableData(
						"readIntervalMeterOutputVariable", "payload",
						"/client:ReadIntervalMeterResult");

				IntervalReadings readings = meter.readIntervalMeterChannels(
						startDate, endDate);

				// The readings object adds its own nodes under the result element; this method
				// only supplies the target.
				readings.attachToElement(readResultElement);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.ReadIntervalMeter,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Interval reads created", readResultElement);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);

			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_ReadIntervalMeter"), t);
		}
	}

	
	/**
	 * Hands this instance to EmbeddedAssistant.completeIntervalReadResults, which does all of the
	 * work with it as context; no fault wrapping, audit entry or meterFound flag is added here.
	 */
	public void executeGenerateIntervalChannelAttributes() throws BPELFault {
		EmbeddedAssistant.completeIntervalReadResults(this);
	}
	

	/**
	 * Looks up the scope object named Hello and reports its runtime class and value to standard
	 * output and the audit trail.
	 */
	public void test() throws BPELFault {
		try {
			Object var = getScope().getObject("Hello");
			System.out.println("VARIABLE TYPE::: "+var.getClass().getName());
			
			this.addAuditTrailEntry("VARIABLE TYPE::: "+var.getClass().getName());
			Object result = null;
			// A CXTypeVariable is turned into a Java value by BPELXExecLet.getJavaValue, a
			// CXElementVariable gives its value directly, and any other type leaves the reported
			// value null.
			if (var instanceof CXTypeVariable) {
				CXTypeVariable typeVar = (CXTypeVariable)var;
				result = BPELXExecLet.getJavaValue(typeVar);
			} else if (var instanceof CXElementVariable) {
				CXElementVariable elemVar = (CXElementVariable)var;
				result = elemVar.getValue();
			}
			
			System.out.println("VARIABLE VAL::: "+result);
			this.addAuditTrailEntry("VARIABLE VAL:::", result);
		} catch (RuntimeException e) {
			this.addAuditTrailEntry(e);
			e.printStackTrace();
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);
			t.printStackTrace();
		}
	}
	/**
	 * Copies the XML form of the requested meter under GetMeterResult. toXML() takes no target
	 * document, so its node is adopted into the output variable's document before it is appended;
	 * DOM rejects appending a node owned by another document.
	 */
	public void executeGetMeter() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"getMeterInputVariable", "payload",
					"/client:GetMeterRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();

			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				XMLElement meterElem = (XMLElement) getVariableData(
						"getMeterOutputVariable", "payload",
						"/client:GetMeterResult");

				meterElem.appendChild(meterElem.getOwnerDocument()
						.adoptNode(meter.toXML()));
				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.GetMeter,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Meter found", meterElem);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetMeter"), t);
		}
	}

	/**
	 * Same steps as executeGetMeter but keyed on the macID attribute through containsMACID and
	 * getMeterByMACID; a miss names the MAC ID in the audit trail.
	 */
	public void executeGetMeterByMACID() throws BPELFault {
		try {
			String macID = ((XMLElement) getVariableData(
					"getMeterByMACIDInputVariable", "payload",
					"/client:GetMeterByMACIDRequest")).getAttribute("macID");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasMACID = index.containsMACID(macID);

			if (hasMACID) {
				Meter meter = index.getMeterByMACID(macID);

				XMLElement meterElem = (XMLElement) getVariableData(
						"getMeterByMACIDOutputVariable", "payload",
						"/client:GetMeterByMACIDResult");

				meterElem.appendChild(meterElem.getOwnerDocument()
						.adoptNode(meter.toXML()));
				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				// The entry is recorded as Operation.GetMeter, the same operation as a lookup by
				// ID, so the audit log does not tell the two lookups apart.
				Audit.getInstance().addAuditEntry(Operation.GetMeter,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("MAC ID found", meterElem);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("MAC ID '" + macID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetMeterByMACID"), t);
		}
	}
	
	/**
	 * Same steps as executeSetCommissioned, except that the audit entry is keyed by
	 * getInstanceId() from the engine instead of parsing the instanceID variable, so the
	 * instanceID variable has no part in this variant.
	 */
	public void setCommissioned() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setCommissionedInputVariable", "payload",
					"/client:SetCommissionedRequest")).getAttribute("id");
			String value = ((XMLElement) getVariableData(
					"setCommissionedInputVariable", "payload",
					"/client:SetCommissionedRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				meter.setCommissioned(Boolean.parseBoolean(value));

				setVariableData("setCommissionedOutputVariable", "payload",
						"/client:SetCommissionedResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);

				Audit.getInstance().addAuditEntry(
						Operation.SetCommissioned, this.getInstanceId(), meter);

				this.addAuditTrailEntry("Successfully updated Commissioning Status attribute to "
						+ value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetCommissioned"), t);
		}
	}
	
	/**
	 * Same steps as executeIsCommissioned, with the audit entry keyed by getInstanceId() rather
	 * than the parsed instanceID variable.
	 */
	public void isCommissioned() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"isCommissionedInputVariable", "payload",
					"/client:IsCommissionedRequest")).getAttribute("id");
			
			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);
				setVariableData("isCommissionedOutputVariable", "payload",
						"/client:IsCommissionedResult",
						Boolean.valueOf(meter.isCommissioned()), false);
				setVariableData("meterFound", Boolean.TRUE, false);

				Audit.getInstance().addAuditEntry(Operation.IsCommissioned,
						this.getInstanceId(), meter);

				this.addAuditTrailEntry("Commissioning Status: "
						+ Boolean.toString(meter.isCommissioned()));
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}

		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_IsCommissioned"), t);
		}
	}
	
	/**
	 * Sets a meter's execution status from the value attribute and returns true in
	 * SetExecutionStatusResult.
	 */
	public void executeSetExecutionStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setExecutionStatusInputVariable", "payload",
					"/client:SetExecutionStatusRequest")).getAttribute("id");
			String value = ((XMLElement) getVariableData(
					"setExecutionStatusInputVariable", "payload",
					"/client:SetExecutionStatusRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				// ExecutionStatus.valueOf needs the exact constant name, case included; an
				// unknown, lowercase or empty value throws IllegalArgumentException before the
				// meter is changed, and the call ends as the Java_SetExecutionStatus fault with
				// meterFound not yet set.
				meter.setExecutionStatus(ExecutionStatus.valueOf(value));

				setVariableData("setExecutionStatusOutputVariable", "payload",
						"/client:SetExecutionStatusResult", Boolean.TRUE,
						false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.SetExecutionStatus,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Successfully updated Execution Status attribute to "
						+ value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetExecutionStatus"), t);
		}
	}
	
	/**
	 * Returns the meter's execution status as its toString text; the same text goes to the result
	 * and to the audit trail.
	 */
	public void executeGetExecutionStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"getExecutionStatusInputVariable", "payload",
					"/client:GetExecutionStatusRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				setVariableData("getExecutionStatusOutputVariable", "payload",
						"/client:GetExecutionStatusResult", meter
								.getExecutionStatus().toString());

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.GetExecutionStatus,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Execution Status: "
						+ meter.getExecutionStatus().toString());
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetExecutionStatus"), t);
		}
	}

	/**
	 * Returns the meter's connection status as toString text in GetConnectionStatusResult and
	 * repeats it in the audit trail.
	 */
	public void executeGetConnectionStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"getConnectionStatusInputVariable", "payload",
					"/client:GetConnectionStatusRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				setVariableData("getConnectionStatusOutputVariable", "payload",
						"/client:GetConnectionStatusResult", meter
								.getConnectionStatus().toString());
				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.GetConnectionStatus,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Connection Status: "
						+ meter.getConnectionStatus().toString());
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetConnectionStatus"), t);
		}
	}
	
	/**
	 * Sets the connection status; ConnectionStatus.valueOf follows the same exact-name rule as the
	 * execution-status setter, so a bad value faults as Java_SetConnectionStatus before any
	 * change.
	 */
	public void executeSetConnectionStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setConnectionStatusInputVariable", "payload",
					"/client:SetConnectionStatusRequest")).getAttribute("id");
			String value = ((XMLElement) getVariableData(
					"setConnectionStatusInputVariable", "payload",
					"/client:SetConnectionStatusRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				meter.setConnectionStatus(ConnectionStatus.valueOf(value));

				setVariableData("setConnectionStatusOutputVariable", "payload",
						"/client:SetConnectionStatusResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.SetConnectionStatus,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Successfully updated Connection Status to "
						+ value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);

				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetConnectionStatus"), t);
		}
	}
	
	/**
	 * Removes the meter in one index call; removeMeter returns the meter it took out, or null for
	 * an unknown ID.
	 */
	public void executeRemoveMeter() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"removeMeterInputVariable", "payload",
					"/client:RemoveMeterRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			// The returned meter is what the audit entry records, as the index no longer holds it.
			Meter last = index.removeMeter(meterID);

			if (last != null) { 
				setVariableData("removeMeterOutputVariable", "payload",
						"/client:RemoveMeterResult", Boolean.TRUE, true);
				
				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(Operation.RemoveMeter,
						Long.parseLong(compositeInstanceId), last);

				this.addAuditTrailEntry("Successfully removed.");
			} else {
				this.addAuditTrailEntry("Meter ID '" + meterID + "' not found");
				setVariableData("meterFound", Boolean.FALSE, false);
			}
		} catch (BPELFault e)
		{
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		}catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_RemoveMeter"), t);
		}
	}
	
	/**
	 * Adds or updates a batch of meters. A first pass over the element children of
	 * AddMetersRequest rejects MAC IDs repeated in the request, builds Meter objects for new IDs
	 * and for existing IDs flagged updateIfExisting, and reports other existing IDs as
	 * updated="false". The list then goes to MeterIndex.addMeters in one call, and only after that
	 * succeeds is each listed meter reported as updated="true" and audited.
	 */
	public void executeAddMeters() throws BPELFault {
		String utilNS = "http://xmlns.oracle.com/sgg/test";
		String utilMeter_Name = "Meter";

		try {
			MeterIndex index = MeterIndex.getInstance();
			XMLElement metersElem = (XMLElement) getVariableData(
					"addMetersInputVariable", "payload",
					"/client:AddMetersRequest");
			XMLElement outputElem = (XMLElement) getVariableData(
					"addMetersOutputVariable", "payload",
					"/client:AddMetersResult");

			Document outputDoc = outputElem.getOwnerDocument();

			NodeList children = metersElem.getChildNodes();
			List<Meter> meters = new ArrayList<Meter>();
			// Holds the MAC IDs seen so far in this request only; clashes with MAC IDs already in
			// the index are reported by addMeters.
			Set<String> macIDSet = new HashSet<String>();

			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);

				if (n.getNodeType() == Node.ELEMENT_NODE) {
					XMLElement meterElem = (XMLElement) n;

					String meterID = meterElem.getAttribute("id");
					String macID = meterElem.getAttribute("macID");
					String updateIfExisting = meterElem
							.getAttribute("updateIfExisting");

					// Set.add returns false for a repeat, so the second meter with a given MAC
					// stops the request before anything reaches the index. The check also runs for
					// meters that will be skipped, and an absent macID reads as the empty string,
					// so two meters without macID collide too. Example: M1 and M2 both with macID
					// "A": M1 adds "A", M2's add returns false.
					if (!macIDSet.add(macID)) {
						// This exception carries no meters and is thrown outside the inner try, so
						// it goes straight to the outer DuplicateMACException handler, which wraps
						// it as Java_AddMeters without the detailed audit entries.
						throw new DuplicateMACException("MAC \"" + macID
								+ "\" is duplicated in the request.");
					}
					if (index.hasID(meterID)) {
						// Boolean.valueOf is true only for "true" in any case; a missing attribute
						// reads as empty and so the existing meter is skipped.
						if (Boolean.valueOf(updateIfExisting)) {
							// Meter exists and update flag is set, so update it
							Meter existing = index.getMeterByID(meterID);
							// The two-argument constructor builds the replacement from the request
							// element together with the existing meter; how fields are combined is
							// up to Meter.
							Meter m = new Meter(meterElem, existing);
							meters.add(m);
						} else {
							// Meter exists, but update flag is not set, skip
							// meter
							XMLElement meterOutElement = (XMLElement) outputDoc
									.createElementNS(utilNS, utilMeter_Name);
							// Skipped meters are written to the output during the first pass, so
							// they come before the added ones in AddMetersResult and remain there
							// even if addMeters later fails.
							meterOutElement.setAttribute("id", meterID);
							meterOutElement.setAttribute("updated", "false");
							outputElem.appendChild(meterOutElement);
							this.addAuditTrailEntry("Meter '" + meterID
									+ "' not updated.");
						}
					} else {
						Meter meter = new Meter(meterElem);
						meters.add(meter);
					}
				}
			}

			try {
				// New and updated meters reach the index together; if addMeters throws, none of
				// the success output below is written.
				index.addMeters(meters);
			} catch (DuplicateMACException e) {
				// Same four-way report as in executeSetMACID; after logging, the original
				// exception is rethrown to the outer handler, which turns it into the
				// Java_AddMeters fault.
				if (e.getExistingMeter() != null && e.getNewMeter() != null) {
					String nMeterID = e.getNewMeter().getId();
					String nMACID = e.getNewMeter().getMACID();
		
					String eMeterID = e.getExistingMeter().getId();
		
					String message = String
							.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"",
									nMACID, nMeterID, eMeterID);
		
					this.addAuditTrailEntry(message);
					this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
					this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
				} else if (e.getExistingMeter() != null) {
					String eMeterID = e.getExistingMeter().getId();
					String eMACID = e.getExistingMeter().getMACID();
	
					String message = String.format("Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"",
									eMACID, eMeterID);
	
					this.addAuditTrailEntry(message);
					this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
				} else if (e.getNewMeter() != null) {
					String nMeterID = e.getNewMeter().getId();
					String nMACID = e.getNewMeter().getMACID();
		
					String message = String.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
									nMACID, nMeterID);
		
					this.addAuditTrailEntry(message);
					this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				} else {
					this.addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
				}

				this.addAuditTrailEntry(e);
				
				throw e;
		
			}
		
			// Read once and parsed for each meter; a non-numeric value fails after addMeters has
			// already changed the index.
			String compositeInstanceId = (String) getVariableData("instanceID");

			for (Meter meter : meters) {
				XMLElement meterOutElement = (XMLElement) outputDoc
						.createElementNS(utilNS, utilMeter_Name);
				String meterID = meter.getId();
				meterOutElement.setAttribute("id", meterID);
				// Both new meters and updated existing ones are reported with updated="true".
				meterOutElement.setAttribute("updated", "true");
				outputElem.appendChild(meterOutElement);

				Audit.getInstance().addAuditEntry(Operation.AddMeter,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Successfully added meter '" + meterID
						+ "'.", meter.toXML());
			}
		} catch (DuplicateMACException e) {
			// Nothing is logged here: clashes found by addMeters were already written out by the
			// inner handler.
			throw new BPELFault(new QName(null, "Java_AddMeters"), e);
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			} else {
				// When there is no usable message, the class name is logged instead, so this
				// handler writes two lines in both branches.
				this.addAuditTrailEntry(e.getClass().getName());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			} else {
				this.addAuditTrailEntry(t.getClass().getName());
			}

			throw new BPELFault(new QName(null, "Java_AddMeters"), t);
		}
	}

	/**
	 * Answers an AddMetersRequest without touching the index: each element child is echoed into
	 * the result as a Meter element with its id and updated="false", with one audit line each.
	 * Failures use the same Java_AddMeters fault name as executeAddMeters.
	 */
	public void exectureAddMetersAssignNoUpdates() throws BPELFault {
		String utilNS = "http://xmlns.oracle.com/sgg/test";
		String utilMeter_Name = "Meter";

		try {
			XMLElement metersElem = (XMLElement) getVariableData(
					"addMetersInputVariable", "payload",
					"/client:AddMetersRequest");
			XMLElement outputElem = (XMLElement) getVariableData(
					"addMetersOuputVariable", "payload",
					"/client:AddMetersResult");

			Document outputDoc = outputElem.getOwnerDocument();

			NodeList children = metersElem.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);

				// Only element children count; whitespace text between meter elements is passed
				// over.
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					XMLElement meterElem = (XMLElement) n;

					String meterID = meterElem.getAttribute("id");
					XMLElement meterOutElement = (XMLElement) outputDoc
							.createElementNS(utilNS, utilMeter_Name);
					meterOutElement.setAttribute("id", meterID);
					meterOutElement.setAttribute("updated", "false");
					outputElem.appendChild(meterOutElement);

					this.addAuditTrailEntry("Meter '" + meterID
							+ "' not updated.");
				}
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_AddMeters"), t);
		}
	}

	/**
	 * Sets the device status from the value attribute; DeviceStatus.valueOf accepts only an exact
	 * constant name, and anything else faults as Java_SetDeviceStatus before the meter changes.
	 */
	public void executeSetDeviceStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"setDeviceStatusInputVariable", "payload",
					"/client:SetDeviceStatusRequest")).getAttribute("id");

			String value = ((XMLElement) getVariableData(
					"setDeviceStatusInputVariable", "payload",
					"/client:SetDeviceStatusRequest")).getAttribute("value");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				meter.setDeviceStatus(DeviceStatus.valueOf(value));

				setVariableData("setDeviceStatusOutputVariable", "payload",
						"/client:SetDeviceStatusResult", Boolean.TRUE, false);

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.SetDeviceStatus,
						Long.parseLong(compositeInstanceId), meter);

				// The value goes in as the entry's details argument rather than being joined to
				// the label text.
				this.addAuditTrailEntry("Successfully updated to ", value);
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_SetDeviceStatus"), t);
		}
	}

	/**
	 * Returns the meter's device status as toString text in GetDeviceStatusResult and repeats it
	 * in the audit trail.
	 */
	public void executeGetDeviceStatus() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"getDeviceStatusInputVariable", "payload",
					"/client:GetDeviceStatusRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			boolean hasID = index.hasID(meterID);

			if (hasID) {
				Meter meter = index.getMeterByID(meterID);

				setVariableData("getDeviceStatusOutputVariable", "payload",
						"/client:GetDeviceStatusResult", meter
								.getDeviceStatus().toString());

				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String) getVariableData("instanceID");

				Audit.getInstance().addAuditEntry(
						Operation.GetDeviceStatus,
						Long.parseLong(compositeInstanceId), meter);

				this.addAuditTrailEntry("Device Status: "
						+ meter.getDeviceStatus().toString());
			} else {
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetDeviceStatus"), t);
		}
	}

	/**
	 * Reports whether the index holds the requested ID. Unlike the lookups above it writes the
	 * boolean result for both outcomes, sets no meterFound flag and records no Audit entry; its
	 * fault name is Java_CheckMeter.
	 */
	public void executeIsMeterDefined() throws BPELFault {
		try {
			String meterID = ((XMLElement) getVariableData(
					"meterDefinedInputVariable", "payload",
					"/client:IsMeterDefinedRequest")).getAttribute("id");

			MeterIndex index = MeterIndex.getInstance();
			boolean meterExists = index.hasID(meterID);

			setVariableData("meterDefinedOutputVariable", "payload",
					"/client:IsMeterDefinedResult",
					Boolean.valueOf(meterExists), false);

			this.addAuditTrailEntry("Meter '" + meterID
					+ "' "
					+ (meterExists ? "exists." : "does not exist."));
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_CheckMeter"), t);
		}
	}

	/**
	 * The same check against MAC IDs through containsMACID; the local named meterExists holds
	 * whether the MAC is in use.
	 */
	public void executeIsMACIDDefined() throws BPELFault {
		try {
			String macID = ((XMLElement) getVariableData(
					"macIDDefinedInputVariable", "payload",
					"/client:IsMACIDDefinedRequest")).getAttribute("macID");

			MeterIndex index = MeterIndex.getInstance();
			boolean meterExists = index.containsMACID(macID);

			setVariableData("macIDDefinedOutputVariable", "payload",
					"/client:IsMACIDDefinedResult",
					Boolean.valueOf(meterExists), false);

			this.addAuditTrailEntry("MAC ID '" + macID
					+ "' "
					+ (meterExists ? "exists." : "does not exist."));
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_IsMACIDDefined"), t);
		}
	}

	// Load the meter index
	public void executeLoadMeterIndexLoad() throws BPELFault {
		// Loads the shared index from the Meters element in MetersElement, read with a
		// two-argument query and no message part, and reports in the loaded attribute whether
		// index.load returned true; forceReload is passed to index.load as a boolean.
		try {
			XMLElement element = (XMLElement) getVariableData("MetersElement",
					"/ns1:Meters");

			String forceReload = ((XMLElement) getVariableData(
					"loadMeterIndexInputVariable", "payload",
					"/client:LoadMeterIndexRequest"))
					.getAttribute("forceReload");

			// Boolean.parseBoolean already gives false for null or empty; the default only makes
			// the audit line show 'false' instead of an empty or null value. Example:
			// forceReload="TRUE" is logged as 'TRUE' and parsed as true.
			if (forceReload == null || forceReload.length() == 0) {
				forceReload = "false";
			}

			MeterIndex index = MeterIndex.getInstance();
			this.addAuditTrailEntry("force reload parameter value: '"
					+ forceReload + "'");

			// A false result is not a fault: it is logged, returned in the loaded attribute, and
			// no Audit entry is made.
			boolean loaded = index.load(element,
					Boolean.parseBoolean(forceReload));

			// Set load in the audit trail
			if (loaded) {
				String compositeInstanceId = (String) getVariableData("instanceID");

				// There is no specific instance after the load
				Audit.getInstance().addAuditEntry(Operation.LoadMeterIndex,
						Long.parseLong(compositeInstanceId), null);
				this.addAuditTrailEntry("Load successful");
			} else {
				this.addAuditTrailEntry("Load failed");
			}

			// The query targets the loaded attribute directly, and it is written after either
			// outcome of load.
			setVariableData("loadMeterIndexOutputVariable", "payload",
					"/client:LoadMeterIndexResult/@loaded",
					Boolean.valueOf(loaded), false);

		} catch (DuplicateMACException e) {
			// MAC clashes found while loading get the same four-way report as in executeSetMACID
			// and become the Java_LoadMeterIndex fault; the loaded attribute is then left
			// unwritten.
			if (e.getExistingMeter() != null && e.getNewMeter() != null) {
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
	
				String eMeterID = e.getExistingMeter().getId();
	
				String message = String
						.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"",
								nMACID, nMeterID, eMeterID);
	
				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getExistingMeter() != null) {
				String eMeterID = e.getExistingMeter().getId();
				String eMACID = e.getExistingMeter().getMACID();

				String message = String.format("Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"",
								eMACID, eMeterID);

				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getNewMeter() != null) {
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
	
				String message = String.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
								nMACID, nMeterID);
	
				this.addAuditTrailEntry(message);
				this.addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
			} else {
				this.addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
			}
			
			this.addAuditTrailEntry(e);
			
			throw new BPELFault(new QName(null, "Java_LoadMeterIndex"), e);
	
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_LoadMeterIndex"), t);
		}
	}

	// Check to see if the load method above has finished
	public void executeLoadMeterIndexCheckLoad() throws BPELFault {
		// Reads only the shared index's loaded flag and writes just performLoad; it never loads or
		// changes the index itself, so a load finished by any earlier call already counts.
		try {
			MeterIndex index = MeterIndex.getInstance();
	
			boolean isLoaded = index.isLoaded();
	
			this.addAuditTrailEntry("Index Loaded:", Boolean.valueOf(isLoaded));
	
	
			// Set the performLoad boolean to !isLoaded.  If isLoaded is true, then we don't need to perform the load
			setVariableData("performLoad", Boolean.valueOf(!isLoaded), false);
	
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_CheckLoad"), t);
		}
	}

	/**
	 * Returns the meters matching each element child of FindMetersRequest: the id is either an
	 * exact meter ID or, with isRegex true, a pattern handed to getMetersByRegex. Hits are
	 * appended to FindMetersResult in request order, IDs with no match are passed over, and no
	 * meterFound flag is set.
	 */
	public void executeFindMeters() throws BPELFault {
		try {
			XMLElement findMetersInputElement = (XMLElement) getVariableData(
					"findMetersInputVariable", "payload",
					"/client:FindMetersRequest");

			XMLElement root = (XMLElement) getVariableData(
					"findMetersOutputVariable", "payload",
					"/client:FindMetersResult");
			MeterIndex index = MeterIndex.getInstance();

			NodeList meterIDs = findMetersInputElement.getChildNodes();
			// Counts appended elements, not distinct meters: if a pattern also matches an ID
			// requested by name, that meter is appended and counted twice.
			int foundMeters = 0;

			for (int i = 0; i < meterIDs.getLength(); i++) {
				Node n = meterIDs.item(i);

				if (n.getNodeType() == Node.ELEMENT_NODE) {
					XMLElement meterElement = (XMLElement) meterIDs.item(i);
					String meterID = meterElement.getAttribute("id");

					boolean isRegex = false;
					// isRegex is optional; when absent, or set to anything but "true" in some
					// case, the id is looked up as an exact ID.
					if (meterElement.hasAttribute("isRegex")) {
						isRegex = Boolean.parseBoolean(meterElement
								.getAttribute("isRegex"));
					}

					if (isRegex) {
						List<Meter> matched = index.getMetersByRegex(meterID);
						for (Meter m : matched) {
							// toXML(document) builds the node in the result's own document, so it
							// is appended without adoption.
							XMLElement matchedMeterElement = m
									.toXML(root.getOwnerDocument());
							root.appendChild(matchedMeterElement);
							foundMeters++;
						}
					} else if (index.hasID(meterID)) {
						Meter meter = index.getMeterByID(meterID);
						XMLElement foundMeterElement = meter.toXML(root
								.getOwnerDocument());
						root.appendChild(foundMeterElement);
						foundMeters++;
					}
				}
			}
			String compositeInstanceId = (String) getVariableData("instanceID");

			// The audit entry has a null meter, as the result can hold any number of meters.
			Audit.getInstance().addAuditEntry(Operation.FindMeters,
					Long.parseLong(compositeInstanceId), null);
			this.addAuditTrailEntry(foundMeters + " meter(s) found.", root);
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_FindMeters"), t);
		}
	}

	/**
	 * Appends every meter that getGroupMeters returns for the groupName attribute; a group with no
	 * meters yields no children and "0 meter(s) found." The audit entry is keyed by
	 * getInstanceId() rather than the instanceID variable.
	 */
	public void executeGetGroupMeters() throws BPELFault {
		try {
			XMLElement getGroupMetersInputElement = (XMLElement) getVariableData(
					"getGroupMetersInputVariable", "payload",
					"/client:GetGroupMetersRequest");
			XMLElement root = (XMLElement) getVariableData(
					"getGroupMetersOutputVariable", "payload",
					"/client:GetGroupMetersResult");

			int foundMeters = 0;
			MeterIndex index = MeterIndex.getInstance();
			String groupName = getGroupMetersInputElement.getAttribute("groupName");
			List<Meter> matched = index.getGroupMeters(groupName);
			for (Meter m : matched) {
				XMLElement matchedMeterElement = m
						.toXML(root.getOwnerDocument());
				root.appendChild(matchedMeterElement);
				foundMeters++;
			}
			
			Audit.getInstance().addAuditEntry(Operation.GetGroupMeters,
					this.getInstanceId(), null);
			this.addAuditTrailEntry(foundMeters + " meter(s) found.", root);
		} catch (BPELFault e) {
			this.addAuditTrailEntry(e);
			
			if (StringUtils.isNotBlank(e.getMessage())) {
				this.addAuditTrailEntry(e.getMessage());
			}

			throw e;
		} catch (Throwable t) {
			this.addAuditTrailEntry(t);

			if (StringUtils.isNotBlank(t.getMessage())) {
				this.addAuditTrailEntry(t.getMessage());
			}

			throw new BPELFault(new QName(null, "Java_GetGroupMeters"), t);
		}
	}

	/**
	 * Has an empty body: calling it changes no variable, index or audit state, and all of the work
	 * lives in the named methods above.
	 */
	public void execute() throws BPELFault {

	}
}
