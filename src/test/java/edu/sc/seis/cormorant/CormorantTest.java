/*
 * Starts one server for the whole class on an in-memory database loaded from ROWS. The tests reach
 * it only through a separate client ORB and the name service, as an outside client would.
 * startServer must run first, because it fills the static fields that every test reads, including
 * the SC network access and the CASEE station and BHZ channel ids. Each test then calls the remote
 * finder, network access, explorer or name service and checks counts that follow from ROWS. Names
 * bound by the name-service tests stay bound until the server stops, since nothing unbinds them.
 */
package edu.sc.seis.cormorant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.iris.Fissures.Area;
import edu.iris.Fissures.NotImplemented;
import edu.iris.Fissures.Quantity;
import edu.iris.Fissures.Sampling;
import edu.iris.Fissures.TimeRange;
import edu.iris.Fissures.Unit;
import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.ChannelGroupIterHolder;
import edu.iris.Fissures.IfNetwork.ChannelId;
import edu.iris.Fissures.IfNetwork.ChannelIdIterHolder;
import edu.iris.Fissures.IfNetwork.ChannelNotFound;
import edu.iris.Fissures.IfNetwork.Instrumentation;
import edu.iris.Fissures.IfNetwork.NetworkAccess;
import edu.iris.Fissures.IfNetwork.NetworkDC;
import edu.iris.Fissures.IfNetwork.NetworkDCHelper;
import edu.iris.Fissures.IfNetwork.NetworkExplorer;
import edu.iris.Fissures.IfNetwork.NetworkFinder;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.NetworkNotFound;
import edu.iris.Fissures.IfNetwork.Orientation;
import edu.iris.Fissures.IfNetwork.OrientationRange;
import edu.iris.Fissures.IfNetwork.SamplingRange;
import edu.iris.Fissures.IfNetwork.StationId;
import edu.sc.seis.fissuresUtil.database.ConnectionCreator;
import edu.sc.seis.fissuresUtil.database.network.JDBCChannel;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/** The server's operations, called from a client ORB through the name service, as a client does. */
public class CormorantTest {

    /**
     * Already quoted for SQL, so it is spliced straight into the VALUES lists. Every network,
     * station and channel row begins at this one time, so the ids built in startServer from the
     * network's begin time also match the station and channel rows. In each channel row the last
     * four numbers are azimuth, dip, points and interval in seconds, in the order of the channel
     * table JDBCChannel creates: 20 points in 1 s give 20 samples a second, and LHZ's 1 in 1 s
     * gives one.
     */
    static final String T = "'2000-01-01T00:00:00.000Z'";

    /** network SC: one three-component instrument at CASEE, a 1 sps LHZ beside it, a BHZ far away. */
    static final String[] ROWS = {
        "network VALUES ('SC', " + T + ", 'South Carolina', 'USC')",
        "network VALUES ('XX', " + T + ", 'Elsewhere', 'test')",
        "station VALUES ('SC', " + T + ", 'CASEE', " + T + ", 'Cass', 34.9, -82.6)",
        "station VALUES ('SC', " + T + ", 'PAL', " + T + ", 'Palisades', 41.0, -73.9)",
        "station VALUES ('XX', " + T + ", 'ABC', " + T + ", 'Alpha', 10, 20)",
        "channel VALUES ('SC', " + T + ", 'CASEE', '00', 'BHZ', " + T + ", 'z', 34.9, -82.6, 0, -90, 20, 1)",
        "channel VALUES ('SC', " + T + ", 'CASEE', '00', 'BHN', " + T + ", 'n', 34.9, -82.6, 0, 0, 20, 1)",
        "channel VALUES ('SC', " + T + ", 'CASEE', '00', 'BHE', " + T + ", 'e', 34.9, -82.6, 90, 0, 20, 1)",
        "channel VALUES ('SC', " + T + ", 'CASEE', '00', 'LHZ', " + T + ", 'lz', 34.9, -82.6, 0, -90, 1, 1)",
        "channel VALUES ('SC', " + T + ", 'PAL', '00', 'BHZ', " + T + ", 'pz', 41.0, -73.9, 0, -90, 20, 1)",
        "channel VALUES ('XX', " + T + ", 'ABC', '00', 'BHZ', " + T + ", 'xz', 10, 20, 0, -90, 20, 1)",
    };

