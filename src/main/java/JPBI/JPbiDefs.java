/*
 * Constant table shared by the JPBI provider and service: byte message codes for traffic between
 * the two, and int codes for GCS results, log levels, event causes, provider status and IVR
 * results, plus one boolean switch. Classes that implement this interface, such as
 * MyAddressObserver, use the constants by their bare names, for example LOGL_DETAILED. Several
 * groups reuse the same small numbers. A value therefore has meaning only together with the field
 * or message it is read from.
 */
package JPBI;

public interface JPbiDefs {

	/**
	 * This interface contains common constants used in JPBI.
	 */
	/**** Used to communicate between JPBI PROVIDER and JPBI SERVICE *****/
	public static final byte JTPAI_SERVER_REGISTER = 0;
	/**
	 * The JTPAI_SERVER_* and JTAPI_SERVER_* codes form one byte sequence from 0 to 28, then jump
	 * to 30; 29 is not assigned in this set.
	 */
	public static final byte JTPAI_SERVER_UNREGISTER = 1;
	public static final byte JTAPI_SERVER_ADD_CALL_OBSERVER_REPLY = 2;
	public static final byte JTAPI_SERVER_CONN_DISCONNECTED = 3;
	public static final byte JTAPI_SERVER_CONN_ALERTING = 4;
	public static final byte JTAPI_SERVER_CONN_ESTABLISHED = 5;
	public static final byte JTAPI_SERVER_OBSERVER_ENDED = 6;
	public static final byte JTAPI_SERVER_PROVIDER_STATUS = 7;
	public static final byte JTAPI_SERVER_TERM_CONN_DROPPED = 8;
	public static final byte JTAPI_SERVER_TERM_CONN_HELD = 9;
	public static final byte JTAPI_SERVER_TERM_CONN_TALKING = 10;
	public static final byte JTAPI_SERVER_TERM_REDIRECTED = 11;
	public static final byte JTAPI_SERVER_REROUTE_REQUEST = 12;
	public static final byte JTAPI_SERVER_ROUTE_REQUEST = 13;
	public static final byte JTAPI_SERVER_ROUTE_USED = 14;
	public static final byte JTAPI_SERVER_SERVICE_INITIATED = 15;
	public static final byte JTAPI_SERVER_FAILED = 16;
	public static final byte JTPAI_SERVER_ORIGINATED = 17;
	public static final byte JTAPI_SERVER_GEN_CMD_REPLY = 18;
	public static final byte JTAPI_SERVER_TRANSFERRED = 19;
	public static final byte JTAPI_SERVER_RETRIEVED = 20;
	public static final byte JTAPI_SERVER_CONFERENCED = 21;
	public static final byte JTAPI_SERVER_SNAPSHOT_DEVICE_REPLY = 22;
	public static final byte JTAPI_SERVER_QUERY_BUSY_IDLE_DEVICE_REPLY = 23;
	public static final byte JTAPI_SERVER_PLAY_FILE_ENDED = 24;
	public static final byte JTAPI_SERVER_DIGIT = 25;
	public static final byte JTAPI_SERVER_OFFERED = 26;
	public static final byte JTAPI_SERVER_ADD_MEDIA_CALL_OBSERVER_REPLY = 27;
	public static final byte JTAPI_SERVER_MAKE_CALL_ENDED = 28;
	public static final byte JTAPI_SERVER_SELECT_ROUTE_REPLY = 30;

