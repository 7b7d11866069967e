// Stand-in for fissuresUtil's NotFound: nothing in the database matches.
package edu.sc.seis.fissuresUtil.database;

public class NotFound extends Exception {

    public NotFound(String message) {
        super(message);
    }
}
