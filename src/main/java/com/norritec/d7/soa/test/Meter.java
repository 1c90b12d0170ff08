package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A simulated meter: its identity, statuses and channels.
 *
 */
public class Meter implements XMLSerializable {

    /**
     * Namespace of the meter elements.
     */
    public static final String NAMESPACE = "http://xmlns.oracle.com/sgg/test/Meters";

    /**
     * Meter
     */
    public static final String METER_ELEM_NAME = "Meter";

    /**
     * id
     */
    public static final String ID_ATTRIB_NAME = "id";

    /**
     * macID
     */
    public static final String MACID_ATTRIB_NAME = "macID";

    /**
     * group
     */
    public static final String GROUP_ATTRIB_NAME = "group";

    /**
     * commissioned
     */
    public static final String COMMISSIONED_ATTRIB_NAME = "commissioned";

    /**
     * executionStatus
     */
    public static final String EXECSTATUS_ATTRIB_NAME = "executionStatus";

    /**
     * connectionStatus
     */
    public static final String CONNSTATUS_ATTRIB_NAME = "connectionStatus";

    /**
     * deviceStatus
     */
    public static final String DEVSTATUS_ATTRIB_NAME = "deviceStatus";

    /**
     * channelTiers
     */
    public static final String CHANNELTIERS_ATTRIB_NAME = "channelTiers";

    /**
     * The values that a new meter takes for what its element lacks.
     */
    private static final Meter DEFAULTS = new Meter();

    /**
     * Meter ID.
     */
    private final String id;

    /**
     * MAC ID.
     */
    private String macID;

    /**
     * Group name.
     */
    private final String group;

    /**
     * Commissioned.
     */
    private boolean commissioned;

    /**
     * Execution status.
     */
    private ExecutionStatus executionStatus;

    /**
     * Connection status.
     */
    private ConnectionStatus connectionStatus;

    /**
     * Device status.
     */
    private DeviceStatus deviceStatus;

    /**
     * Number of channel tiers.
     */
    private final int channelTiers;

    /**
     * Channels, ordered as Channel compares them.
     */
    private final SortedSet<Channel> channels = new TreeSet<Channel>();

    /**
     * Demand channels (optional).
     */
    private final DemandChannels demandChannels;

    /**
     * Constructor of the defaults.
     */
    private Meter() {
        this.id = "";
        this.macID = "";
        this.group = "";
        this.commissioned = false;
        this.executionStatus = ExecutionStatus.Success;
        this.connectionStatus = ConnectionStatus.Connected;
        this.deviceStatus = DeviceStatus.Active;
        this.channelTiers = 1;
        this.demandChannels = null;
    }

    /**
     * Constructor.
     * 
     * @param meterElement <code>XMLElement</code> Meter element
     */
    public Meter(final XMLElement meterElement) {
        this(meterElement, DEFAULTS);
    }

