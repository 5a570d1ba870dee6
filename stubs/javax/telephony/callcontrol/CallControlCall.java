// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcontrol;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;

public interface CallControlCall extends Call {
    Address getCallingAddress();
    Address getCalledAddress();
    void drop() throws InvalidStateException;
    void setTransferController(TerminalConnection tc) throws InvalidStateException, InvalidArgumentException;
    /** Single-step transfer: the other parties go to dest, the controller leaves. */
    Connection transfer(String dest) throws InvalidStateException, InvalidArgumentException;
    /** Moves the parties of otherCall into this call; the controller leaves both. */
    void transfer(Call otherCall) throws InvalidStateException, InvalidArgumentException;
    /** On a new call: holds tc on its call and dials dest from tc's address. */
    Connection[] consult(TerminalConnection tc, String dest) throws InvalidStateException, InvalidArgumentException;
    void setConferenceEnable(boolean enable);
    void setConferenceController(TerminalConnection tc) throws InvalidStateException, InvalidArgumentException;
    /** Moves the parties of otherCall into this call; the controller stays, talking. */
    void conference(Call otherCall) throws InvalidStateException, InvalidArgumentException;
    Connection addParty(String dest) throws InvalidStateException;
}
