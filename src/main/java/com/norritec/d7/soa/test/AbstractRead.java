package com.norritec.d7.soa.test;

import java.text.NumberFormat;
import java.util.Locale;

import oracle.xml.parser.v2.XMLElement;

/**
 * Abstract implementation of Reading interface.
 *
 */
public abstract class AbstractRead implements Reading {
    
    /**
     * ChannelReading
     */
    public static final String CHANNELREADING_ELEM_NAME = "ChannelReading";
    
    /**
     * Channel
     */
    protected final Channel channel;

    /**
     * Constructor
     * 
     * @param channel Channel
     */
    public AbstractRead(final Channel channel) {
        this.channel = channel;
    }

    /**
     * Gets channel of the reading.
     * 
     * @return <code>Channel</code>
     */
    public Channel getChannel() {
        return(this.channel);
    }

    /**
     * Gets formatter for reading values.
     * 
     * @return <code>NumberFormat</code>
     */
    protected NumberFormat getFormatter() {
        // Fraction digits are fixed at the channel's decimals and grouping is off, so with 2
        // decimals 1234.5 prints as "1234.50". The root locale keeps '.' as the decimal separator.
        // The channel must be non-null here.
        NumberFormat formatter = NumberFormat.getInstance(Locale.ROOT);
        formatter.setMinimumFractionDigits(this.channel.getDecimals());
        formatter.setMaximumFractionDigits(this.channel.getDecimals());
        formatter.setGroupingUsed(false);
        
        return(formatter);
    }
      
    /**
     * Add channel attributes.
     * 
     * @param channelReadElem <code>XMLElement</code>
     */
    protected void addChannelAttributes(final XMLElement channelReadElem) {
        // A null channel leaves the element untouched. The attributes match those Channel.toXML
        // writes, and channelID and description are omitted when null.
        if (getChannel() != null) {
            if (getChannel().getID() != null) {
                channelReadElem.setAttribute(Channel.ID_ATTRIB_NAME, getChannel().getID());
            }
            channelReadElem.setAttribute(Channel.UOMCODE_ATTRIB_NAME, getChannel().getUomCode());
            channelReadElem.setAttribute(Channel.UOMNAME_ATTRIB_NAME, getChannel().getUomName());
            channelReadElem.setAttribute(Channel.DECIMALS_ATTRIB_NAME, Integer.toString(getChannel().getDecimals()));
            final String desc = getChannel().getDescription();
            if (desc != null) {
                channelReadElem.setAttribute(Channel.DESC_ATTRIB_NAME, desc);
            }
        }

        return;
    }

}
