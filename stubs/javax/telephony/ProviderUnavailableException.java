// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

public class ProviderUnavailableException extends RuntimeException {
    public ProviderUnavailableException(String s) { super(s); }
}
