/*
 * Wraps one JTAPI provider connection and acts both as its ProviderObserver and as the listener
 * for two ETimers. connect obtains the provider from the default JtapiPeer with a login string.
 * providerChangedEvent then tracks its state in curr_state, which isValid checks before every add
 * or remove of terminal, address, call and route observers. The first provider event starts a
 * periodic discontimer that watches for a shut-down or missing provider. A shutdown event starts
 * contimer, which calls reconnect on each tick until it succeeds. Route callbacks and media
 * observers are also recorded in shared JPCont tables so later calls can find or cancel them.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.util.ETimer;
import JavaUtils.util.ETimerListener;
import JavaUtils.util.Queue;
import JavaUtils.util.Util;

import javax.telephony.Address;
import javax.telephony.AddressObserver;
import javax.telephony.CallObserver;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalObserver;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.callcenter.RouteCallback;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.ProvShutdownEv;

public class MyProvider implements ProviderObserver, ETimerListener
{
	/**
	 * Set while contimer exists; the discontimer branch of OnTimer checks it so the two timers do
	 * not both start reconnecting after a shutdown.
	 */
	boolean contimer_started = false;
	/**
	 * Set once discontimer is created in providerChangedEvent; together with the null check there
	 * it keeps that timer to a single instance.
	 */
	boolean discon_timer_started = false;
	public Provider provider = null;
	/**
	 * Starts out of service, so isValid stays false and every observer method only logs until a
	 * ProvInServiceEv arrives.
	 */
	int curr_state = P_OUT_OF_SERVICE;
	String m_provName, m_login, m_pwd;
	/**
	 * Local state codes, separate from the Provider constants; curr_state holds them and they are
	 * what SetProviderStatus receives.
	 */
	public static final int // States
		P_IN_SERVICE     = 0,
		P_OUT_OF_SERVICE = 1,
		P_SHUTDOWN       = 2;
	
	/**
	 * Reconnect timer: it exists only between a shutdown event and the first successful reconnect,
	 * after which OnTimer stops it and sets it back to null.
	 */
	ETimer contimer = null;
	/**
	 * Watchdog timer, created once and not stopped in this class; each tick lets OnTimer check for
	 * a shut-down or missing provider.
	 */
	ETimer discontimer = null;
	
	public MyProvider(String provName, String login, String pwd)
	{
		m_provName = provName;
		m_login = login;
		m_pwd = pwd;		
	}
		
	/**
	 * Maps a Provider state to the local codes; any value other than IN_SERVICE or OUT_OF_SERVICE
	 * becomes P_SHUTDOWN.
	 */
	static int translateState(int pstate)
	{
		if (pstate == Provider.IN_SERVICE) return P_IN_SERVICE;
		if (pstate == Provider.OUT_OF_SERVICE) return P_OUT_OF_SERVICE;
		return P_SHUTDOWN;
	}

	/**
	 * Any code other than P_IN_SERVICE or P_OUT_OF_SERVICE gives the shut-down text.
	 */
	static String getStateString(int st)
	{
		if (st == P_IN_SERVICE) return "Provider In Service";
		else if (st == P_OUT_OF_SERVICE) return  "Provider Out Of Service";
		else return "Provider Shut Down";
	}

	/**
	 * Reports the null case ahead of the state, since curr_state keeps its last value after
	 * reconnect clears the provider reference.
	 */
	public String getStateString()
	{
		if (provider == null) return "Null Provider !";
		return getStateString(curr_state);
	}
	
	/**
	 * Returns true as soon as the provider object is obtained and observed, not when it is in
	 * service; curr_state changes only when providerChangedEvent later reports it. If getProvider
	 * throws, provider keeps its previous value, which is null when called from reconnect.
	 */
	public boolean connect()
	{
		try 
		{
			// A null name asks JtapiPeerFactory for the default peer implementation.
			JtapiPeer peer = JtapiPeerFactory.getJtapiPeer(null);
			// Provider string of the form name;login=user;passwd=secret, handed to the peer to
			// open the session.
			String providerString = m_provName + ";login=" + m_login + ";passwd=" + m_pwd;
			// the password is masked in the log output
			String logString = m_provName + ";login=" + m_login + ";passwd=****";
			Console.Instance().add("Opening " + logString + "...");
			JEosBswIF.PrintLog("Opening " + logString + "...", JPbiMain.facility);
			provider = peer.getProvider(providerString);
			// Registering here is what routes state changes to providerChangedEvent; without it
			// curr_state would never leave its initial value.
			provider.addObserver(this);
			return true;
		}
		catch (Exception e)
		{
			Console.Instance().add("Cannot connect: " + e);
			JEosBswIF.PrintLog("Cannot connect: " + e, JPbiMain.facility);
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent callers, such as the two timer listeners, do not interleave
	 * dropping and re-creating the provider. This observer is detached from the old provider and
	 * the field is set to null before connect, so if connect fails the field stays null and the
	 * discontimer branch of OnTimer picks that up.
	 */
	synchronized boolean reconnect()
	{
		try 
		{
			Console.Instance().add("Reconnecting");
			JEosBswIF.PrintLog("Reconnecting", JPbiMain.facility);
			if (provider != null)
			{
				provider.removeObserver(this);
				provider = null;
			}

			return connect();
		}
		catch (Exception e)
		{
			Console.Instance().add("Can't reconnect: " + e);
			JEosBswIF.PrintLog("Can't reconnect: " + e, JPbiMain.facility);
			Util.PS(e);
			return false;
		}
	}
	
	/**
	 * Only detaches this observer; the provider reference and curr_state stay as they are.
	 */
	void disconnect()
	{
		provider.removeObserver(this);
	}
	
	/**
	 * Gate for every observer and route method below: a non-null provider alone is not enough, it
	 * must also have reported IN_SERVICE.
	 */
	public boolean isValid()
	{
		return (provider != null && curr_state == P_IN_SERVICE);
	}

	public Provider getProvider() { return provider; }
	public int getCurrState() { return curr_state; }
	
	/**
	 * Keeps at most one callback per route address string: an existing entry in
	 * JPCont.route_callbacks is cancelled and removed first, then the new callback is registered
	 * with the address and recorded. Failures and the not-in-service case are only logged, with no
	 * return value.
	 */
	public void registerRouteCallback(String routeAddStr, RouteCallback callback)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(routeAddStr);
				if (addr instanceof RouteAddress)
				{
					if (JPCont.route_callbacks.containsKey(routeAddStr))
						unregisterRouteCallback(routeAddStr);
					
					((RouteAddress)addr).registerRouteCallback(callback);
					// This table entry is what unregisterRouteCallback later uses to find the
					// callback to cancel.
					JPCont.route_callbacks.put(routeAddStr, callback);
				}
				else
				{
					Console.Instance().add("registerRouteCallback: " + addr +" is not RouteAddress");
					JEosBswIF.PrintLog("registerRouteCallback: " + addr + " is not RouteAddress", JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}
	
	/**
	 * Cancels only the callback stored in JPCont.route_callbacks under this string; if none is
	 * stored, nothing happens and nothing is logged.
	 */
	public void unregisterRouteCallback(String routeAddStr)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(routeAddStr);
				if (addr instanceof RouteAddress)
				{
					RouteCallback rcb = (RouteCallback)JPCont.route_callbacks.get(routeAddStr);
					if (rcb != null)
					{
						((RouteAddress)addr).cancelRouteCallback(rcb);
						JPCont.route_callbacks.remove(routeAddStr);
					}
				}
				else
				{
					Console.Instance().add("unregisterRouteCallback: " + addr + " is not RouteAddress");
					JEosBswIF.PrintLog("unregisterRouteCallback: " + addr + " is not RouteAddress",
											JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}
	
	/**
	 * Returns true only when the observer was added; an invalid provider or any exception from
	 * lookup or registration gives false after logging.
	 */
	public boolean addTerminalObserver(String termS, TerminalObserver observer)
	{
		if (isValid())
		{
			try 
			{
				Terminal term = provider.getTerminal(termS);
				term.addObserver(observer);
				Console.Instance().add("addObserver for terminal: " + term);
				JEosBswIF.PrintLog("addObserver for terminal: " + term, JPbiMain.facility);
				return true;
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
		return false;
	}
	
	/**
	 * Removes every observer on the terminal, not only ones added through addTerminalObserver.
	 */
	public void removeTerminalObserver(String termS)
	{
		if (isValid())
		{
			try 
			{
				Terminal term = provider.getTerminal(termS);
				TerminalObserver[] obv = term.getObservers();
				// JTAPI getObservers returns null rather than an empty array when none are
				// attached, hence this branch.
				if (obv != null)
				{
					for (int i = 0; i < obv.length; ++i)
					{
						term.removeObserver(obv[i]);
					}
					Console.Instance().add("remove Observers for terminal: " + term);
					JEosBswIF.PrintLog("remove Observers for terminal: " + term, JPbiMain.facility);
				}
				else
				{
					Console.Instance().add("No Observers for terminal: " + term);
					JEosBswIF.PrintLog("No Observers for terminal: " + term, JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}
	
	public boolean addAddressObserver(String addS, AddressObserver observer)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(addS);
				addr.addObserver(observer);
				Console.Instance().add("addObserver for address: " + addr);
				JEosBswIF.PrintLog("addObserver for address: " + addr, JPbiMain.facility);
				return true;
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
		return false;
	}
	
	public void removeAddressObserver(String addS)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(addS);
				AddressObserver[] obv = addr.getObservers();
				if (obv != null)
				{
					for (int i = 0; i < obv.length; ++i)
					{
						addr.removeObserver(obv[i]);
					}
					Console.Instance().add("remove Observers for address: " + addr);
					JEosBswIF.PrintLog("remove Observers for address: " + addr, JPbiMain.facility);
				}
				else
				{
					Console.Instance().add("No Observers for address: " + addr);
					JEosBswIF.PrintLog("No Observers for address: " + addr, JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}
	
	/**
	 * The terminal is set on the observer before it is attached, so it is already known if events
	 * arrive right after addCallObserver.
	 */
	public boolean addTerminalCallObserver(String termS, MyCallObserver observer)
	{
		if (isValid())
		{
			try 
			{
				Terminal term = provider.getTerminal(termS);
				observer.setTerminal(term);
				term.addCallObserver(observer);
				Console.Instance().add("addCallObserver for terminal: " + term);
				JEosBswIF.PrintLog("addCallObserver for terminal: " + term, JPbiMain.facility);
				return true;
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
		return false;
	}
	
	/**
	 * Removes all call observers on the terminal whatever their type; unlike
	 * removeAddressCallObserver it does no media-observer cleanup.
	 */
	public void removeTerminalCallobserver(String termS)
	{
		if (isValid())
		{
			try 
			{
				Terminal term = provider.getTerminal(termS);
				CallObserver[] obv = term.getCallObservers();
				if (obv != null)
				{
					for (int i = 0; i < obv.length; ++i)
					{
						term.removeCallObserver(obv[i]);
					}	
					Console.Instance().add("remove CallObservers for terminal: " + term);
					JEosBswIF.PrintLog("remove CallObservers for terminal: " + term, JPbiMain.facility);
				}
				else
				{
					Console.Instance().add("No CallObservers for terminal: " + term);
					JEosBswIF.PrintLog("No CallObservers for terminal: " + term, JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog("CLEARING M_FILE NOW",JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}
	
	/**
	 * Same flow as addTerminalCallObserver but on an address: setAddress comes before
	 * addCallObserver.
	 */
	public boolean addAddressCallObserver(String addS, MyCallObserver observer)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(addS);
				observer.setAddress(addr);
				addr.addCallObserver(observer);
				Console.Instance().add("addCallObserver for address: " + addr);
				JEosBswIF.PrintLog("addCallObserver for address: " + addr, JPbiMain.facility);
				return true;
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
		return false;
	}
		
	/**
	 * Attaches a media call observer and records it in two shared tables under different keys:
	 * mediaObserverTable under the string passed in, and IVR_events_queue under addr.toString().
	 * The result is observer.isBound() rather than true, so a caller sees false when the observer
	 * was attached but is not bound.
	 */
	public boolean addAddressMediaCallObserver(String addS, MyMediaCallObserver observer)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(addS);
				observer.setAddress(addr);
				addr.addCallObserver(observer);
				JPCont.mediaObserverTable.put(addS, observer);
				
				// Create a slot for IVR events
				Queue m_queue=new Queue();
				// Each media address gets its own queue for IVR events, keyed by the Address
				// string form rather than by addS.
				JPCont.IVR_events_queue.put(addr.toString(),m_queue);
				Console.Instance().add("addMediadCallObserver for address: "+addr
					+"  bound:"+observer.isBound());
				JEosBswIF.PrintLog("addMediadCallObserver for address: "+addr
					+"  bound:"+observer.isBound(), JPbiMain.facility);
				return observer.isBound();
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
		return false;
	}
	
	/**
	 * Removes all call observers from the address; media observers are first unbound and dropped
	 * from mediaObserverTable under addS, the same key addAddressMediaCallObserver used.
	 */
	public void removeAddressCallObserver(String addS)
	{
		if (isValid())
		{
			try 
			{
				Address addr = provider.getAddress(addS);
				CallObserver[] obv = addr.getCallObservers();
				if (obv != null)
				{
					for (int i = 0; i < obv.length; ++i)
					{
						Util.P("*Removing: "+addr.toString());
						if (obv[i] instanceof MyMediaCallObserver)
						{
							((MyMediaCallObserver)obv[i]).unbind();
							JPCont.mediaObserverTable.remove(addS);
						}
						addr.removeCallObserver(obv[i]);
					}
					Console.Instance().add("remove CallObservers for address: " + addr);
					JEosBswIF.PrintLog("remove CallObservers for address: " + addr, JPbiMain.facility);
				}
				else
				{
					Console.Instance().add("No CallObservers for address: " + addr);
					JEosBswIF.PrintLog("No CallObservers for address: " + addr, JPbiMain.facility);
				}
			}
			catch (Exception e)
			{
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
			}
		}
		else
		{
			Console.Instance().add(getStateString());
			JEosBswIF.PrintLog(getStateString(), JPbiMain.facility);
		}
	}

	/**
	 * Called on each tick of either timer; the et reference decides which branch runs.
	 */
	public void OnTimer(ETimer et)
	{
		if (et == contimer)
		{
			Console.Instance().add("Try to reconnect to PBX...");
			JEosBswIF.PrintLog("Try to reconnect to PBX..." , JPbiMain.facility);
			if (reconnect())
			{
				Console.Instance().add("Connection to PBX has established :)");
				JEosBswIF.PrintLog("Connection to PBX has established :)", JPbiMain.facility);
				// On success the timer is stopped and released and the flag is cleared, so the
				// next shutdown event can create a fresh contimer; on failure it keeps running and
				// retries on the next tick.
				contimer.removeTimerListener(this);
				contimer.stopThread();
				contimer = null;
				contimer_started = false;
			}
			else
			{
				Console.Instance().add("Connection refused :(");
				JEosBswIF.PrintLog("Connection refused :(", JPbiMain.facility);
			}
		}
		if (et == discontimer)
		{
			try 
			{
				// Covers a provider that reports SHUTDOWN without a running contimer; skipped
				// while contimer_started is set so the two timers do not reconnect at once. The
				// loop retries every 5 seconds and blocks this timer callback until reconnect
				// returns true.
				if (provider != null && provider.getState() == Provider.SHUTDOWN && !contimer_started)
				{
					Console.Instance().add("PBX down, detected by discon timer but not by provider.");
					Console.Instance().add("Trying to reconnect");
					JEosBswIF.PrintLog("PBX down, detected by discon timer but not by provider." +
										"\nTrying to reconnect", JPbiMain.facility);
					while (!reconnect())
					{
						Thread.sleep(5000);
					}
				}
				// provider is null after a reconnect whose connect failed, since reconnect clears
				// the field first; the same 5-second retry loop runs until a connection is
				// obtained.
				if( provider == null)
				{
					Console.Instance().add("Provider out to lunch. Network may have been disconnected");
					JEosBswIF.PrintLog("Provider out to lunch. Network may have been disconnected", JPbiMain.facility);
					while (!reconnect())
					{
						Thread.sleep(5000);
					}
				}
			}
			catch(Exception e)
			{
				Console.Instance().add("captured exception at myprovider,"+
										"on ontimer on discontimer and it is:");
				Console.Instance().add(e.toString());
				JEosBswIF.PrintLog("captured exception at myprovider,"+
										"on ontimer on discontimer and it is:\n"+
										e.toString(), JPbiMain.facility);
			}
		}
	}
	
	/**
	 * Applies each event to curr_state in order, then logs and reports it, so after a batch
	 * curr_state holds the last state event; events of other types leave the state as it was but
	 * are still logged and reported. The steps after the loop act on that final state: a batch of
	 * OutOfService then Shutdown ends in P_SHUTDOWN, which starts contimer once.
	 */
	public void providerChangedEvent(ProvEv[] eventList)
	{
		for (int i = 0; i < eventList.length; i++)
		{
			if (eventList[i] instanceof ProvInServiceEv)
			{
				curr_state = P_IN_SERVICE;
			}
			else if (eventList[i] instanceof ProvOutOfServiceEv)
			{
				curr_state = P_OUT_OF_SERVICE;
			}
			else if (eventList[i] instanceof ProvShutdownEv)
			{
				curr_state = P_SHUTDOWN;
			}
			String str = "providerChangedEvent: " + getStateString();
			// getStateString() returns only the null-provider text in this case, so the tracked
			// state is appended to keep it visible in the log.
			if (provider == null)
				str += "  " + getStateString(curr_state);
			Console.Instance().add(str);
			JEosBswIF.PrintLog(str, JPbiMain.facility);
			// Reports after every event, using the local P_ codes and a fixed first argument of 0.
			if (JPCont.getPBIService() != null)
				JPCont.getPBIService().SetProviderStatus( 0, curr_state);
		}

		// The watchdog starts on the first provider event and then keeps running for the life of
		// this object.
		if (!discon_timer_started  && discontimer==null)
		{
			discontimer = new ETimer(10000);
			discontimer.addTimerListener(this);
			discontimer.start();
			discon_timer_started = true;
		}
		if (curr_state == P_SHUTDOWN)
		{
			Console.Instance().add("Connection to PBX lost !  contimer="+contimer);
			JEosBswIF.PrintLog("Connection to PBX lost !  contimer="+contimer,JPbiMain.facility);
			// Repeated shutdown events while contimer exists do not start a second reconnect
			// timer.
			if (contimer == null)
			{
				contimer = new ETimer(5000);
				contimer.addTimerListener(this);
				contimer.start();
				contimer_started = true;
			}
		}
		if (curr_state == P_IN_SERVICE)
		{
			Console.Instance().add("Add addresses and terminals");
			JEosBswIF.PrintLog("Add addresses and terminals", JPbiMain.facility);
			// ftest may be null, so the address and terminal boxes are refreshed only when it
			// exists.
			if (JPbiMain.ftest != null)
			{
				JPbiMain.ftest.fill_address_box();
				JPbiMain.ftest.fill_terminal_box();
			}
		}
	}
}