    /** cormorant.prop, on an in-memory database filled with ROWS. */
    static Properties props(String database) throws Exception {
        // Reads cormorant.prop relative to the working directory, so the tests must run where that
        // file is; log4j is configured from the same properties.
        Properties props = new Properties();
        props.load(new FileInputStream("cormorant.prop"));
        PropertyConfigurator.configure(props);
        // Overriding the URL after loading points both this setup and the server at an in-memory
        // HSQLDB named by the argument. The two test classes pass different names, so in one JVM
        // neither inserts ROWS into a database the other already filled, which would double every
        // count.
        props.setProperty("fissuresUtil.database.url", "jdbc:hsqldb:mem:" + database);
        Connection conn = new ConnectionCreator(props).createConnection();
        // Built only for its constructor, which creates the network, station and channel tables
        // when absent; without it the inserts below would fail on missing tables.
        new JDBCChannel(conn);
        for (String row : ROWS) {
            // Each entry is a table name followed by its VALUES clause, so the column order in
            // ROWS has to follow the table definitions.
            conn.createStatement().executeUpdate("INSERT INTO " + row);
        }
        // The same properties, now carrying the in-memory URL, go to Start, so the server reads
        // the rows inserted here.
        return props;
    }

    /** The name service, found as NameService.ior tells. */
    static NamingContextExt nameService(ORB orb) throws Exception {
        // Works only while a Start is running, since StartTest shows this file is gone after stop.
        Properties ior = new Properties();
        ior.load(new FileInputStream("NameService.ior"));
        return NamingContextExtHelper.narrow(
            orb.string_to_object(ior.getProperty("edu.sc.seis.fissuresUtil.nameServiceCorbaLoc")));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Properties props = props("operations");
        // The server ORB gets the same properties as Start, while the client ORB below gets none.
        serverOrb = ORB.init(new String[0], props);
        // Must come before nameService is called, because Start writes NameService.ior and binds
        // the NetworkDC that the next lines resolve.
        server = new Start(props, serverOrb);
        clientOrb = ORB.init(new String[0], new Properties());
        ns = nameService(clientOrb);
        dc = NetworkDCHelper.narrow(ns.resolve(ns.to_name("edu/sc/seis/cormorant")));
        // ROWS holds one SC network, so the first match is it.
        sc = dc.a_finder().retrieve_by_code("SC")[0];
        NetworkId scId = sc.get_attributes().id;
        // ROWS gives every station and channel the same begin time T, so the network's begin time
        // serves for both ids.
        casee = new StationId(scId, "CASEE", scId.begin_time);
        bhz = new ChannelId(scId, "CASEE", "00", "BHZ", scId.begin_time);
    }

    @AfterClass
    public static void stopServer() {
        // Start.stop also deletes NameService.ior, as StartTest checks; each ORB shutdown then
        // waits for pending work, since its argument is true.
        server.stop();
        clientOrb.shutdown(true);
        serverOrb.shutdown(true);
    }

    @Test
    public void nameServiceBindsAndResolves() throws Exception {
        // Makes the context test first, so the two-part name test/dc has a context to bind into.
        ns.bind_new_context(ns.to_name("test"));
        ns.bind(ns.to_name("test/dc"), dc);
        // rebind, unlike bind, replaces an existing binding, so top can be bound again without
        // AlreadyBound.
        ns.rebind(ns.to_name("top"), dc);
        assertTrue(dc._is_equivalent(ns.resolve(ns.to_name("test/dc"))));
        assertTrue(dc._is_equivalent(ns.resolve(ns.to_name("top"))));
        NamingContextExt test = NamingContextExtHelper.narrow(ns.resolve(ns.to_name("test")));
        // Resolving the one-part name dc inside the narrowed test context reaches the same object
        // as test/dc does from the root.
        assertTrue(dc._is_equivalent(test.resolve(test.to_name("dc"))));
    }

