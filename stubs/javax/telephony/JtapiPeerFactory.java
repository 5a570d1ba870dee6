// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

/** Hands out the stand-in peer, whose providers are the simulated PBX in package pbx. */
public class JtapiPeerFactory {
    public static JtapiPeer getJtapiPeer(String name) {
        // The name is ignored here; JTAPI loads the peer class it names.
        return new pbx.PbxPeer();
    }
}
