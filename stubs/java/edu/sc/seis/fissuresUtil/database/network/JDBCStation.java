// Stand-in for fissuresUtil's JDBCStation: reads the station table, creating it when absent.
package edu.sc.seis.fissuresUtil.database.network;

import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.Station;
import edu.iris.Fissures.IfNetwork.StationId;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCStation {

    public JDBCStation(Connection conn) throws SQLException {
        this.conn = conn;
        conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS station ("
            + "net_code VARCHAR(8), net_begin VARCHAR(30), sta_code VARCHAR(8), sta_begin VARCHAR(30), "
            + "name VARCHAR(80), latitude REAL, longitude REAL)");
    }

    public Station[] getAllStations(NetworkId id) throws SQLException {
        ResultSet rs = JDBCChannel.query(conn, "SELECT * FROM station WHERE net_code = ? AND net_begin = ?",
                                         id.network_code, id.begin_time.date_time);
        List<Station> stations = new ArrayList<>();
        while (rs.next()) {
            stations.add(new Station(new StationId(JDBCChannel.networkId(rs), rs.getString("sta_code"),
                                                   JDBCChannel.time(rs.getString("sta_begin"))),
                                     rs.getString("name"),
                                     JDBCChannel.location(rs)));
        }
        return stations.toArray(new Station[0]);
    }

    private Connection conn;
}