    /**
     * Constructor of an update: what the element lacks is kept from the existing meter.
     * 
     * @param meterElement <code>XMLElement</code> Meter element
     * @param existing <code>Meter</code> Existing meter
     */
    public Meter(final XMLElement meterElement, final Meter existing) {
        this.id = attribute(meterElement, ID_ATTRIB_NAME, existing.getId());
        this.macID = attribute(meterElement, MACID_ATTRIB_NAME, existing.getMACID());
        this.group = attribute(meterElement, GROUP_ATTRIB_NAME, existing.getGroup());
        this.commissioned = Boolean.parseBoolean(attribute(meterElement, COMMISSIONED_ATTRIB_NAME,
                Boolean.toString(existing.isCommissioned())));
        this.executionStatus = ExecutionStatus.valueOf(attribute(meterElement, EXECSTATUS_ATTRIB_NAME,
                existing.getExecutionStatus().toString()));
        this.connectionStatus = ConnectionStatus.valueOf(attribute(meterElement, CONNSTATUS_ATTRIB_NAME,
                existing.getConnectionStatus().toString()));
        this.deviceStatus = DeviceStatus.valueOf(attribute(meterElement, DEVSTATUS_ATTRIB_NAME,
                existing.getDeviceStatus().toString()));
        this.channelTiers = Integer.parseInt(attribute(meterElement, CHANNELTIERS_ATTRIB_NAME,
                Integer.toString(existing.getChannelTiers())));

        final XMLElement demandChannelsElem = XMLUtils.findFirstChildByLocalName(meterElement,
                DemandChannels.DMDCHANNELS_ELEM_NAME);
        this.demandChannels = (demandChannelsElem != null) ? new DemandChannels(demandChannelsElem)
                : existing.getDemandChannels();
        for (Node n = meterElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && Channel.CHANNEL_ELEM_NAME.equals(n.getLocalName())) {
                addChannel((XMLElement) n);
            }
        }
        if (this.channels.isEmpty()) {
            for (final Channel channel : existing.channels) {
                this.channels.add(channel.clone());
            }
        }
    }

    /**
     * Gets an attribute, or the fallback when the element lacks it.
     * 
     * @param elem <code>XMLElement</code>
     * @param name String Attribute name
     * @param fallback String
     * 
     * @return <code>String</code>
     */
    private static String attribute(final XMLElement elem, final String name, final String fallback) {
        return (elem.hasAttribute(name) ? elem.getAttribute(name) : fallback);
    }

    /**
     * Get Meter ID.
     * 
     * @return <code>String</code>
     */
    public String getId() {
        return (this.id);
    }

    /**
     * Get MAC ID.
     * 
     * @return <code>String</code>
     */
    public String getMACID() {
        return (this.macID);
    }

    /**
     * Set MAC ID; only the index changes it, together with its MAC lookup.
     * 
     * @param macID String
     */
    void setMACID(final String macID) {
        this.macID = macID;
    }

    /**
     * Get group name.
     * 
     * @return <code>String</code>
     */
    public String getGroup() {
        return (this.group);
    }

    /**
     * Is commissioned.
     * 
     * @return boolean
     */
    public boolean isCommissioned() {
        return (this.commissioned);
    }

    /**
     * Set commissioned.
     * 
     * @param commissioned boolean
     */
    public void setCommissioned(final boolean commissioned) {
        this.commissioned = commissioned;
    }

    /**
     * Get execution status.
     * 
     * @return <code>ExecutionStatus</code>
     */
    public ExecutionStatus getExecutionStatus() {
        return (this.executionStatus);
    }

    /**
     * Set execution status.
     * 
     * @param executionStatus <code>ExecutionStatus</code>
     */
    public void setExecutionStatus(final ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    /**
     * Get connection status.
     * 
     * @return <code>ConnectionStatus</code>
     */
    public ConnectionStatus getConnectionStatus() {
        return (this.connectionStatus);
    }

    /**
     * Set connection status.
     * 
     * @param connectionStatus <code>ConnectionStatus</code>
     */
    public void setConnectionStatus(final ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * Get device status.
     * 
     * @return <code>DeviceStatus</code>
     */
    public DeviceStatus getDeviceStatus() {
        return (this.deviceStatus);
    }

    /**
     * Set device status.
     * 
     * @param deviceStatus <code>DeviceStatus</code>
     */
    public void setDeviceStatus(final DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Get number of channel tiers.
     * 
     * @return int
     */
    public int getChannelTiers() {
        return (this.channelTiers);
    }

    /**
     * Get demand channels.
     * 
     * @return <code>DemandChannels</code>, null when the meter has none
     */
    public DemandChannels getDemandChannels() {
        return (this.demandChannels);
    }

    /**
     * Adds a channel; an equal channel already there is kept.
     * 
     * @param channelElement <code>XMLElement</code> Channel element
     */
    public void addChannel(final XMLElement channelElement) {
        this.channels.add(new Channel(channelElement));
    }

    /**
     * Removes the channel equal to the given one.
     * 
     * @param channel <code>Channel</code>
     */
    public void removeChannel(final Channel channel) {
        this.channels.remove(channel);
    }

    /**
     * Reads each channel.
     * 
     * @return <code>List&lt;Reading&gt;</code> One reading a channel
     */
    public List<Reading> readMeterChannels() {
        final List<Reading> readings = new ArrayList<Reading>();
        for (final Channel channel : this.channels) {
            readings.add(new ChannelReader(channel));
        }
        return (readings);
    }

    /**
     * Reads the demand channels.
     * 
     * @return <code>DemandReader</code>
     */
    public DemandReader readDemandChannels() {
        return (new DemandReader(getDemandChannels()));
    }

    /**
     * Reads each channel for each interval between two ISO date-times; an offset is dropped.
     * 
     * @param startDate String Start, included
     * @param endDate String End, excluded
     * 
     * @return <code>IntervalReadings</code>
     * @throws java.time.format.DateTimeParseException when a date does not parse
     */
    public IntervalReadings readIntervalMeterChannels(final String startDate, final String endDate) {
        return (new IntervalReadings(new ArrayList<Channel>(this.channels),
                LocalDateTime.parse(startDate, DateTimeFormatter.ISO_DATE_TIME),
                LocalDateTime.parse(endDate, DateTimeFormatter.ISO_DATE_TIME)));
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML()
     * 
     * @return <code>XMLElement</code>
     * @throws BPELFault
     */
    @Override
    public XMLElement toXML() throws BPELFault {
        try {
            final XMLDocument meterDoc = XMLUtils.newDocument();
            return ((XMLElement) meterDoc.appendChild(toXML(meterDoc)));
        } catch (final ParserConfigurationException e) {
            throw (new BPELFault(new QName(NAMESPACE, METER_ELEM_NAME), e));
        }
    }

    /**
     * @see com.norritec.d7.soa.test.XMLSerializable#toXML(org.w3c.dom.Document)
     * 
     * @param doc <code>Document</code>
     * 
     * @return <code>XMLElement</code>
     */
    @Override
    public XMLElement toXML(final Document doc) {
        // The same form that the constructor reads, so that the element can be loaded again.
        final XMLElement meterElem = (XMLElement) doc.createElementNS(NAMESPACE, METER_ELEM_NAME);
        meterElem.setAttribute(ID_ATTRIB_NAME, getId());
        meterElem.setAttribute(MACID_ATTRIB_NAME, getMACID());
        meterElem.setAttribute(GROUP_ATTRIB_NAME, getGroup());
        meterElem.setAttribute(COMMISSIONED_ATTRIB_NAME, Boolean.toString(isCommissioned()));
        meterElem.setAttribute(EXECSTATUS_ATTRIB_NAME, getExecutionStatus().toString());
        meterElem.setAttribute(CONNSTATUS_ATTRIB_NAME, getConnectionStatus().toString());
        meterElem.setAttribute(DEVSTATUS_ATTRIB_NAME, getDeviceStatus().toString());
        meterElem.setAttribute(CHANNELTIERS_ATTRIB_NAME, Integer.toString(getChannelTiers()));
        for (final Channel channel : this.channels) {
            meterElem.appendChild(channel.toXML(doc));
        }
        if (getDemandChannels() != null) {
            meterElem.appendChild(getDemandChannels().toXML(doc));
        }

        return (meterElem);
    }

}
