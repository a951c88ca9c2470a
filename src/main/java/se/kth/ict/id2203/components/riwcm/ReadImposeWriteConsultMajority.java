/*
 * Implements a replicated integer register that runs each operation in two phases. consult
 * broadcasts a ReadMessage with a fresh request id, and every process answers with its local (ts,
 * wr, val). Once a majority has answered, the highest value is broadcast as a WriteMessage, or for
 * a write a new value stamped above it; each process adopts it if higher and acks. The majority-th
 * ack raises the response. All handlers share one set of operation fields, so a request arriving
 * before the previous one is answered resets them, and the earlier operation's replies are then
 * dropped.
 */
package se.kth.ict.id2203.components.riwcm;

import java.util.HashMap;
import java.util.Map;

import se.kth.ict.id2203.ports.ar.ArReadRequest;
import se.kth.ict.id2203.ports.ar.ArReadResponse;
import se.kth.ict.id2203.ports.ar.ArWriteRequest;
import se.kth.ict.id2203.ports.ar.ArWriteResponse;
import se.kth.ict.id2203.ports.ar.AtomicRegister;
import se.kth.ict.id2203.ports.beb.BebBroadcast;
import se.kth.ict.id2203.ports.beb.BebDeliver;
import se.kth.ict.id2203.ports.beb.BestEffortBroadcast;
import se.kth.ict.id2203.ports.pp2p.PerfectPointToPointLink;
import se.kth.ict.id2203.ports.pp2p.Pp2pDeliver;
import se.kth.ict.id2203.ports.pp2p.Pp2pSend;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Handler;
import se.sics.kompics.Negative;
import se.sics.kompics.Positive;
import se.sics.kompics.address.Address;

/**
 * (N,N) atomic register: each operation consults a majority for the value with the highest
 * (timestamp, writer rank), then imposes it, or the new value with a higher stamp, on a majority.
 */
public class ReadImposeWriteConsultMajority extends ComponentDefinition
{
    private Negative<AtomicRegister> ar = provides(AtomicRegister.class);
    private Positive<BestEffortBroadcast> beb = requires(BestEffortBroadcast.class);
    private Positive<PerfectPointToPointLink> pp2p = requires(PerfectPointToPointLink.class);

    private final Address self;
    private final int majority;

    private int ts;
    private int wr;
    private int val;
    private int rid;
    private int acks;
    private int writeVal;
    private int readVal;
    private boolean reading;
    private final Map<Address, ValueMessage> readList = new HashMap<>();

    public ReadImposeWriteConsultMajority(ReadImposeWriteConsultMajorityInit init)
    {
        self = init.getSelfAddress();
        // This is the smallest count above half: 3 processes give 2 and 4 give 3, so any two
        // majorities share at least one process.
        majority = init.getAllAddresses().size() / 2 + 1;
        subscribe(handleReadRequest, ar);
        subscribe(handleWriteRequest, ar);
        subscribe(handleRead, beb);
        subscribe(handleWrite, beb);
        subscribe(handleValue, pp2p);
        subscribe(handleAck, pp2p);
    }

    private static boolean higher(ValueMessage value, int ts, int wr)
    {
        // Compares (timestamp, rank) strictly: (3,0) beats (2,5), (2,5) beats (2,1), and an equal
        // pair is not higher.
        return value.ts > ts || (value.ts == ts && value.wr > wr);
    }

    private void consult(boolean read, int value)
    {
        // A new id makes the replies and acks of any earlier operation stale, and the counters
        // restart for this one.
        rid++;
        acks = 0;
        readList.clear();
        reading = read;
        writeVal = value;
        trigger(new BebBroadcast(new ReadMessage(self, rid)), beb);
    }

    private Handler<ArReadRequest> handleReadRequest = new Handler<ArReadRequest>()
    {
        @Override
        public void handle(ArReadRequest event)
        {
            consult(true, 0);
        }
    };

    private Handler<ArWriteRequest> handleWriteRequest = new Handler<ArWriteRequest>()
    {
        @Override
        public void handle(ArWriteRequest event)
        {
            consult(false, event.getValue());
        }
    };

    private Handler<ReadMessage> handleRead = new Handler<ReadMessage>()
    {
        @Override
        public void handle(ReadMessage event)
        {
            // Echoes the requester's id so the requester can match this answer to its current
            // operation.
            trigger(new Pp2pSend(event.getSource(), new ValueMessage(self, event.rid, ts, wr, val)), pp2p);
        }
    };

    private Handler<ValueMessage> handleValue = new Handler<ValueMessage>()
    {
        @Override
        public void handle(ValueMessage event)
        {
            if(event.rid != rid)
            {
                return;
            }
            // The map is keyed by sender, so a repeated answer from one process replaces the
            // earlier one instead of counting twice.
            readList.put(event.getSource(), event);
            if(readList.size() < majority)
            {
                return;
            }
            ValueMessage highest = event;
            for(ValueMessage value : readList.values())
            {
                if(higher(value, highest.ts, highest.wr))
                {
                    highest = value;
                }
            }
            // Clearing prevents a second impose, because the answers still to come are fewer than
            // a majority; with 3 processes, one late answer leaves the map at size 1.
            readList.clear();
            readVal = highest.val;
            // A read re-imposes the value it returns. A write stamps one above the highest seen
            // and uses this process's id as rank, so (4,2) becomes (5, id).
            ValueMessage impose = reading ? highest : new ValueMessage(self, rid, highest.ts + 1, self.getId(), writeVal);
            trigger(new BebBroadcast(new WriteMessage(self, impose)), beb);
        }
    };

    private Handler<WriteMessage> handleWrite = new Handler<WriteMessage>()
    {
        @Override
        public void handle(WriteMessage event)
        {
            ValueMessage imposed = event.value;
            // A stale or equal stamp is acked without being stored, so the writer still counts
            // this process toward its majority.
            if(higher(imposed, ts, wr))
            {
                ts = imposed.ts;
                wr = imposed.wr;
                val = imposed.val;
            }
            trigger(new Pp2pSend(event.getSource(), new AckMessage(self, imposed.rid)), pp2p);
        }
    };

    private Handler<AckMessage> handleAck = new Handler<AckMessage>()
    {
        @Override
        public void handle(AckMessage event)
        {
            // The short-circuit leaves acks untouched for stale ids. Testing != instead of <
            // raises the response only on the exact majority-th ack and never again for later
            // ones.
            if(event.rid != rid || ++acks != majority)
            {
                return;
            }
            trigger(reading ? new ArReadResponse(readVal) : new ArWriteResponse(), ar);
        }
    };

    static class ReadMessage extends BebDeliver
    {
        final int rid;

        ReadMessage(Address source, int rid)
        {
            super(source);
            this.rid = rid;
        }
    }

    static class WriteMessage extends BebDeliver
    {
        final ValueMessage value;

        WriteMessage(Address source, ValueMessage value)
        {
            super(source);
            this.value = value;
        }
    }

    static class ValueMessage extends Pp2pDeliver
    {
        final int rid, ts, wr, val;

        ValueMessage(Address source, int rid, int ts, int wr, int val)
        {
            super(source);
            this.rid = rid;
            this.ts = ts;
            this.wr = wr;
            this.val = val;
        }
    }

    static class AckMessage extends Pp2pDeliver
    {
        final int rid;

        AckMessage(Address source, int rid)
        {
            super(source);
            this.rid = rid;
        }
    }
}
