// Stand-in for fissuresUtil's ConnectionCreator: opens the JDBC connection named by the
// properties fissuresUtil.database.url, .username and .password.
package edu.sc.seis.fissuresUtil.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionCreator {

    public ConnectionCreator(Properties props) {
        this.props = props;
    }

    public Connection createConnection() throws SQLException {
        return DriverManager.getConnection(props.getProperty("fissuresUtil.database.url"),
                                           props.getProperty("fissuresUtil.database.username"),
                                           props.getProperty("fissuresUtil.database.password"));
    }

    private Properties props;
}
