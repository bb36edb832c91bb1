/*
 * Drives a subclass of BaseProcessController through a process's life. initProcess creates a
 * CountProcess through newInstance, and startProcess runs it on the calling thread until it ends.
 * Suspend, resume and stop are called from the test thread while the process loops on follow().
 * States are read back through getProcessInfoProcess, and every call carries a SecurityContext for
 * user "ana". Timing rests on sleeps and polling, so each check gives the process thread some
 * milliseconds to react.
 */
package cl.solnoria.core.processes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.solnoria.core.util.SecurityContext;

import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * A process and its controller as a caller of the library writes them.
 */
public class ProcessControllerTest {

    static class CountProcess extends BaseProcess {
        /**
         * volatile, so the test thread sees each increment made by the process thread without
         * locking.
         */
        volatile int steps;

        CountProcess(Object[] args, int pid, String owner) {
            super("count", args, pid, owner);
        }

        public void run() {
            // The loop takes one step per turn of follow(); the tests expect no steps while the
            // process is suspended and the loop to end after a stop.
            while (follow()) {
                steps++;
                // With args {"fail"} the third step throws, and the controller is expected to
                // record this message as the abort message.
                if (steps == 3 && "fail".equals(processInfo.getArgs()[0]))
                    throw new IllegalStateException("step 3 failed");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    static class CountController extends BaseProcessController {
        CountProcess last;

        CountController() {
            // 7 is the controller's base; getBasePid gives 7000000 for the pids it hands out.
            super(7);
        }

        protected BaseProcess newInstance(Object[] args, int pid, String owner) {
            // Keeps the process just built, so that a test can watch its step count.
            return last = new CountProcess(args, pid, owner);
        }
    }

    private final CountController controller = new CountController();

    /** What a servlet hands in: the request of user "ana", who holds the role "operator". */
    private final SecurityContext security = new SecurityContext(new String[] { "operator", "admin" },
            (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                        // Only getUserPrincipal returns a principal; every other call, such as
                        // isUserInRole, answers whether its first argument is "operator".
                        if (method.getName().equals("getUserPrincipal"))
                            return (Principal) () -> "ana";
                        return "operator".equals(args[0]);
                    }));

    private Thread start(final int pid) {
        Thread thread = new Thread(() -> {
            try {
                controller.startProcess(pid, security);
            } catch (ProcessException e) {
                // startProcess blocks until the process ends, so it runs on its own thread; a
                // ProcessException is rethrown unchecked and ends only that thread.
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    private static void waitForSteps(CountProcess process, int steps) throws InterruptedException {
        // Polls every 10 ms for at most 300 turns, about 3 s, then asserts that the count was
        // reached.
        for (int i = 0; i < 300 && process.steps < steps; i++)
            Thread.sleep(10);
        assertTrue(process.steps >= steps);
    }

    private int state(int pid) throws ProcessException {
        return controller.getProcessInfoProcess(pid, security).getCurrentState();
    }

    @Test
    public void runsSuspendsResumesAndStops() throws Exception {
        int pid = controller.initProcess(new Object[] { "run" }, security);
        CountProcess process = controller.last;
        assertEquals(7000000, BaseProcessController.getBasePid(pid));
        assertEquals("ana", controller.getProcessInfoProcess(pid, security).getOwner());
        assertEquals(Processs.READY, state(pid));

        Thread thread = start(pid);
        waitForSteps(process, 1);
        assertEquals(Processs.STARTED, state(pid));
        controller.suspendProcess(pid, security);
        // Two equal counts taken 100 ms apart show that the suspended process takes no steps.
        Thread.sleep(100);
        int steps = process.steps;
        Thread.sleep(100);
        assertEquals(steps, process.steps);
        assertEquals(Processs.SUSPENDED, state(pid));

        controller.resumeProcess(pid, security);
        // Two steps beyond the count at suspension show that the resume took effect.
        waitForSteps(process, steps + 2);
        controller.stopProcess(pid, security);
        thread.join(5000);
        assertEquals(Processs.STOPPED, state(pid));
        // The test slept at least 200 ms while the process was suspended, and that time must show
        // in its suspended elapsed time.
        assertTrue(controller.getProcessInfoProcess(pid, security).getSuspendedElapsedTime() >= 200);
    }

    @Test
    public void stopWhileSuspendedRunsNoFurtherStep() throws Exception {
        int pid = controller.initProcess(new Object[] { "run" }, security);
        CountProcess process = controller.last;
        Thread thread = start(pid);
        waitForSteps(process, 1);
        controller.suspendProcess(pid, security);
        Thread.sleep(100);
        int steps = process.steps;
        // a stop needs a started process: resume and stop before the suspended process wakes up
        controller.resumeProcess(pid, security);
        // The stop comes right after the resume, and the unchanged step count shows that the woken
        // process ends without another step.
        controller.stopProcess(pid, security);
        thread.join(5000);
        assertEquals(steps, process.steps);
        assertEquals(Processs.STOPPED, state(pid));
    }

    @Test
    public void abortsWhenRunThrowsAndKeepsItsElapsedTime() throws Exception {
        int pid = controller.initProcess(new Object[] { "fail" }, security);
        // Runs on this thread and returns once run has thrown at step 3.
        controller.startProcess(pid, security);
        ProcessInfo info = controller.getProcessInfoProcess(pid, security);
        assertEquals("ABORTED", info.getStateName());
        assertEquals("step 3 failed", info.geAbortMessage());
        // 50 ms later the elapsed time is unchanged, so an aborted process's elapsed time stops at
        // the abort.
        Thread.sleep(50);
        assertEquals(info.getElapsedTime(), controller.getProcessInfoProcess(pid, security).getElapsedTime());
        try {
            // Starting an aborted process again must throw ProcessException.
            controller.startProcess(pid, security);
            fail();
        } catch (ProcessException expected) {
        }
    }
}
