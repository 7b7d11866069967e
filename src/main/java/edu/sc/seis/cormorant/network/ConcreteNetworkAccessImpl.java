/*
 * Serves one seismic network over the CORBA network-access interface, reading network attributes,
 * stations and channels from JDBC tables reached through a JDBCChannel and scoped by the NetworkId
 * given at construction. Lookups delegate to those table objects and turn failures into CORBA
 * exceptions after logging them. Channel searches load every stored channel, keep those of this
 * network, then narrow them by area, sampling and orientation. Instrumentation is assembled from
 * fixed constants, while grouping, calibration, time-correction, audit and writeable requests
 * raise not-implemented exceptions. Database work done through this object runs inside methods
 * synchronized on the instance, so those calls never overlap.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.Area;
import edu.iris.Fissures.AuditElement;
import edu.iris.Fissures.IfNetwork.Calibration;
import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.ChannelId;
import edu.iris.Fissures.IfNetwork.ChannelIdIterHolder;
import edu.iris.Fissures.IfNetwork.ChannelNotFound;
import edu.iris.Fissures.IfNetwork.ComplexNumberErrored;
import edu.iris.Fissures.IfNetwork.ConcreteNetwork;
import edu.iris.Fissures.IfNetwork.ConcreteNetworkAccessPOA;
import edu.iris.Fissures.IfNetwork.Decimation;
import edu.iris.Fissures.IfNetwork.Filter;
import edu.iris.Fissures.IfNetwork.Gain;
import edu.iris.Fissures.IfNetwork.Instrumentation;
import edu.iris.Fissures.IfNetwork.NetworkAttr;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.Normalization;
import edu.iris.Fissures.IfNetwork.OrientationRange;
import edu.iris.Fissures.IfNetwork.PoleZeroFilter;
import edu.iris.Fissures.IfNetwork.RecordingStyle;
import edu.iris.Fissures.IfNetwork.Response;
import edu.iris.Fissures.IfNetwork.SamplingRange;
import edu.iris.Fissures.IfNetwork.Sensitivity;
import edu.iris.Fissures.IfNetwork.SiteId;
import edu.iris.Fissures.IfNetwork.SiteNotFound;
import edu.iris.Fissures.IfNetwork.Stage;
import edu.iris.Fissures.IfNetwork.Station;
import edu.iris.Fissures.IfNetwork.StationId;
import edu.iris.Fissures.IfNetwork.StationNotFound;
import edu.iris.Fissures.IfNetwork.TimeCorrection;
import edu.iris.Fissures.IfNetwork.TransferType;
import edu.iris.Fissures.NotImplemented;
import edu.iris.Fissures.Time;
import edu.iris.Fissures.TimeRange;
import edu.iris.Fissures.model.QuantityImpl;
import edu.iris.Fissures.model.SamplingImpl;
import edu.iris.Fissures.model.TimeInterval;
import edu.iris.Fissures.model.TimeUtils;
import edu.iris.Fissures.model.UnitImpl;
import edu.iris.Fissures.network.ChannelIdUtil;
import edu.iris.Fissures.network.ClockImpl;
import edu.iris.Fissures.network.DataAcqSysImpl;
import edu.iris.Fissures.network.InstrumentationImpl;
import edu.iris.Fissures.network.NetworkIdUtil;
import edu.iris.Fissures.network.SensorImpl;
import edu.iris.Fissures.network.StationIdUtil;
import edu.sc.seis.fissuresUtil.bag.AreaUtil;
import edu.sc.seis.fissuresUtil.bag.OrientationUtil;
import edu.sc.seis.fissuresUtil.bag.SamplingUtil;
import edu.sc.seis.fissuresUtil.database.NotFound;
import edu.sc.seis.fissuresUtil.database.network.JDBCChannel;
import edu.sc.seis.fissuresUtil.database.network.JDBCNetwork;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Extends the generated POA skeleton, so an instance serves requests once it is activated as a
 * CORBA servant.
 */