	/**
	 * Reply codes restart at 0, so JTAPI_REPLY_REGISTER and JTPAI_SERVER_REGISTER share the value
	 * 0. The two sets are told apart only by the context they are read in.
	 */
	public static final byte JTAPI_REPLY_REGISTER = 0;
	public static final byte JTAPI_REPLY_ADD_CALL_OBSERVER = 1;
	public static final byte JTAPI_REPLY_ADD_CALL_VIA_DEVICE_OBSERVER = 2;
	public static final byte JTAPI_REPLY_ADD_OBSERVER = 3;
	public static final byte JTAPI_REPLY_ANSWER = 4;
	public static final byte JTAPI_REPLY_CONNECT = 5;
	public static final byte JTAPI_REPLY_DISCONNECT = 6;
	public static final byte JTAPI_REPLY_DROP = 7;
	public static final byte JTAPI_REPLY_HOLD = 8;
	public static final byte JTAPI_REPLY_REDIRECT = 9;
	public static final byte JTAPI_REPLY_REGISTER_ROUTE_CALLBACK = 10;
	public static final byte JTAPI_REPLY_ROUTE_SELECT = 11;
	public static final byte JTAPI_REPLY_SINGLE_STEP_TRANSFER = 12;
	public static final byte JTAPI_REPLY_TRANSFER = 13;
	public static final byte JTAPI_REPLY_UNHOLD = 14;
	public static final byte JTAPI_REPLY_CONSULT = 15;
	public static final byte JTAPI_REPLY_CONFERENCE = 16;
	public static final byte JTAPI_REPLY_REMOVE_CALL_OBSERVER = 17;
	public static final byte JTAPI_REPLY_REMOVE_CALL_VIA_DEVICE_OBSERVER = 18;
	public static final byte JTAPI_REPLY_REMOVE_OBSERVER = 19;
	public static final byte JTAPI_REPLY_UNREGISTER_ROUTE_CALLBACK = 20;
	public static final byte JTAPI_REPLY_SNAPSHOT_DEVICE = 21;
	public static final byte JTAPI_REPLY_QUERY_BUSY_IDLE_DEVICE = 22;
	public static final byte JTAPI_REPLY_PLAY_FILE = 23;
	public static final byte JTAPI_REPLY_STOP_FILE = 24;
	public static final byte JTAPI_REPLY_ACCEPT = 25;
	public static final byte JTAPI_REPLY_ADD_MEDIA_CALL_VIA_DEVICE_OBSERVER = 26;
	public static final byte JTAPI_REPLY_REMOVE_MEDIA_CALL_VIA_DEVICE_OBSERVER = 27;
	public static final byte JTAPI_REPLY_TERMINATE = 28;
	public static final byte JTAPI_REPLY_MAKE_CALL = 29;
	public static final byte JTAPI_REPLY_DID_MAKE_CALL_SUCCEED = 30;
	/**
	 * TAPI_REPLY_RETRIEVE_CALL continues the reply sequence at 31, despite its prefix.
	 */
	public static final byte TAPI_REPLY_RETRIEVE_CALL = 31;
	public static final byte JTAPI_REPLY_NOTIFY_SERVER_IS_UP = 32;
	public static final byte JTAPI_REPLY_NOTIFY_SERVER_IS_DOWN = 33;
	/**
	 * The value 34 is one past the last reply code, 33, so it equals the number of reply codes
	 * from 0 through 33.
	 */
	public static final byte JTPAI_REPLY_NUM_METHODS = 34;
	/**
	 * At 50 it sits above every other byte code here, the next highest being 34, so it matches no
	 * server or reply code.
	 */
	public static final byte JTAPI_SERVER_MAKE_CALL_SUCCEEDED = 50;

	/**** GCS return values ****/
	public static final int GCS_SUCCESS = 0;
	/**
	 * GCS results are ints: GCS_SUCCESS is 0, and each failure kind has its own non-zero value.
	 */
	public static final int GCS_FAIL = 1;
	public static final int GCS_IVALID_DEVICE = 2;
	public static final int GCS_DEVICE_MONITORED = 3;

	/**** LOG LEVELS ****/
	public static final int LOGL_DETAILED = 0;
	/**
	 * Levels rise with severity, and callers compare with <=. MyAddressObserver tests
	 * getLogLevel() <= LOGL_DETAILED, so only a console level of 0 passes that test, while
	 * readDefs falls back to LOGL_INFO (1).
	 */
	public static final int LOGL_INFO = 1;
	public static final int LOGL_WARNING = 2;
	public static final int LOGL_ERROR = 3;
	public static final int LOGL_NONE = 4;

