/*
 * Tests the shared-memory simulation through its global universe in three ways: a full run, the
 * checker's verdict on extra log entries, and submission output against a local server. The first
 * two tests run the simulation and then read the state that the run leaves in
 * SimUniverse.universe.
 */
package se.kth.ict.id2203.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import se.kth.ict.id2203.ports.ar.ArReadRequest;
import se.kth.ict.id2203.ports.ar.ArReadResponse;
import se.kth.ict.id2203.ports.ar.ArWriteResponse;
import se.kth.ict.id2203.sim.SimEvent.Type;
import se.kth.ict.id2203.sim.shm.SharedMemoryTester;
import se.kth.ict.id2203.submit.SubmissionServer;

public class SharedMemoryTesterTest
{
    private static long count(Type... types)
    {
        // Counts the logged events whose type is any of the given ones.
        return SimUniverse.universe.eventLog.stream().filter(e -> List.of(types).contains(e.type)).count();
    }

    @Test
    public void runPassesWithAResponseForEveryRequestButTheCrashedWrite()
    {
        assertTrue(SharedMemoryTester.test());
        // The expected count is requests minus one, because the crashed process's write never gets
        // a response.
        assertEquals(count(Type.AR_READ_REQUEST, Type.AR_WRITE_REQUEST) - 1, count(Type.AR_READ_RESPONSE, Type.AR_WRITE_RESPONSE));
        assertEquals(1, count(Type.CRASH_PROCESS));
    }

    private static boolean validWith(SimEvent... extra)
    {
        List<SimEvent> log = SimUniverse.universe.eventLog;
        // The extra events go into the real log so validate sees them. They are then cut off, so
        // later checks start again from the run's own log.
        log.addAll(List.of(extra));
        boolean valid = SimUniverse.universe.validate();
        log.subList(log.size() - extra.length, log.size()).clear();
        return valid;
    }

    private static boolean validWithRead(int value)
    {
        long t = SimUniverse.universe.currentTime;
        // A read by process 3 just after the run ends. Per the assertions below, 10 passes while 9
        // and 42 fail.
        return validWith(new SimEvent(Type.AR_READ_REQUEST, t + 1, 3, new ArReadRequest()), new SimEvent(Type.AR_READ_RESPONSE, t + 2, 3, new ArReadResponse(value)));
    }

    @Test
    public void checkerRejectsStaleOrUnwrittenReadsAndUnmatchedResponses()
    {
        SharedMemoryTester.test();
        assertTrue(validWithRead(10));
        assertFalse(validWithRead(9));
        assertFalse(validWithRead(42));
        // A write response with no request before it must be rejected.
        assertFalse(validWith(new SimEvent(Type.AR_WRITE_RESPONSE, 0, 3, new ArWriteResponse())));
    }

    @Test
    public void correctAndSubmitPrintsTheServersAnswer() throws Exception
    {
        // Port 0 lets the system pick a free port, and submit.url is then pointed at that port.
        HttpServer server = SubmissionServer.start(0, "ada@example.com", "secret");
        System.setProperty("submit.url", "http://localhost:" + server.getAddress().getPort() + "/submit");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            SharedMemoryTester.correctAndSubmit("ada@example.com", "secret");
            SharedMemoryTester.correctAndSubmit("ada@example.com", "wrong");
            // Stopping the server makes the third submission fail to connect.
            server.stop(0);
            SharedMemoryTester.correctAndSubmit("ada@example.com", "secret");
        }
        finally
        {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\\R");
        assertEquals("Tests passed, submitting...", lines[0]);
        assertTrue(lines[1].startsWith("Recorded submission of shm by ada@example.com: {"));
        assertEquals("Submission successful.", lines[2]);
        // The first call prints three lines and each later call prints two, which gives seven in
        // all.
        assertEquals("Submission failed: wrong password", lines[4]);
        assertTrue(lines[6].startsWith("Submission failed: could not reach"));
        assertEquals(7, lines.length);
    }
}
