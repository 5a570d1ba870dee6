// Stand-in for the PBX behind the JTAPI library: one change of the call model and its events.
package pbx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.events.MediaTermConnDtmfEv;

/**
 * Collects the events of one action, made under the provider's lock. done() first settles each
 * call touched (a call left with one party or none is cleared and becomes INVALID; observers whose
 * addresses have left get CallObservationEndedEv), starts or stops the CTI ports' media, then
 * queues one batch per call and observer: every observer that watched the call at any time during
 * the action gets all of its events (call-control ones only for a CallControlCallObserver, DTMF only
 * for a MediaCallObserver). Route and terminal events follow the call batches.
 */
final class Op {
    private final PbxProvider p;
    private final Map<PbxCall, List<Object[]>> recs = new LinkedHashMap<>();   // {CallEv, only this observer or null}
    private final Map<PbxCall, Set<CallObserver>> seen = new LinkedHashMap<>();
    private final List<Runnable> after = new ArrayList<>();

    Op(PbxProvider p) {
        this.p = p;
    }

    void touch(PbxCall c) {
        if (!seen.containsKey(c)) {
            seen.put(c, new LinkedHashSet<>(c.observers));
            recs.put(c, new ArrayList<>());
        }
    }

    void ev(CallEv e) {
        ev(e, null);
    }

    private void ev(CallEv e, CallObserver only) {
        PbxCall c = (PbxCall)e.getCall();
        touch(c);
        recs.get(c).add(new Object[] { e, only });
    }

    void attach(PbxCall c, Collection<CallObserver> obs) {
        touch(c);
        List<CallObserver> l = new ArrayList<>(obs);
        l.removeAll(c.removed);
        c.observers.addAll(l);
        seen.get(c).addAll(l);
    }

    void after(Runnable r) {
        after.add(r);
    }

    void done() {
        for (PbxCall c : new ArrayList<>(seen.keySet()))
            settle(c);
        for (PbxTerminal t : p.terminals.values())
            if (t instanceof PbxMediaTerminal) ((PbxMediaTerminal)t).update(this);
        for (Map.Entry<PbxCall, Set<CallObserver>> e : seen.entrySet()) {
            for (CallObserver o : e.getValue()) {
                List<CallEv> batch = new ArrayList<>();
                for (Object[] r : recs.get(e.getKey()))
                    if ((r[1] == null || r[1] == o) && wants(o, (CallEv)r[0])) batch.add((CallEv)r[0]);
                CallEv[] b = batch.toArray(new CallEv[0]);
                if (b.length > 0) p.post(() -> o.callChangedEvent(b));
            }
        }
        for (Runnable r : after)
            p.post(r);
    }

    private void settle(PbxCall c) {
        if (c.state != Call.ACTIVE) return;
        List<PbxConnection> live = c.live();
        if (live.size() <= 1) {
            for (PbxConnection x : live)
                x.drop(this, Ev.CAUSE_NORMAL);
            c.state = Call.INVALID;
            ev(new Events.CallE("CallInvalidEv", c));
            ev(new Events.ObservationEnded(c));
            c.observers.clear();
            return;
        }
        Set<CallObserver> keep = new HashSet<>(c.explicit);
        for (PbxConnection x : live)
            keep.addAll(x.address.watchers());
        keep.removeAll(c.removed);
        for (CallObserver o : new ArrayList<>(c.observers)) {
            if (!keep.contains(o)) {
                c.observers.remove(o);
                ev(new Events.ObservationEnded(c), o);
            }
        }
    }

    private static boolean wants(CallObserver o, CallEv e) {
        if (e instanceof MediaTermConnDtmfEv) return o instanceof MediaCallObserver;
        if (e instanceof CallCtlEv) return o instanceof CallControlCallObserver;
        return true;
    }
}
