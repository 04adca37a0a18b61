package com.game.platform;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import standin.GameServer;

/**
 * The game's start under Robolectric (README): opens the game activity and plays the script's part, calling the
 * Platform methods named on the command line in order, each as name or name:arg1,arg2,... (tap:text taps what
 * the player sees with that text or tag); with no names it does what the game does first, initSDK then login. After each call it prints the cc.* answers and the screen's text,
 * and at the end writes target/game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        // the game's account and pay server, on 127.0.0.1
        String calls = System.getProperty("game.calls", "");
        GameServer server = GameServer.start();
        System.out.println("game server stand-in: " + server.hostAndPort());
        GameHost host = new GameHost();
        host.openGame();
        host.settle(3000);
        System.out.println("screen:\n" + host.screenText());
        for (String call : calls.isEmpty() ? new String[]{"initSDK", "login"} : calls.split(" ")) {
            System.out.println("> " + call);
            Object value = null;
            if (call.startsWith("tap:")) {
                host.tap(call.substring(4));
            } else {
                value = call(call);
            }
            if (value != null) {
                System.out.println("returned: " + value);
            }
            host.settle(10000);
            System.out.print(host.newAnswers());
            System.out.println("screen:\n" + host.screenText());
        }
        File png = new File("target/game.png");
        host.screenshot(png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static Object call(String call) throws Exception {
        String name = call.contains(":") ? call.substring(0, call.indexOf(':')) : call;
        String[] args = call.contains(":") ? call.substring(call.indexOf(':') + 1).split(",", -1) : new String[0];
        for (Method method : Platform.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no Platform method " + name + " with " + args.length + " argument(s): " + Arrays.toString(args));
    }

    public static void main(String[] args) {
        System.setProperty("game.calls", String.join(" ", args));
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start OK" : "start FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
