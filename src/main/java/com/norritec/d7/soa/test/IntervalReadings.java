package com.norritec.d7.soa.test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * Random readings of a meter's channels for each 15-minute interval of a period.
 *
 */
public class IntervalReadings {

    /**
     * Interval
     */
    public static final String INTERVAL_ELEM_NAME = "Interval";

    /**
     * dateTime
     */
    public static final String DATETIME_ATTRIB_NAME = "dateTime";

    /**
     * Length of an interval in minutes.
     */
    private static final int INTERVAL_MINUTES = 15;

    /**
     * Channels read.
     */
    private final List<Channel> channels;

    /**
     * Start, included.
     */
    private final LocalDateTime startDate;

    /**
     * End, excluded.
     */
    private final LocalDateTime endDate;

    /**
     * Constructor.
     * 
     * @param channels <code>List&lt;Channel&gt;</code> Channels read
     * @param startDate <code>LocalDateTime</code> Start, included
     * @param endDate <code>LocalDateTime</code> End, excluded
     */
    public IntervalReadings(final List<Channel> channels, final LocalDateTime startDate,
            final LocalDateTime endDate) {
        this.channels = channels;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Appends one Interval element for each interval to the result, each holding one reading a
     * channel. An end that is not after the start gives no intervals.
     * 
     * @param result <code>XMLElement</code>
     */
    public void attachToElement(final XMLElement result) {
        final Document doc = result.getOwnerDocument();
        for (LocalDateTime time = this.startDate; time.isBefore(this.endDate); time = time
                .plusMinutes(INTERVAL_MINUTES)) {
            final XMLElement intervalElem = (XMLElement) doc.createElementNS(Meter.NAMESPACE, INTERVAL_ELEM_NAME);
            intervalElem.setAttribute(DATETIME_ATTRIB_NAME, time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            for (final Channel channel : this.channels) {
                intervalElem.appendChild(new ChannelReader(channel).toXML(doc));
            }
            result.appendChild(intervalElem);
        }
    }

}
