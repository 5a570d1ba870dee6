package JPBI;

/**
 * Server-side methods. These methods are called by the JPBI SERVICE.
 */
public interface JPbiReplyIF {

	// Observers
	public void AddCallObserver(String address);

	public void AddMediaCallObserver(String address);

	/**
	 * This is an overload by call id rather than by address, so the argument type decides which
	 * method runs.
	 */
	public void AddCallObserver(int callId);

	public void RemoveObserver(String address);

	public void RemoveCallObserver(String address);

	public void RemoveCallObserver(int callId);

	public void RegisterRouteCallBack(String address);

	public void UnregisterRouteCallBack(String address);

	// Control 
	public boolean Connect(int callId, String address, String terminal);

	/**
	 * These control methods take callId and connectionId together, so implementations must treat
	 * the pair as identifying one connection.
	 */
	public void Redirect(int callId, int connectionId, String address,
			String destination);

	public void SingleStepTransfer(int callId, int connectionId, String address,
			String destination);

	public void Transfer(int callId, int heldCallId, int connectionId,
			String destination);

	public void Hold(int callId, int connectionId, String address);

	public void UnHold(int callId, int connectionId, String address);

	public void Answer(int callId, int connectionId, String address);

	public void Drop(int callId, int connectionId, String address);

	public void Disconnect(int callId, int connectionId, String address);

	public void SelectRoute(int callId, int routeId, String address,
			String Destination);

	/**
	 * The endToEnd flag is passed through as given and is not interpreted here.
	 */
	public void Consult(int callId, int connectionId, String address,
			String destination, boolean endToEnd);

	public void Conference(int callId, int heldCallId, int connectionId,
			String address);

	public void QueryBusyIdle(int requestId, String address);

	public void Accept(int callId, int connectionId, String address);

	public void AddParty(int callId, int connectionId, String address);

	public void PlayFile(int callId, int connectionId, String address, String fileName);
		
	public void StopFile(int callId, int connectionId, String address);
	
	// Misc 
	public void Terminate();

} // interface JPbiReplyIF
