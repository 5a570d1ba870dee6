// Stand-in for the PBX behind the JTAPI library: the peer that JtapiPeerFactory hands out.
package pbx;

import javax.telephony.JtapiPeer;
import javax.telephony.Provider;

public class PbxPeer implements JtapiPeer {
    /** "NAME;login=L;passwd=P": opens the simulated PBX from its settings file. */
    public Provider getProvider(String providerString) {
        return PbxProvider.open(providerString);
    }
}
