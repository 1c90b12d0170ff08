package com.norritec.d7.soa.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * The in-memory index of meters, one per JVM, shared by all process instances.
 *
 */
public final class MeterIndex {

    /**
     * The index.
     */
    private static final MeterIndex INSTANCE = new MeterIndex();

    /**
     * Meters by ID, in the order they were added.
     */
    private final Map<String, Meter> metersByID = new LinkedHashMap<String, Meter>();

    /**
     * Meters by MAC ID.
     */
    private final Map<String, Meter> metersByMACID = new HashMap<String, Meter>();

    /**
     * Whether the index has been loaded.
     */
    private boolean loaded;

    /**
     * Constructor.
     */
    private MeterIndex() {
    }

    /**
     * Gets the index.
     * 
     * @return <code>MeterIndex</code>
     */
    public static MeterIndex getInstance() {
        return (INSTANCE);
    }

    /**
     * Loads the index from the Meter children of an element, replacing its content, unless it is
     * loaded already and the load is not forced.
     * 
     * @param meters <code>XMLElement</code> Meters element
     * @param forceReload boolean
     * 
     * @return boolean true when the index was loaded
     * @throws DuplicateMACException when two meters share a MAC ID; the index is left as it was
     */
    public synchronized boolean load(final XMLElement meters, final boolean forceReload)
            throws DuplicateMACException {
        if (this.loaded && !forceReload) {
            return (false);
        }
        final List<Meter> loadedMeters = new ArrayList<Meter>();
        final Map<String, Meter> macIDs = new HashMap<String, Meter>();
        for (Node n = meters.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.ELEMENT_NODE) && Meter.METER_ELEM_NAME.equals(n.getLocalName())) {
                final Meter meter = new Meter((XMLElement) n);
                final Meter existing = macIDs.put(meter.getMACID(), meter);
                if (existing != null) {
                    throw (new DuplicateMACException(meter, existing));
                }
                loadedMeters.add(meter);
            }
        }
        this.metersByID.clear();
        this.metersByMACID.clear();
        for (final Meter meter : loadedMeters) {
            put(meter);
        }
        this.loaded = true;

        return (true);
    }

    /**
     * Is the index loaded.
     * 
     * @return boolean
     */
    public synchronized boolean isLoaded() {
        return (this.loaded);
    }

    /**
     * Is there a meter with this ID.
     * 
     * @param id String Meter ID
     * 
     * @return boolean
     */
    public synchronized boolean hasID(final String id) {
        return (this.metersByID.containsKey(id));
    }

    /**
     * Gets a meter by ID.
     * 
     * @param id String Meter ID
     * 
     * @return <code>Meter</code>, or null
     */
    public synchronized Meter getMeterByID(final String id) {
        return (this.metersByID.get(id));
    }

    /**
     * Is there a meter with this MAC ID.
     * 
     * @param macID String MAC ID
     * 
     * @return boolean
     */
    public synchronized boolean containsMACID(final String macID) {
        return (this.metersByMACID.containsKey(macID));
    }

    /**
     * Gets a meter by MAC ID.
     * 
     * @param macID String MAC ID
     * 
     * @return <code>Meter</code>, or null
     */
    public synchronized Meter getMeterByMACID(final String macID) {
        return (this.metersByMACID.get(macID));
    }

    /**
     * Puts meters in, each replacing the meter with its ID.
     * 
     * @param meters <code>List&lt;Meter&gt;</code>
     * @throws DuplicateMACException when a meter's MAC ID is held by a meter with another ID;
     *             nothing is changed then
     */
    public synchronized void addMeters(final List<Meter> meters) throws DuplicateMACException {
        for (final Meter meter : meters) {
            final Meter existing = this.metersByMACID.get(meter.getMACID());
            if ((existing != null) && !existing.getId().equals(meter.getId())) {
                throw (new DuplicateMACException(meter, existing));
            }
        }
        for (final Meter meter : meters) {
            put(meter);
        }
    }

    /**
     * Changes a meter's MAC ID.
     * 
     * @param id String Meter ID
     * @param macID String New MAC ID
     * 
     * @return <code>Meter</code>, or null when there is no meter with this ID
     * @throws DuplicateMACException carrying the existing meter, when another meter holds the MAC
     *             ID
     */
    public synchronized Meter updateMACIDForMeter(final String id, final String macID)
            throws DuplicateMACException {
        final Meter meter = this.metersByID.get(id);
        if (meter == null) {
            return (null);
        }
        final Meter existing = this.metersByMACID.get(macID);
        if ((existing != null) && (existing != meter)) {
            throw (new DuplicateMACException(null, existing));
        }
        this.metersByMACID.remove(meter.getMACID());
        meter.setMACID(macID);
        this.metersByMACID.put(macID, meter);

        return (meter);
    }

    /**
     * Removes a meter and frees its MAC ID.
     * 
     * @param id String Meter ID
     * 
     * @return <code>Meter</code> The removed meter, or null
     */
    public synchronized Meter removeMeter(final String id) {
        final Meter meter = this.metersByID.remove(id);
        if (meter != null) {
            this.metersByMACID.remove(meter.getMACID());
        }
        return (meter);
    }

    /**
     * Gets the meters whose ID matches the whole pattern, in index order.
     * 
     * @param regex String Pattern
     * 
     * @return <code>List&lt;Meter&gt;</code>
     */
    public synchronized List<Meter> getMetersByRegex(final String regex) {
        final Pattern pattern = Pattern.compile(regex);
        final List<Meter> matched = new ArrayList<Meter>();
        for (final Meter meter : this.metersByID.values()) {
            if (pattern.matcher(meter.getId()).matches()) {
                matched.add(meter);
            }
        }
        return (matched);
    }

    /**
     * Gets the meters of a group, in index order.
     * 
     * @param groupName String Group name
     * 
     * @return <code>List&lt;Meter&gt;</code>
     */
    public synchronized List<Meter> getGroupMeters(final String groupName) {
        final List<Meter> matched = new ArrayList<Meter>();
        for (final Meter meter : this.metersByID.values()) {
            if (meter.getGroup().equals(groupName)) {
                matched.add(meter);
            }
        }
        return (matched);
    }

    /**
     * Puts a meter in, replacing the meter with its ID and that meter's MAC ID.
     * 
     * @param meter <code>Meter</code>
     */
    private void put(final Meter meter) {
        final Meter replaced = this.metersByID.put(meter.getId(), meter);
        if (replaced != null) {
            this.metersByMACID.remove(replaced.getMACID());
        }
        this.metersByMACID.put(meter.getMACID(), meter);
    }

}