    @Test
    public void nameServiceRefusesBadNames() throws Exception {
        // The first bind of once succeeds; the second, under the same name, must throw
        // AlreadyBound.
        ns.bind(ns.to_name("once"), dc);
        try {
            ns.bind(ns.to_name("once"), dc);
            fail("bound twice");
        } catch (AlreadyBound e) {
        }
        try {
            ns.resolve(ns.to_name("missing/dc"));
            fail("resolved under a missing context");
        } catch (NotFound e) {
            // rest_of_name begins at the first component that could not be resolved, so it starts
            // with missing, not dc.
            assertEquals("missing", e.rest_of_name[0].id);
        }
        try {
            ns.resolve(ns.to_name("never"));
            fail("resolved a name never bound");
        } catch (NotFound e) {
            assertEquals("never", e.rest_of_name[0].id);
        }
        try {
            // The test passes only if an empty name gives CannotProceed; any other exception fails
            // it.
            ns.resolve(new NameComponent[0]);
            fail("resolved an empty name");
        } catch (CannotProceed e) {
        }
    }

    @Test
    public void findsNetworks() throws Exception {
        NetworkFinder finder = dc.a_finder();
        // ROWS holds two networks, SC and XX.
        assertEquals(2, finder.retrieve_all().length);
        assertEquals("USC", sc.get_attributes().description);
        // Matches on the network's name, Elsewhere, not its code XX.
        NetworkAccess[] byName = finder.retrieve_by_name("Elsewhere");
        assertEquals("XX", byName[0].get_attributes().id.network_code);
        NetworkId id = byName[0].get_attributes().id;
        assertEquals("Elsewhere", finder.retrieve_by_id(id).get_attributes().name);
        try {
            // ZZ is in no row, so even with a valid begin time the lookup throws NetworkNotFound.
            finder.retrieve_by_id(new NetworkId("ZZ", id.begin_time));
            fail("found an unknown network");
        } catch (NetworkNotFound e) {
        }
    }

    @Test
    public void readsOneNetwork() throws Exception {
        assertEquals("South Carolina", sc.get_attributes().name);
        // SC has stations CASEE and PAL; XX's ABC is not counted.
        assertEquals(2, sc.retrieve_stations().length);
        // CASEE carries BHZ, BHN, BHE and LHZ.
        assertEquals(4, sc.retrieve_for_station(casee).length);
        assertEquals("z", sc.retrieve_channel(bhz).name);
        assertEquals("pz", sc.retrieve_channels_by_code("PAL", "00", "BHZ")[0].name);
        // SC has five channel rows, fewer than the limit of 10, so all five come back in the
        // array.
        assertEquals(5, sc.retrieve_all_channels(10, new ChannelIdIterHolder()).length);
    }

    @Test
    public void missingChannelIsNotFound() throws Exception {
        // Same network, site, code and time as bhz, but no station NONE exists.
        ChannelId missing = new ChannelId(bhz.network_id, "NONE", "00", "BHZ", bhz.begin_time);
        try {
            sc.retrieve_channel(missing);
            fail("access found a missing channel");
        } catch (ChannelNotFound e) {
        }
        try {
            dc.a_explorer().retrieve_channel(missing);
            fail("explorer found a missing channel");
        } catch (ChannelNotFound e) {
            // The exception carries the requested id back, so its station code is NONE.
            assertEquals("NONE", e.id.station_code);
        }
        try {
            dc.a_explorer().retrieve_grouping(missing);
            fail("explorer grouped a missing channel");
        } catch (ChannelNotFound e) {
        }
    }

    /** PAL is out of the area, LHZ too slow, BHN and BHE not vertical: only CASEE BHZ stays. */
    @Test
    public void locatesChannelsByAreaSamplingAndOrientation() throws Exception {
        // Worked through ROWS: CASEE at 34.9, -82.6 lies within latitudes 30 to 38 and longitudes
        // -85 to -80, while PAL at 41.0 does not. rates(10, 100) keeps BHZ at 20 samples a second
        // and drops LHZ at 1. VERTICAL keeps BHZ, whose dip of -90 matches the centre, and drops
        // BHN and BHE, whose dip of 0 is 90 degrees away.
        Channel[] chans = sc.locate_channels(new Area(30, 38, -85, -80), rates(10, 100), VERTICAL);
        assertEquals(1, chans.length);
        assertEquals("CASEE.BHZ", chans[0].get_id().station_code + "." + chans[0].get_id().channel_code);
    }