public class ConcreteNetworkAccessImpl extends ConcreteNetworkAccessPOA {

    /**
     * The network table is taken from the channel table, so both fields work against the same
     * database objects; the id fixes which network every query is limited to.
     */
    public ConcreteNetworkAccessImpl(JDBCChannel jdbcChannel, NetworkId id) {
        this.jdbcChannel = jdbcChannel;
        this.jdbcNetwork = jdbcChannel.getNetworkTable();
        this.networkId = id;
    } // ConcreteNetworkAccessImpl constructor

    public synchronized NetworkAttr get_attributes () {
        try {
            return jdbcNetwork.get(networkId);
        } catch (Exception e) {
            // Any failure, a missing network included, is logged with its stack and rethrown as
            // CORBA UNKNOWN, since this operation declares no user exception.
            logger.error(e.toString(),e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch

    } // ConcreteNetworkAccessImpl get_attributes

    public synchronized Station[] retrieve_stations() {
        try {
            // Only stations filed under this object's network id are returned.
            return jdbcChannel.getStationTable().getAllStations(networkId);
        } catch (Exception e) {
            logger.error(e.toString(),e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    }

    public synchronized Channel[] retrieve_for_station (StationId stationId) {
        try {
            return jdbcChannel.getAllChannels(stationId);
        } catch (Exception e) {
            // The log line names the station in readable form so a failed lookup can be traced to
            // its id.
            logger.error("retrieve_for_station("+StationIdUtil.toString(stationId)+")",e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    }

    public ChannelId[] retrieve_grouping (ChannelId channel_id) throws ChannelNotFound {
        // Raised as a CORBA system exception, so callers get NO_IMPLEMENT rather than the declared
        // ChannelNotFound.
        throw new org.omg.CORBA.NO_IMPLEMENT();
    } // ConcreteNetworkAccessImpl retrieve_grouping

    public ChannelId[][] retrieve_groupings () {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    } // ConcreteNetworkAccessImpl retrieve_groupings

    public synchronized Channel retrieve_channel (ChannelId channelId) throws ChannelNotFound {
        logger.debug("retrieve_channel("+ChannelIdUtil.toString(channelId)+")");
        try {
            // NotFound must be caught before the general Exception handler, otherwise a missing
            // channel would surface as UNKNOWN instead of ChannelNotFound.
            return jdbcChannel.get(channelId);
        } catch (NotFound e) {
            logger.error("retrieve_channel("+ChannelIdUtil.toString(channelId)+")",e);
            // The ChannelNotFound carries both the database message and the requested id back to
            // the client.
            throw new ChannelNotFound(e.getMessage(), channelId);
        } catch (Exception e) {
            logger.error("retrieve_channel("+ChannelIdUtil.toString(channelId)+")",e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    } // ConcreteNetworkAccessImpl retrieve_channel

    public synchronized Channel[] retrieve_channels_by_code (String station_code,
                                                             String site_code,
                                                             String channel_code) throws ChannelNotFound
    {
        try {
            // The three codes are matched within this network only, and several channels can
            // match, hence the array result.
            return jdbcChannel.getByCode(networkId, station_code, site_code, channel_code);
        } catch(SQLException e) {
            logger.error("retrieve_channels_by_code: ", e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } catch(NotFound e) {
            logger.error("retrieve_channels_by_code: ", e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    } // ConcreteNetworkAccessImpl retrieve_channels_by_code

    public Channel[] locate_channels (Area area,
                                      SamplingRange sampling_range,
                                      OrientationRange orientation_range) {
        try {
            // Filters run in sequence, each on the previous result: for example 40 network
            // channels might drop to 12 inside the area, 8 at matching sampling, then 3 with
            // matching orientation.
            Channel[] chans = AreaUtil.inArea(area, getAllChannels());
            chans = SamplingUtil.inSampling(sampling_range, chans);
            return OrientationUtil.inOrientation(orientation_range, chans);
        } catch(Throwable t) {
            logger.error("locate_channels: ", t);
            throw new org.omg.CORBA.UNKNOWN(t.toString());
        } // end of catch

    }

    /**
     * The response is built entirely from constants, so every channel receives the same two-stage
     * response; only the channel's begin time is taken from the request.
     */
    public synchronized Instrumentation retrieve_instrumentation (ChannelId channel, Time a_time)
        throws ChannelNotFound
    {
        // Overall sensitivity for the whole response, with frequency 1 as its second argument.
        Sensitivity s = new Sensitivity(1.04178E09f, 1);
        Stage[] s_s = new Stage[2];
        Normalization[] n = new Normalization[1];
        n[0] = new Normalization(5.44424E06f, 1);
        // Nine poles, arranged as conjugate pairs plus the single real pole at index 2.
        ComplexNumberErrored[] p = new ComplexNumberErrored[9];
        p[0] = new ComplexNumberErrored(-22.72205f, 0f, -47.70198f, 0f);
        p[1] = new ComplexNumberErrored(-22.72205f, 0f, 47.70198f, 0f);
        p[2] = new ComplexNumberErrored(-17.77318f, 0f, 0f, 0f);
        p[3] = new ComplexNumberErrored(-8.435173f, 0f, -16.77334f, 0f);
        p[4] = new ComplexNumberErrored(-8.435173f, 0f, 16.77334f, 0f);
        p[5] = new ComplexNumberErrored(-.02272769f, 0f, -.03170748f, 0f);
        p[6] = new ComplexNumberErrored(-.02272769f, 0f, .03170748f, 0f);
        p[7] = new ComplexNumberErrored(-.00638189f, 0f, -.00893633f, 0f);
        p[8] = new ComplexNumberErrored(-.00638189f, 0f, .00893633f, 0f);
        ComplexNumberErrored[] z = new ComplexNumberErrored[4];
        z[0] = new ComplexNumberErrored(0f, 0f, 0f, 0f);
        // The four zeros share one object at the origin; this is harmless only while nothing
        // mutates an element.
        z[1] = z[0];
        z[2] = z[0];
        z[3] = z[0];
        PoleZeroFilter pzf = new PoleZeroFilter(p, z);
        Filter[] filter = new Filter[1];
        filter[0] = new Filter();
        filter[0].pole_zero_filter(pzf);
        // Stage one is analog, converting ground velocity in meters per second to volts through
        // the pole-zero filter and the normalization above.
        s_s[0] = new Stage(TransferType.ANALOG,
                           UnitImpl.METER_PER_SECOND,
                           UnitImpl.VOLT,
                           n,
                           new Gain(1490.28f, 1),
                           new Decimation[0],
                           filter);

        // Decimation factor 1 with zero offset, delay and correction: 20 samples per 1 second
        // stays 20 per second, a 0.05 second period.
        Decimation[] d = new Decimation[1];
        d[0] = new Decimation(new SamplingImpl(20, new TimeInterval(1, UnitImpl.SECOND)),
                              1,
                              0,
                              new QuantityImpl(0, UnitImpl.SECOND),
                              new QuantityImpl(0, UnitImpl.SECOND));
        // Stage two converts volts to counts and reuses the same gain and the same filter array as
        // stage one.
        s_s[1] = new Stage(TransferType.DIGITAL, UnitImpl.VOLT, UnitImpl.COUNT,
                           new Normalization[0],
                           new Gain(1490.28f, 1),
                           d,
                           filter);

        Response r = new Response(s, s_s);

        // The valid range starts at the channel's begin time and stays open with an unknown end;
        // clock, sensor and acquisition system are fixed descriptions.
        return new InstrumentationImpl(r,
                                       new TimeRange(channel.begin_time,
                                                     TimeUtils.timeUnknown),
                                       new ClockImpl(0, "ntp.org", "4.0", "ntp", "ntp"),
                                       new SensorImpl(0, "PMD", "0", "PMD2023", .03f, 50f),
                                       new DataAcqSysImpl(0,
                                                          "Symmetric Research",
                                                          "0",
                                                          "par4 revB",
                                                          RecordingStyle.CONTINUOUS));
    }

    public Calibration[] retrieve_calibrations (ChannelId channel, TimeRange a_time) throws ChannelNotFound, NotImplemented {
        // Unlike the NO_IMPLEMENT cases above, this raises the declared user exception
        // NotImplemented.
        throw new NotImplemented();
    } // ConcreteNetworkAccessImpl retrieve_calibrations

    public TimeCorrection[] retrieve_time_corrections (ChannelId channel, TimeRange a_time) throws ChannelNotFound, NotImplemented {
        throw new NotImplemented();
    } // ConcreteNetworkAccessImpl retrieve_time_corrections

    public ChannelId[] retrieve_all_channels(int seq_max, ChannelIdIterHolder iter) {
        try {
            // Ids come from this network's channels in the same order; any Throwable is logged and
            // turned into UNKNOWN.
            return getIds(getAllChannels());
        } catch(Throwable t) {
            logger.error("retrieve_all_channls: ", t);
            throw new org.omg.CORBA.UNKNOWN(t.toString());
        } // end of catch

    }

    /**
     * Loads every channel in the table and keeps those whose network id equals this object's, so
     * cost grows with the whole table, not with this network.
     */
    public synchronized Channel[] getAllChannels() throws SQLException, NotFound {
        Channel[] chans = jdbcChannel.getAllChannels();
        List results = new ArrayList();
        for (int i=0; i < chans.length; i++) {
            // Compared through NetworkIdUtil so ids equal in content match even when they are
            // distinct objects.
            if (NetworkIdUtil.areEqual(chans[i].get_id().network_id, networkId)) {
                results.add(chans[i]);
            } // end of if ()

        } // end of for ()
        // Order from the table is kept; with no match the result is an empty array, not null.
        return (Channel[])results.toArray(new Channel[results.size()]);
    }

    /**
     * Output index i holds the id of input channel i, so both arrays have equal length.
     */
    public static ChannelId[] getIds(Channel[] chans) {
        ChannelId[] chanIds = new ChannelId[chans.length];
        for (int i = 0; i < chans.length; i++) {
            chanIds[i] = chans[i].get_id();
        }
        return chanIds;
    }

    public AuditElement[] get_audit_trail_for_channel(ChannelId channel)
        throws ChannelNotFound, NotImplemented {
        throw new NotImplemented();
    } // ConcreteNetworkAccessImpl get_audit_trail_for_channel

    public ConcreteNetwork a_writeable()
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    public AuditElement[] get_audit_trail_for_station(StationId station)
        throws StationNotFound, NotImplemented {
        throw new NotImplemented();
    } // ConcreteNetworkAccessImpl get_audit_trail_for_station

    public AuditElement[] get_audit_trail_for_site(SiteId site)
        throws SiteNotFound, NotImplemented {
        throw new NotImplemented();
    } // ConcreteNetworkAccessImpl get_audit_trail_for_site

    public AuditElement[] get_audit_trail() throws NotImplemented {
        throw new NotImplemented();
    }

    /**
     * Shared by all lookups; every call through it happens inside a synchronized method of this
     * object.
     */
    protected JDBCChannel jdbcChannel;
    protected JDBCNetwork jdbcNetwork;
    /**
     * Scopes stations, code lookups and channel searches to one network.
     */
    protected NetworkId networkId;
    /**
     * One log4j category for the class, used for debug and error logging of failed requests.
     */
    static Category logger =
        Category.getInstance(ConcreteNetworkAccessImpl.class.getName());

} // ConcreteNetworkAccessImpl
