// Stand-in for fissuresUtil's JDBCChannel: reads the channel table, creating it when
// absent, and holds the network and station tables. Sample intervals are in seconds.
package edu.sc.seis.fissuresUtil.database.network;

import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.ChannelId;
import edu.iris.Fissures.IfNetwork.ChannelImpl;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.Orientation;
import edu.iris.Fissures.IfNetwork.StationId;
import edu.iris.Fissures.Location;
import edu.iris.Fissures.Time;
import edu.iris.Fissures.model.SamplingImpl;
import edu.iris.Fissures.model.TimeInterval;
import edu.iris.Fissures.model.UnitImpl;
import edu.iris.Fissures.network.ChannelIdUtil;
import edu.sc.seis.fissuresUtil.database.NotFound;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCChannel {

    public JDBCChannel(Connection conn) throws SQLException {
        this.conn = conn;
        networkTable = new JDBCNetwork(conn);
        stationTable = new JDBCStation(conn);
        conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS channel ("
            + "net_code VARCHAR(8), net_begin VARCHAR(30), sta_code VARCHAR(8), site_code VARCHAR(8), "
            + "chan_code VARCHAR(8), chan_begin VARCHAR(30), name VARCHAR(80), latitude REAL, "
            + "longitude REAL, azimuth REAL, dip REAL, num_points INTEGER, sample_interval REAL)");
    }

    public JDBCNetwork getNetworkTable() {
        return networkTable;
    }

    public JDBCStation getStationTable() {
        return stationTable;
    }

    public Channel get(ChannelId id) throws SQLException, NotFound {
        Channel[] chans = select(BY_STATION + " AND site_code = ? AND chan_code = ? AND chan_begin = ?",
                                 id.network_id.network_code, id.network_id.begin_time.date_time,
                                 id.station_code, id.site_code, id.channel_code, id.begin_time.date_time);
        if (chans.length == 0) {
            throw new NotFound(ChannelIdUtil.toString(id));
        }
        return chans[0];
    }

    public Channel[] getByCode(NetworkId net, String station, String site, String channel)
        throws SQLException, NotFound {
        return select(BY_STATION + " AND site_code = ? AND chan_code = ?",
                      net.network_code, net.begin_time.date_time, station, site, channel);
    }

    public Channel[] getAllChannels() throws SQLException {
        return select("");
    }

    public Channel[] getAllChannels(StationId id) throws SQLException {
        return select(BY_STATION, id.network_id.network_code, id.network_id.begin_time.date_time,
                      id.station_code);
    }

    public ChannelId[] getAllChannelIds() throws SQLException {
        Channel[] chans = getAllChannels();
        ChannelId[] ids = new ChannelId[chans.length];
        for (int i = 0; i < chans.length; i++) {
            ids[i] = chans[i].get_id();
        }
        return ids;
    }

    private Channel[] select(String where, String... args) throws SQLException {
        ResultSet rs = query(conn, "SELECT * FROM channel" + where, args);
        List<Channel> chans = new ArrayList<>();
        while (rs.next()) {
            ChannelId id = new ChannelId(networkId(rs), rs.getString("sta_code"), rs.getString("site_code"),
                                         rs.getString("chan_code"), time(rs.getString("chan_begin")));
            chans.add(new ChannelImpl(id, rs.getString("name"),
                                      new Orientation(rs.getFloat("azimuth"), rs.getFloat("dip")),
                                      new SamplingImpl(rs.getInt("num_points"),
                                                       new TimeInterval(rs.getDouble("sample_interval"),
                                                                        UnitImpl.SECOND)),
                                      location(rs)));
        }
        return chans.toArray(new Channel[0]);
    }

    static ResultSet query(Connection conn, String sql, String... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            stmt.setString(i + 1, args[i]);
        }
        stmt.closeOnCompletion();
        return stmt.executeQuery();
    }

    static NetworkId networkId(ResultSet rs) throws SQLException {
        return new NetworkId(rs.getString("net_code"), time(rs.getString("net_begin")));
    }

    static Location location(ResultSet rs) throws SQLException {
        return new Location(rs.getFloat("latitude"), rs.getFloat("longitude"));
    }

    static Time time(String dateTime) {
        return new Time(dateTime, 0);
    }

    private static final String BY_STATION = " WHERE net_code = ? AND net_begin = ? AND sta_code = ?";

    private Connection conn;

    private JDBCNetwork networkTable;

    private JDBCStation stationTable;
}
