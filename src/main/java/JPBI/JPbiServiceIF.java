package JPBI;

/**
 * Client-side methods. These methods are called by the JPBI PROVIDER.
 */
public interface JPbiServiceIF {

	// Basic 
	public void Register();

	public void UnRegister();

	// Observers 
	public void AddCallObserverReply(String Address, int RefID);

	public void AddMediaCallObserverReply(String Address, int RefID);

	// Connection States 
	public void ConnAlerting(int callId, String address, String connectionState);

	public void ConnEstablished(int callId, String address, String connectionState);

	public void ConnRetrieved(int callId, String address, String connectionState);

	public void ConnDisconnected(int callId, String address);

	public void ConnOffered(int callId, String address);

	public void ConnOriginated(int callId, String address, String connectionState);

	/**
	 * The cause code is expected to be one of the EC_ values in JPbiDefs.
	 */
	public void TermConnHeld(int callId, String address, String connectionState,
			int causeCode);

	public void TermConnTalking(int callId, String address, String connectionState);

	public void Failed(int callId, String address);

	public void CallObserverEnded(int cause);

	// Others 
	public void RouteRequest(int callId, String routeSelect, String destination);

	public void RerouteRequest(int callId, String routeSelect, String destination);

	public void SetProviderStatus(int providerStatus, int Reason);

	public void RouteUsed(int callId, String address, String connectionState);

	public void ServiceInitiated(int callId, String address);

	public void Redirected(int callId, String CalledDevice, String LastRedirDevice);

	public void Transfered(int callId, int heldCallId, int connectionId,
			String address, String destination, String connectionState);

	public void Conferenced(int callId, int heldCallId, int connectionId,
			String destAddr, String newConnectionAddr, String connectionState);

	/**
	 * The result is expected to be one of the GCS_ return values.
	 */
	public void QueryBusyIdleReply(int requestID, int result, String address,
			boolean addIf);

	public void PlayFileEnded(int callId, String address, String fileName);
		
	public void Digit(int callId, char digit, String address);
	
	public void MakeCallEnded(int callId, int connectionId, String address, int cause);

	public void SelectRouteReply(int CallID, String Address, String Destination,
			boolean Success);

	// Status Reply 
	public void GenCmdReply(int ref, int op, int result, int request_id);

	public void ReturnStatus(boolean status);

} // interface JPbiServiceIF
