/*
 * Callbacks the JPBI provider invokes on the service side. They cover registration, replies to
 * observer requests, connection and terminal-connection state changes, routing, transfers,
 * conferences, digits and file playback. Most carry a call id and an address. GenCmdReply,
 * MakeCallEnded and QueryBusyIdleReply also carry the request id of a command.
 */
package JPBI;

/**
 * Client-side methods. These methods are called by the JPBI PROVIDER.
 */
public interface JPbiServiceIF {

	// Basic 
	public void Register();

	/**
	 * JPbiMain.preformExit calls this before saving settings; main calls Register only when the
	 * service connection succeeded.
	 */
	public void UnRegister();

	// Observers 
	public void AddCallObserverReply(String Address, int Status);

	public void AddMediaCallObserverReply(String Address, int Status);

	// Connection States 
	public void ConnAlerting(int callId, String address, String callingAddress);

	public void ConnEstablished(int callId, String address, String callingAddress);

	public void ConnRetrieved(int callId, String address, String callingAddress);

	/**
	 * Unlike alerting and established, no calling address is passed here.
	 */
	public void ConnDisconnected(int callId, String address);

	public void ConnOffered(int callId, String address);

	public void ConnOriginated(int callId, String address, String callingAddress);

	/**
	 * The only connection-state callback that takes a cause code.
	 */
	public void TermConnHeld(int callId, String address, String callingAddress,
			int causeCode);

	public void TermConnTalking(int callId, String address, String callingAddress);

	public void Failed(int callId, String address);

	public void CallObserverEnded(int callId);

	// Others 
	public void RouteRequest(int callId, String routeAddress, String callingAddress);

	public void RerouteRequest(int callId, String routeAddress, String callingAddress);

	public void SetProviderStatus(int providerId, int status);

	public void RouteUsed(int callId, String address, String destination);

	public void ServiceInitiated(int callId, String address);

	public void Redirected(int callId, String CalledDevice, String LastRedirDevice);

	/**
	 * Carries three call ids, callId, heldCallId and newCallId, plus three address strings.
	 */
	public void Transfered(int callId, int heldCallId, int newCallId,
			String address, String destination, String transferredTo);

	public void Conferenced(int callId, int heldCallId, int newCallId,
			String destAddr, String newConnectionAddr, String conferencedTo);

	public void QueryBusyIdleReply(int requestID, int result, String address,
			boolean isBusy);

	public void PlayFileEnded(int callId, String address, String cause);
		
	public void Digit(int callId, char digit, String address);
	
	public void MakeCallEnded(int requestId, int callId, String address, int result);

	public void SelectRouteReply(int CallID, String Address, String Destination,
			boolean Success);

	// Status Reply 
	public void GenCmdReply(int requestId, int status, int error, int callId);

	/**
	 * Takes a bare boolean with no request id, unlike GenCmdReply.
	 */
	public void ReturnStatus(boolean status);

} // interface JPbiServiceIF