	/**** Event Causes ****/
	public static final int EC_UNKNOWN = 0;
	/**
	 * Event causes run without gaps from 0 to 45, with EC_UNKNOWN as 0.
	 */
	public static final int EC_ACTIVE_MONITOR = 1;
	public static final int EC_ALTERNATE = 2;
	public static final int EC_BLOCKED = 3;
	public static final int EC_BUSY = 4;
	public static final int EC_CALL_BACK = 5;
	public static final int EC_CALL_CANCELLED = 6;
	public static final int EC_CALL_FORWARD = 7;
	public static final int EC_CALL_FD_IMMEDIATE = 8;
	public static final int EC_CALL_FD_BUSY = 9;
	public static final int EC_CALL_FD_NO_ANSWER = 10;
	public static final int EC_CALL_NOT_ANSWERED = 11;
	public static final int EC_CALL_PICKUP = 12;
	public static final int EC_CAMP_ON = 13;
	public static final int EC_CONSULTATION = 14;
	public static final int EC_DEST_NOT_OBTAINABLE = 15;
	public static final int EC_DISTRIBUTED = 16;
	public static final int EC_DO_NOT_DISTURB = 17;
	public static final int EC_ENTERING_DISTRIBUTION = 18;
	public static final int EC_INCPT_DESTINATION = 19;
	public static final int EC_INVALID_ACCOUNT_CODE = 20;
	public static final int EC_KEY_OPERATION = 21;
	public static final int EC_LOCKOUT = 22;
	public static final int EC_MAINTENANCE = 23;
	public static final int EC_MAKE_CALL = 24;
	public static final int EC_NET_CONGESTION = 25;
	public static final int EC_NET_NOT_OBTAINABLE = 26;
	public static final int EC_NETWORK_SIGNAL = 27;
	public static final int EC_NEW_CALL = 28;
	public static final int EC_NO_AVAILABLE_AGENTS = 29;
	public static final int EC_NORMAL_CLEARING = 30;
	public static final int EC_NUMBER_CHANGED = 31;
	public static final int EC_OVERFLOW = 32;
	public static final int EC_OVERRIDE = 33;
	public static final int EC_PARK = 34;
	public static final int EC_RECALL = 35;
	public static final int EC_REDIRECTED = 36;
	public static final int EC_REORDER_TONE = 37;
	public static final int EC_RESRCS_NOT_AVAILABLE = 38;
	public static final int EC_SILENT_MONITOR = 39;
	public static final int EC_SINGLE_STEP_CONFERENCE = 40;
	public static final int EC_SINGLE_STEP_TRANSFER = 41;
	public static final int EC_TIMEOUT = 42;
	public static final int EC_TRANSFER = 43;
	public static final int EC_TRUNKS_BUSY = 44;
	public static final int EC_VOICE_UNIT_INITIATOR = 45;

	/**** JPBI PROVIDER status values ****/
	public static final int NO_ERROR = 0;

	/**
	 * Provider status uses 0 for no error; 1 and 2 separate a general failure from the lack of an
	 * active call.
	 */
	public static final int FAIL_ERROR = 1;

	public static final int NO_ACTIVE_CALL_ERROR = 2;

	/**** IVR return codes ****/
	public static final int IVR_SUCCESS = 0;
	/**
	 * IVR codes use the same 0-for-success convention as GCS_SUCCESS and NO_ERROR.
	 */
	public static final int IVR_FAILURE = 1;

	/**
	 * As a static final boolean constant, this value is inlined into code that reads it, so
	 * changing it requires that code to be recompiled.
	 */
	public static final boolean OPEN_TIMERS_FOR_REDIRECT_REQUEST = false;
}
