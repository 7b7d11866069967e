/*
 * Answers channel queries against one JDBC channel store. The three locate methods load every
 * stored channel and narrow them by area, and then by sampling and orientation where asked,
 * returning ids. The retrieval methods look up a single channel or the channels grouped with it.
 * Any failure in the locate methods is logged and reaches CORBA clients as UNKNOWN carrying the
 * original message.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.Area;
import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.ChannelGroupIterHolder;
import edu.iris.Fissures.IfNetwork.ChannelId;
import edu.iris.Fissures.IfNetwork.ChannelIdIterHolder;
import edu.iris.Fissures.IfNetwork.ChannelNotFound;
import edu.iris.Fissures.IfNetwork.NetworkExplorerPOA;
import edu.iris.Fissures.IfNetwork.OrientationRange;
import edu.iris.Fissures.IfNetwork.SamplingRange;
import edu.iris.Fissures.network.ChannelIdUtil;
import edu.sc.seis.fissuresUtil.bag.AreaUtil;
import edu.sc.seis.fissuresUtil.bag.OrientationUtil;
import edu.sc.seis.fissuresUtil.bag.SamplingUtil;
import edu.sc.seis.fissuresUtil.database.network.JDBCChannel;
import edu.sc.seis.fissuresUtil.display.DisplayUtils;

import java.sql.SQLException;

public class NetworkExplorerImpl extends NetworkExplorerPOA {

    public NetworkExplorerImpl(JDBCChannel jdbcChannel) {
        this.jdbcChannel = jdbcChannel;
    } // NetworkExplorerImpl constructor

    /**
     * Each matching channel becomes its own one-element group, so a query matching four channels
     * yields a 4x1 array; channels are never grouped with their companions here.
     */
    public  ChannelId[][] locate_all(Area the_area,
                                       int seq_max,
                                       ChannelGroupIterHolder iter)
    {
        try {
            return group(AreaUtil.inArea(the_area, jdbcChannel.getAllChannels()));
        } catch(Throwable e) {
            logger.error("locate_all ", e);
            throw new org.omg.CORBA.UNKNOWN(e.getMessage());
        } // end of catch
        
    } // NetworkExplorerImpl locate_all

    public   ChannelId[][] locate_by_sampling(Area the_area,
                                                      SamplingRange sampling_range,
                                                      int seq_max,
                                                      ChannelGroupIterHolder iter) {
        try {
            // Area filtering runs first, so sampling is tested only on channels inside the area.
            Channel[] chans = AreaUtil.inArea(the_area, jdbcChannel.getAllChannels());
            return group(SamplingUtil.inSampling(sampling_range, chans));
        } catch(Throwable e) {
            logger.error("locate_by_sampling ", e);
            throw new org.omg.CORBA.UNKNOWN(e.getMessage());
        } // end of catch
        
    } // NetworkExplorerImpl locate_by_sampling

    public   ChannelId[] locate_channels(Area the_area,
                                                 SamplingRange sampling_range,
                                                 OrientationRange orientation_range,
                                                 int seq_max, ChannelIdIterHolder iter) {
        try {
            Channel[] chans = AreaUtil.inArea(the_area, jdbcChannel.getAllChannels());
            chans = SamplingUtil.inSampling(sampling_range, chans);
            // Orientation is the last filter, and the surviving channels are reduced to ids by
            // ConcreteNetworkAccessImpl.getIds.
            return ConcreteNetworkAccessImpl.getIds(OrientationUtil.inOrientation(orientation_range, chans));
        } catch(Throwable e) {
            logger.error("locate_channels ", e);
            throw new org.omg.CORBA.UNKNOWN(e.getMessage());
        } // end of catch
        
    } // NetworkExplorerImpl locate_channels

    /**
     * Database errors become UNKNOWN without being logged, while a missing channel becomes the
     * declared ChannelNotFound carrying the requested id.
     */
    public  Channel retrieve_channel(ChannelId a_channel)
        throws ChannelNotFound
    {
        try {
            return jdbcChannel.get(a_channel);
        } catch(SQLException e) {
             throw new org.omg.CORBA.UNKNOWN(e.getMessage());
        } catch(edu.sc.seis.fissuresUtil.database.NotFound e) {
            throw new ChannelNotFound(e.getMessage(), a_channel);
        } // end of try-catch
        
    } // NetworkExplorerImpl retrieve_channel

    /**
     * Scans every stored id in the order the store returns them and keeps at most the first three
     * that DisplayUtils.areFriends pairs with the given channel; five matches, for example, still
     * yield only the first three.
     */
    public  ChannelId[] retrieve_grouping(ChannelId a_channel) throws ChannelNotFound {
        try {
            ChannelId[] chans = jdbcChannel.getAllChannelIds();
            ChannelId[] out = new ChannelId[3];
            int j = 0;
            for (int i=0; i < chans.length && j < out.length; i++) {
                if(DisplayUtils.areFriends(a_channel, chans[i])) {
                    out[j] = chans[i];
                    j++;
                }
            } // end of for ()
            // The ChannelNotFound thrown here is not caught by the SQLException handler below, so
            // it reaches the caller as the declared exception.
            if (j==0) {
                throw new ChannelNotFound(ChannelIdUtil.toString(a_channel), a_channel);
            } // end of if ()
            // Trims the unused slots, so two matches give a two-element array rather than one
            // padded with a null.
            return java.util.Arrays.copyOf(out, j);
        } catch(SQLException e) {
            logger.error("retrieve_grouping "+ChannelIdUtil.toString(a_channel), e);
             throw new org.omg.CORBA.UNKNOWN(e.getMessage());
        } // end of try-catch
        
    } // NetworkExplorerImpl retrieve_grouping

    /**
     * An empty channel array gives a zero-length outer array.
     */
    private static ChannelId[][] group(Channel[] chans) {
        ChannelId[][] chanIds = new ChannelId[chans.length][1];
        for (int i = 0; i < chans.length; i++) {
            chanIds[i][0] = chans[i].get_id();
        }
        return chanIds;
    }

    /**
     * Shared with the servant locator created alongside this explorer, so both read the same
     * store.
     */
    protected JDBCChannel jdbcChannel;
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(
            NetworkExplorerImpl.class);

} // NetworkExplorerImpl
