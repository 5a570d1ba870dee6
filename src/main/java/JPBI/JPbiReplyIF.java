/*
 * Commands the JPBI service invokes on the provider side. They add and remove call, media and
 * route observers by address or call id, run call-control actions keyed by a request id, and
 * terminate. Connect alone returns a value, a boolean; every other method is void.
 */
package JPBI;

/**
 * Server-side methods. These methods are called by the JPBI SERVICE.
 */
public interface JPbiReplyIF {

	// Observers
	public void AddCallObserver(String address);

	public void AddMediaCallObserver(String address);

	/**
	 * This overload watches a single call by its id rather than an address.
	 */
	public void AddCallObserver(int callId);

	public void RemoveObserver(String address);

	public void RemoveCallObserver(String address);

	public void RemoveCallObserver(int callId);

	public void RegisterRouteCallBack(String address);

	public void UnregisterRouteCallBack(String address);

	// Control 
	public boolean Connect(int requestId, String address, String destination);

	/**
	 * The control methods take the request id of the command first.
	 */
	public void Redirect(int requestId, int callId, String address,
			String destination);

	public void SingleStepTransfer(int requestId, int callId, String address,
			String destination);

	/**
	 * Takes two call ids, one held and one active, plus a single address; Conference below has the
	 * same shape.
	 */
	public void Transfer(int requestId, int heldCallId, int activeCallId,
			String address);

	public void Hold(int requestId, int callId, String address);

	public void UnHold(int requestId, int callId, String address);

	public void Answer(int requestId, int callId, String address);

	public void Drop(int requestId, int callId, String address);

	public void Disconnect(int requestId, int callId, String address);

	public void SelectRoute(int requestId, int callId, String address,
			String Destination);

	public void Consult(int requestId, int callId, String address,
			String destination, boolean endToEnd);

	public void Conference(int requestId, int heldCallId, int activeCallId,
			String address);

	/**
	 * Takes no call id; JPbiServiceIF.QueryBusyIdleReply carries a matching requestID parameter.
	 */
	public void QueryBusyIdle(int requestId, String address);

	public void Accept(int requestId, int callId, String address);

	public void AddParty(int requestId, int callId, String address);

	/**
	 * fileName names the file to play on the given call and address.
	 */
	public void PlayFile(int requestId, int callId, String address, String fileName);
		
	public void StopFile(int requestId, int callId, String address);
	
	// Misc 
	public void Terminate();

} // interface JPbiReplyIF
