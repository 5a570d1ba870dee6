// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

public interface JtapiPeer {
    /** "NAME;login=L;passwd=P"; throws ProviderUnavailableException when the PBX refuses. */
    Provider getProvider(String providerString);
}
