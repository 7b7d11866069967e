// Stand-in for fissuresUtil's JDBCNetwork: reads the network table, creating it when absent.
package edu.sc.seis.fissuresUtil.database.network;

import edu.iris.Fissures.IfNetwork.NetworkAttr;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.network.NetworkIdUtil;
import edu.sc.seis.fissuresUtil.database.NotFound;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCNetwork {

    public JDBCNetwork(Connection conn) throws SQLException {
        this.conn = conn;
        conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS network ("
            + "net_code VARCHAR(8), net_begin VARCHAR(30), name VARCHAR(80), description VARCHAR(255))");
    }

    public NetworkAttr get(NetworkId id) throws SQLException, NotFound {
        NetworkAttr[] nets = select(" WHERE net_code = ? AND net_begin = ?",
                                    id.network_code, id.begin_time.date_time);
        if (nets.length == 0) {
            throw new NotFound(NetworkIdUtil.toString(id));
        }
        return nets[0];
    }

    public NetworkAttr[] getAllNetworks() throws SQLException {
        return select("");
    }

    private NetworkAttr[] select(String where, String... args) throws SQLException {
        ResultSet rs = JDBCChannel.query(conn, "SELECT * FROM network" + where, args);
        List<NetworkAttr> nets = new ArrayList<>();
        while (rs.next()) {
            nets.add(new NetworkAttr(JDBCChannel.networkId(rs), rs.getString("name"),
                                     rs.getString("description")));
        }
        return nets.toArray(new NetworkAttr[0]);
    }

    private Connection conn;
}
