/*
 * Runs a five-node simulation of the atomic register under a fixed script of reads, writes,
 * network pauses and one crash, then checks the recorded history for linearizability. The
 * constructor builds one Process per topology address and queues the scripted events. The two
 * handlers log requests and responses into the inherited event log. validate turns that log into
 * operations, adds ordering edges and searches for a legal total order.
 */
package se.kth.ict.id2203.sim.shm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.PropertyConfigurator;

import se.kth.ict.id2203.ports.ar.ArReadRequest;
import se.kth.ict.id2203.ports.ar.ArReadResponse;
import se.kth.ict.id2203.ports.ar.ArWriteRequest;
import se.kth.ict.id2203.ports.ar.ArWriteResponse;
import se.kth.ict.id2203.sim.SimEvent;
import se.kth.ict.id2203.sim.SimEvent.Type;
import se.kth.ict.id2203.sim.SimProcess;
import se.kth.ict.id2203.sim.SimScheduler;
import se.kth.ict.id2203.sim.SimUniverse;
import se.kth.ict.id2203.sim.Submit;
import se.sics.kompics.Component;
import se.sics.kompics.Event;
import se.sics.kompics.Kompics;
import se.sics.kompics.address.Address;
import se.sics.kompics.launch.NoLinkException;
import se.sics.kompics.launch.Topology;

public class SharedMemoryTester extends SimUniverse 
{
    /**
     * Sends only WARN-and-above log output to the console, keeping component logging quiet during
     * the run.
     */
    static
    {
        Properties props = new Properties();
        props.setProperty("log4j.appender.A1","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.A1.layout","org.apache.log4j.PatternLayout");
        props.setProperty("log4j.appender.A1.layout.ConversionPattern","%5r %-5p {%c{1}} %m%n");
        props.setProperty("log4j.rootLogger","WARN, A1");
        PropertyConfigurator.configure(props);
    }

    public static void main(String[] args) 
    {
        System.out.println("Log passed: " + SharedMemoryTester.test());
    }
    
    /**
     * Submits only when the history validates; any reply other than the exact string Success is
     * reported as a failure.
     */
    public static void correctAndSubmit(String email, String password)
    {
        if(SharedMemoryTester.test())
        {
            System.out.println("Tests passed, submitting...");
            String response = Submit.submit(email, password, "shm", SharedMemoryTester.universe.getSerialVersionUIDs());
            
            if(response.equals("Success"))
            {
                System.out.println("Submission successful.");
            }
            else
            {
                System.out.println("Submission failed: " + response);
            }
        }
        else
        {
            System.out.println("Tests failed.");
        }
    }
    
    /**
     * The scheduler must be set first because the constructor casts Kompics.getScheduler() to
     * SimScheduler; validate then reads the log of the instance the constructor stored in
     * universe.
     */
    public static boolean test()
    {
        Kompics.setScheduler(new SimScheduler());
        Kompics.createAndStart(SharedMemoryTester.class);
        boolean passed = SharedMemoryTester.universe.validate();
        Kompics.forceShutdown();
        return passed;
    }
    
    /**
     * Seeded with 0 so the latency jitter repeats from run to run when calls come in the same
     * order.
     */
    private final Random random;
    
    public SharedMemoryTester()
    {
        super();
        
        // Stored statically so Application handlers, which hold no reference to the tester, can
        // report responses.
        universe = this;
        random = new Random(0);
        
        ((SimScheduler)Kompics.getScheduler()).universe = this;
        
        Set<Address> addresses = topology.getAllAddresses();
        for(Address address : addresses)
        {
            ProcessInit init = new ProcessInit(address, new HashSet<>(addresses));
            Component component = create(Process.class, init);
            processes.put(address.getId(), (Process)component.getComponent());
        }
        
        createInputEvents();
    }
    
    @Override
    public void processSimEvent(SimEvent simEvent)
    {
        // Events for an unknown or crashed process are dropped unlogged, so a crashed node never
        // gains new operations in the history.
        SimProcess p = processes.get(simEvent.pid);
        if(p == null || p.crashed)
        {
            return;
        }
        
        // A request is logged at delivery, and that time becomes the operation's start in getOps;
        // other event kinds go to the base universe.
        if(simEvent.type == Type.AR_WRITE_REQUEST || simEvent.type == Type.AR_READ_REQUEST)
        {
            logEvent(simEvent);
            p.triggerApplicationEvent((Event)simEvent.event);
        }
        else
        {
            super.processSimEvent(simEvent);
        }
    }
    
    @Override
    public void handleProcessEvent(SimProcess p, Event event)
    {
        // Late responses from a crashed process are not logged, so its last operation stays as
        // getOps left it at the crash.
        if(p.crashed)
        {
            return;
        }
        
        if(event instanceof ArReadResponse)
        {
            logEvent(new SimEvent(Type.AR_READ_RESPONSE, currentTime, p.pid, event));
        }
        else if(event instanceof ArWriteResponse)
        {
            logEvent(new SimEvent(Type.AR_WRITE_RESPONSE, currentTime, p.pid, event));
        }
        else
        {
            super.handleProcessEvent(p, event);
        }
    }
    