    @Test
    public void exploresAllNetworks() throws Exception {
        NetworkExplorer explorer = dc.a_explorer();
        // The explorer spans both networks, and the count of 6 matches the six channel rows of SC
        // and XX.
        assertEquals(6, explorer.locate_all(WORLD, 10, new ChannelGroupIterHolder()).length);
        // Of those six, only LHZ samples below 10 a second, leaving 5.
        assertEquals(5, explorer.locate_by_sampling(WORLD, rates(10, 100), 10, new ChannelGroupIterHolder()).length);
        // The channels that are both vertical and sampled at 10 to 100 a second are CASEE BHZ, PAL
        // BHZ and XX's ABC BHZ.
        assertEquals(3, explorer.locate_channels(WORLD, rates(10, 100), VERTICAL, 10, new ChannelIdIterHolder()).length);
        assertEquals("z", explorer.retrieve_channel(bhz).name);
        ChannelId[] grouping = explorer.retrieve_grouping(bhz);
        String[] codes = new String[grouping.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = grouping[i].channel_code;
        }
        // Sorted so the check does not depend on the order in which the server returns the ids.
        Arrays.sort(codes);
        // LHZ is left out although it is at the same site, since its code differs from BHZ before
        // the last letter.
        assertArrayEquals(new String[] {"BHE", "BHN", "BHZ"}, codes);
        ChannelId pal = new ChannelId(bhz.network_id, "PAL", "00", "BHZ", bhz.begin_time);
        // PAL has only BHZ, so its grouping holds just the channel itself.
        assertEquals(1, explorer.retrieve_grouping(pal).length);
    }

    @Test
    public void givesInstrumentResponse() throws Exception {
        // Asked for at the channel's begin time, which is T from ROWS.
        Instrumentation inst = sc.retrieve_instrumentation(bhz, bhz.begin_time);
        assertEquals(2, inst.the_response.stages.length);
        assertEquals(9, inst.the_response.stages[0].filters[0].pole_zero_filter().poles.length);
        // The effective range starts at that same begin time.
        assertEquals(bhz.begin_time.date_time, inst.effective_time.start_time.date_time);
    }

    @Test
    public void calibrationsAreNotImplemented() throws Exception {
        try {
            // A zero-length range at the channel's begin time; the test passes only if
            // NotImplemented is thrown.
            sc.retrieve_calibrations(bhz, new TimeRange(bhz.begin_time, bhz.begin_time));
            fail("calibrations");
        } catch (NotImplemented e) {
        }
    }

    /**
     * Each rate is a count of points in a 1 s interval, so rates(10, 100) spans 10 to 100 samples
     * a second.
     */
    private static SamplingRange rates(int min, int max) {
        return new SamplingRange(new Sampling(min, new Quantity(1, new Unit("s"))),
                                 new Sampling(max, new Quantity(1, new Unit("s"))));
    }

    /**
     * Covers every latitude and longitude, so explorer searches over it filter on sampling and
     * orientation alone.
     */
    static final Area WORLD = new Area(-90, 90, -180, 180);
    /**
     * The centre has azimuth 0 and dip -90, as the Z channels in ROWS do, with a tolerance of 10
     * degrees; horizontal channels at dip 0 are 90 degrees off.
     */
    static final OrientationRange VERTICAL = new OrientationRange(new Orientation(0, -90), 10);

    /**
     * Set once by startServer and read by every test; stopServer shuts down both ORBs.
     */
    static ORB serverOrb, clientOrb;
    static Start server;
    static NamingContextExt ns;
    static NetworkDC dc;
    static NetworkAccess sc;
    static StationId casee;
    static ChannelId bhz;
}
