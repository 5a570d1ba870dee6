// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

public interface TerminalConnection {
    Connection getConnection();
    Terminal getTerminal();
    void answer() throws InvalidStateException;
}
