// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

public interface Provider {
    int IN_SERVICE = 0x10;
    int OUT_OF_SERVICE = 0x11;
    int SHUTDOWN = 0x12;

    int getState();
    void addObserver(ProviderObserver observer);
    void removeObserver(ProviderObserver observer);
    Address getAddress(String number) throws InvalidArgumentException;
    Address[] getAddresses();
    Terminal getTerminal(String name) throws InvalidArgumentException;
    Terminal[] getTerminals();
    Call createCall() throws InvalidStateException;
}