    /**
     * Five nodes joined by default links of 1500 ms, the base that getLatencyMs jitters.
     */
    private final Topology topology = new Topology()
    {
        {
            node(1, "127.0.0.1", 22031);
            node(2, "127.0.0.1", 22032);
            node(3, "127.0.0.1", 22033);
            node(4, "127.0.0.1", 22034);
            node(5, "127.0.0.1", 22035);
            
            defaultLinks(1500, 0.0);
        }
    };

    @Override
    public long getLatencyMs(Address src, Address dst) throws NoLinkException 
    {
        // Adds Gaussian noise with standard deviation 200 ms and floors the result at 10 ms; a
        // draw of -1.2 gives 1500 - 240 = 1260 ms, and any draw below -7.45 would fall under 10
        // and is clamped.
        return Math.max(10, topology.getLatencyMs(src, dst) + (long)(random.nextGaussian() * 200));
    }
    
    private static final long STABILIZATION_TIME_S = 30;
    
    /**
     * Converts a script time in seconds to simulated milliseconds after the settling delay;
     * stabilizedTimeMs(10) is (10 + 30) * 1000 = 40000.
     */
    private long stabilizedTimeMs(long timeS)
    {
        return (timeS + STABILIZATION_TIME_S) * 1000;
    }
    
    private void createInputEvents()
    {
        // Writing 0 at time 0 gives reads that return the initial 0 a write to match in validate.
        addFutureEvent(Type.AR_WRITE_REQUEST, 0, 1, new ArWriteRequest(0));

        // we wait a long time for the algorithm to stabilize
        
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(1), 1, new ArReadRequest());
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(1), 2, new ArReadRequest());
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(1), 3, new ArReadRequest());
        
        // Three writes issued at the same instant by processes 1 to 3 overlap, so validate may
        // order them in any way the later read agrees with.
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(10), 1, new ArWriteRequest(1));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(10), 2, new ArWriteRequest(2));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(10), 3, new ArWriteRequest(3));
        
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(20), 2, new ArReadRequest());
        
        // Process 2 is cut off while it and process 1 write and processes 3 and 4 read, and is
        // reconnected at script second 50.
        addFutureEvent(Type.PAUSE_NETWORK, stabilizedTimeMs(28), 2, null);
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(30), 1, new ArWriteRequest(4));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(32), 2, new ArWriteRequest(5));
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(34), 3, new ArReadRequest());
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(38), 4, new ArReadRequest());
        addFutureEvent(Type.RESUME_NETWORK, stabilizedTimeMs(50), 2, null);
        
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(60), 5, new ArReadRequest());
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(70), 4, new ArWriteRequest(6));
        // Processes 2, 3 and 5 are cut off soon after process 4 writes, and process 4 crashes
        // before they reconnect, which can leave that write unfinished.
        addFutureEvent(Type.PAUSE_NETWORK, stabilizedTimeMs(73), 2, null);
        addFutureEvent(Type.PAUSE_NETWORK, stabilizedTimeMs(73), 3, null);
        addFutureEvent(Type.PAUSE_NETWORK, stabilizedTimeMs(73), 5, null);
        addFutureEvent(Type.CRASH_PROCESS, stabilizedTimeMs(80), 4, null);
        addFutureEvent(Type.RESUME_NETWORK, stabilizedTimeMs(90), 2, null);
        addFutureEvent(Type.RESUME_NETWORK, stabilizedTimeMs(90), 3, null);
        addFutureEvent(Type.RESUME_NETWORK, stabilizedTimeMs(90), 5, null);
        
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(100), 1, new ArReadRequest());
        addFutureEvent(Type.PAUSE_NETWORK, stabilizedTimeMs(109), 1, null);
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(110), 2, new ArReadRequest());
        addFutureEvent(Type.RESUME_NETWORK, stabilizedTimeMs(120), 1, null);

        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(130), 1, new ArWriteRequest(7));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(140), 1, new ArWriteRequest(8));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(150), 1, new ArWriteRequest(9));
        addFutureEvent(Type.AR_WRITE_REQUEST, stabilizedTimeMs(160), 5, new ArWriteRequest(10));
        addFutureEvent(Type.AR_READ_REQUEST, stabilizedTimeMs(170), 2, new ArReadRequest());
    }
    
    /**
     * One operation as a node in a precedence graph: value is the written value for writes and the
     * returned one for reads; outgoing holds operations that must come after it, incomming those
     * that must come before.
     */
    class Op
    {
        boolean write;
        int value;
        long start;
        /**
         * Long.MAX_VALUE marks a write still open when its process crashed, so no operation is
         * ordered after it by real time.
         */
        long stop;
        HashSet<Op> outgoing = new HashSet<>();
        HashSet<Op> incomming = new HashSet<>();
    }
    
    @Override
    public boolean validate()
    {
        // Null means the log broke the one-open-operation-per-process pattern.
        ArrayList<Op> ops = getOps();
        
        if(ops == null)
        {
            return false;
        }
        
        for(Op read : ops)
        {
            if(read.write)
            {
                continue;
            }
            
            Op matchingWrite = null;
            // Each read is tied to the first write in list order with its value and must follow
            // it; a read whose value no write produced fails at once.
            for(Op op : ops)
            {
                if(op.write && op.value == read.value)
                {
                    matchingWrite = op;
                    break;
                }
            }

            if(matchingWrite == null)
            {
                return false;
            }
            
            matchingWrite.outgoing.add(read);
            read.incomming.add(matchingWrite);
        }

        // Real-time order: if op1 finished before op2 began, op2 must come after op1 in any
        // linearization.
        for(Op op1 : ops)
        {
            for(Op op2 : ops)
            {
                if(op1.stop < op2.start)
                {
                    op1.outgoing.add(op2);
                    op2.incomming.add(op1);
                }
            }
        }
        
        return linearizable(new HashSet<>(ops), new ArrayList<>());
    }
    
    /**
     * Backtracking over topological orders: tries each operation with no remaining predecessor as
     * the next one, detaches it from its successors, recurses, and undoes both steps if that
     * branch fails. Cost can grow factorially with many concurrent operations.
     */
    private boolean linearizable(HashSet<Op> unordered, ArrayList<Op> ordered)
    {
        if(unordered.isEmpty())
        {
            // Replays a complete order against a register starting at 0; each read must return the
            // latest preceding write, so write 1, write 2, read 1 fails.
            int value = 0;
            for(Op op : ordered)
            {
                if(op.write)
                {
                    value = op.value;
                }
                else if(op.value != value)
                {
                    return false;
                }
            }
            
            return true;
        }
        
        // Candidates are collected first because the loop below changes unordered and the
        // incomming sets.
        ArrayList<Op> noIncomming = new ArrayList<>();
        
        for(Op op : unordered)
        {
            if(op.incomming.isEmpty())
            {
                noIncomming.add(op);
            }
        }

        for(Op op : noIncomming)
        {
            unordered.remove(op);
            ordered.add(op);

            for(Op next : op.outgoing)
            {
                next.incomming.remove(op);
            }
            
            if(linearizable(unordered, ordered))
            {
                return true;
            }
            
            // Undo in reverse order so the next candidate starts from the same graph state.
            for(Op next : op.outgoing)
            {
                next.incomming.add(op);
            }
            
            ordered.remove(ordered.size() - 1);
            unordered.add(op);
        }
        
        return false;
    }
    
    /**
     * Scans the shared log once per address to rebuild that process's operations. A second request
     * while one is open, or a response with no open request or of the wrong kind, rejects the
     * whole history with null.
     */
    private ArrayList<Op> getOps()
    {
        ArrayList<Op> ops = new ArrayList<>();
        
        for(Address address : topology.getAllAddresses())
        {
            int pid = address.getId();
            
            Op currentOp = null;
            
            for(SimEvent simEvent : eventLog)
            {
                if(simEvent.pid != pid)
                {
                    continue;
                }
                
                if(simEvent.type == Type.AR_WRITE_REQUEST || simEvent.type == Type.AR_READ_REQUEST)
                {
                    if(currentOp != null)
                    {
                        return null;
                    }
                    
                    boolean write = simEvent.type == Type.AR_WRITE_REQUEST;
                    currentOp = new Op();
                    currentOp.write = write;
                    currentOp.start = simEvent.time;
                    
                    if(write)
                    {
                        currentOp.value = ((ArWriteRequest)simEvent.event).getValue();
                    }
                }
                else if(simEvent.type == Type.AR_WRITE_RESPONSE || simEvent.type == Type.AR_READ_RESPONSE)
                {
                    boolean write = simEvent.type == Type.AR_WRITE_RESPONSE;
                    
                    if(currentOp == null || currentOp.write != write)
                    {
                        return null;
                    }
                    
                    if(!write)
                    {
                        currentOp.value = ((ArReadResponse)simEvent.event).getValue();
                    }
                    
                    currentOp.stop = simEvent.time;
                    ops.add(currentOp);
                    currentOp = null;
                }
                else if(simEvent.type == Type.CRASH_PROCESS)
                {
                    // An open write is kept with an unbounded stop since it may have taken effect,
                    // while an open read is dropped; later events of that process are ignored.
                    if(currentOp != null && currentOp.write)
                    {
                        currentOp.stop = Long.MAX_VALUE;
                        ops.add(currentOp);
                    }
                    
                    break;
                }
            }
        }
        
        return ops;
    }
}
