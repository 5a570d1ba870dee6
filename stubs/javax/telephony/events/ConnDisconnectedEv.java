// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.events;

public interface ConnDisconnectedEv extends ConnEv {
}
