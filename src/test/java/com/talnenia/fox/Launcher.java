/*
 * Runs the app inside Robolectric by way of JUnit: main stores an optional script path as a system
 * property, runs this class as a test, prints each failure's trace and exits with 0 or 1. The test
 * starts the Twitter, Cafe, YHT, push and pay-notify services, then a Host, and sends each input
 * line to Host.command after echoing it with a "> " prefix. Input comes from the script file if
 * one was given, otherwise from standard input.
 */
package com.talnenia.fox;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android (Robolectric) creates the Application and the launcher activity from the
 * manifest; then commands are read one a line from the file given, or from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0) {
            // A system property is needed here because JUnitCore creates the test instance itself,
            // and run() takes no arguments.
            System.setProperty("launcher.script", args[0]);
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 1 whenever any failure is recorded, including an exception that escapes
        // run(), such as a script file that cannot be opened.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        com.twitter.api.TwitterServer.start();
        // These services take the Application that Robolectric has already built, so they can only
        // start inside the test method.
        com.naver.cafe.CafeServer.start(org.robolectric.RuntimeEnvironment.getApplication());
        com.dorvafen.yht.YhtServer.start(org.robolectric.RuntimeEnvironment.getApplication());
        com.evrabex.push.PushServer.start(org.robolectric.RuntimeEnvironment.getApplication());
        com.norlavex.pay.PayNotifyServer.start();
        Host host = new Host();
        host.start();
        String script = System.getProperty("launcher.script");
        BufferedReader in = new BufferedReader(script == null
                ? new InputStreamReader(System.in) : new FileReader(script));
        // The loop ends at end of file, or when standard input is closed.
        for (String line; (line = in.readLine()) != null; ) {
            Host.print("> " + line);
            try {
                host.command(line);
            } catch (Exception e) {
                // A failing command does not stop the session; it is reported, showing the wrapped
                // cause if there is one, and the next line is read.
                Host.print("failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
