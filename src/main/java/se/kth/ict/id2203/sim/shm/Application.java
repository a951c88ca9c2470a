/*
 * Connects the simulated shared-memory test to the atomic register. Requests passed to
 * triggerEvent go out on the required AtomicRegister port. Each read or write response that comes
 * back is handed, along with the owning Process, to the global SharedMemoryTester universe for
 * logging.
 */
package se.kth.ict.id2203.sim.shm;

import se.kth.ict.id2203.ports.ar.ArReadResponse;
import se.kth.ict.id2203.ports.ar.ArWriteResponse;
import se.kth.ict.id2203.ports.ar.AtomicRegister;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Event;
import se.sics.kompics.Handler;
import se.sics.kompics.Positive;

public class Application extends ComponentDefinition 
{
    private Positive<AtomicRegister> ar = requires(AtomicRegister.class);
    private Process process;

    public Application() 
    {
        subscribe(handleArReadResponse, ar);
        subscribe(handleArWriteResponse, ar);
    }
    
    /**
     * Must be called before any response arrives, because the universe reads this process's
     * crashed flag.
     */
    void setProcess(Process process)
    {
        this.process = process;
    }
    
    void triggerEvent(Event e)
    {
        trigger(e, ar);
    }
    
    private Handler<ArReadResponse> handleArReadResponse = new Handler<ArReadResponse>() 
    {
        @Override
        public void handle(ArReadResponse event) 
        {
            SharedMemoryTester.universe.handleProcessEvent(process, event);
        }
    };
    
    private Handler<ArWriteResponse> handleArWriteResponse = new Handler<ArWriteResponse>() 
    {
        @Override
        public void handle(ArWriteResponse event) 
        {
            SharedMemoryTester.universe.handleProcessEvent(process, event);
        }
    };
}
